package nav;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.ComplexNoteFragment;
import com.talnerel.DraftNoteFragment;
import com.talnerel.ItemFragment;
import com.talnerel.NoteEditorCallbacks;
import com.talnerel.NoteItem;
import com.talnerel.TagListFragment;
import com.talnerel.TextEditFragment;
import com.talnerel.light.ComplexNoteActivityLight;

/**
 * The note editor's bottom navigation (kind 24, target = the ComplexNoteActivityLight; its body
 * stands inlined in DispatchCallbacks.e). Each item puts its pane in the note container: events
 * (modes 11/15), colours (12/16, ItemFragment with UserOnly), tags (10/14), type and date (9/13,
 * ItemFragment), and the text (1/4: the span editor or the text editor). The second mode of each
 * pair is the reminder one. An item whose pane is shown changes nothing. Every branch returns
 * false, so the bar keeps no checked item.
 */
public final class NavItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final int kind;
    public final Object target;

    public NavItemListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ComplexNoteActivityLight activity = (ComplexNoteActivityLight) target;
        int id = item.getItemId();
        int mode = ComplexNoteActivityLight.editMode;
        if (id == 2131296338) {
            if (mode == 11 || mode == 15) {
                return false;
            }
            showPane(activity, DraftNoteFragment.class, null, "eventsfragment", 15, 11);
        } else if (id == 2131296330) {
            if (mode == 12 || mode == 16) {
                return false;
            }
            Bundle args = new Bundle();
            args.putBoolean("UserOnly", true);
            showPane(activity, ItemFragment.class, args, "colorfragment", 16, 12);
        } else if (id == 2131296333) {
            if (mode == 10 || mode == 14) {
                return false;
            }
            showPane(activity, TagListFragment.class, null, "tagsfragment", 14, 10);
        } else if (id == 2131296325) {
            if (mode == 9 || mode == 13) {
                return false;
            }
            showPane(activity, ItemFragment.class, null, "funselfragment", 13, 9);
        } else if (id == 2131296334) {
            // Does nothing while the text is already shown.
            if (ComplexNoteActivityLight.isTextMode()) {
                return false;
            }
            // The note is read from the current pane before that pane is replaced.
            NoteItem note = activity.textEditFragment.getCurrentFolder();
            // Editor style 0 opens the span editor; any other style shows TextEditFragment.
            if (ComplexNoteActivityLight.editorStyle == 0) {
                activity.showNoteEditor(note, true, Integer.MAX_VALUE);
            } else {
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.replace(2131296444, TextEditFragment.class, null, "texteditfragment");
                transaction.commitNow();
                activity.noteFragment = null;
                activity.textEditFragment = (NoteEditorCallbacks) manager.findFragmentByTag("texteditfragment");
                activity.textEditFragment.applyTitle(note, activity.dbName);
            }
            ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 4 : 1;
            activity.invalidateOptionsMenu();
        }
        return false;
    }

    /**
     * Replaces the editor with a pane: the span editor is kept in clipboardFragment (with its
     * scroll offset) so the text item can bring it back, and the pane gets the current note.
     */
    public static void showPane(ComplexNoteActivityLight activity, Class<? extends Fragment> paneClass, Bundle args,
            String tag, int reminderMode, int mode) {
        NoteItem note = activity.getCurrentNote();
        ComplexNoteFragment editor = activity.noteFragment;
        if (editor != null) {
            editor.saveScrollOffset();
            ComplexNoteActivityLight.clipboardFragment = editor;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(2131296444, paneClass, args, tag);
        transaction.commitNow();
        activity.noteFragment = null;
        activity.textEditFragment = (NoteEditorCallbacks) manager.findFragmentByTag(tag);
        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? reminderMode : mode;
        activity.textEditFragment.applyTitle(note, activity.dbName);
        activity.invalidateOptionsMenu();
    }
}
