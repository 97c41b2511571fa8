/*
 * Handles spinner selections for an AbstractPagerActivity in one of two modes. Mode 0 treats the
 * selected Group as a database, shows its title, reads its status (opening it first if it is not
 * current) and refreshes the header. Any other mode derives a base name from the category entry
 * and shows the filter container only when it matches the current dbName while the dialog is
 * shown.
 */
package com.talnerel;

import android.view.View;
import android.widget.AdapterView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import dbcore.Checksum;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final AbstractPagerActivity m_act;
    public final int m_mode;

    public SpinnerSelectListener(AbstractPagerActivity act, int mode) {
        m_mode = mode;
        m_act = act;
    }

    private void onDefaultA(AdapterView<?> parent) {
    }

    private void onDefaultB(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (m_mode == 0) {

            // Resets the panels before loading so the buttons are visible while the status loads.
            Group group = (Group) parent.getItemAtPosition(position);
            AbstractPagerActivity act = m_act;
            act.currentTitle = group.name;

            if (act.titleText != null) {
                String fmt = act.getString(R.string.dialog_title);
                act.titleText.setText(String.format(fmt, act.currentTitle));
            }

            act.cardLayout.setVisibility(View.GONE);

            act.buttonPanel.setVisibility(View.VISIBLE);

            AbstractPagerActivity act2 = act;

            DatabaseStatus st = new DatabaseStatus(act2);

            boolean cancel = false;
            // Opens the database again unless the current one has the same file name and a live
            // handle.
            if (AbstractPagerActivity.currentDb == null || !AbstractPagerActivity.currentDb.getFileName().equals(act2.currentTitle)
                    || AbstractPagerActivity.currentDb.handle == 0) {
                // Status 0 means the database opened; its status is read unless it is marked
                // deleteOnClose, and the handle is closed either way. Status -14 cancels.
                int status = Checksum.openSetup(SettingsStore.dbPath, act2.currentTitle, "", false);
                if (status == 0) {
                    AbstractDatabase mdb = Checksum.findOpenDatabase(act2.currentTitle);
                    if (!mdb.deleteOnClose)
                        st.loadFrom(mdb);
                    else
                        cancel = true;
                    ((MemDatabase) mdb).closeHandle(false);
                } else if (status == -14)
                    cancel = true;

                // isBusy suppresses clearing the title input exactly once and is reset here.
                if (AbstractPagerActivity.isBusy)
                    AbstractPagerActivity.isBusy = false;
                else
                    act2.titleInput.setText("");

                // A cancel brings the card back and, with a secondary pane, hides the buttons
                // again.
                if (cancel) {
                    act2.cardLayout.setVisibility(View.VISIBLE);
                    if (act2.hasSecondaryPane)
                        act2.buttonPanel.setVisibility(View.GONE);
                }

            } else
                st.loadFrom(AbstractPagerActivity.currentDb);

            // Refreshes the header even when the status was not loaded.
            act2.updateHeader(st);

        } else {// mode==1



            // Reads from the activity's category spinner rather than from parent.
            Group item = (Group) m_act.categorySpinner.getItemAtPosition(position);

            String name = item != null ? item.name : null;

            if (name != null && name.length() > 0) {
                // Cuts a trailing " (...)" part and then a "data.db" suffix. For example,
                // "workdata.db (3)" becomes "work". A name that starts with " (" is kept whole.
                int end = name.indexOf(" (");
                if (end > 0)
                    name = name.substring(0, end);

                if (name.length() > 7 && name.substring(name.length() - 7).equals("data.db"))
                    name = name.substring(0, name.length() - 7);

                // Without a current dbName the container is left as it is.
                if (AbstractPagerActivity.dbName != null) {
                    if (!AbstractPagerActivity.dbName.equals(name))
                        m_act.filterContainer.setVisibility(View.GONE);
                    else {
                        if (AbstractPagerActivity.dialogShown)
                            m_act.filterContainer.setVisibility(View.VISIBLE);
                        else
                            m_act.filterContainer.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Both modes ignore an empty selection.
        if (m_mode == 0)
            onDefaultA(parent);
        else
            onDefaultB(parent);
    }
}
