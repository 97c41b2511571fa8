/*
 * ViewPager adapter that keeps one fragment per page and saves each destroyed page's state so it
 * can be recreated later. The kind code chooses the pages: 0 builds file browser pages for
 * DirAndFileActivity, and any other value builds item list pages for AbstractPagerActivity.
 * instantiateItem and destroyPage queue adds and removes on one transaction that is opened on
 * demand, and finishUpdate commits it. The fragments and savedStates lists are indexed by page
 * position and hold null where nothing is cached. setPageLimit changes the page count, tells the
 * pager, and then clears cache entries past the new count.
 */
package com.talnerel;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import format.SqlFormatter;
import logging.Logger;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentStateAdapterImpl extends PagerAdapter {

    /**
     * Null between updates; opened by the first add or remove of an update.
     */
    public androidx.fragment.app.FragmentTransaction currentTransaction = null;
    public final androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Page count reported for both kinds; it starts at 2.
     */
    public int pageLimit;
    /**
     * The page whose menu and user-visible hint are switched on.
     */
    public androidx.fragment.app.Fragment currentPrimary;
    public final int kind;
    /**
     * Cast to DirAndFileActivity when kind is 0 and to AbstractPagerActivity otherwise, so it must
     * be of the matching type.
     */
    public final ListenerHolder host;
    public final ArrayList savedStates = new ArrayList();
    public final ArrayList fragments = new ArrayList();

    public FragmentStateAdapterImpl(ListenerHolder holderArg, androidx.fragment.app.FragmentManager fragmentManagerArg, int kindArg) {
        super();
        currentPrimary = null;
        kind = kindArg;
        host = holderArg;
        fragmentManager = fragmentManagerArg;
        pageLimit = 2;
    }

    @Override
    public final void destroyItem(ViewGroup pager, int position, Object object) {
        // The page is removed first, then the host pager's unlockLeftBound is called with the
        // freed position.
        switch (kind) {
            case 0: {
                destroyPage(pager, position, object);
                ((DirAndFileActivity) host).viewPager.unlockLeftBound(position);
                return;
            }
            default: {
                destroyPage(pager, position, object);
                ((AbstractPagerActivity) host).pager.unlockLeftBound(position);
                return;
            }
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // Acts only when instantiateItem or destroyPage opened a transaction. Clearing the field
        // first lets pages asked for while it runs start a new one.
        if (currentTransaction != null) {
            androidx.fragment.app.FragmentTransaction transaction = currentTransaction;
            currentTransaction = null;
            // Runs the queued adds and removes right away, and is allowed even after the host's
            // state has been saved.
            transaction.commitNowAllowingStateLoss();
        }

    }

    @Override
    public final int getCount() {
        switch (kind) {
            case 0: {
                return pageLimit;
            }
            default: {
                return pageLimit;
            }
        }
    }

    @Override
    public final int getItemPosition(Object object) {

        // -2 is PagerAdapter.POSITION_NONE and -1 is POSITION_UNCHANGED. Pages at or past
        // pageLimit are reported gone, so after notifyDataSetChanged the pager destroys them. For
        // example, with pageLimit 3, the page at position 3 gets -2.
        switch (kind) {
            case 0: {
                FileBrowserFragment page = (FileBrowserFragment) object;
                if (page.position >= pageLimit) {
                    return -2;
                }
                return -1;
            }
            default: {
                ItemListFragment page = (ItemListFragment) object;
                if (page.pagePosition >= pageLimit) {
                    return -2;
                }
                return -1;
            }
        }


    }

    @Override
    public final float getPageWidth(int position) {


        // Each page takes one share of the pager width, given by the static page count. For
        // example, a count of 2 gives 0.5, so two pages fit side by side.
        switch (kind) {
            case 0: {
                float pageLimitLocal = DirAndFileActivity.pageLimit;
                return (float) 1 / pageLimitLocal;
            }
            default: {
                return (float) 1 / AbstractPagerActivity.extraPages;
            }
        }

    }

    @Override
    public final androidx.fragment.app.Fragment instantiateItem(ViewGroup container, int position) {

        ArrayList fragments = this.fragments;
        // A live cached fragment is returned as is; no transaction is needed.
        if (fragments.size() > position) {
            androidx.fragment.app.Fragment existing = (androidx.fragment.app.Fragment) fragments.get(position);

            if (existing != null) {
                return existing;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        androidx.fragment.app.Fragment created;
        switch (kind) {
            case 0: {
                FileBrowserFragment fragment;
                // The view mode picks the base page class or its subclass. Both get their position
                // and their home distance set to the page position.
                if (DirAndFileActivity.viewMode < 2) {
                    fragment = new FileBrowserFragment();
                } else {
                    fragment = new CaptionItemView();
                }

                fragment.position = position;
                fragment.homeDistance = position;
                created = fragment;

                break;
            }
            default: {
                ItemListFragment fragment;
                if (AbstractPagerActivity.viewMode2 < 2) {
                    fragment = new ItemListFragment();
                } else {
                    fragment = new CounterFragment();
                }

                fragment.pagePosition = position;
                fragment.homeDistance = position;
                created = fragment;

                break;
            }
        }

        ArrayList savedStates = this.savedStates;
        if (savedStates.size() > position) {
            androidx.fragment.app.Fragment.SavedState savedState = (androidx.fragment.app.Fragment.SavedState) savedStates.get(position);
            if (savedState != null) {
                // Must be done before the fragment is added, because saved state can only be set
                // on a fragment that is not yet added.
                created.setInitialSavedState(savedState);
            }
        }

        // Pads with nulls so that set at this position is in range.
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // Every new page starts hidden from the menu and the user. setPrimaryItem turns these on
        // for the current page.
        created.setMenuVisibility(false);
        created.setUserVisibleHint(false);
        fragments.set(position, created);

        // Queued only; the add takes effect when finishUpdate commits.
        currentTransaction.add(container.getId(), created);

        return created;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page matches a view when that view is the fragment's root view.
        return ((androidx.fragment.app.Fragment) object).getView() == view;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] states = bundle.getParcelableArray("states");

            ArrayList savedStates = this.savedStates;

            // Both caches are rebuilt from the bundle alone; anything cached before is dropped.
            savedStates.clear();
            fragments.clear();
            if (states != null) {
                for (int i = 0; i < states.length; ++i) {
                    savedStates.add((androidx.fragment.app.Fragment.SavedState) states[i]);
                }
            }

            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    // Keys are "f" plus the page index, as written by saveState. For example, "f3"
                    // gives index 3 and pads the list to size 4.
                    int index = Integer.parseInt(key.substring(1));
                    androidx.fragment.app.Fragment fragment = fragmentManager.getFragment(bundle, key);

                    if (fragment != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }

                        fragment.setMenuVisibility(false);
                        fragments.set(index, fragment);
                        continue;
                    }
                    // A key whose fragment the manager no longer holds is logged and skipped.
                    Logger.log("MWME_53".concat(key));
                }
            }
        }

    }

    @Override
    public final Parcelable saveState() {

        ArrayList savedStates = this.savedStates;
        ArrayList fragments = this.fragments;

        Bundle bundle;

        // No bundle is made unless there is something to save, so null is returned when both lists
        // hold nothing.
        if (savedStates.size() > 0) {
            bundle = new Bundle();
            androidx.fragment.app.Fragment.SavedState[] states = new androidx.fragment.app.Fragment.SavedState[savedStates.size()];

            savedStates.toArray(states);
            bundle.putParcelableArray("states", states);
        } else {
            bundle = null;
        }

        for (int i = 0; i < fragments.size(); ++i) {

            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) fragments.get(i);
            if (fragment != null) {

                if (bundle == null) {
                    bundle = new Bundle();
                }

                String key = SqlFormatter.prefixInt(i, "f");

                boolean failed;
                try {
                    fragmentManager.putFragment(bundle, key, fragment);
                    failed = false;
                } catch (Exception e) {
                    failed = true;
                }

                // After the first failure the loop stops, so pages at higher positions are not
                // saved.
                if (failed) {
                    break;
                }
            }
        }

        return bundle;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;

        androidx.fragment.app.Fragment previous = currentPrimary;
        // Moves the menu visibility and the user-visible hint from the previous primary page to
        // the new one; re-selecting the same page does nothing.
        if (fragment != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentPrimary = fragment;
        }

    }

    @Override
    public final void startUpdate(ViewGroup pager) {
    }

    /**
     * Nulls cached states and fragments at positions at or past the count so dropped pages are not
     * restored. The lists keep their size. For example, with count 2 and size 4, entries 2 and 3
     * are cleared.
     */
    public final void trimToCount() {
        int start = getCount();
        int size = savedStates.size();

        int i;
        for (i = start; i < size; ++i) {

            savedStates.set(i, null);
        }

        start = getCount();
        size = fragments.size();

        for (i = start; i < size; ++i) {

            fragments.set(i, null);
        }
    }

    public final void destroyPage(ViewGroup pager, int position, Object object) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
        androidx.fragment.app.FragmentManager manager = fragmentManager;

        if (currentTransaction == null) {
            currentTransaction = manager.beginTransaction();
        }

        // State is saved only for pages still within the count. A page dropped by a smaller limit
        // comes back fresh if it is later shown again.
        if (position < getCount()) {
            ArrayList savedStates = this.savedStates;

            while (savedStates.size() <= position) {
                savedStates.add(null);
            }

            // Saving happens before the remove is queued; the fragment must still be held by the
            // manager to have its state saved.
            savedStates.set(position, manager.saveFragmentInstanceState(fragment));
        }

        // The slot is cleared so instantiateItem builds a new fragment for this position.
        fragments.set(position, null);
        currentTransaction.remove(fragment);
    }

    public final androidx.fragment.app.Fragment getFragmentAt(int position) {
        ArrayList fragments = this.fragments;

        // Returns null for any position outside the cached list, including negative ones.
        if (fragments.size() <= position) {
            return null;
        }
        if (position < 0) {
            return null;
        }
        return (androidx.fragment.app.Fragment) fragments.get(position);
    }

    public final void setPageLimit(int count) {

        switch (kind) {
            case 0: {
                // Order matters: the pager is told first so getItemPosition destroys pages past
                // the new count, and only then are the caches trimmed. Both kinds behave the same.
                pageLimit = count;
                notifyDataSetChanged();
                trimToCount();

                return;
            }
            default: {
                pageLimit = count;
                notifyDataSetChanged();
                trimToCount();

                return;
            }
        }
    }
}
