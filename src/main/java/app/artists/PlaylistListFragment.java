/*
 * Shows playlists in a two-column grid, fetched from a server with PlaylistRequestTask and
 * appended to one item list that the adapter displays. onCreateView reads an optional collection
 * id, resets the paging state, wires the grid and click handling, attaches an endless scroll
 * listener only when there is no collection, and starts the first load. Each successful result
 * appends playlists, inserting null entries as ad slots, advances the page, then either builds a
 * new adapter or notifies the existing one, depending on the refreshing flag. Failures and empty
 * results go through updateEmptyView, which swaps in an error layout chosen from errorMessage, and
 * a freshly built adapter may trigger a native ad request.
 */
package app.artists;

import asynctasks.PlaylistRequestTask;

import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppConfig;
import app.helpers.EndlessScrollListener;
import app.helpers.MainScreenHelper;
import app.helpers.RecyclerItemClickListener;

import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.evrolia.ustaz_abubeker_ahmed.SongByCatActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import interfaces.ItemClickListener;
import interfaces.PlaylistCallback;
import items.Playlist;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import adapters.AdSlotAdapter;
import adapters.PlaylistAdapter2;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistListFragment extends Fragment {

    /**
     * Holds whichever error layout updateEmptyView last inflated; it is emptied before each new
     * one is added.
     */
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    private GridLayoutManager gridLayoutManager;
    private CircularProgressBar progressBar;
    private MainScreenHelper helper;
    private SearchView searchView;

    /**
     * Stays empty when the fragment has no arguments; it is passed to buildApiRequest on every
     * load.
     */
    private String collectionId = "";
    /**
     * Holds one of three string resources, and updateEmptyView compares against them with equals
     * to pick the layout.
     */
    private String errorMessage;
    /**
     * One-based page number, sent as a query parameter only without a collection and advanced only
     * after a non-empty result.
     */
    private int page = 1;

    /**
     * The same list is handed to each adapter built in showPlaylists; null entries added in
     * onPlaylistResult mark ad slots.
     */
    private ArrayList<Playlist> items;
    /**
     * Set once a page comes back empty, after which the scroll listener only hides the footer.
     */
    private Boolean endReached = false;
    /**
     * Turned on by the scroll listener, so later results notify the existing adapter instead of
     * building a new one.
     */
    private Boolean refreshing = false;
    /**
     * Guards against overlapping scroll loads; each finished or offline load clears it.
     */
    private Boolean loadingMore = false;
    private Boolean isCollection = false;

    //  AD RELATED GLOBAL VARIABLES
    private AdLoader adLoader;
    /**
     * Collects every loaded ad, and the whole list goes to the adapter once the loader stops
     * loading.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private int adInterval = 0;     //  number of list items between ad slots
    
    
    /**
     * Returns at once when native ads are off or the network is Wortise or StartApp, and requests
     * ads only when the list already holds ten or more entries.
     */
    private void loadNativeAds() {
        if (!AppConfig.isNativeAd || AppConfig.nativeAdNetwork.equals("Wortise") ||
                AppConfig.nativeAdNetwork.equals("StartApp")) {
            return;
        }
        if (items.size() >= 10) { //  add an advanced ad
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);

            Bundle extras = new Bundle();
            // Without personalized consent, the request carries the non-personalized flag "npa"
            // set to "1".
            if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                extras.putString("npa", "1");
            }

            // With Admob the consent extras go to AdMobAdapter; with any other network AdMob gets
            // an empty bundle and the extras go to the Facebook mediation adapter.
            AdRequest request = AppConfig.nativeAdNetwork.equals("Admob") ?
                    new AdRequest.Builder()
                            .addNetworkExtras(AdMobAdapter.class, extras)
                            .build()
                    : new AdRequest.Builder()
                            .addNetworkExtras(AdMobAdapter.class, new Bundle())
                            .addNetworkExtras(FacebookMediationAdapter.class, extras)
                            .build();

            adLoader =
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // A native ad loaded successfully, check if the ad loader has finished loading
                            // and if so, insert the ads into the list.
                            try {
                                if (adLoader.isLoading()) {
                                    nativeAds.add(nativeAd);
                                } else {
                                    nativeAds.add(nativeAd);
                                    adapter.setNativeAds(nativeAds);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();
            // Asks for up to five native ads in one request; each arrives through the listener
            // above.
            adLoader.loadAds(request, 5);
        }
    }
    
    
    /**
     * Offline, it sets the internet error and clears loadingMore so a later scroll or the retry
     * button can try again.
     */
    private void loadPlaylists() {
        if (helper.isNetworkConnected()) {
            String fetchBaseUrl;
            String fetchRequestUrl;
            // With a collection id there is a single unpaged request. The endless scroll listener is
            // only attached without one.
            if (!isCollection) { // Without a collection id, page through all playlists
                fetchBaseUrl = "https://server.example/app/public/api/v1/playlist";
                fetchRequestUrl = fetchBaseUrl.concat("?page=").concat(String.valueOf(page));
            } else {
                fetchBaseUrl = "https://server.example/app/public/api/v1/home_collections";
                fetchRequestUrl = fetchBaseUrl;
            }
            PlaylistRequestTask playlistTask = new PlaylistRequestTask(new PlaylistCallback() {
                @Override
                public void onStart() {
                    // Loading views appear only for the first load; while paging, the list stays
                    // visible.
                    if (items.size() == 0) { //Show the loading views
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPlaylistResult(String result, String code, String msg, ArrayList<Playlist> playList) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // since getString and the views need it.
                    if (getActivity() == null)
                        return;
                    // A result of "1" means the request worked; any other value is treated as a
                    // server error.
                    if (result.equals("1")) {
                        // A code of "-1" only shows the unauthorized dialog and leaves items and
                        // page unchanged.
                        if (!code.equals("-1")) {
                            // An empty page marks the end; if items already exist, updateEmptyView
                            // keeps the list showing rather than the error layout.
                            if (playList.size() == 0) {
                                endReached = true;
                                errorMessage = getString(R.string.err_no_playlist_found);
                                try {
                                    adapter.hideFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyView();
                            } else {
                                // With adInterval 4, the slot goes in after the fourth playlist
                                // (size 4, no null yet, so 4 % 4 is 0), then after the eighth,
                                // which leaves a null at index 9 (9 minus 5 is 4). adInterval is
                                // set in onCreateView under the same flag.
                                for (int count = 0; count < playList.size(); count++) {
                                    items.add(playList.get(count));
                                    if (AppConfig.isNativeAd) {
                                        int index = items.lastIndexOf(null);
                                        if ((items.size() - (index + 1)) % adInterval == 0) {
                                            items.add(null);
                                        }
                                    }
                                }
                                // Advances only here, so a failed or empty request repeats the
                                // same page next time.
                                page++;
                                showPlaylists();
                            }
                        } else {
                            helper.showAlertDialog(getString(R.string.error_unauth_access), msg);
                        }
                    } else {
                        try {
                            adapter.hideFooter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    // Runs for both success and error outcomes, including the unauthorized case,
                    // so the spinner never stays up after a reply.
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                }
            }, helper.buildApiRequest(fetchBaseUrl,
                    page, "", "", "", "", collectionId, "", "", "", "", "", "", "", "", "", "", null));
            // Runs the task with the full URL, which includes the page parameter when there is no
            // collection.
            playlistTask.execute(fetchRequestUrl);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loadingMore = false;
        }
    }

    /**
     * On the first load, a new adapter is built over the shared list; later scroll loads, with
     * refreshing set, only notify it. Ads are requested only with a fresh adapter.
     */
    private void showPlaylists() {
        if (!refreshing) { // not refreshing
            adapter = new PlaylistAdapter2(getActivity(), items);
            recyclerView.setAdapter(adapter);
            // A collection has a single request and no further pages, so its loading footer is
            // hidden at once.
            if (isCollection) adapter.hideFooter();

            updateEmptyView();

            //  load ad
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list whenever it has entries; otherwise it replaces the container's contents with
     * the layout matching errorMessage.
     */
    public void updateEmptyView() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            // Each of the three layouts must contain the message view and all three buttons,
            // because they are looked up without checks.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvErrorMsg = emptyView.findViewById(R.id.tv_empty_msg);
            tvErrorMsg.setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying keeps the current page and flags, so it asks again for the page
                    // that failed.
                    loadPlaylists();
                }
            });
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host added, so only the search action shows; this runs
        // because onCreateView calls setHasOptionsMenu(true).
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Submitting returns false so the default handling applies, while each text change filters the
     * adapter only when one exists and the search view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // Positions whose adapter item is null are ad slots and open nothing; the others open
        // SongByCatActivity with the playlist's id and name.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.playlist));
                    intent.putExtra("id", adapter.getItem(position).getId());
                    intent.putExtra("name", adapter.getItem(position).getName());
                    startActivity(intent);
                }
            }
        });

        //  get collection id if passed
        try {
            // With no arguments the call throws and the catch falls back to the paged list; with
            // arguments isCollection becomes true, even if "id" is absent and getString returns
            // null.
            collectionId = getArguments().getString("id");
            isCollection = true;
        } catch (Exception e) {
            collectionId = "";
            isCollection =false;
            e.printStackTrace();
        }

        items = new ArrayList<>();
        // A view built again on this fragment (back from the back stack) starts over from page 1.
        page = 1;
        endReached = refreshing = loadingMore = false;

        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);

        recyclerView = rootView.findViewById(R.id.rv_albums);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Ad slots and the footer span both columns, while each playlist takes one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) == AdSlotAdapter.TYPE_AD
                        || adapter.isFooter(position)) ?
                        gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                helper.showInterstitialThenProceed(position, "");
            }
        }));
        // The scroll listener is only added for the paged list, so a collection never asks for
        // more pages.
        if (!isCollection){
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The page number from the listener is ignored; loadPlaylists uses the
                    // fragment's own page field.
                    if (!endReached && !loadingMore) {
                        // Set before posting, so scrolling on while a page is on its way asks for
                        // no second copy of it; the result or the offline branch clears it.
                        loadingMore = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set before loading, so showPlaylists notifies the current
                                // adapter instead of replacing it and losing the scroll position.
                                refreshing = true;
                                loadPlaylists();
                            }
                        }, 0);
                    } else if (endReached) {
                        // At the end of the data, more scrolling only hides the footer.
                        adapter.hideFooter();
                    }
                }
            });
        }

        if (AppConfig.isNativeAd) {
            // Odd intervals are rounded up to even: 3 becomes 4, while 4 stays 4. With an even
            // interval, the items before each slot fill whole rows of the two-column grid.
            if(AppConfig.nativeAdInterval % 2 != 0) {
                adInterval = AppConfig.nativeAdInterval + 1;
            } else {
                adInterval = AppConfig.nativeAdInterval;
            }
        }

        // The first load runs with refreshing false, so its result builds the adapter.
        loadPlaylists();
        setHasOptionsMenu(true);
        return rootView;
    }
}
