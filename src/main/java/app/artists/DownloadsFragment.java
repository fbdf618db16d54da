/*
 * Lists the songs that are both recorded as downloads in DbHelper and present as files in the
 * app's external "temp" folder. onCreateView starts LoadDownloadsTask, which clears the list, does
 * the matching off the main thread, and then builds the adapter and the empty state. Tapping a
 * song makes the downloads the shared playlist in AppConfig, posting a PlayRequestEvent only when
 * switching from another playlist. Between onStart and onStop the fragment is registered on the
 * event bus, so equalizer changes redraw the list. The search menu filters the adapter.
 */
package app.artists;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.PlayerService;
import com.evrolia.ustaz_abubeker_ahmed.R;

import app.interfaces.DownloadActionListener;
import interfaces.ItemClickListener;
import items.EqualizerChangedEvent;
import items.PlayRequestEvent;
import items.Song;
import app.adapters.DownloadAdapter;
import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    private MainScreenHelper helper;
    /**
     * Shared with DownloadAdapter. It is filled on the background thread and read by the adapter
     * after onPostExecute.
     */
    private ArrayList<Song> downloads;
    private FrameLayout emptyView;
    private String emptyMessage = "";
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private DownloadAdapter adapter;
    private DbHelper dbHelper;
    /**
     * Playlist key written to AppConfig.playlistKey. Comparing against it tells whether the shared
     * song list already holds these downloads.
     */
    private String downloadType = "download";
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        dbHelper = new DbHelper(getActivity());
        // The helper gets a listener that starts PlayerService with the play action; the position
        // and extra are not used.
        helper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        downloads = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        new LoadDownloadsTask().execute();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * onPreExecute clears the list on the main thread and doInBackground fills it. onPostExecute
     * builds the adapter only if the fragment is still attached to an activity.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            downloads.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            loadDownloadedFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // keeps the stored songs whose file is present in the temp folder
    private void loadDownloadedFiles() {
        try {
            ArrayList<Song> songArrayList = dbHelper.getDownloads();
            // Any failure in this block, such as a null files directory, is caught and leaves
            // whatever songs were added so far.
            File folder = new File(getActivity().getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
            File[] listOfFiles = folder.listFiles();

            // listFiles returns null when the folder does not exist, which leaves the list empty
            // and later shows the no-data layout.
            if (listOfFiles != null) {
                for (File listOfFile : listOfFiles) {
                    for (int x = 0; x < songArrayList.size(); x++) {
                        // Each file yields at most one song: the first whose id and "_" start its
                        // name. A song matched by two files is added twice as the same object,
                        // holding the later path.
                        if (new File(listOfFile.getAbsolutePath()).getName().startsWith(songArrayList.get(x).getId() + "_")) {
                            Song song = songArrayList.get(x);
                            song.setFilePath(listOfFile.getAbsolutePath());
                            downloads.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so non-sticky events posted while
        // the fragment is stopped are not delivered to it.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    private void setupAdapter() {
        adapter = new DownloadAdapter(getActivity(), downloads, new DownloadActionListener() {
            @Override
            public void onItemClick(int position) {
                // Example: the first tap while another playlist is active copies downloads into
                // AppConfig.songList, sets the key to "download" and posts a play request. A later
                // tap in the same list only updates currentPosition before calling the helper.
                AppConfig.isOnline = false;
                AppConfig.isDownloaded = true;
                if (!AppConfig.playlistKey.equals(downloadType)) {
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(downloads);
                    AppConfig.playlistKey = downloadType;
                    AppConfig.reloadPlaylist = true;
                    try {
                        EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppConfig.currentPosition = position;
                helper.showInterstitialThenProceed(position, "");
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(int position, Exception e, int type, int method) {

            }
        }, "downloads");

        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Shows the list if it has any song. Otherwise it shows the no-data layout with the retry and
     * downloads buttons hidden, leaving only the shortcut to the offline music library.
     */
    public void updateEmptyState() {
        if (downloads.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);

            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            v.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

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

    /**
     * Because the subscription is sticky, an equalizer event posted before registration is still
     * received in onStart. Removing the event afterwards keeps it from being delivered again at
     * the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusProvider.getBus().removeStickyEvent(event);
    }

    @Override
    public void onDestroy() {
        // dbHelper is closed always; the adapter is released only once setupAdapter has run.
        dbHelper.close();
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filters as the text changes while the search view is expanded. Before the load task has
     * built the adapter, filtering is skipped.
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
