// Stand-in for the StartApp SDK: the common type of its ads, handed to the listeners.
package com.startapp.sdk.adsbase;

public class Ad {
}
