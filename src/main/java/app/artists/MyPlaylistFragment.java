/*
 * Shows the user's playlists from a DbHelper in a two-column grid, and lets the user add a
 * playlist through a bottom sheet, filter the grid from a search menu item, or open a playlist in
 * SongByOFFPlaylistActivity. The fragment owns one playlists list that it hands to the adapter,
 * and every reload clears and refills that same list in place before notifying the adapter.
 * onCreateView must run before the other methods use the list, adapter, helper or empty container.
 * updateEmptyView switches between the grid and an inflated empty message, and onDestroy closes
 * the repository.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.DbHelper;
import app.helpers.MainScreenHelper;
import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.evrolia.ustaz_abubeker_ahmed.SongByOFFPlaylistActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import items.PlayRequestEvent;
import java.util.ArrayList;

import app.adapters.PlaylistAdapter;

public class MyPlaylistFragment extends Fragment {

    private DbHelper playlistRepository;
    private RecyclerView playlistRecyclerView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Created in onCreateView and given to the adapter; later refreshes mutate it rather than
     * assigning a new list, so the adapter and this field keep pointing at one object.
     */
    private ArrayList<PlayRequestEvent> playlists;
    private MaterialCardView playlistCard;
    private SearchView searchView;

    private FrameLayout emptyContainer;
    private MainScreenHelper uiHelper;


    /**
     * The first onResume only sets this flag, so the list onCreateView just loaded is not reloaded
     * at once; later calls reload it from the repository.
     */
    private Boolean resumed = Boolean.FALSE;

    /**
     * The position argument is ignored, and the fragment is returned with no arguments bundle.
     */
    public static MyPlaylistFragment newInstance(int position){
        return new MyPlaylistFragment();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // It can run before onCreateView has built the adapter, while playlists is null too; the
        // adapter check covers both.
        if (isVisibleToUser && playlistAdapter != null) {
            // The empty view is not updated on this reload; only onCreateView, adding a playlist
            // and the adapter's onEmptyList callback call updateEmptyView.
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(Boolean.FALSE));
            playlistAdapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The flag starts as FALSE and is only ever set to true, so unboxing it here cannot hit
        // null.
        if (resumed && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(Boolean.FALSE));
            playlistAdapter.notifyDataSetChanged();
        } else {
            resumed = true;
        }
        super.onResume();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so the inflated search item is the only entry.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW keeps the SearchView collapsed to an icon until tapped, which is
        // the state queryListener checks with isIconified.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // queryListener reads this field, so it stays null until the menu is built; the listener
        // is attached on the next line, so queries cannot arrive earlier.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * onQueryTextChange filters the adapter with the query unless searchView.isIconified() is
     * true, and always returns true; onQueryTextSubmit ignores the query and returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Query changes are ignored while the view is collapsed or before onCreateView has
            // made the adapter.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        // Returning false lets the SearchView run its default submit action instead of consuming
        // the event here.
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // machinery adds the view itself.
        View myPlaylistView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // Opened with the first view, kept through later ones, and closed in onDestroy.
        if (playlistRepository == null)
            playlistRepository = new DbHelper(getActivity());
        // The extra string is ignored. The position indexes the adapter through getItem, not the
        // playlists field.
        uiHelper = new MainScreenHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // The adapter's item at that position is passed as the "item" extra.
                intent.putExtra("item",
                        playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        // Built fresh on every onCreateView, so a recreated view starts from the repository's
        // current contents.
        playlists = new ArrayList<>();
        playlists.addAll(playlistRepository.getPlaylists(Boolean.FALSE));

        playlistCard = (MaterialCardView) myPlaylistView.findViewById(R.id.cv_my_playlist);
        emptyContainer = (FrameLayout) myPlaylistView.findViewById(R.id.fl_empty);

        playlistRecyclerView = (RecyclerView) myPlaylistView.findViewById(R.id.rv_myplaylist);
        // Span count 2 puts two playlists per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.setItemAnimator(new DefaultItemAnimator());
        playlistRecyclerView.setNestedScrollingEnabled(false);
        // The cast requires the card's parent to be a RelativeLayout; setMargins takes pixels,
        // here 20 on the right and 50 at the bottom.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) playlistCard.getLayoutParams());
        layoutParams.setMargins(0, 0, 20, 50);

        playlistCard.setOnClickListener((View v) -> showAddPlaylistSheet());


        // onEmptyList re-runs updateEmptyView so the empty message replaces the grid once the
        // adapter reports no items; a song click passes its position to the helper with an empty
        // extra.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new SongClickListener() {
            @Override
            public void onEmptyList() {
                updateEmptyView();
            }

            @Override
            public void onSongClick(int position) {
                uiHelper.showInterstitialThenProceed(position, "");
            }
        }, Boolean.FALSE);
        playlistRecyclerView.setAdapter(playlistAdapter);



        // Sets the initial grid or empty state for the list just loaded.
        updateEmptyView();

        // Without this call onCreateOptionsMenu is never invoked, and the search item and
        // queryListener are never attached.
        setHasOptionsMenu(true);
        return myPlaylistView;

    }

    /**
     * Builds a fresh dialog on each call. The default sheet container is made transparent, so the
     * rounded background (30 on the two top corners, 0 on the bottom ones) shows its corners.
     */
    public void showAddPlaylistSheet() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_playlist, null);
        BottomSheetDialog sheetDialog = new BottomSheetDialog(getActivity());
        sheetDialog.setContentView(sheetView);
        View bottomSheet = sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        sheetDialog.show();

        ConstraintLayout cv_add_playlist = (ConstraintLayout) sheetDialog.findViewById(R.id.cl_add_playlist);
        Button button_add_playlist = (MaterialButton) sheetDialog.findViewById(R.id.button_add_playlist);
        Button button_add_playlist_cancel = (MaterialButton) sheetDialog.findViewById(R.id.button_add_playlist_cancel);
        EditText et_add_playlist = (EditText) sheetDialog.findViewById(R.id.et_add_playlist);
        cv_add_playlist.setBackground(uiHelper.createRoundedBackground(
                ContextCompat.getColor(getActivity(), R.color.bg_bottom_sheet), 30.0F, 30.0F, 0.0F, 0.0F));

        // The input field and dialog are captured so that a valid name can close the sheet from
        // inside the handler.
        button_add_playlist.setOnClickListener((View v) -> addPlaylistFromInput(et_add_playlist, sheetDialog, v));
        button_add_playlist_cancel.setOnClickListener((View v) -> dismissSheet(sheetDialog, v));

        // Posting to the main thread's looper defers focus and the soft keyboard until after the
        // dialog's show has been processed.
        new Handler().post(new Runnable() {

            public void run() {
                imm.showSoftInput(et_add_playlist, 0);
                et_add_playlist.requestFocus();

            }
        });


    }

    /**
     * Blank or whitespace-only input does nothing, and the sheet stays open. The trim is used only
     * for the check, so a name such as " Rock " is stored with its spaces. The list returned by
     * addPlaylist refills the shared list.
     */
    private void addPlaylistFromInput(EditText et_add_playlist, BottomSheetDialog sheetDialog, View v) {
        if (!et_add_playlist.getText().toString().trim().isEmpty()) {
            playlists.clear();
            playlists.addAll(playlistRepository.addPlaylist(
                    et_add_playlist.getText().toString(), Boolean.FALSE));
            Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
            sheetDialog.dismiss();
        }
    }

    private static void dismissSheet(BottomSheetDialog sheetDialog, View v) {
        sheetDialog.dismiss();
    }

    /**
     * Called after the list changes; playlists must already be built, so it cannot run before
     * onCreateView.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecyclerView.setVisibility(View.GONE);
            // Clears the old empty layout first, so repeated calls do not stack copies inside the
            // container.
            emptyContainer.removeAllViews();
            // getContext requires the fragment to be attached; this runs from onCreateView or from
            // UI callbacks while the view is live.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_empty_msg = emptyView.findViewById(R.id.tv_empty_msg);
            tv_empty_msg.setText(getString(R.string.err_no_playlist_found));
            View btn_empty_try = emptyView.findViewById(R.id.btn_empty_try);
            // Only the downloads button stays visible; it opens DownloadActivity, while the retry
            // and music-library buttons are hidden.
            btn_empty_try.setVisibility(View.GONE);
            View btn_empty_downloads = emptyView.findViewById(R.id.btn_empty_downloads);
            btn_empty_downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            View btn_empty_music_lib = emptyView.findViewById(R.id.btn_empty_music_lib);
            btn_empty_music_lib.setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }

    }


    @Override
    public void onDestroy() {
        // The repository and the adapter are still null if no view was ever made, so both are checked.
        if (playlistRepository != null)
            playlistRepository.close();
        if (playlistAdapter != null)
            playlistAdapter.destroy();
        // The repository is closed here rather than in onDestroyView, so it stays open across view
        // recreations that onCreateView's null check reuses.
        super.onDestroy();
    }
}
