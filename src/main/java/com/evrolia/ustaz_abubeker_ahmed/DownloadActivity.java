/*
 * Shows DownloadsFragment inside BaseActivity's layout as a screen with a back arrow instead of
 * the drawer.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.artists.DownloadsFragment;

/** The downloaded songs: DownloadsFragment in the base activity's content frame. */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked closed, so the drawer cannot be swiped open here; the up arrow, which
        // BaseActivity treats as back, is the way out.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        helper.applyRtlLayout(getWindow());
        helper.applyToolbarStatusBar(getWindow());

        toolbar.setTitle(getString(R.string.nav_downloads));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // On recreation the fragment manager restores the existing DownloadsFragment, so adding
        // one again would put a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new DownloadsFragment())
                    .commit();
        }
    }
}
