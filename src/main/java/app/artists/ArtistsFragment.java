/*
 * Shows a three-column grid of artists, fetched page by page from the artists API, or from the
 * home collections API when the fragment has arguments. onCreateView resets state and wires the
 * grid, scroll paging and tap handling, then calls loadArtists. The ArtistTask callback appends
 * results to the artists list, inserting null placeholders for native ads, and refreshAdapter
 * either builds a new ArtistAdapter (which also starts native ad loading) or just notifies the
 * existing one. updateEmptyState switches between the grid and an error layout chosen by
 * errorMessage. A search submitted from the menu opens SearchFragment on top of this fragment.
 */
package app.artists;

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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.evrolia.ustaz_abubeker_ahmed.SongByCatActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import adapter.ArtistAdapter;
import adapters.AdSlotAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import asynctask.ArtistTask;
import app.helpers.AppConfig;
import app.helpers.EndlessScrollListener;
import app.helpers.MainScreenHelper;
import app.helpers.RecyclerItemClickListener;
import interfaces.ArtistLoadListener;
import interfaces.ItemClickListener;
import items.Artist;

public class ArtistsFragment extends Fragment {
    /**
     * Passed to each new ArtistAdapter; holds Artist entries plus null placeholders where native
     * ad rows go.
     */
    private ArrayList<Artist> artists;
    private ArtistAdapter artistAdapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * Set only when a page comes back empty; while it is true the scroll listener requests no more
     * pages.
     */
    private Boolean hasError = false;
    /**
     * Stays false until the first scroll-triggered load. After that, refreshAdapter only notifies
     * the existing adapter. It is reset only in onCreateView.
     */
    private Boolean loadingMore = false;
    private String errorMessage;
    private MainScreenHelper artistRequestHelper;
    /**
     * Set by the scroll listener before a load and cleared when the task ends or there is no
     * network, so scrolling starts one page request at a time.
     */
    private Boolean isLoading = false;
    private GridLayoutManager layoutManager;
    private String collectionId = "";
    /**
     * Decided in onCreateView from the fragment arguments; in collection mode there is no scroll
     * paging.
     */
    private Boolean isCollectionMode = false;
    /**
     * Next page to request; it advances only after a non-empty page has been added.
     */
    private int page = 1;
    private AdLoader nativeAdLoader;
    /**
     * Collects ads as the loader delivers them, before they are handed to the adapter together.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();


    /**
     * In list mode the task fetches the artists URL with the page appended (page 2 gives
     * "?page=2"), while apiUrl passed to buildApiRequest stays without it. In collection mode both
     * are the home collections URL.
     */
    private void loadArtists() {
        if (artistRequestHelper.isNetworkConnected()) {
            String apiUrl = "https://server.example/app/public/api/v1/home_collections";
            String artistsUrl = "https://server.example/app/public/api/v1/artists";
            final String urlString;
            if (!isCollectionMode) {
                urlString = artistsUrl.concat("?page=").concat(String.valueOf(page));
                apiUrl = artistsUrl;
            } else urlString = apiUrl;


            new ArtistTask(new ArtistLoadListener() {
                @Override
                public void onEnd(String status, String code,
                                  String accountMessage, ArrayList<Artist> artArrayList) {
                    // When getActivity() is null, nothing here runs, including resetting isLoading.
                    if (getActivity() != null) {
                        // Any status other than "1" takes the server-error branch below.
                        if (status.equals("1")) {
                            // A code of "-1" shows the account message instead of
                            // adding artists. The spinner and isLoading are still reset below.
                            if (!code.equals("-1")) {
                                // An empty page sets hasError so endless scrolling stops, and
                                // shows the no-data layout if nothing has been loaded yet.
                                if (artArrayList.size() == 0) {
                                    hasError = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    // On a first load no adapter has been built yet, so this call
                                    // throws and the catch absorbs it.
                                    try {
                                        artistAdapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                } else {
                                    for (int i = 0; i < artArrayList.size(); i++) {
                                        artists.add(artArrayList.get(i));
                                        // reserve a null slot for a native ad after every nativeAdInterval items
                                        if (AppConfig.isNativeAd) {
                                            // lastIndexOf scans the whole list, so ad spacing
                                            // carries across pages. For example, with
                                            // nativeAdInterval 3 and no null yet (index -1), the
                                            // third artist makes size 3 and (3 - 0) % 3 == 0, so a
                                            // null goes in at index 3. Three more artists give
                                            // size 7 and (7 - 4) % 3 == 0, so the next null
                                            // follows.
                                            int index = artists.lastIndexOf(null);
                                            if (((artists.size() - (index + 1))
                                                    % AppConfig.nativeAdInterval) == 0) {
                                                artists.add(null);
                                            }
                                        }
                                    }
                                    page++;
                                    // Runs once, after all items and ad placeholders of the page
                                    // are in the list.
                                    refreshAdapter();
                                }
                            } else {
                                artistRequestHelper.showAlertDialog(
                                        getString(R.string.error_unauth_access),
                                        accountMessage);
                            }
                        } else {
                            // Same null-adapter case as above. hasError stays false here, so a
                            // later scroll can request the page again.
                            try {
                                artistAdapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load replaces the screen with the spinner; later pages load
                    // while the grid stays visible.
                    if (artists.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, artistRequestHelper.buildApiRequest(apiUrl, 0, "", "", "", "", collectionId
                    , "", "", "", "", "", "",
                    "", "", "", "", null)).execute(urlString);

        } else {
            // No request is made; clearing isLoading lets a later scroll try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            isLoading = false;
        }
    }

    /**
     * Runs only for native ad networks other than Wortise and StartApp, and only once the list
     * holds at least ten entries, null placeholders included. A single loadAds call asks for five
     * ads.
     */
    private void loadNativeAds() {
        if (AppConfig.isNativeAd) {
            if (!AppConfig.nativeAdNetwork.equals("Wortise") &&
                    !AppConfig.nativeAdNetwork.equals("StartApp")) {
                if (artists.size() >= 10) {
                    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                    Bundle extras = new Bundle();
                    ConsentStatus consentStatus = ConsentInformation.getInstance(getActivity()).getConsentStatus();
                    // Any consent status other than PERSONALIZED requests non-personalized ads.
                    if (consentStatus != ConsentStatus.PERSONALIZED)
                        extras.putString("npa", "1");

                    AdRequest request;
                    // With "Admob" the consent extras go to the AdMob adapter. For any other
                    // network the AdMob adapter gets an empty bundle and the extras go to the
                    // Facebook mediation adapter.
                    if (AppConfig.nativeAdNetwork.equals("Admob")) {
                        request = new AdRequest.Builder()
                                .addNetworkExtras(AdMobAdapter.class, extras)
                                .build();
                    } else {
                        request = new AdRequest.Builder()
                                .addNetworkExtras(AdMobAdapter.class, new Bundle())
                                .addNetworkExtras(FacebookMediationAdapter.class, extras)
                                .build();
                    }

                    // Called once per delivered ad. While the loader still reports loading, ads
                    // are only collected; an ad that arrives once loading has ended passes the
                    // whole collected list to the adapter.
                    nativeAdLoader = builder.forNativeAd(nativeAd -> {
                        try {
                            if (nativeAdLoader.isLoading()) {
                                nativeAds.add(nativeAd);
                            } else {
                                nativeAds.add(nativeAd);
                                artistAdapter.addNativeAds(nativeAds);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).build();
                    nativeAdLoader.loadAds(request, 5);
                }
            }
        }
    }

    /**
     * Before any scroll-triggered load, each call builds a fresh adapter over artists, and native
     * ads are requested only on this path. Collection mode hides the load-more footer because no
     * scroll listener pages it.
     */
    private void refreshAdapter() {
        if (!loadingMore) {
            artistAdapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(artistAdapter);
            if (isCollectionMode) artistAdapter.hideLoadMore();
            updateEmptyState();
            loadNativeAds();
        } else {
            artistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Removing old children first keeps repeated calls from stacking layouts. Each error layout is
     * looked up for tv_empty_msg, btn_empty_try, btn_empty_downloads and btn_empty_music_lib
     * without checks, so all of them must be present.
     */
    public void updateEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            View child = null;
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is picked by comparing errorMessage with the three error strings set in
            // loadArtists.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                child = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                child = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                child = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvEmptyMsg = (TextView) child.findViewById(R.id.tv_empty_msg);
            tvEmptyMsg.setText(errorMessage);
            View btnEmptyTry = child.findViewById(R.id.btn_empty_try);
            btnEmptyTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current page and mode; because the list is empty, onStart
                    // shows the spinner again.
                    loadArtists();
                }
            });
            View btnEmptyDownloads = child.findViewById(R.id.btn_empty_downloads);
            btnEmptyDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Downloads and the offline library stay reachable when the online list cannot
                    // load.
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            View btnEmptyMusicLib = child.findViewById(R.id.btn_empty_music_lib);
            btnEmptyMusicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.addView(child);
        }
    }

    /**
     * Spaces become %20 before the query is stored in AppConfig.searchQuery, and then
     * SearchFragment is added.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchQuery = query.replace(" ", "%20");
            Fragment newFragment = new SearchFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hiding rather than replacing keeps this fragment's view and loaded list. The back
            // stack entry lets Back remove SearchFragment and show this fragment again.
            transaction.hide(ArtistsFragment.this);
            transaction.add(R.id.fragment, newFragment, getString(R.string.search_artist));
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the search
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Null entries, such as the ad placeholders in artists, open nothing. Otherwise the
        // artist's id and name go to SongByCatActivity, with type set to the artist string.
        artistRequestHelper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                if (artistAdapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name", artists.get(position).getName());
                    startActivity(intent);
                }

            }
        });

        // getArguments() is null when no arguments were set, so the call throws and the catch
        // falls back to list mode. Any bundle turns on collection mode, even one without "id",
        // which leaves collectionId null.
        try {
            collectionId = getArguments().getString("id");
            isCollectionMode = true;
        } catch (Exception e) {
            collectionId = "";
            isCollectionMode = false;
            e.printStackTrace();
        }
        artists = new ArrayList<Artist>();
        // A view built again on this fragment (back from the back stack) starts over from page 1.
        page = 1;
        // The chained assignment clears all three flags.
        hasError = loadingMore = isLoading = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type -2 or full-span rows span getSpanCount() columns. Any other item takes
                // one of the three columns.
                return (artistAdapter.getItemViewType(position) == AdSlotAdapter.TYPE_AD ||
                        artistAdapter.isFullSpan(position)) ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps pass the position to the helper's interstitial step; the helper was built with the
        // click listener above.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                artistRequestHelper.showInterstitialThenProceed(position, "");
            }
        }));
        // Only list mode pages on scroll; collection mode loads once.
        if (!isCollectionMode) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    // isLoading is set before the post, so scroll events during the wait start no
                    // second load. Posting, even with zero delay, runs the load after the current
                    // scroll callback returns.
                    if (!hasError && !isLoading) {
                        isLoading = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadArtists();
                            }
                        }, 0);
                    }
                }
            });
        }

        // The initial load runs with loadingMore false, so refreshAdapter builds the adapter.
        loadArtists();
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;

    }

}
