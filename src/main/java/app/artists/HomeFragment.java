/*
 * Loads the home screen from the server and builds its content by hand into two linear layouts: a
 * row of banners and a list of sections. loadHome checks the network, builds the request on the
 * main thread, posts it on a background task and hands the answer to showHome. showHome parses the
 * JSON; a failure goes to showError, whose panel offers retry, downloads or the device library. A
 * banner tap starts the songs screen for that banner. A tap on a section's header or any of its
 * items calls openCollection, which adds the matching list fragment over the current one on the
 * back stack.
 */
package app.artists;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrolia.ustaz_abubeker_ahmed.DownloadActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.evrolia.ustaz_abubeker_ahmed.SongByCatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.helpers.ApiClient;
import app.helpers.ApiParamsBuilder;
import app.helpers.MainScreenHelper;
import okhttp3.RequestBody;

/**
 * The home tab: the server's banners and its sections, each a title and a row of its first items.
 * A section opens its whole collection in the screen of its kind; a banner opens its songs.
 */
public class HomeFragment extends Fragment {

    /**
     * The endpoint is used twice: to build the request body and as the address the body is posted
     * to.
     */
    private static final String HOME_URL = "https://server.example/app/public/api/v1/home";

    /**
     * Set in onCreateView, so loadHome, showHome and showError must not run before the view
     * exists.
     */
    private MainScreenHelper helper;
    private View progressBar, scrollView;
    private FrameLayout emptyView;
    private LinearLayout bannerRow, sectionList;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        helper = new MainScreenHelper(getActivity());
        progressBar = v.findViewById(R.id.pb_home);
        scrollView = v.findViewById(R.id.sv_home);
        emptyView = v.findViewById(R.id.fl_home_empty);
        bannerRow = v.findViewById(R.id.ll_home_banners);
        sectionList = v.findViewById(R.id.ll_home_sections);
        // Each new view starts its own load, so the content is fetched again whenever the view is
        // recreated.
        loadHome();
        return v;
    }

    private void loadHome() {
        // With no connection, no request is made and the internet error panel is shown instead.
        if (!helper.isNetworkConnected()) {
            showError(getString(R.string.err_internet_not_conn));
            return;
        }
        // Built here, on the main thread, because it needs the activity; apart from the URL, page
        // 0 and the API params, every argument is left empty or null.
        final RequestBody body = helper.buildApiRequest(HOME_URL, 0, "", "", "", "", "", "", "", "", "",
                "", "", "", "", new ApiParamsBuilder(getActivity()).build(), "", null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The POST runs off the main thread, and onPostExecute runs back on it, where views may be
        // touched.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return ApiClient.post(HOME_URL, body);
            }

            @Override
            protected void onPostExecute(String result) {
                // The fragment may have left its activity while the request ran; then getString
                // and the views must not be used, so the answer is dropped.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    showHome(result);
                }
            }
        }.execute();
    }

    /**
     * A failed or unreadable answer shows the server error panel; "-1" and "-2" show their
     * dialogs as the list screens do.
     */
    private void showHome(String result) {
        // A null or non-JSON answer, or a missing "code", "data", "slider" or "sections", throws
        // here and ends in the catch, which shows the server error panel.
        try {
            JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
            String code = answer.get("code").getAsString();
            // Both dialog codes return before the scroll view is made visible, so the dialog opens
            // over an empty screen.
            if (code.equals("-1")) {
                helper.showAlertDialog(getString(R.string.error_unauth_access), answer.get("message").getAsString());
                return;
            } else if (code.equals("-2")) {
                helper.showInvalidUserDialog(answer.get("message").getAsString());
                return;
            }
            JsonObject data = answer.getAsJsonObject("data");
            // If the sections fail after the banners were built, the catch still shows the error
            // panel and leaves the scroll view hidden.
            showBanners(data.getAsJsonArray("slider"));
            showSections(data.getAsJsonArray("sections"));
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.err_server));
            return;
        }
        // Reached only when both the banners and the sections were built.
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showBanners(JsonArray banners) {
        // Cleared first so that a retry does not add a second copy of the banners.
        bannerRow.removeAllViews();
        for (JsonElement element : banners) {
            // Final because the click listener reads the banner's "id" and "title" when it is
            // tapped.
            final JsonObject banner = element.getAsJsonObject();
            TextView bannerView = (TextView) getLayoutInflater().inflate(R.layout.row_home_banner, bannerRow, false);
            bannerView.setText(banner.get("title").getAsString());
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banner.get("id").getAsString());
                    intent.putExtra("name", banner.get("title").getAsString());
                    startActivity(intent);
                }
            });
            bannerRow.addView(bannerView);
        }
    }

    private void showSections(JsonArray sections) {
        LayoutInflater inflater = getLayoutInflater();
        // Cleared so that reloading replaces the sections rather than appending them.
        sectionList.removeAllViews();
        for (JsonElement element : sections) {
            final JsonObject section = element.getAsJsonObject();
            View sectionView = inflater.inflate(R.layout.row_home_section, sectionList, false);
            ((TextView) sectionView.findViewById(R.id.tv_section_title)).setText(section.get("title").getAsString());
            // One listener per section, shared by its header and all of its items, so tapping an
            // item opens the whole collection, not that item.
            View.OnClickListener openSection = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCollection(section.get("type").getAsString(), section.get("id").getAsString(),
                            section.get("title").getAsString());
                }
            };
            sectionView.findViewById(R.id.ll_section_header).setOnClickListener(openSection);
            LinearLayout itemRow = sectionView.findViewById(R.id.ll_section_items);
            for (JsonElement itemElement : section.getAsJsonArray("items")) {
                JsonObject item = itemElement.getAsJsonObject();
                // Songs carry a title, the other kinds a name.
                TextView itemView = (TextView) inflater.inflate(R.layout.row_home_item, itemRow, false);
                itemView.setText(item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString());
                itemView.setOnClickListener(openSection);
                itemRow.addView(itemView);
            }
            sectionList.addView(sectionView);
        }
    }

    /**
     * Opens a section's collection (its "id" argument) over the dashboard, as the search screens
     * are opened.
     */
    private void openCollection(String type, String id, String title) {
        // Any type other than the four listed, unknown ones included, opens the songs-by-category
        // screen.
        Fragment fragment;
        switch (type) {
            case "albums":
                fragment = new AlbumsFragment();
                break;
            case "artists":
                fragment = new ArtistsFragment();
                break;
            case "categories":
                fragment = new CategoriesFragment();
                break;
            case "playlists":
                fragment = new PlaylistListFragment();
                break;
            default:
                fragment = new SongByCategoryFragment();
                break;
        }
        Bundle args = new Bundle();
        // Only the id is passed as an argument; the title serves as the fragment's tag and as the
        // back-stack entry name.
        args.putString("id", id);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hides the fragment whose index equals the back-stack depth: with an empty back stack
        // that is the manager's first fragment, and after one opened collection it is the second.
        transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        transaction.add(R.id.fragment, fragment, title);
        // Pressing Back pops this entry, which removes the added fragment and shows the hidden one
        // again.
        transaction.addToBackStack(title);
        transaction.commit();
    }

    /** Shows the error panel whose text is errorMessage, as the list screens do. */
    private void showError(String errorMessage) {
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Emptied first so that repeated errors show one panel, not a stack of them.
        emptyView.removeAllViews();
        // Only the exact server error text picks the server layout; any other message gets the
        // internet layout.
        View error = getLayoutInflater().inflate(errorMessage.equals(getString(R.string.err_server)) ?
                R.layout.layout_err_server : R.layout.layout_err_internet, emptyView, false);
        ((TextView) error.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        error.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole load again, including the network check.
                loadHome();
            }
        });
        error.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline ways out stay usable while the server cannot be reached.
                startActivity(new Intent(getActivity(), DownloadActivity.class));
            }
        });
        error.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), OfflineMusicActivity.class));
            }
        });
        emptyView.addView(error);
    }
}
