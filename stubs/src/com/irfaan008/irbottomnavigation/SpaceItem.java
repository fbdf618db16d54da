// Stand-in for the irbottomnavigation library: one item of the bottom navigation.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String title;
    final int iconRes;

    public SpaceItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
