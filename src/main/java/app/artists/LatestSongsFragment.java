/*
 * Shows the server's latest songs as a paged list that grows as the user scrolls, with native ads,
 * a search filter and an error panel. onCreateView resets state and fires the first load, and
 * EndlessScrollListener fires the later ones. Each reply from ApiTask appends to songs, advances
 * page, and either builds the SongAdapter (first page) or refreshes it. The flags
 * autoLoadNextPage, isLoading and noMoreSongs are shared between the scroll listener and the reply
 * callback: they stop a scroll load while another scroll load is pending, and stop paging after an
 * empty page. Tapping a song copies the list into AppConfig's player queue when another list is
 * queued, then hands off to MainScreenHelper.
 */
package app.artists;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import adapters.SongAdapter;

import app.helpers.AppConfig;
import app.helpers.ApiParamsBuilder;
import app.helpers.EndlessScrollListener;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;

import asynctask.ApiTask;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import interfaces.SongListCallback;

import items.EqualizerChangedEvent;
import items.PlayRequestEvent;
import items.Song;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance owns its songs list. AppConfig's queue receives a copy of it only when playback
 * starts from here, or when a later page arrives while this list is the one queued.
 */
public class LatestSongsFragment extends Fragment {
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private SearchView searchView;
    /**
     * Compared with AppConfig.playlistKey; when the two match, the player queue was filled from
     * this fragment.
     */
    private String sourceKey = "lat";
    private String errorMessage;
    private MainScreenHelper helper;
    /**
     * Next page number to request. It starts at 1 and moves only after a reply with at least one
     * song, so a failed or empty request asks for the same page again.
     */
    private int page = 1;
    /**
     * noMoreSongs turns true on the first empty page and then blocks every scroll load. isLoading
     * is true from a scroll trigger until its reply or the offline branch. autoLoadNextPage
     * switches showSongs from building an adapter to refreshing it.
     */
    private Boolean noMoreSongs = false, autoLoadNextPage = false, isLoading = false;
    /**
     * Sends one request for the current page, for example ?page=1 first, then ?page=2 after a
     * non-empty reply. With no network it goes straight to the error panel.
     */
    private void loadLatestSongs() {
        if (helper.isNetworkConnected()) {
            new ApiTask(new SongListCallback() {
                @Override
                public void onStart() {
                    // Only the first page hides the list behind the spinner; later pages load
                    // while the list stays visible.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Song> list) {
                    // Replies are ignored once the fragment has no activity, because getString and
                    // the views need one.
                    if (getActivity() != null) {
                        // Status "1" means the request succeeded. Within it, codes "-1" and "-2"
                        // are account errors shown as dialogs, and any other code carries a song
                        // list.
                        if (status.equals("1")) {
                            if (!code.equals("-1")&&!code.equals("-2")) {
                                // An empty page ends paging. If earlier pages are loaded,
                                // showEmptyState keeps the list visible; only when nothing is
                                // loaded does the no-data panel appear.
                                if (list.size() == 0) {
                                    noMoreSongs = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                } else {
                                    songs.addAll(list);
                                    // Keep the player queue in step while this list is playing
                                    if (autoLoadNextPage && AppConfig.playlistKey.equals(sourceKey)) {
                                        AppConfig.songList.clear();
                                        AppConfig.songList.addAll(songs);
                                        try {
                                            // The empty PlayRequestEvent tells subscribers the
                                            // queue changed. A failure while posting is printed
                                            // and does not stop the list update.
                                            EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Advances only here, so page 3 is requested only after pages
                                    // 1 and 2 each returned songs.
                                    page+=1;
                                    showSongs();
                                }
                            }else if(code.equals("-2")){
                                helper.showInvalidUserDialog(message);
                            } else {
                                helper.showAlertDialog(getString(R.string.error_unauth_access), message);
                            }

                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared on every attached reply, including dialogs and errors, so the
                        // next scroll can load again.
                        isLoading = false;
                    }
                }
            }, helper.buildApiRequest("https://server.example/app/public/api/v1/latest_songs", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", new ApiParamsBuilder(getActivity()).build(), "", null))
                    .execute("https://server.example/app/public/api/v1/latest_songs"+"?page="+page);
        } else {
            // isLoading is cleared here too, so a later scroll can retry once the network is back.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            isLoading = false;
        }
    }
    /**
     * Runs only when the adapter is built, and only if at least 10 songs are loaded at that
     * moment. With a first page of 9 songs, no ads are requested even after more pages arrive. A
     * network name not matched below does nothing.
     */
    private void loadNativeAds() {
        if (AppConfig.isNativeAd && songs.size() >= 10) {
            switch (AppConfig.nativeAdNetwork) {
                case "Admob":
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        adapter.addAdmobNativeAd(nativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .build();
                    // Asks for up to 5 ads. Each one that loads is handed to the adapter
                    // separately, and an adapter error is printed rather than thrown.
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                    break;
                case "StartApp":
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    AdEventListener listener = new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            if (adapter != null) {
                                adapter.addStartAppNativeAds(nativeAd.getNativeAds());
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {

                        }
                    };

                    // Requests 3 ads in one batch; onReceiveAd passes all of them to the adapter
                    // at once.
                    nativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), listener);
                    break;
                case "Wortise":
                case "AppLovins MAX":
                    // Nothing is loaded here for these two names; the adapter is only told to show
                    // its ad slots.
                    adapter.setAdsEnabled(true);
                    break;
            }
        }
    }

    /**
     * On the first successful page it builds the adapter, shows the list and requests ads. On
     * later pages it only notifies the existing adapter.
     */
    private void showSongs() {
        if(!autoLoadNextPage) {
            adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {
                @Override
                public void onSongClick(int position) {
                    AppConfig.isOnline = true;
                    AppConfig.isDownloaded = false;
                    // The queue is replaced only when another list was queued. A second tap in
                    // this list keeps the queue and just moves the position.
                    if (!AppConfig.playlistKey.equals(sourceKey)) {
                        AppConfig.songList.clear();
                        AppConfig.songList.addAll(songs);
                        AppConfig.playlistKey = sourceKey;
                        AppConfig.reloadPlaylist = true;
                        try {
                            EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AppConfig.currentPosition = position;
                    // currentPosition is set first, then showInterstitialThenProceed plays through
                    // the helper's listener.
                    helper.showInterstitialThenProceed(position, "");
                }

                @Override
                public void onEmptyList() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            showEmptyState();
            loadNativeAds();
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list whenever it has songs. Otherwise it rebuilds the error panel for
     * errorMessage, choosing the layout by exact match with one of the three strings this class
     * assigns.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clears any earlier panel so repeated errors don't stack.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView txt_empty_msg = view.findViewById(R.id.tv_empty_msg);
            txt_empty_msg.setText(errorMessage);
            View btn_empty_try = view.findViewById(R.id.btn_empty_try);
            View btn_empty_downloads = view.findViewById(R.id.btn_empty_downloads);
            View btn_empty_music_lib = view.findViewById(R.id.btn_empty_music_lib);
            // Retry sends the request for the same page again.
            btn_empty_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLatestSongs();
                }
            });
            btn_empty_downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i= new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });
            btn_empty_music_lib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i= new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(i);
                }
            });
            emptyView.addView(view);
        }
    }

    /**
     * Sticky, so an equalizer change posted while the fragment was stopped is delivered when
     * onStart registers again. The event is then removed so it is handled once. An error from a
     * missing adapter is caught and printed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent event) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusProvider.getBus().removeStickyEvent(event);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the handler runs only while the fragment
        // is started.
        EventBusProvider.getBus().register(this);
    }
    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters as the text changes. Filtering is skipped until an adapter exists, and
            // whenever searchView.isIconified() returns true.
            if (adapter != null && !searchView.isIconified()) {
                // Narrows the adapter's rows to the typed text. Returning true marks the change as
                // handled.
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Drops items other screens added, then adds the search item. searchView is kept for the
        // isIconified check in searchListener.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        // The helper's listener only sends ACTION_PLAY to PlayerService. The queue and
        // currentPosition it plays from are set in onSongClick before the helper is called.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        // A view built again on this fragment (back from the back stack) starts over from page 1.
        page = 1;
        noMoreSongs = autoLoadNextPage = isLoading = false;
        progressBar = v.findViewById(R.id.pb_latest);
        recyclerView = v.findViewById(R.id.rv_latest);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = v.findViewById(R.id.fl_empty);
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreSongs&&!isLoading){
                    isLoading = true;
                    // A zero delay still runs the load on a later main-thread turn, outside the
                    // scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This is the only place the flag is set true, so the load from
                            // onCreateView builds the adapter and every scroll load reuses it.
                            autoLoadNextPage = true;
                            loadLatestSongs();
                        }
                    },0);
                }
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
        // First load. autoLoadNextPage is still false, so its reply builds the adapter.
        loadLatestSongs();
        return v;
    }
    @Override
    public void onDestroy() {
        // Skipped when no page ever loaded and no adapter exists.
        if(adapter!=null){
            adapter.release();
        }
        super.onDestroy();
    }
}
