/*
 * Runs a text search against the search API and shows the results in a RecyclerView through
 * SearchResultAdapter, or shows an error panel. The query lives in the global
 * AppConfig.searchQuery. onQueryTextSubmit stores it with its spaces encoded and calls
 * loadSearchResults, which reads it when building the request. onCreateView also searches at once
 * with whatever value is already stored. Each new search cancels the previous SearchTask, and
 * results is the one list shared by the task callback, the adapter and showEmptyState. The host
 * activity must be MainActivity, because onCreateView casts to it to set the action bar title.
 */
package app.artists;

import asynctask.SearchTask;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemClickListener;
import interfaces.SearchCallback;

import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.MainActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;

import app.helpers.ApiParamsBuilder;
import app.helpers.AppConfig;
import app.helpers.MainScreenHelper;

import items.SearchResult;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import adapter.SearchResultAdapter;

public class SearchFragment extends Fragment {

    MainScreenHelper helper;
    /**
     * Cleared on submit and again when the task starts, then filled by the callback; the adapter
     * displays this same list.
     */
    ArrayList<SearchResult> results;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Decides which panel layout showEmptyState inflates, by string equality with one of three
     * error strings.
     */
    private String errorMessage;

    /**
     * Wraps the result list; the spinner or the panel takes its place while loading or on error.
     */
    private RelativeLayout resultsLayout;
    RecyclerView recyclerView;
    private SearchView searchView;

    SearchResultAdapter adapter;
    private SearchTask searchTask;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Nothing is done in onQueryTextChange; searching happens only in onQueryTextSubmit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (helper.isNetworkConnected()) {
                // Only spaces are encoded, so "abc def" becomes "abc%20def"; the value is global
                // and is read by loadSearchResults.
                AppConfig.searchQuery = query.replace(" ", "%20");
                results.clear();
                loadSearchResults();
            } else {
                // When offline, a submit only shows a toast; the current list and panels stay as
                // they are.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_search, container, false);

        // Item clicks are ignored; the helper is used here only for the network check and request
        // building.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                // Do nothing
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        results = new ArrayList<>();

        // find views -----------------------------------------------------------------------------
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_search);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size lets RecyclerView skip relaying out itself when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);

        resultsLayout = (RelativeLayout) view.findViewById(R.id.rl_search);


        // fetch search results -------------------------------------------------------------------
        loadSearchResults();
        setHasOptionsMenu(true);

        return view;
    }

    private void loadSearchResults() {

        if (helper.isNetworkConnected()) {
            // A search still running is dropped, so only the newest one fills the list.
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = new SearchTask(new SearchCallback() {
                @Override
                public void onResult(String response, ArrayList<SearchResult> results) {
                    if (getActivity() != null) {

                        if (response.equals("1")) {
                            // Set before adding, so a successful but empty reply sends
                            // showEmptyState to the no-data panel. With 0 results, setupAdapter
                            // falls through to the empty branch.
                            errorMessage = getString(R.string.err_no_data_found);

                            // Here results is the callback parameter; the field is reached through
                            // SearchFragment.this.
                            SearchFragment.this.results.addAll(results);
                            // display on recyclerView
                            setupAdapter();
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                    }

                    // The spinner is hidden even when getActivity() was null and the results were
                    // dropped.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Clearing here and in onQueryTextSubmit keeps rows from an earlier search out
                    // of the new list.
                    results.clear();
                    emptyContainer.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, helper.buildApiRequest("https://server.example/app/public/api/v1/search",
                    1,
                    "",
                    "",
                    AppConfig.searchQuery,
                    "",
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
            // The query goes into the request as the fifth argument of buildApiRequest, taken from
            // AppConfig.searchQuery at this moment.
            searchTask.execute("https://server.example/app/public/api/v1/search");

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }

    }

    /**
     * Creates a new adapter for each result set instead of updating the old one, then lets
     * showEmptyState choose between the list and the panel.
     */
    private void setupAdapter() {
        adapter = new SearchResultAdapter(getActivity(), results);
        recyclerView.setAdapter(adapter);
        showEmptyState();
    }

    public void showEmptyState() {
        // Only makes views visible; hiding is left to the task's onStart, which hides both before
        // every search.
        if (results.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);

            // init view for empty state
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);

            // Retry runs the search again with the stored AppConfig.searchQuery.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSearchResults();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt on each call, which replaces any items the host added.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Only submitting a query starts a search; text changes are ignored by this listener.
        searchView.setOnQueryTextListener(queryListener);

    }

}
