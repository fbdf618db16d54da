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

import z9.h_2;

/**
 * Bottom navigation: one button per added item (its icon above its title), half of them on each
 * side of the centre button. The first item starts selected; a tap on another item selects it and
 * calls the listener's a(index, title), a tap on the selected one c(index, title), the centre b().
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF1565C0;
    private static final int NORMAL_COLOR = 0xFF757575;

    private final ArrayList<TextView> buttons = new ArrayList<>();
    private final TextView centreButton;
    private h_2 listener;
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
                    listener.b();
                }
            }
        });
        addView(centreButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** initWithSaveInstanceState: the stand-in saves no state, so there is none to restore. */
    public void m(Bundle savedInstanceState) {
    }

    /** addSpaceItem. */
    public void f(final SpaceItem item) {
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
                        listener.c(index, item.title);
                    }
                    return;
                }
                selectedIndex = index;
                showSelection();
                if (listener != null) {
                    listener.a(index, item.title);
                }
            }
        });
        buttons.add(button);
        removeView(centreButton);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(centreButton, (buttons.size() + 1) / 2);
        showSelection();
    }

    public void setSpaceOnClickListener(h_2 listener) {
        this.listener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == selectedIndex);
            buttons.get(i).setTextColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
