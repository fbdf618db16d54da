/*
 * Hosts a bottom navigation bar whose four tabs each place a newly created content fragment into
 * the fragment_dash container and set the action bar title, while the centre button opens the
 * offline music library. showFragment replaces the container's content for most types. For the
 * search type it instead hides the current fragment and adds the new one on the back stack, so
 * going back returns to the hidden one. Home is shown each time the view is created.
 */
package app.artists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrolia.ustaz_abubeker_ahmed.MainActivity;
import com.evrolia.ustaz_abubeker_ahmed.OfflineMusicActivity;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.helpers.MainScreenHelper;

public class DashboardFragment extends Fragment {

    MainScreenHelper helper;
    /**
     * Taken in onCreateView from getFragmentManager(), which is the manager holding this fragment
     * rather than its child manager. The content fragments are therefore committed to the same
     * manager as the dashboard.
     */
    private FragmentManager fragmentManager;

    /**
     * Each onCreateView replaces it.
     */
    public SpaceNavigationView spaceNavigationView;

    public DashboardFragment() {
    }

    public void showFragment(Fragment fragment, String type) {
        FragmentTransaction fragmentTrans = fragmentManager.beginTransaction();
        fragmentTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Only the exact localized search string takes this path. Every other type goes through
        // replace() into the same container.
        if (type.equals(getString(R.string.search))) {
            // Picks the fragment at the index equal to the back stack depth; with no back stack
            // entries this is index 0.
            Fragment currentFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            fragmentTrans.hide(currentFragment);
            fragmentTrans.add(R.id.fragment_dash, fragment, type);
            fragmentTrans.addToBackStack(type);
        } else {
            // type also serves as the tag here and as the text passed to setTitle() below.
            fragmentTrans.replace(R.id.fragment_dash, fragment, type);
        }
        // The commit runs asynchronously while the title is set at once. The cast requires the
        // host activity to be MainActivity.
        fragmentTrans.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();
        helper = new MainScreenHelper(getActivity());

        spaceNavigationView = (SpaceNavigationView) v.findViewById(R.id.space);
        // Restores the bar's saved state from the bundle before the items are added.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        // The order of these four items sets the index values handled in onItemClick() below.
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        if (helper.isDarkMode()) {
            v.findViewById(R.id.view1).setVisibility(View.GONE);
        }

        showFragment(new HomeFragment(), getString(R.string.home));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int index, String itemName) {
                switch (index) {
                    case 0:
                        showFragment(new HomeFragment(), getString(R.string.home));
                        break;
                    case 1:
                        // The recent tab opens LatestFragment and is titled with the
                        // recently_played string, not with the recent label shown on the item.
                        showFragment(new LatestFragment(), getString(R.string.recently_played));
                        break;
                    case 2:
                        showFragment(new CategoriesFragment(), getString(R.string.categories));
                        break;
                    case 3:
                        showFragment(new LatestSongsFragment(), getString(R.string.latest));
                        break;
                    default:
                        break;
                }
            }

            // Reselecting the current tab does nothing, so its fragment is not rebuilt.
            @Override
            public void onItemReselected(int index, String itemName) {

            }
        });

        return v;
    }
}
