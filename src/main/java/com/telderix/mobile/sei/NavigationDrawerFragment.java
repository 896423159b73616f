package com.telderix.mobile.sei;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.adapter.DrawerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    private final static String TAG = NavigationDrawerFragment.class.getName();

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private ListView drawerListView;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private int currentSelectedPosition = 0;
    /**
     * True when restored from saved state; this suppresses the first-run auto-open of the drawer.
     */
    private boolean fromSavedInstanceState;
    /**
     * Persisted under "navigation_drawer_learned". Once true, the drawer is never auto-opened
     * again.
     */
    private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }


    /**
     * The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Reads the learned flag and restores the saved position, then calls selectItem so the host is
     * told of the initial selection (0 by default). selectItem tolerates the list and layout not
     * existing yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a ListView, or this cast fails.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // set menu options
        String[] menuArray = getResources().getStringArray(R.array.menu_drawer_options);
        List<String> menuList = Arrays.asList(menuArray);
        drawerListView.setAdapter(new DrawerAdapter(getActivity(), menuList));
        // Checks the current position again now that the list exists, since selectItem may have
        // run before it did.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * After callbacks is cleared, selectItem stops notifying the detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // setUp must have run before menu items reach this fragment, because drawerToggle is
        // dereferenced without a check.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated fragment restores the same selection.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Must be called before onConfigurationChanged, onOptionsItemSelected or getDrawerToggle are used, since all
        // of them rely on drawerToggle.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,           /* DrawerLayout object */
                toolbar,                /* Toolbar */
                R.string.open_drawer,   /* "open drawer" description for accessibility */
                R.string.close_drawer   /* "close drawer" description for accessibility */
        ) {
            // Both overrides do nothing beyond the super call when isAdded() is false.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // apply() writes in the background. The field was set first, so the flag
                    // already holds for the rest of this session.
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }
        };

        // If the user hasn't seen the drawer before, show it.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // Auto-opens only on a true first run. A restored instance skips this, so recreating
            // the screen does not reopen the drawer.
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerToggle.setDrawerIndicatorEnabled(true);
        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Each step is null-checked because this runs from onCreate before setUp or onCreateView, and
     * possibly after onDetach. The host is notified last. Only the quote list (0) is kept as the
     * selection, so a restored drawer doesn't open another screen or dialog again.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position == 0 ? position : currentSelectedPosition;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is null until setUp runs.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has supplied a layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
