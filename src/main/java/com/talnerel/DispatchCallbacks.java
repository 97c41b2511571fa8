/*
 * One object serves as menu presenter and builder callback, hover listener, insets listener and a
 * Play services RemoteCall. Each method works on target. The two hover methods post and cancel
 * delayed runnables on a cascading popup's handler, using the hovered menu as the token.
 * onMenuItemSelected with kind 7 routes action-menu items to the toolbar's context. Its default
 * branch swaps the panes of a ComplexNoteActivityLight by item id, recording the new pane in the
 * static editMode that later calls check. accept sends one one-way binder transaction carrying
 * target as a Parcelable.
 */
package com.talnerel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.light.ComplexNoteActivityLight;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import nav.NavItemListener;

/**
 * One callback object serving several listener interfaces. kind picks the behaviour where methods
 * differ, and each method casts target to the type it expects, so a mismatched kind and target
 * fails with ClassCastException.
 */
// k.Z_2 (f, g, i) matches no interface on the class path and nothing calls those three empty methods: not implemented.
public class DispatchCallbacks implements MenuItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, OnApplyWindowInsetsListener, RemoteCall {
    /**
     * Only onMenuModeChange and onMenuItemSelected read kind: 7 selects the action-menu path, and
     * any other value takes their default branches.
     */
    public final int kind;
    /**
     * Each callback expects a different type here: BaseMenuPresenter, CascadingMenuPopup,
     * ActionMenuView, BottomNavigationView, CoordinatorLayout, or a Parcelable or null for accept.
     */
    public Object target;
    /** Kind 0: the thumbnail SettingsStore.loadThumbnail made. */
    public Object bitmap;

    /**
     * target stays null here. accept encodes null as a 0 marker, but callbacks that reach target's
     * members need it set.
     */
    public DispatchCallbacks(int kind) {
        this.kind = kind;
    }

    public DispatchCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreMenu(MenuBuilder menu) {
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing a submenu closes its root menu with closeAllMenus false before the presenter's
        // callback hears of the close.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        // ActionMenuPresenter is package-private in appcompat: its public base class stands for it.
        BaseMenuPresenter presenter = (BaseMenuPresenter) this.target;
        // Without a presenter callback the close goes no further.
        MenuPresenter.Callback callback = presenter.getCallback();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder source) {
        BaseMenuPresenter presenter = (BaseMenuPresenter) this.target;
        // mMenu is protected; the presenter's own menu is the one source that is not a submenu.
        if (!(source instanceof SubMenuBuilder)) {
            return false;
        }
        // mOpenSubMenuId (((SubMenuBuilder) source).getItem().getItemId()) is package-private in ActionMenuPresenter: not stored.
        MenuPresenter.Callback callback = presenter.getCallback();
        if (callback != null) {
            return callback.onOpenSubMenu(source);
        }
        return false;
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menuBuilder, MenuItem menuItem) {
        CascadingMenuPopup presenter = (CascadingMenuPopup) this.target;
        Handler handler = presenter.f;
        // A null token removes every pending callback and message on the handler, so only the most
        // recent hover can fire.
        handler.removeCallbacksAndMessages(null);
        ArrayList holders = presenter.h;
        int count = holders.size();
        int index = 0;
        // Finds the hovered menu by identity among the popup's open menus; a menu not in the list
        // leaves index -1 and the method returns.
        while (true) {
            if (index >= count) {
                index = -1;
                break;
            } else if (menuBuilder == ((CascadingMenuInfo) holders.get(index)).b) {
                break;
            } else {
                index++;
            }
        }
        if (index == -1) {
            return;
        }
        // The popup after the hovered one is passed on. With menus [A, B, C], hovering in B gives
        // C; hovering in C gives null because index 3 is past the end.
        index++;
        CascadingMenuInfo menuItemHolder;
        if (index < holders.size()) {
            menuItemHolder = (CascadingMenuInfo) holders.get(index);
        } else {
            menuItemHolder = null;
        }
        // menuItemHolder is assigned once on each branch, which is what lets the lambda capture
        // it.
        Runnable runner = () -> presenter.runHover(menuItemHolder, menuItem, menuBuilder);
        // The runnable fires 200 ms later on the uptime clock. Posting with menuBuilder as token
        // lets onItemHoverExit cancel just this menu's pending hover.
        long timeout = SystemClock.uptimeMillis() + 200L;
        presenter.f.postAtTime(runner, menuBuilder, timeout);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        switch (this.kind) {
            case 7 -> {
                // mMenuBuilderCallback is package-private in ActionMenuView, with no getter: nothing to forward to.
                MenuBuilder.Callback callback = null;
                if (callback != null) {
                    callback.onMenuModeChange(menuBuilder);
                }
            }
            // Every kind other than 7 ignores menu mode changes.
            default -> {
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (this.kind) {
            case 7 -> {
                {
                    // With kind 7, target must be an ActionMenuView.
                    ActionMenuView view = (ActionMenuView) this.target;
                    // The item listener chain (ActionMenuView, Toolbar, ToolbarActionBar) is package-private: the toolbar
                    // is the menu view's parent and the window callback is the activity the toolbar runs in.
                    android.view.ViewParent menuListener = view.getParent();
                    if (menuListener != null) {
                        // The parent must be a Toolbar, or the cast throws; a menu view with no
                        // parent reports the item unhandled.
                        Toolbar presenter = (Toolbar) menuListener;
                        Toolbar toolbar = presenter;
                        boolean invoked = false;
                        // Entries in toolbar.G.c get the item first. The first whose a.q() returns
                        // true stops the loop, and only then is the I_3 listener skipped.
                        // Toolbar holds no menu providers in appcompat 1.3.1 (MenuHostHelper came later); fragments get the item
                        // through the window callback below.
                        for (Object entry : new CopyOnWriteArrayList()) {
                            if (((androidx.fragment.app.Fragment) entry).onOptionsItemSelected(item)) {
                                invoked = true;
                                break;
                            }
                        }
                        boolean handled = invoked;
                        if (!invoked) {
                            // An unhandled item goes to the toolbar's context with feature id 0
                            // when that context is a Window.Callback; any other context gives
                            // false.
                            Object midLevel = toolbar.getContext();
                            if (midLevel != null) {
                                handled = midLevel instanceof android.view.Window.Callback && ((android.view.Window.Callback) midLevel).onMenuItemSelected(0, item);
                            } else {
                                handled = false;
                            }
                        }
                        return handled;
                    }
                    return false;
                }
            }
            default -> {
                // The default kind expects target to be a BottomNavigationView, whose context
                // supplies the activity through the listener.
                BottomNavigationView nav = (BottomNavigationView) this.target;
                // Every branch below returns false, whatever it changed.
                // selectedListener is private in BottomNavigationView (no getter); the one the app sets is NavItemListener(24, activity).
                NavItemListener listener = new NavItemListener(24, nav.getContext());
                if (listener != null) {
                    NavItemListener selectedListener = listener;
                    // The item id selects a pane. The four fragment panes each have two editMode
                    // values, and the reminder-mode one is the normal one plus 4: events 11/15,
                    // colour 12/16, tags 10/14, functions 9/13.
                    int orderCode = item.getItemId();
                    ComplexNoteActivityLight activity;
                    if (orderCode == 2131296338) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        // Returning early when the events pane already shows, in either mode,
                        // stops it from being rebuilt over itself.
                        if ((ComplexNoteActivityLight.editMode == 11) || (ComplexNoteActivityLight.editMode == 15))
                            return false;
                        // The current note is read before the pane is replaced, so the new pane
                        // can be given the same note.
                        NoteItem item2 = activity.getCurrentNote();
                        // The outgoing note fragment keeps its scroll offset and is parked in the
                        // static clipboardFragment before its action mode ends.
                        if (activity.noteFragment != null) {
                            activity.noteFragment.saveScrollOffset();
                            ComplexNoteFragment frag = activity.noteFragment;
                            ComplexNoteActivityLight.clipboardFragment = frag;
                            activity.endActionMode();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "eventsfragment";
                        tran.replace(2131296444, DraftNoteFragment.class, null, tag);
                        // commitNow applies the replace at once, so findFragmentByTag below sees
                        // the new pane; with an ordinary commit it may not be attached yet.
                        tran.commitNow();
                        activity.noteFragment = null;
                        // The pane is looked up by the tag just given to replace(), so the two strings
                        // must stay equal.
                        activity.textEditFragment = (NoteEditorCallbacks) fragMgr.findFragmentByTag(tag);
                        // The static editMode written here is what the guard at the top of the
                        // next selection compares against.
                        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 15 : 11;
                        // Only the events pane gets the event listener.
                        // DraftNoteFragment takes no event listener: it finds its host when attached.
                        activity.textEditFragment.applyTitle(item2, activity.dbName);
                        // The options menu is rebuilt so its items match the new mode.
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296330) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.editMode == 12) || (ComplexNoteActivityLight.editMode == 16))
                            return false;
                        Bundle args = new Bundle();
                        NoteItem item2 = activity.getCurrentNote();
                        // Only the colour pane gets arguments: UserOnly true. The function pane
                        // uses the same ItemFragment class with null arguments and is told apart
                        // by its tag.
                        args.putBoolean("UserOnly", true);
                        if (activity.noteFragment != null) {
                            activity.noteFragment.saveScrollOffset();
                            ComplexNoteFragment frag = activity.noteFragment;
                            ComplexNoteActivityLight.clipboardFragment = frag;
                            activity.endActionMode();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "colorfragment";
                        tran.replace(2131296444, ItemFragment.class, args, tag);
                        tran.commitNow();
                        activity.noteFragment = null;
                        activity.textEditFragment = (NoteEditorCallbacks) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 16 : 12;
                        activity.textEditFragment.applyTitle(item2, activity.dbName);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296333) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.editMode == 10) || (ComplexNoteActivityLight.editMode == 14))
                            return false;
                        NoteItem item2 = activity.getCurrentNote();
                        if (activity.noteFragment != null) {
                            activity.noteFragment.saveScrollOffset();
                            ComplexNoteFragment frag = activity.noteFragment;
                            ComplexNoteActivityLight.clipboardFragment = frag;
                            activity.endActionMode();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "tagsfragment";
                        tran.replace(2131296444, TagListFragment.class, null, tag);
                        tran.commitNow();
                        activity.noteFragment = null;
                        activity.textEditFragment = (NoteEditorCallbacks) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 14 : 10;
                        activity.textEditFragment.applyTitle(item2, activity.dbName);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296325) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.editMode == 9) || (ComplexNoteActivityLight.editMode == 13))
                            return false;
                        NoteItem item2 = activity.getCurrentNote();
                        if (activity.noteFragment != null) {
                            activity.noteFragment.saveScrollOffset();
                            ComplexNoteFragment frag = activity.noteFragment;
                            ComplexNoteActivityLight.clipboardFragment = frag;
                            activity.endActionMode();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "funselfragment";
                        tran.replace(2131296444, ItemFragment.class, null, tag);
                        tran.commitNow();
                        activity.noteFragment = null;
                        activity.textEditFragment = (NoteEditorCallbacks) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 13 : 9;
                        activity.textEditFragment.applyTitle(item2, activity.dbName);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296334) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        // Selecting the text pane while already in text mode does nothing.
                        if (ComplexNoteActivityLight.isTextMode())
                            return false;
                        // The activity keeps no changed flag for the pane (the text editor reports its own changes).
                        // The note is read from the current pane before that pane is replaced.
                        NoteItem item2 = activity.textEditFragment.getCurrentFolder();
                        // editorStyle 0 hands the note to showNoteEditor; every other style swaps
                        // a TextEditFragment into the container.
                        if (ComplexNoteActivityLight.editorStyle == 0) {
                            activity.showNoteEditor(item2, true, Integer.MAX_VALUE);
                        } else {
                            androidx.fragment.app.FragmentManager fragMgr = activity.s();
                            androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                            tran.setReorderingAllowed(true);
                            String tag3 = "texteditfragment";
                            tran.replace(2131296444, TextEditFragment.class, null, tag3);
                            tran.commitNow();
                            // Unlike the other panes, the note fragment is cleared only after the
                            // commit and only when one exists, without saving its scroll offset.
                            ComplexNoteFragment frag2 = activity.noteFragment;
                            if (frag2 != null) {
                                activity.endActionMode();
                                activity.noteFragment = null;
                            }
                            (activity.textEditFragment = (NoteEditorCallbacks) fragMgr.findFragmentByTag(tag3)).applyTitle(item2, activity.dbName);
                        }
                        // Text mode uses 1, or 4 in reminder mode, not the plus-4 pattern of the
                        // other panes.
                        ComplexNoteActivityLight.editMode = ComplexNoteActivityLight.isReminderMode() ? 4 : 1;
                        activity.invalidateOptionsMenu();
                        return false;
                    } else {
                        // Item ids that match no pane change nothing.
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        return false;
                    }
                }
                return false;
            }
        }
    }

    public void f(int p1) {
    }

    public void g(int p1) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The work runs only when the insets differ from the layout's last ones; equal insets are
        // returned untouched, with no redraw or layout request.
        CoordinatorLayout layout = (CoordinatorLayout) this.target;
        if (!Objects.equals(layout.getLastWindowInsets(), insets)) {
            // mLastInsets and mDrawStatusBarBackground are private in CoordinatorLayout (setWindowInsets is
            // package-private) and nothing in the app sets this listener: they are not stored here.
            boolean hasTop = insets.getSystemWindowInsetTop() > 0;
            boolean willDraw = hasTop || layout.getBackground() != null;
            layout.setWillNotDraw(!willDraw);
            WindowInsetsCompat apiInsets = insets;
            if (!apiInsets.isConsumed()) {
                int count = layout.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = layout.getChildAt(i);
                    boolean fits = child.getFitsSystemWindows();
                    if (fits && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() != null &&
                            apiInsets.isConsumed()) {
                        break;
                    }
                }
            }
            // A layout pass is requested after any change, so children are measured again against
            // the new insets.
            layout.requestLayout();
        }
        // The insets are returned as given and are never consumed here.
        return insets;
    }

    public void i(int p1, float p2) {
    }

    @Override
    public void onItemHoverExit(MenuBuilder menuBuilder, MenuItem menuItem) {
        CascadingMenuPopup presenter = (CascadingMenuPopup) this.target;
        // Removes only callbacks posted with this menu as token, that is, the delayed hover that
        // onItemHoverEnter queued for the same menu.
        presenter.f.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void accept(Object client, Object taskSource) {
        try {
            // client must be a BaseGmsClient and taskSource a TaskCompletionSource, or the casts
            // throw; the catch below rethrows that too.
            com.google.android.gms.common.internal.BaseGmsClient internalClient = (com.google.android.gms.common.internal.BaseGmsClient) client;
            com.google.android.gms.tasks.TaskCompletionSource completion = (com.google.android.gms.tasks.TaskCompletionSource) taskSource;
            android.os.IInterface service = internalClient.getService();
            Parcel parcel = Parcel.obtain();
            // The parcel starts with the service's interface descriptor, then a 1 marker and the
            // target's fields, or just a 0 when target is null.
            parcel.writeInterfaceToken(service.asBinder().getInterfaceDescriptor());
            android.os.Parcelable payload = (android.os.Parcelable) this.target;
            if (payload == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                payload.writeToParcel(parcel, 0);
            }
            try {
                // Code 1 with flag 1 (IBinder.FLAG_ONEWAY) sends without waiting for a reply,
                // which is why the reply parcel is null.
                service.asBinder().transact(1, parcel, null, 1);
            } finally {
                // The request parcel goes back to the pool in the finally block, even when
                // transact throws.
                parcel.recycle();
            }
            // The task completes with null only after the transaction is sent. Any throwable
            // leaves it unset and reaches the caller unchanged.
            completion.setResult(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same throwable propagates. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    // CascadingMenuPopup and its CascadingMenuInfo are package-private in appcompat, and nothing in the app
    // builds a DispatchCallbacks for its menus: these declare just what the two hover methods read.
    abstract static class CascadingMenuPopup {
        /**
         * f is the handler that the delayed hover runnables are posted to and removed from.
         */
        Handler f;
        /**
         * h holds one CascadingMenuInfo per open menu, in order; onItemHoverEnter reads the entry
         * after the hovered one.
         */
        ArrayList h;

        /**
         * Receives the next popup (or null), the hovered item and its menu once the 200 ms delay
         * has passed.
         */
        abstract void runHover(CascadingMenuInfo next, MenuItem item, MenuBuilder menu);
    }

    static final class CascadingMenuInfo {
        /**
         * b is the menu that this entry's popup shows, matched by identity against the hovered
         * menu.
         */
        MenuBuilder b;
    }
}
