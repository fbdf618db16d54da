// Stand-in for the Google consent SDK: the consent a user gave for ads.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED
}
