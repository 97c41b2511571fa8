/*
 * Fragment pager with count pages (4 to start) that are sized from the activity's orientation.
 * Page 1 is a calendar fragment, and page 2 is a note fragment that consumes pendingState. All
 * others are plain NoteFragments.
 */
package com.talnerel;

import state.StateHolder;

public final class NotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public StateHolder pendingState;
    public final ReminderActivity activity;
    /**
     * Pages at or past count are dropped by getItemPosition.
     */
    public int count = 4;

    /**
     * When set, every page is rebuilt on the next notifyDataSetChanged; building page 2 clears it.
     */
    public boolean stale = false;

    public final androidx.fragment.app.FragmentManager manager;

    public NotePagerAdapter(ReminderActivity activity, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        this.activity = activity;
        manager = fm;
    }

    @Override
    public final int getCount() {
        return count;
    }

    /**
     * -2 is POSITION_NONE (recreate) and -1 POSITION_UNCHANGED. With count 4, a fragment at
     * position 4 gets -2, and one at 3 gets -1.
     */
    @Override
    public final int getItemPosition(Object object) {
        // update all if stale
        if (stale)
            return -2;

        int position = ((PositionProvider)object).getPosition();
        return position >= count ? -2 : -1;
    }

    @Override
    public final float getPageWidth(int position) {
        // With orientation 2 each page takes half the width, so two show side by side.
        return 1.0F / activity.orientation;
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        if (position == 1) {
            CalendarFragment reminder = activity.createReminderFragment();
            reminder.savedPosition = position;
            return reminder;
        }
        if (position == 2) {
            int mode = ReminderActivity.mode;
            NoteFragment fragment;
            // Modes 0, 3 and 4 get a plain NoteFragment; other modes let the activity build it.
            if (mode != 0 && mode != 3 && mode != 4)
                fragment = activity.createNoteFragment();
            else
                fragment = new NoteFragment();
            fragment.remPosition = position;
            // pendingState goes to one fragment only: it is handed over and then cleared, together
            // with the stale flag.
            fragment.noteLoader = pendingState;
            stale = false;
            pendingState = null;
            return fragment;
        }

        NoteFragment fragment = new NoteFragment();
        fragment.remPosition = position;
        fragment.noteLoader = null;
        return fragment;
    }
}
