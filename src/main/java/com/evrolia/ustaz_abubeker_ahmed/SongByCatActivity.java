/*
 * Shows the songs of one category, album, artist, server playlist or home banner item, chosen by
 * the type, id and name extras of the launching intent. onCreate binds the views and calls
 * loadSongs. loadSongs fetches one page from the endpoint for that type, and its callback appends
 * the page to songs and calls bindSongs. bindSongs builds the adapter on the first page and only
 * refreshes it on later pages, which an endless scroll listener requests. A tapped song copies
 * this list into the shared AppConfig play queue, keyed by cacheKey. When no songs are shown,
 * showEmptyView fills a placeholder chosen by errorMessage.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import asynctask.ApiTask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import interfaces.SongListCallback;

import com.google.android.gms.ads.nativead.NativeAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import items.EqualizerChangedEvent;
import items.PlayRequestEvent;
import items.Song;

import app.helpers.AppConfig;
import app.helpers.ApiParamsBuilder;
import app.helpers.EndlessScrollListener;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.RequestBody;

import adapters.SongAdapter;

public class SongByCatActivity extends BaseActivity {
    MainScreenHelper screenHelper;
    RecyclerView songRecyclerView;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    CircularProgressBar loadingBar;
    FrameLayout emptyContainer;
    /**
     * cacheKey names this list for the shared play queue and is compared with
     * AppConfig.playlistKey to tell whether the queue already holds these songs.
     */
    String itemId = "", itemName = "", itemType = "", errorMessage, cacheKey = "";
    /**
     * allLoaded stops paging once a page comes back empty. loading is set before a page request
     * and cleared when it ends, so scroll callbacks never start a second request. loadMore marks
     * requests after the first page, which bindSongs and the queue refresh check.
     */
    Boolean fromPush = false, allLoaded = false, loadMore = false, loading = false;
    SearchView searchView;
    /**
     * This is the 1-based page number sent with the next request; it only advances after a page
     * that returned songs.
     */
    int currentPage = 1;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already follows each keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            if(songAdapter != null){
                // Filtering runs only while the search field is expanded, so text changes made
                // while it is collapsing leave the list as it is.
                if (!searchView.isIconified()) {

                    songAdapter.getFilter().filter(s);
                    songAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }
    };

    private void loadNativeAds(){
        // The ads are requested only from the first bindSongs call, so a first page with fewer
        // than 10 songs never gets native ads, even after more pages load.
        if(AppConfig.isNativeAd && songs.size() >= 10){
            switch (AppConfig.nativeAdNetwork){
                case "Wortise":
                    // For this network the adapter only turns on its own ad slots; nothing is
                    // loaded here.
                    songAdapter.setAdsEnabled(true);
                    break;

                case "Admob":
                    AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.nativeAdId);

                    AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Show the ad.
                            try {
                                // Each ad loaded in the batch below arrives here on its own, so
                                // the adapter can receive up to five separate calls.
                                songAdapter.addAdmobNativeAd(nativeAd);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }).build();

                    // Load the native ads.
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;

                case "StartApp":

                final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
                startAppNativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(3)                // Load 3 Native Ads
                        .setAutoBitmapDownload(true)    // Retrieve Images object (config)
                        .setPrimaryImageSize(2),
                        new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                // The ad callback can arrive after onDestroy has run, so the
                                // adapter is checked first.
                                if(songAdapter != null){
                                    songAdapter.addStartAppNativeAds(startAppNativeAd.getNativeAds());
                                }
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {

                            }
                        });
                    break;
                // As with the first network, the adapter handles its own ad loading here.
                case "AppLovins MAX":
                    songAdapter.setAdsEnabled(true);
                    break;
            }
        }
    }

    private void loadSongs(){
        if(screenHelper.isNetworkConnected()){

            RequestBody apiRequest = null;

            String url = "";

            // Each type selects its endpoint and a cacheKey prefix, and passes itemId in its own
            // argument slot of buildApiRequest. Categories and banners share one slot, and albums,
            // artists and playlists each use the next slot in turn. For example, an album named
            // "Best" gets the cacheKey "albumsBest".
            if(itemType.equals(getString(R.string.categories))){
                url = "https://server.example/app/public/api/v1/song_by_category";
                cacheKey = "cat"+itemName;
                apiRequest = screenHelper.buildApiRequest("https://server.example/app/public/api/v1/song_by_category", 0, "", "", "", "", itemId, "", "", "", "", "", "", "", "", new ApiParamsBuilder(this).build(), "", null);

            }else if(itemType.equals(getString(R.string.albums))){
                url = "https://server.example/app/public/api/v1/song_by_album";
                cacheKey = "albums"+itemName;
                apiRequest = screenHelper.buildApiRequest("https://server.example/app/public/api/v1/song_by_album", 0, "", "", "", "", "", itemId, "", "", "", "", "", "", "", new ApiParamsBuilder(this).build(), "", null);

            }else if(itemType.equals(getString(R.string.artist))){
                url = "https://server.example/app/public/api/v1/song_by_artists";
                cacheKey = "artist"+itemName;
                apiRequest = screenHelper.buildApiRequest("https://server.example/app/public/api/v1/song_by_artists", 0, "", "", "", "", "", "", itemId, "", "", "", "", "", "", new ApiParamsBuilder(this).build(), "", null);

            }else if(itemType.equals(getString(R.string.playlist))){

                url = "https://server.example/app/public/api/v1/song_by_playlist";
                cacheKey = "serverplay"+itemName;
                apiRequest = screenHelper.buildApiRequest("https://server.example/app/public/api/v1/song_by_playlist", 0, "", "", "", "", "", "", "", itemId, "", "", "", "", "", new ApiParamsBuilder(this).build(), "", null);
            }else if(itemType.equals(getString(R.string.banner))){
                url = "https://server.example/app/public/api/v1/home_slider_songs";
                cacheKey = "banner"+itemName;

                apiRequest = screenHelper.buildApiRequest("https://server.example/app/public/api/v1/home_slider_songs", 0, "", "", "", "",  itemId, "", "", "", "", "", "", "", "", new ApiParamsBuilder(this).build(), "", null);
            }

            // The page number is added as a query parameter, so the third request for a list
            // fetches "<endpoint>?page=3".
            new ApiTask(new SongListCallback() {
                @Override
                public void onStart() {
                    // The spinner covers the screen only while nothing is listed yet; later pages
                    // load behind the visible list.
                    if(songs.size() == 0){
                        emptyContainer.setVisibility(View.GONE);
                        songRecyclerView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Song> items) {

                    // Status "1" means the server answered. Codes -1 and -2 are access errors: -2
                    // opens the invalid-user dialog and -1 an unauthorized-access alert. Neither
                    // changes the list or the page.
                    if(status.equals("1")){
                        if(code.equals("-1") || code.equals("-2")){
                            if(code.equals("-2")){
                                screenHelper.showInvalidUserDialog(message);
                            }else{
                                screenHelper.showAlertDialog(getString(R.string.error_unauth_access), message);
                            }
                        }else{
                            // An empty page ends paging. showEmptyView still shows the list if
                            // earlier pages filled it, and shows the no-songs placeholder only
                            // when songs is empty.
                            if(items.size() == 0){
                                allLoaded = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                showEmptyView();
                            }else{
                                songs.addAll(items);

                                // When this list is already the playing queue, each new page is
                                // copied into AppConfig.songList and announced, so the player's
                                // queue grows along with the screen.
                                if(loadMore &&  AppConfig.playlistKey.equals(cacheKey)){
                                    AppConfig.songList.clear();
                                    AppConfig.songList.addAll(songs);
                                    try {
                                        EventBusProvider.getBus().post(new PlayRequestEvent("","", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                currentPage++;
                                bindSongs();

                            }
                        }
                    }else{
                        errorMessage = getString(R.string.err_server);
                        showEmptyView();
                    }

                    // These two steps run for every answer, error or not, so the spinner goes away
                    // and scrolling can request again.
                    loadingBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, apiRequest).execute(url.concat("?page=").concat(String.valueOf(currentPage)));

        }else{
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyView();
            // The offline path clears loading as well, otherwise the scroll listener would never
            // try again.
            loading = false;
        }
    }

    private void bindSongs(){

        // Only the first page builds the adapter, attaches it and starts the ad load. Later pages
        // have already been added to the same songs list the adapter holds, so a refresh is
        // enough.
        if(!loadMore){

            songAdapter = new SongAdapter(SongByCatActivity.this, songs, new SongClickListener() {

                @Override
                public void onSongClick(int position) {
                    AppConfig.isOnline = true;
                    AppConfig.isDownloaded = false;

                    // The queue is replaced only when it holds a different list. A second tap in
                    // the same list keeps the queue and only moves currentPosition.
                    if (!AppConfig.playlistKey.equals(cacheKey)) {
                        AppConfig.songList.clear();
                        AppConfig.songList.addAll(songs);
                        AppConfig.playlistKey = cacheKey;
                        AppConfig.reloadPlaylist = true;

                        try {
                            EventBusProvider.getBus().post(new PlayRequestEvent("","", null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    AppConfig.currentPosition = position;
                    // The chosen position is passed on through the helper, which may show an
                    // interstitial before playback goes ahead.
                    screenHelper.showInterstitialThenProceed(position, "");

                }

                @Override
                public void onEmptyList() {

                }

            }, "online");

            songRecyclerView.setAdapter(songAdapter);

            // The adapter was only just built with the first page's songs, so this shows the list
            // and hides any placeholder from an earlier failed attempt.
            showEmptyView();

            loadNativeAds();
        }else{

            songAdapter.notifyDataSetChanged();
        }


    }

    public void showEmptyView(){
        // A non-empty list always wins over an error, so a failed later page leaves the songs on
        // screen.
        if(songs.size() > 0){
            songRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            songRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The old placeholder is removed so that repeated retries do not stack views in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) SongByCatActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            // The layout is matched by exact message text, so errorMessage must hold one of these
            // three strings when this branch runs.
            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls loadSongs with the current page and loadMore state, so it asks
                    // again for the page that failed.
                    loadSongs();

                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SongByCatActivity.this, DownloadActivity.class);
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SongByCatActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves the screen.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else{
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }else{
                // When opened from a push notification, back opens MainActivity and finishes this
                // screen rather than just popping it.
                if(fromPush){
                    startActivity(new Intent(SongByCatActivity.this, MainActivity.class));
                    finish();
                }else{
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The screen's layout is inflated into the base activity's content frame, so the toolbar,
        // drawer and sliding panel fields used here come from BaseActivity.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);

        // The drawer stays locked closed here, since the toolbar shows a back arrow instead.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        fromPush = getIntent().getBooleanExtra("isPush", false);
        itemType = getIntent().getStringExtra("type");
        itemId = getIntent().getStringExtra("id");
        itemName = getIntent().getStringExtra("name");

        screenHelper = new MainScreenHelper(this, new ItemClickListener() {

            @Override
            public void onClick(int position, String link) {
                // Items clicked through the helper do not start playback directly; they send the
                // play action to PlayerService.
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }

        });

        screenHelper.applyRtlLayout(getWindow());
        screenHelper.applyToolbarStatusBar(getWindow());

        toolbar.setTitle(itemName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(SongByCatActivity.this, R.color.bg_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        loadingBar = findViewById(R.id.pb_song_by_cat);
        songRecyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(SongByCatActivity.this);
        songRecyclerView.setLayoutManager(songLayoutManager);
        songRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songRecyclerView.setHasFixedSize(true);

        // songs must exist before loadSongs, because the request callbacks read and extend it.
        songs = new ArrayList<>();

        loadSongs();


        // Banner lists are fetched once with no paging; every other type loads further pages as
        // the user scrolls.
        if(!itemType.equals(getString(R.string.banner))){
            EndlessScrollListener scrollListener = new EndlessScrollListener (songLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // loading is set here, before the deferred call, so further scroll callbacks
                    // in the meantime are ignored.
                    if(!allLoaded && !loading){
                        loading = true;

                        // A zero delay still posts the load to the message queue, so it runs after
                        // the current scroll callback returns.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadMore = true;
                                loadSongs();

                            }
                        }, 0);
                    }

                }

            };

            songRecyclerView.addOnScrollListener(scrollListener);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item collapses back to an icon, and isIconified in the query listener checks
        // that state.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the activity is torn down, and only if the first page
        // created it.
        if(songAdapter != null)
            songAdapter.release();
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent event) {
        // The sticky event can arrive before the first page has built the adapter.
        if(songAdapter != null)
            songAdapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again the next time any
        // subscriber registers.
        EventBusProvider.getBus().removeStickyEvent(event);
    }
}
