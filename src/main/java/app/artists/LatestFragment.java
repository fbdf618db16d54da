/*
 * Sends the ids that DbHelper returns for a fixed key to the recent-songs API and lists the songs
 * that come back in a RecyclerView through SongAdapter. onCreateView reads the ids and either
 * starts loadRecentSongs or shows the empty panel at once. The ApiTask callback fills the shared
 * songs list and calls setupAdapter, which links song taps to the global AppConfig queue and then
 * requests native ads. errorMessage is the shared state that decides which layout showEmptyState
 * inflates, so each path that reaches the empty branch sets it first. Event-bus delivery happens
 * only between onStart and onStop.
 */
package app.artists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asynctask.ApiTask;

import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import interfaces.SongListCallback;

import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.PlayerService;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import items.EqualizerChangedEvent;
import items.PlayRequestEvent;
import items.Song;

import app.helpers.AppConfig;
import app.helpers.ApiParamsBuilder;
import app.helpers.DbHelper;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapters.SongAdapter;

/**
 * Shows the recently played songs whose ids the database keeps. It falls back to an empty-state
 * panel for no data, no network or server errors, and adds an in-list filter and optional native
 * ads.
 */
public class LatestFragment extends Fragment {

    /**
     * Opened in onCreateView and closed in onDestroy; used here only to read the stored
     * recent-song ids.
     */
    private DbHelper dbHelper;
    /**
     * Provides the network check, request building, alerts and the interstitial step; the listener
     * given to it starts PlayerService.
     */
    private MainScreenHelper helper;

    /**
     * Backing list for SongAdapter and the source copied into AppConfig.songList on a tap; it is
     * only appended to, once per successful non-empty response, so showEmptyState picks list or
     * panel by its size.
     */
    private ArrayList<Song> songs;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    /**
     * This is the queue identity for this screen. A song tap replaces AppConfig.songList only
     * when AppConfig.playlistKey differs from this value.
     */
    private String listType = "fav";
    /**
     * errorMessage must equal one of the three error strings before showEmptyState reaches its
     * empty branch, because the layout is chosen by string equality. recentSongIds is sent as-is
     * in the request, and an empty value means no request is made at all.
     */
    private String errorMessage, recentSongIds = "";
    private SearchView searchView;

    /**
     * Filters the adapter in place as the user types; nothing happens before the adapter exists or
     * while the search view is collapsed.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newQuery) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newQuery);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks the text change as handled.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to SearchView's default handling, since filtering
            // already happened as the text changed.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Required for onCreateOptionsMenu to be called, which is where the search item and its
        // listener are set up.
        setHasOptionsMenu(true);

        dbHelper = new DbHelper(getActivity());
        // The listener ignores position and extra and only sends ACTION_PLAY to PlayerService.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();

        // find views -----------------------------------------------------------------------------
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list does not pass scroll deltas to a nested-scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        // fetch recent songs ---------------------------------------------------------------------
        recentSongIds = dbHelper.getValue("200");
        // An empty value skips the network entirely and goes straight to the no-songs panel.
        if (!recentSongIds.equals("")) {
            loadRecentSongs();
        } else {
            errorMessage = getString(R.string.err_no_songs_found);
            showEmptyState();
        }

        return view;
    }

    private void loadRecentSongs() {

        // Without a connection no task is created and the no-internet panel is shown instead.
        if (helper.isNetworkConnected()) {
            ApiTask apiTask = new ApiTask(new SongListCallback() {
                @Override
                public void onEnd(String response, String code, String msg, ArrayList<Song> songs) {
                    // Results that arrive once getActivity() is null are dropped, and no view is
                    // touched.
                    if (getActivity() != null) {
                        // Only response "1" with code other than "-1" can fill the list. Code "-1"
                        // shows an alert with the server message and leaves the views as they are.
                        // Any other response shows the server error panel.
                        if (response.equals("1")) {
                            if (!code.equals("-1")) {
                                // A successful reply with zero songs gets the no-songs panel
                                // rather than an empty list.
                                if (songs.size() == 0) {
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                } else {
                                    // Here songs is the callback parameter, which shadows the
                                    // field; LatestFragment.this.songs is the list the adapter
                                    // will display.
                                    LatestFragment.this.songs.addAll(songs);
                                    setupAdapter();
                                }
                            } else {
                                helper.showAlertDialog(getString(R.string.error_unauth_access), msg);
                            }

                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached on all three branches, including the alert branch, so the
                        // spinner never stays up after a delivered reply.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the list and the panel only while the field list is
                    // still empty.
                    if (LatestFragment.this.songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }
            }, helper.buildApiRequest("https://server.example/app/public/api/v1/home_recently_songs",
                    0,
                    "",
                    recentSongIds,
                    "",
                    "song",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    new ApiParamsBuilder(getActivity()).build(),
                    "",
                    null
            ));
            // recentSongIds travels as the fourth argument of buildApiRequest and "song" as the
            // sixth; the same endpoint string is given to execute.
            apiTask.execute("https://server.example/app/public/api/v1/home_recently_songs");

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }

    }

    /**
     * Called after each successful non-empty response; it builds a fresh SongAdapter over the
     * field list with the "online" mode string.
     */
    private void setupAdapter() {
        adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onSongClick(int position) {

                // Set on every tap, before any queue change, so the global flags match this list
                // even when the queue is kept.
                AppConfig.isOnline = true;
                AppConfig.isDownloaded = false;
                // The queue is rebuilt only when arriving from a different list type. Another tap
                // within this list keeps the existing queue and only moves currentPosition.
                if (!AppConfig.playlistKey.equals(listType)) {

                    // update queue
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(songs);

                    // Worked case: with playlistKey "x", a tap copies all songs into the queue,
                    // sets the key to "fav" and posts a PlayRequestEvent; a second tap then finds
                    // "fav" and only updates currentPosition.
                    AppConfig.playlistKey = listType;
                    AppConfig.reloadPlaylist = true;

                    try {
                        // A failure to post is caught and printed, so the tap still goes on to set
                        // the index and the interstitial step.
                        EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // update queue index
                AppConfig.currentPosition = position;

                // Runs after the queue and index are set, so anything that proceeds from here
                // reads the updated AppConfig state.
                helper.showInterstitialThenProceed(position, "");
            }

            // Left empty; no action is taken when the adapter reports an empty list.
            @Override
            public void onEmptyList() {
            }
        }, "online");

        // set adapter to RecyclerView
        recyclerView.setAdapter(adapter);
        // songs is non-empty at this point, so this shows the list and hides the empty panel.
        showEmptyState();

        // load native ads if is enabled
        loadNativeAds();

    }

    private void loadNativeAds() {

        // Ads are requested only when enabled and the list has at least 10 songs; a network name
        // that matches no case requests nothing.
        if (AppConfig.isNativeAd && songs.size() >= 10) {
            switch (AppConfig.nativeAdNetwork) {
                case "Admob":
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // Asks AdMob for up to 5 native ads; each one that loads goes to the adapter,
                    // and exceptions thrown there are caught and printed.
                    new AdLoader.Builder(getActivity(), AppConfig.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                adapter.addAdmobNativeAd(ad);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build().loadAds(adRequest, 5);
                    break;

                case "StartApp":
                    // Declared final so the listener can read the loaded ads back from it.
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    nativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)                    // Load 3 Native Ads
                            .setAutoBitmapDownload(true)        // Retrieve Images object (not only URL)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            if (adapter != null) {
                                // The adapter receives the whole loaded set at once; a failed load
                                // is ignored.
                                adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                        }
                    });
                    break;

////////////////////////////////////////////////////////// applovin //////////////////////////////////////////////////

                case "AppLovins MAX":
                    // For this network and for Wortise below, nothing is loaded here; the adapter
                    // is only told that ads are enabled.
                    adapter.setAdsEnabled(true);
                    break;
////////////////////////////////////////////////////////// wortise //////////////////////////////////////////////////

                case "Wortise":
                    adapter.setAdsEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEquilizerChange only receives events between
        // onStart and onStop.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring the registration after super.onStart.
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Shows the list when songs has entries. Otherwise it rebuilds the empty panel, choosing a
     * layout by comparing errorMessage with the three error strings. Each layout must contain
     * tv_empty_msg and the three buttons wired below.
     */
    public void showEmptyState() {
        // views
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // init view for empty state
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry reruns the same request with the current recentSongIds.
                    loadRecentSongs();
                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

    /**
     * Being sticky, an event posted before registration still arrives at the next register;
     * delivery on the main thread lets the adapter be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent event) {

        try {
            // Redraws the rows; the catch also covers calls that arrive before any adapter has
            // been created.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing the sticky event stops it from being delivered again at the next onStart.
        EventBusProvider.getBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host or by other fragments before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // As a collapsible action view, the SearchView starts iconified, so the query listener
        // ignores text until it is expanded.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The query listener reads this searchView field, so filtering can only work after this
        // assignment.
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreateView; the adapter is released only if a response
        // ever created one.
        dbHelper.close();
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

}
