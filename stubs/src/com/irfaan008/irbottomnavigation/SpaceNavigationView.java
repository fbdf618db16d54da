// Stand-in for the irbottomnavigation library: a working row of item buttons around a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bottom navigation: one button per added item (its icon above its title), half of them on each
 * side of the centre button. The first item starts selected; a tap on another item selects it and
 * calls the listener's onItemClick(index, title), a tap on the selected one
 * onItemReselected(index, title), the centre onCentreButtonClick().
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF1565C0;
    private static final int NORMAL_COLOR = 0xFF757575;

    private final ArrayList<TextView> buttons = new ArrayList<>();
    private final TextView centreButton;
    private SpaceOnClickListener listener;
    private int selectedIndex;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        centreButton = new TextView(context);
        // The centre button has no icon of its own; a word says what it opens.
        centreButton.setText("Music");
        centreButton.setGravity(Gravity.CENTER);
        centreButton.setTextColor(0xFFFFFFFF);
        centreButton.setBackgroundColor(SELECTED_COLOR);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        addView(centreButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** The stand-in saves no state, so there is none to restore. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(final SpaceItem item) {
        final int index = buttons.size();
        TextView button = new TextView(getContext());
        button.setText(item.title);
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == selectedIndex) {
                    if (listener != null) {
                        listener.onItemReselected(index, item.title);
                    }
                    return;
                }
                selectedIndex = index;
                showSelection();
                if (listener != null) {
                    listener.onItemClick(index, item.title);
                }
            }
        });
        buttons.add(button);
        removeView(centreButton);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(centreButton, (buttons.size() + 1) / 2);
        showSelection();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == selectedIndex);
            buttons.get(i).setTextColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
