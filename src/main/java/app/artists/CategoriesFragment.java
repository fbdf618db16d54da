/*
 * Shows a three-column grid of categories fetched from the server or, when the fragment is given
 * an "id" argument, the categories of one collection. onCreateView resets the paging state, wires
 * up the grid and calls loadCategories. Each successful response appends to the shared categories
 * list, inserting null slots for native ads, and showCategories then either builds the adapter or
 * refreshes it. In list mode an endless scroll listener requests further pages, guarded by
 * isLoading and noMoreData, while collection mode loads once without paging. updateEmptyState
 * swaps in an error layout whenever the list is empty, and the search menu filters the adapter.
 */
package app.artists;

import android.app.Activity;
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

import app.asynctasks.ApiRequestTask;
import app.interfaces.CategoryListCallback;
import interfaces.ItemClickListener;
import app.items.Category;
import app.adapters.CategoryAdapter;
import adapters.AdSlotAdapter;
import app.helpers.AppConfig;
import app.helpers.EndlessScrollListener;
import app.helpers.MainScreenHelper;
import app.helpers.RecyclerItemClickListener;

public class CategoriesFragment extends Fragment {

    private static final String API_BASE_URL = "https://server.example/app/public/api/v1/";

    /**
     * Backing list shared with CategoryAdapter. It holds category entries interleaved with null
     * entries that mark native ad slots, and it keeps growing across pages until the view is built
     * again.
     */
    private ArrayList<Category> categories;
    private CategoryAdapter adapter;
    private CircularProgressBar progressBar;
    private MainScreenHelper helper;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Set by the scroll listener before a page request and cleared when the request finishes or
     * the device is offline, so scrolling queues at most one page load at a time.
     */
    private Boolean isLoading = false;
    private String errorMessage = "";
    private String collectionId = "";
    /**
     * Next page to request in list mode. It advances only after a non-empty page, so a retry after
     * an error asks for the same page.
     */
    private int page = 1;
    /**
     * Becomes true once the server returns an empty page. From then on, scrolling only hides the
     * load-more footer.
     */
    private Boolean noMoreData = false;
    private Boolean isReloading = false;
    /**
     * True when an "id" argument was supplied. In that case the collection endpoint is used, with
     * no page query and no scroll listener.
     */
    private Boolean isCollection = false;
    /**
     * Loaded native ads, appended as each one arrives and handed to the adapter as a whole list.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private com.google.android.gms.ads.AdLoader nativeAdLoader;
    private SearchView searchView;

    public CategoriesFragment() {
    }

    /**
     * Requests one page, or the whole collection, in the background and merges the result into
     * categories when it completes. With no network it shows the offline empty state instead and
     * clears isLoading, so a later scroll or the retry button can try again.
     */
    private void loadCategories() {
        if (helper.isNetworkConnected()) {
            String url = API_BASE_URL + "home_collections";
            String apiCall = API_BASE_URL + "home_collections";
            // url carries the page as a query string for the request itself, while apiCall is the
            // bare endpoint passed to buildApiRequest together with page and collectionId.
            if (!isCollection) {
                url = API_BASE_URL + "category" + "?page=" + page;
                apiCall = API_BASE_URL + "category";
            }

            new ApiRequestTask(new CategoryListCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only for the first load; later pages rely on
                    // the adapter's load-more footer.
                    if (categories.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onComplete(String status, String code, String message, ArrayList<Category> categoryModels) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A code of "-1" with status "1" only raises the alert.
                            // Paging state is left as it was.
                            if (!code.equals("-1")) {
                                // An empty page ends paging. updateEmptyState then shows the
                                // no-data layout only if nothing was loaded before; otherwise the
                                // existing grid stays visible.
                                if (categoryModels.size() == 0) {
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    if (adapter != null) adapter.hideLoadMore();
                                    updateEmptyState();
                                } else {
                                    for (int x = 0; x < categoryModels.size(); x++) {
                                        categories.add(categoryModels.get(x));
                                        if (AppConfig.isNativeAd) {
                                            // a null entry marks the slot of a native ad
                                            int lastIndex = categories.lastIndexOf(null);
                                            // diff counts the categories added since the last ad
                                            // slot, across pages. With an interval of 3 and an
                                            // empty list, the third category gives size 3,
                                            // lastIndex -1 and diff 3, so a null goes in at index
                                            // 3. The sixth category then gives size 7, lastIndex 3
                                            // and diff 3 again, so the next null goes in at index
                                            // 7.
                                            int diff = categories.size() - (lastIndex + 1);
                                            if (diff % AppConfig.nativeAdInterval == 0) {
                                                // No slot is added after the last item of a
                                                // response, so a page never ends on an ad. The count
                                                // still carries over into the next page through
                                                // lastIndexOf(null).
                                                if (categoryModels.size() - 1 != x) {
                                                    categories.add(null);
                                                }
                                            }
                                        }
                                    }
                                    page = page + 1;
                                    showCategories();
                                }
                            } else {
                                helper.showAlertDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // The adapter is null when the very first request fails, so
                            // hideLoadMore is wrapped to let the error path go on to the empty
                            // state.
                            try {
                                adapter.hideLoadMore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs on every status unless getActivity() is null, so the spinner and the
                        // loading flag are reset after both success and error.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, helper.buildApiRequest(apiCall, page, "", "", "", "", collectionId, "", "", "", "", "", "", "", "", "", "", null)).execute(url);

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            isLoading = false;
        }
    }


    /**
     * Requests five native ads once the list holds at least ten entries, ad slots included. This
     * happens only when native ads are enabled and the configured network is neither of the two
     * names excluded here.
     */
    private void loadNativeAds() {
        if (AppConfig.isNativeAd && !AppConfig.nativeAdNetwork.equals("Wortise")
                && !AppConfig.nativeAdNetwork.equals("StartApp")) {
            if (categories.size() >= 10) {
                com.google.android.gms.ads.AdLoader.Builder builder;
                builder = new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                Bundle extras = new Bundle();

                // Without personalized consent, the "npa" extra asks for non-personalized ads.
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                    extras.putString("npa", "1");
                }

                com.google.android.gms.ads.AdRequest adRequest;
                // For the AdMob network the consent extras go to the AdMob adapter. For any other
                // network, AdMob gets an empty bundle and the extras go to the Facebook mediation
                // adapter instead.
                if (AppConfig.nativeAdNetwork.equals("Admob")) {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                            .addNetworkExtras(AdMobAdapter.class, extras).build();
                } else {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtras(AdMobAdapter.class, new Bundle())
                            .addNetworkExtras(FacebookMediationAdapter.class, extras).build();
                }

                nativeAdLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        try {
                            // While the loader still reports loading, ads are only collected. The
                            // adapter receives the collected list from a callback that arrives
                            // after loading has finished.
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
                }).build();
                nativeAdLoader.loadAds(adRequest, 5);
            }
        }
    }

    /**
     * The first page creates the adapter and requests ads, once per view. isReloading is set by the
     * scroll listener and cleared only when the view is built again, so every later page just
     * notifies the existing adapter.
     */
    private void showCategories() {
        if (!isReloading) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            // In collection mode everything arrives in one response, so the load-more footer is
            // removed right away.
            if (isCollection) adapter.hideLoadMore();
            updateEmptyState();
            // Ads are requested only after the adapter exists, because their load callback passes
            // them to adapter.addNativeAds.
            loadNativeAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        // Taps on null ad slots are ignored. A category tap opens SongByCatActivity with that
        // category's id and name.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.categories));
                    intent.putExtra("id", adapter.getItem(position).getId());
                    intent.putExtra("name", adapter.getItem(position).getName());
                    startActivity(intent);
                }
            }
        });

        // Without arguments, getArguments() returns null and the call throws. The catch turns that
        // into list mode with an empty collectionId.
        try {
            collectionId = getArguments().getString("id");
            isCollection = true;
        } catch (Exception e) {
            collectionId = "";
            isCollection = false;
            e.printStackTrace();
        }

        categories = new ArrayList<>();
        // A view built again on this fragment (back from the back stack) starts over from page 1.
        page = 1;
        noMoreData = isLoading = isReloading = false;
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ads and the footer take the full row
                return (adapter.getItemViewType(position) != AdSlotAdapter.TYPE_AD && !adapter.isFooter(position)) ? 1 : layoutManager.getSpanCount();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Row taps are not handled here; the position goes to the helper, which was built
                // with the click listener above.
                helper.showInterstitialThenProceed(position, "");
            }
        }));

        if (!isCollection) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                // The listener's own page argument is ignored, because loadCategories reads the
                // fragment's page field. isLoading is set before posting so that further scroll
                // callbacks do not queue a second request.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        if (!isLoading) {
                            isLoading = true;
                            // Posting with zero delay runs the load after the current scroll
                            // callback returns rather than inside it. isReloading marks that this
                            // load should refresh the existing adapter.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReloading = true;
                                    loadCategories();
                                }
                            }, 0);
                        }
                    } else {
                        adapter.hideLoadMore();
                    }
                }
            });
        }

        // The first load starts as soon as the view is built. setHasOptionsMenu makes the host
        // call onCreateOptionsMenu for the search item.
        loadCategories();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Shows the grid whenever it has any entry, ad slots included. Otherwise it replaces the empty
     * view's content with the layout that matches errorMessage. That layout's retry button calls
     * loadCategories again with the unchanged page, next to shortcuts to downloads and the offline
     * music library.
     */
    public void updateEmptyState() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(errorMessage);

            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });

            v.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            v.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyView.addView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only this fragment's search item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filtering happens as the text changes, and only while the search view is expanded. Submit
     * returns false, so the SearchView's default submit handling applies.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
}
