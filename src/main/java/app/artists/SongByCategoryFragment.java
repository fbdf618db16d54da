/*
 * Loads the songs of one home category, named by the "id" argument, in a single request and shows
 * them in a list with native ads, an error panel and a search box. onCreateView reads the id,
 * builds sectionKey and starts loadSongs. The ApiTask reply fills songs and calls showSongs, which
 * builds a SongAdapter. A tap goes through MainScreenHelper, whose listener from onCreateView
 * copies songs into AppConfig's player queue when another list is queued and starts PlayerService.
 * Submitting a search opens SearchFragment on top of this screen.
 */
package app.artists;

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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SongAdapter;

import app.helpers.AppConfig;
import app.helpers.ApiParamsBuilder;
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

public class SongByCategoryFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    /**
     * Category id read from the "id" argument; it is sent with the request and forms sectionKey.
     */
    private String categoryId = "";
    /**
     * Set by onCreateView to "homesec" plus categoryId, so category "12" gives "homesec12". It is
     * compared with AppConfig.playlistKey to tell whether the player queue already holds this
     * list.
     */
    private String sectionKey = "homesec";
    private String errorMessage;
    private MainScreenHelper helper;
    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so the sticky equalizer event is delivered on each start
        // until removed.
        EventBusProvider.getBus().register(this);
    }
    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }
    private void loadNativeAds() {
        // Ads are requested only when at least 10 songs are loaded, so a category with 9 songs
        // shows none. A network name not matched below does nothing.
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
                    // Up to 5 ads, each added to the adapter as it loads; an adapter error is
                    // printed rather than thrown.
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

                    // One batch of 3 ads, handed to the adapter together when received.
                    nativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), listener);
                    break;
                case "Wortise":
                case "AppLovins MAX":
                    // These names load nothing here; the adapter is only told to show its ad
                    // slots.
                    adapter.setAdsEnabled(true);
                    break;
            }
        }
    }
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing on this screen; only submitted text is used.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are encoded for the request URL, so "my song" is stored as "my%20song". Other
            // characters are kept as typed.
            AppConfig.searchQuery = query.replace(" ", "%20");
            SearchFragment fragment_search_results = new SearchFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose list index equals the back stack count; for example, with
            // an empty back stack it hides index 0.
            transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
            // The results are added rather than replacing this screen, and the transaction goes on
            // the back stack, so Back removes them and reverses the hide.
            transaction.add(R.id.fragment, fragment_search_results, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning false lets the SearchView also run its default submit handling.
            return false;
        }
    };
    /**
     * One request covers the whole category, with no paging. With no network the error panel shows
     * and the spinner is left as it was.
     */
    private void loadSongs(){
        if (helper.isNetworkConnected()) {
            new ApiTask(new SongListCallback() {
                @Override
                public void onStart() {
                    // The spinner shows only when no songs are shown yet, which holds on the first
                    // load and on a retry.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onEnd(String status, String code, String message, ArrayList<Song> list) {
                    // Results are dropped when getActivity() is null, so no string or view lookup
                    // happens in that state.
                    if (getActivity() != null) {
                        // Only code "-1" is treated as an access error here; any other code under
                        // status "1" is read as a song list.
                        if (status.equals("1")) {
                            if (!code.equals("-1")) {
                                // An empty category shows the no-data panel.
                                if (list.size() == 0) {
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                } else {
                                    // songs is empty before this point, because retry is offered
                                    // only while no songs are shown.
                                    songs.addAll(list);
                                    showSongs();
                                }
                            } else {
                                helper.showAlertDialog(getString(R.string.error_unauth_access), message);
                            }

                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hidden after every attached reply, success or not.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, helper.buildApiRequest("https://server.example/app/public/api/v1/home_collections", 0,"","","","",categoryId,"","","",""
                    ,"","","","",new ApiParamsBuilder(getActivity()).build(),"", null))
                    .execute("https://server.example/app/public/api/v1/home_collections");
        }else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Builds a new adapter on each call, then requests ads. The click only calls the helper; the
     * queue update lives in the helper's listener from onCreateView.
     */
    private void showSongs() {
        adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onSongClick(int position) {
                helper.showInterstitialThenProceed(position,"");
            }
            @Override
            public void onEmptyList() {
            }
        }, "online");
        recyclerView.setAdapter(adapter);
        showEmptyState();
        loadNativeAds();
    }
    /**
     * The panel layout is chosen by exact match of errorMessage with one of three strings, and the
     * old panel is cleared first so errors don't stack.
     */
    public void showEmptyState(){
        if(songs.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View view = null;
            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                view = inflater.inflate(R.layout.layout_err_nodata,null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server,null);
            }
            TextView txt_empty_msg = view.findViewById(R.id.tv_empty_msg);
            txt_empty_msg.setText(errorMessage);
            View btn_empty_try = view.findViewById(R.id.btn_empty_try);
            View btn_empty_downloads = view.findViewById(R.id.btn_empty_downloads);
            View btn_empty_music_lib = view.findViewById(R.id.btn_empty_music_lib);
            btn_empty_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the category request again.
                    loadSongs();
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
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent event) {
        // The sticky event can arrive before the songs have loaded
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusProvider.getBus().removeStickyEvent(event);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears earlier items and installs the search item. The SearchView is local here, since
        // searchListener needs no reference to it.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Listener handed to MainScreenHelper. It sets currentPosition from the position it
        // receives and sends ACTION_PLAY, so position 4 plays index 4 of AppConfig.songList.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                AppConfig.isOnline = true;
                AppConfig.isDownloaded = false;
                // Replace the player queue when another list was playing
                if (!AppConfig.playlistKey.equals(sectionKey)) {
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(songs);
                    AppConfig.playlistKey = sectionKey;
                    AppConfig.reloadPlaylist = true;
                    try {
                        EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppConfig.currentPosition = position;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        // Requires arguments with an "id" entry. sectionKey is derived from it right after, before
        // any load.
        categoryId = getArguments().getString("id");
        sectionKey = "homesec".concat(categoryId);
        songs = new ArrayList<>();
        emptyView = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        recyclerView = v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        // The only request this screen starts on its own; later ones come from the retry button.
        loadSongs();
        setHasOptionsMenu(true);
        return v;
    }
    @Override
    public void onDestroy() {
        // Skipped when the songs never loaded and no adapter was built.
        if(adapter!=null){
            adapter.release();
        }
        super.onDestroy();
    }
}
