// Stand-in for the irbottomnavigation library (SpaceOnClickListener).
package com.irfaan008.irbottomnavigation;

/** Told of taps on SpaceNavigationView. */
public interface SpaceOnClickListener {
    /** The centre button was tapped. */
    void onCentreButtonClick();

    /** Another item was tapped and is now selected. */
    void onItemClick(int itemIndex, String itemName);

    /** The selected item was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}
