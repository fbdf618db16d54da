/*
 * Builds the main screen on top of BaseActivity: it inflates its own layout into the shared
 * content frame, ties the toolbar to the drawer and puts the dashboard in R.id.fragment on first
 * creation. Drawer entries start another activity, call the helper's login/logout, or add a
 * fragment over the hidden dashboard with its title as both tag and back-stack name. A back-stack
 * listener reads those names to keep the toolbar title in step. On Android 13 and later it asks
 * for the notification permission when it is missing.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import app.artists.AlbumsFragment;
import app.artists.ArtistsFragment;
import app.artists.DashboardFragment;
import app.artists.MyPlaylistFragment;
import app.artists.PlaylistListFragment;
import app.helpers.ApiParamsBuilder;

/**
 * The main screen: DashboardFragment (home and the tabs) in R.id.fragment, and a drawer that opens
 * the albums, artists, server playlists, my playlists, downloads, device music and login/logout.
 */
public class MainActivity extends BaseActivity {

    /**
     * Lets showFragment find the dashboard again to hide it under a drawer screen.
     */
    private static final String DASHBOARD_TAG = "dashboard";

    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // Inflated into content_frame rather than set as the content view, so the base layout's
        // drawer, toolbar, banner and player panel stay around it.
        getLayoutInflater().inflate(R.layout.activity_main, frameLayout);

        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // The toggle puts the drawer icon on the toolbar; syncState matches the icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.menu_drawer);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawer(GravityCompat.START);
                openDrawerEntry(item.getItemId());
                return true;
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The title follows the screen in front: the last opened one, or the dashboard's tab,
        // which DashboardFragment tags with its title.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: after showFragment adds Albums, count is 1 and that entry's name, the
                // albums title, becomes the toolbar title; after back pops it, count is 0 and the
                // title falls back to the tag of the fragment in R.id.fragment_dash, if there is
                // one.
                int count = fragmentManager.getBackStackEntryCount();
                Fragment tab = fragmentManager.findFragmentById(R.id.fragment_dash);
                if (count > 0) {
                    getSupportActionBar().setTitle(fragmentManager.getBackStackEntryAt(count - 1).getName());
                } else if (tab != null) {
                    getSupportActionBar().setTitle(tab.getTag());
                }
            }
        });
        // On recreation the fragment manager restores the dashboard under the same tag, so it is
        // added only on first creation.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment, new DashboardFragment(), DASHBOARD_TAG)
                    .commit();
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !helper.hasNotificationPermission()) {
            helper.showNotificationPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, since logging in or out elsewhere changes the stored flag;
        // the label shows logout while logged in and login otherwise.
        navigationView.getMenu().findItem(R.id.nav_login)
                .setTitle(new ApiParamsBuilder(this).isLogged() ? R.string.logout : R.string.login);
    }

    private void openDrawerEntry(int itemId) {
        if (itemId == R.id.nav_albums) {
            showFragment(new AlbumsFragment(), getString(R.string.albums));
        } else if (itemId == R.id.nav_artists) {
            showFragment(new ArtistsFragment(), getString(R.string.nav_artists));
        } else if (itemId == R.id.nav_playlists) {
            showFragment(new PlaylistListFragment(), getString(R.string.nav_playlists));
        } else if (itemId == R.id.nav_my_playlists) {
            showFragment(MyPlaylistFragment.newInstance(0), getString(R.string.nav_my_playlists));
        } else if (itemId == R.id.nav_downloads) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (itemId == R.id.nav_device_music) {
            startActivity(new Intent(this, OfflineMusicActivity.class));
        } else if (itemId == R.id.nav_login) {
            helper.onLogoutClick();
        }
    }

    /**
     * Opens a drawer screen over the dashboard; screens opened before it are closed first, so
     * back returns to the dashboard.
     */
    private void showFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every entry, so at most one drawer screen sits over the dashboard; for example
        // opening Albums and then Artists leaves only Artists on the stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hidden, not removed, so the dashboard keeps its state and reappears when back reverses
        // this transaction.
        transaction.hide(fragmentManager.findFragmentByTag(DASHBOARD_TAG));
        // The title serves as the fragment's tag and, just below, as the back-stack name that the
        // listener in onCreate shows in the toolbar.
        transaction.add(R.id.fragment, fragment, title);
        transaction.addToBackStack(title);
        transaction.commit();
    }
}
