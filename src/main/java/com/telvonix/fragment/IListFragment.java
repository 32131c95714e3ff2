package com.telvonix.fragment;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Contract between the hosting activity and its fragments for reloading data, menu inflation,
 * option handling and drawer changes. onOptionItemSelected is a separate method from
 * Fragment.onOptionsItemSelected.
 */
public interface IListFragment {

    // Force reload data in UI
    public abstract void reload();

    /**
     * Gets the resource Id for Menu of the fragment, called during inflation of menu
     */
    public abstract int getMenuResourceId();

    /**
     * Called when menu is inflated, optional, nothing to do in caller
     */
    public abstract void onMenuInflated(Menu menu);

    /**
     * Action when option item selected, Fragment should perform the required operation based on item selected, and return
     *
     * @return True if item handled, False if item not handled
     */
    public abstract boolean onOptionItemSelected(MenuItem item);

    /**
     * Callback implemented by Activity, to get commands from Fragment
     */
    public abstract void setOnFragmentAttachedListener(BaseFragment.OnFragmentAttachedListener onFragmentAttachedListener);

    /**
     * Called from activity when availability of visibility of drawer changes, so that
     * Fragment can hide/show some options
     *
     * @param isDrawerVisible drawer visible status
     */
    public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerVisible);

}
