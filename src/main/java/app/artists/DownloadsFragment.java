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
import app.interfaces.ItemClickListener;
import app.items.EqualizerChangedEvent;
import app.items.PlayRequestEvent;
import app.items.Song;
import app.adapters.DownloadAdapter;
import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists downloaded songs: the database rows whose id appears in the name of a file in the external
 * files temp folder.
 */
public class DownloadsFragment extends Fragment {

    private MainScreenHelper musicRepo;
    private ArrayList<Song> downloads;
    private FrameLayout emptyView;
    private String emptyMessage = "";
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private DownloadAdapter adapter;
    private DbHelper dbHelper;
    private String downloadType = "download";
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        dbHelper = new DbHelper(i());
        // A click starts PlayerService with action.ACTION_PLAY. Which song plays is set through
        // AppConfig in setupAdapter.
        musicRepo = new MainScreenHelper(i(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(i(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                i().startService(i);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        downloads = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(i());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The folder scan runs in LoadDownloadsTask, and the adapter is built only after it
        // finishes.
        new LoadDownloadsTask().execute();
        B1(true);
        return v;
    }

    class LoadDownloadsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The list is cleared on the main thread before the background scan refills it.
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
            if (i() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // keeps the stored songs whose file is present in the temp folder
    private void loadDownloadedFiles() {
        try {
            ArrayList<Song> songArrayList = dbHelper.getDownloads();
            // If getExternalFilesDir returns null, the exception lands in the catch below with
            // nothing added.
            File folder = new File(i().getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
            File[] listOfFiles = folder.listFiles();

            // A missing folder gives null here and leaves the list empty.
            if (listOfFiles != null) {
                for (File listOfFile : listOfFiles) {
                    for (int x = 0; x < songArrayList.size(); x++) {
                        // Each file yields at most one song: the first whose id appears in its
                        // name. A song matched by two files is added twice as the same object,
                        // holding the later path.
                        if (new File(listOfFile.getAbsolutePath()).getName().contains(songArrayList.get(x).getId())) {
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
    public void O0() {
        super.O0();
        EventBusProvider.getBus().p(this);
    }

    @Override
    public void P0() {
        EventBusProvider.getBus().s(this);
        super.P0();
    }

    private void setupAdapter() {
        adapter = new DownloadAdapter(i(), downloads, new DownloadActionListener() {
            @Override
            public void onItemClick(int position) {
                AppConfig.isOnline = false;
                // The playlist is replaced only when switching from another list type. While
                // downloads are already the current list, the existing playlist is kept.
                if (!AppConfig.currentListType.equals(downloadType)) {
                    AppConfig.playlist.clear();
                    AppConfig.playlist.addAll(downloads);
                    AppConfig.currentListType = downloadType;
                    AppConfig.isNewPlaylist = true;
                    // A failure when handing PlayRequestEvent to the bus is swallowed so the tap
                    // still proceeds.
                    try {
                        EventBusProvider.getBus().n(new PlayRequestEvent("", "", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The position is set on every tap, including when the playlist was kept.
                AppConfig.playPosition = position;
                musicRepo.showInterstitialThenProceed(position, "");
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

    public void updateEmptyState() {
        if (downloads.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) p().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.layout_err_nodata, null);

            TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);

            // Retry and downloads make no sense on this screen, so only the offline library button
            // remains.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            v.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            v.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent2 = new Intent(i(), OfflineMusicActivity.class);
                    startActivity(intent2);
                }
            });
            emptyView.addView(v);
        }
    }

    @ic.m_2(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangedEvent Event) {
        // The event can arrive before the load task has created an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusProvider.getBus().q(Event);
    }

    @Override
    public void w0() {
        // dbHelper and the adapter are released only once setupAdapter has run.
        if (adapter != null) {
            dbHelper.close();
            adapter.destroy();
        }
        super.w0();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean b(String query) {
            return false;
        }

        @Override
        public boolean a(String query) {
            // Until the load task creates an adapter, queries are ignored.
            if (adapter != null && !searchView.L()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
}
