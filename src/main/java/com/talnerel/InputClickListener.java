/*
 * Click handler for two buttons of a TagListFragment, told apart by mode. Mode 0 clears the search
 * field, passes -1 to updateTagSelection and stores a null tag record for the current note. Any
 * other mode adds the search text as a new tag. Both end by reloading the tag list.
 */
package com.talnerel;

import android.view.View;

public final class InputClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final com.talnerel.TagListFragment owner;

    public InputClickListener(com.talnerel.TagListFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:

                com.talnerel.TagListFragment fragment = this.owner;
                fragment.searchField.setText("");
                // The null record is written for noteInfo.id after the selection update.
                // refreshTags runs last, so the list is rebuilt after the write.
                fragment.updateTagSelection(-1);
                String dbPath = fragment.dbPath;
                com.talnerel.TagListFragment.writeTagRecord(fragment.noteInfo.id, dbPath, null);
                fragment.refreshTags();

                break;
            default:

                // Same sequence as the tag-entry branch of EditorActionHandler: the text is read,
                // stored with addTag, the list reloaded, and only then the field cleared.
                TagListFragment fragment2 = this.owner;
                String fieldText = fragment2.searchField.getText().toString();
                String dbPath2 = fragment2.dbPath;
                TagListFragment.addTag(dbPath2, fieldText);
                fragment2.refreshTags();
                fragment2.searchField.setText("");
        }

    }



}
