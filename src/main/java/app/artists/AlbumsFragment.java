/*
 * Shows albums in a two-column grid, fetched page by page from a remote API, or as one
 * home-collection list when the fragment's arguments are set. onCreateView reads the arguments,
 * sets up the grid, click and scroll listeners, and calls loadAlbums. Its callback appends items
 * to the shared albums list, adding null ad placeholders at a fixed interval when native ads are
 * on. showAlbums then builds the adapter on the first result and only notifies it after that.
 * showEmptyState swaps the grid for an error layout chosen by errorMessage, whose retry button
 * calls loadAlbums again; submitting a search hides this fragment behind a search fragment on the
 * back stack.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import adapters.AdSlotAdapter;
import adapters.AlbumAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import app.helpers.AppConfig;
import app.helpers.EndlessScrollListener;
import app.helpers.MainScreenHelper;
import app.helpers.RecyclerItemClickListener;
import listeners.AlbumsCallback;
import interfaces.ItemClickListener;
import items.EqualizerChangedEvent;
import tasks.AlbumsFetchTask;

public class AlbumsFragment extends Fragment {

    private MainScreenHelper helper;
    /**
     * Holds album items plus null entries that mark ad slots; showAlbums hands this list to the
     * adapter, and later pages are appended to it before notifyDataSetChanged.
     */
    private ArrayList<EqualizerChangedEvent> albums;
    private RecyclerView albumsRecycler;
    private GridLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set just before every showEmptyState call, which compares it with three string resources to
     * pick an error layout.
     */
    private String errorMessage;

    private String collectionId = "";
    /**
     * page is the next page to request and only grows after a non-empty result; adInterval is how
     * many albums sit between ad placeholders, kept even (5 becomes 6).
     */
    private int page = 1, adInterval = 0;
    /**
     * allLoaded stops scroll loading once a page comes back empty, refreshing chooses between
     * building a new adapter and notifying the current one, loadingMore stops overlapping scroll
     * requests, and isHomeCollection turns off paging.
     */
    private Boolean allLoaded = false,
            refreshing = false,
            loadingMore = false,
            isHomeCollection = false;

    /**
     * Typing is ignored (false leaves SearchView's default handling); only a submitted query opens
     * a search.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are encoded before the query goes into the static AppConfig.searchQuery, so
            // "new album" becomes "new%20album"; other characters stay as typed.
            AppConfig.searchQuery = query.replace(" ", "%20");
            SearchFragment fragment = new SearchFragment();
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hiding instead of replacing keeps this fragment's view and loaded list, and the back
            // stack entry lets a back press undo both the hide and the add.
            ft.hide(AlbumsFragment.this);
            ft.add(R.id.fragment, fragment, getString(R.string.search_albums));
            ft.addToBackStack(getString(R.string.search_albums));
            ft.commit();
            return true;
        }
    };

    public AlbumsFragment() {
    }

    /**
     * Assigned in loadNativeAds; the load listener asks it whether more ads are still coming.
     */
    AdLoader nativeAdLoader;

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first stops the search item from being added again on top of items already in
        // the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // The click handler opens the songs screen for the album at that position; positions whose
        // item is null, such as ad placeholders, are skipped.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String value) {
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", adapter.getItem(position).getId());
                    intent.putExtra("name", adapter.getItem(position).getName());
                    startActivity(intent);
                }
            }
        });

        // With no arguments, getArguments() returns null and the call throws, so the catch marks
        // this as a normal paged list.
        try {
            collectionId = getArguments().getString("id");
            isHomeCollection = true;
        } catch (Exception e) {
            collectionId = "";
            isHomeCollection = false;
            e.printStackTrace();
        }

        albums = new ArrayList<>();
        // A view built again on this fragment (back from the back stack) starts over from page 1.
        page = 1;
        // A rebuilt view has a new empty list, so the flags must match a fresh first load.
        allLoaded = refreshing = loadingMore = false;
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        albumsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Two columns: album cards take one span, while ads and rows the adapter marks
                // full-span take both.
                int viewType = adapter.getItemViewType(position);

                // view type -2 and full-span items take the whole row
                if (viewType == AdSlotAdapter.TYPE_AD || adapter.isFullSpan(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        //listen for recycler view item clicks
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps go to the helper with the position; the helper was built above with the
                // listener that opens the album.
                helper.showInterstitialThenProceed(position, "");
            }
        }));

        // A home collection is fetched in one request, so it gets no endless scroll listener.
        if (!isHomeCollection) {
            //listen for scroll change
            albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                // The listener's page argument is not used; the fragment's own page field decides
                // which page is loaded.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    //load more items
                    if (!allLoaded && !loadingMore) {
                        // Set before posting, so scroll callbacks that fire while the post is
                        // pending do nothing; onEnd and the no-network path clear it.
                        loadingMore = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Makes showAlbums notify the existing adapter instead of
                                // replacing it, so the grid keeps its scroll position.
                                refreshing = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                }
            });
        }

        if (AppConfig.isNativeAd) {
            //set the proper ad interval
            if (AppConfig.nativeAdInterval % 2 != 0) {
                adInterval = AppConfig.nativeAdInterval + 1;
            } else {
                adInterval = AppConfig.nativeAdInterval;
            }
        }

        // This first call runs with refreshing false, so its result builds the adapter.
        loadAlbums();

        setHasOptionsMenu(true);

        return rootView;
    }

    private void loadAlbums() {
        if (helper.isNetworkConnected()) {
            //url to load albums from
            String url = "https://server.example/app/public/api/v1/album",
                    apiUrl = "https://server.example/app/public/api/v1/album";

            // Paged requests add the page to the URL, e.g. page 3 gives "?page=3", while apiUrl
            // stays without the query and goes to buildApiRequest.
            if (!isHomeCollection) {
                url += "?page=" + page;
            } else {
                url = "https://server.example/app/public/api/v1/home_collections";
                apiUrl = url;
            }

            //execute background task
            AlbumsFetchTask task = new AlbumsFetchTask(new AlbumsCallback() {
                @Override
                public void onStart() {
                    // The spinner only replaces the grid when nothing is shown yet, so a load-more
                    // request keeps the visible grid.
                    if (albums.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String info, ArrayList<EqualizerChangedEvent> items) {
                    // When the fragment is no longer attached, getActivity() is null and the
                    // result is dropped without touching views.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A code of "-1" marks an unauthorized response, shown as an
                            // alert with info instead of the list.
                            if (!code.equals("-1")) {
                                //we have results
                                if (items.size() == 0) {
                                    // An empty page ends paging; if albums already has items,
                                    // showEmptyState below keeps the grid visible.
                                    allLoaded = true;

                                    //no results, empty state
                                    errorMessage = getString(R.string.err_no_albums_found);

                                    // The adapter is still null when no result has been shown yet;
                                    // catching here keeps the empty state reachable.
                                    try {
                                        adapter.hideLoading();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showEmptyState();
                                } else {
                                    // For each item, lastIndexOf(null) finds the last placeholder,
                                    // and the count after it is the albums since that ad. With
                                    // interval 6 on a fresh list, after six albums lastIndex is -1
                                    // and size 6, so a null goes at index 6; after six more, size
                                    // is 13, so 13-7=6 adds the next one.
                                    for (int i = 0; i < items.size(); i++) {
                                        albums.add(items.get(i));

                                        if (AppConfig.isNativeAd) {
                                            //add null so we can add ad later
                                            int lastIndex = albums.lastIndexOf(null);
                                            int albumsSize = (albums.size() - (lastIndex + 1));

                                            if (albumsSize % adInterval == 0) {
                                                //add null so we can put ad in there later
                                                albums.add(null);
                                            }
                                        }
                                    }

                                    //update page value
                                    page++;
                                    // The first successful result builds the adapter; later ones
                                    // refresh it.
                                    showAlbums();
                                }
                            } else {
                                // The list is left as it was; the steps below still clear the
                                // spinner and loadingMore.
                                helper.showAlertDialog(getString(R.string.error_unauth_access), info);
                            }
                        } else {
                            //failed, empty state

                            try {
                                adapter.hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Cleared after every handled response, so the next scroll to the end can
                        // start another load.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, helper.buildApiRequest(apiUrl, 0, "", "", "", "",
                    collectionId, "", "", "", "",
                    "", "", "", "", "",
                    "", null));

            // The paged URL goes to the task, while the request built above uses apiUrl.
            task.execute(url);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Cleared so a later scroll can try again once the network is back.
            loadingMore = false;
        }
    }

    private void showAlbums() {
        // refreshing is only false before the first scroll load has run; after that it stays true,
        // and results only notify the current adapter.
        if (!refreshing) {
            //adapter has not been initialized
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(adapter);
            // A home collection has no more pages, so the adapter's loading indicator is hidden
            // right away.
            if (isHomeCollection) adapter.hideLoading();
            // albums is non-empty here, so this only shows the grid and hides any error view.
            showEmptyState();

            // Native ads are requested only when a new adapter is built, not on each later page.
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gathers loaded ads until the loader finishes, then the whole list goes to the adapter.
     */
    ArrayList<com.google.android.gms.ads.nativead.NativeAd> nativeAds = new ArrayList<>();

    private void loadNativeAds() {
        // Two configured network names skip this loader altogether.
        if (AppConfig.isNativeAd && !AppConfig.nativeAdNetwork.equals("Wortise") && !AppConfig.nativeAdNetwork.equals("StartApp")) {
            // Counts placeholders too; fewer than 10 entries requests no ads.
            if (albums.size() >= 10) {
                AdLoader.Builder builder =
                        new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);

                // OnNativeAdLoadedListener implementation.
                builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        try {
                            // While the loader is still working, ads are only collected; the ad
                            // that comes in after loading ends also hands the full list to the
                            // adapter.
                            if (nativeAdLoader.isLoading()) {
                                nativeAds.add(nativeAd);
                            } else {
                                nativeAds.add(nativeAd);
                                adapter.addNativeAds(nativeAds);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                Bundle extras = new Bundle();
                // Without personalized consent, "npa" set to "1" asks for non-personalized ads.
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                    extras.putString("npa", "1");
                }

                AdRequest adRequest;
                // For this network the consent extras go to the AdMob adapter; otherwise AdMob
                // gets an empty bundle and the extras go to the Facebook mediation adapter.
                if (AppConfig.nativeAdNetwork.equals("Admob")) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtras(AdMobAdapter.class, extras)
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtras(AdMobAdapter.class, new Bundle())
                            .addNetworkExtras(FacebookMediationAdapter.class, extras)
                            .build();
                }

                nativeAdLoader = builder.build();

                // Asks for up to five ads in one call, each delivered to the listener above.
                nativeAdLoader.loadAds(adRequest, 5);
            }
        }
    }

    /**
     * Shows the grid whenever albums has entries; only an empty list shows an error view.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            //default in case results have already been shown
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            //no results, show empty status
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so repeated calls don't stack them.
            emptyContainer.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is chosen by comparing the message text with each error string resource.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry uses the current page and flags, so it repeats the request
                            // that failed.
                            loadAlbums();
                        }
                    });

            emptyView.findViewById(R.id.btn_empty_downloads)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Downloads and the offline library give something to open while
                            // online loading fails.
                            Intent intent = new Intent(getActivity(), DownloadActivity.class);
                            startActivity(intent);
                        }
                    });

            emptyView.findViewById(R.id.btn_empty_music_lib)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                            startActivity(intent);
                        }
                    });

            emptyContainer.addView(emptyView);
        }
    }
}
