package com.talnerel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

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
public class DispatchCallbacks implements k.E0_2, j.x_2, j.k_2, k.Z_2, I.u_2, w0.h_2 {
    public final int kind;
    public Object target;
    /** Kind 0: the thumbnail SettingsStore.loadThumbnail made. */
    public Object bitmap;

    public DispatchCallbacks(int kind) {
        this.kind = kind;
    }

    public DispatchCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreMenu(j.m_2 menu) {
    }

    /**
     * When a j.E_2 submenu closes, c(false) is first called on its z.k(). The close is then passed
     * to the presenter's callback, if one is set.
     */
    @Override
    public void a(j.m_2 menu, boolean allMenusAreClosing) {
        if (menu instanceof j.E_2) {
            ((j.E_2) menu).z.k().c(false);
        }
        k.k_2 presenter = (k.k_2) this.target;
        j.x_2 callback = presenter.e;
        if (callback != null) {
            callback.a(menu, allMenusAreClosing);
        }
    }

    /**
     * The presenter's own menu c is never forwarded. Any other source must be a j.E_2, whose A_3.a
     * is stored in presenter.y before the callback sees it.
     */
    @Override
    public boolean b(j.m_2 source) {
        k.k_2 presenter = (k.k_2) this.target;
        if (source == presenter.c) {
            return false;
        }
        presenter.y = ((j.E_2) source).A_3.a;
        j.x_2 callback = presenter.e;
        if (callback != null) {
            return callback.b(source);
        }
        return false;
    }

    @Override
    public void c(j.m_2 menuBuilder, j.o_2 menuItem) {
        j.g_2 presenter = (j.g_2) this.target;
        Handler handler = presenter.f;
        // A null token clears every pending message on this handler, so a runner queued for
        // another menu is dropped even when menuBuilder is not found below.
        handler.removeCallbacksAndMessages(null);
        ArrayList holders = presenter.h;
        int count = holders.size();
        int index = 0;
        // Linear search for the holder whose b is menuBuilder; index ends as -1 if none matches.
        while (true) {
            if (index >= count) {
                index = -1;
                break;
            } else if (menuBuilder == ((j.f) holders.get(index)).b) {
                break;
            } else {
                index++;
            }
        }
        if (index == -1) {
            return;
        }
        // The runner gets the holder after the match, or null when the match is the last one.
        index++;
        j.f menuItemHolder;
        if (index < holders.size()) {
            menuItemHolder = (j.f) holders.get(index);
        } else {
            menuItemHolder = null;
        }
        j.e_2 runner = new j.e_2(this, menuItemHolder, menuItem, menuBuilder);
        // The runner is posted 200 ms ahead with menuBuilder as token, so l() can cancel exactly
        // this runner by that token.
        long timeout = SystemClock.uptimeMillis() + 200L;
        presenter.f.postAtTime(runner, menuBuilder, timeout);
    }

    /**
     * Only kind 7 forwards; other kinds ignore this call.
     */
    @Override
    public void d(j.m_2 menuBuilder) {
        switch (this.kind) {
            case 7 -> {
                j.k_2 callback = ((ActionMenuView) this.target).v;
                if (callback != null) {
                    callback.d(menuBuilder);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Kind 7 passes the item to the toolbar. Any other kind treats target as a
     * BottomNavigationView.
     */
    @Override
    public boolean e(j.m_2 menu, MenuItem item) {
        switch (this.kind) {
            case 7 -> {
                {
                    ActionMenuView view = (ActionMenuView) this.target;
                    k.n_2 menuListener = view.A;
                    if (menuListener != null) {
                        k.V0_2 presenter = (k.V0_2) menuListener;
                        Toolbar toolbar = presenter.a;
                        boolean invoked = false;
                        // Entries in toolbar.G.c get the item first. The first whose a.q() returns
                        // true stops the loop, and only then is the I_3 listener skipped.
                        for (Object entry : (CopyOnWriteArrayList) toolbar.G.c) {
                            if (((androidx.fragment.app.H_2) entry).a.q()) {
                                invoked = true;
                                break;
                            }
                        }
                        boolean handled = invoked;
                        if (!invoked) {
                            k.Z0_2 midLevel = toolbar.I_3;
                            if (midLevel != null) {
                                handled = ((e.G_2) midLevel).a.h.a.onMenuItemSelected(0, item);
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
                BottomNavigationView nav = (BottomNavigationView) this.target;
                // Every branch below returns false, whatever it changed.
                l1.i_2 listener = nav.e;
                if (listener != null) {
                    NavItemListener selectedListener = (NavItemListener) listener;
                    int orderCode = item.getItemId();
                    ComplexNoteActivityLight activity;
                    if (orderCode == 2131296338) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        // Each pane has a narrow and a wide view mode, the wide one 4 higher (11
                        // and 15 here). If either is current, the pane is already shown and
                        // nothing changes.
                        if ((ComplexNoteActivityLight.viewMode == 11) || (ComplexNoteActivityLight.viewMode == 15))
                            return false;
                        NoteItem item2 = activity.currentNote();
                        if (activity.editorFragment != null) {
                            // Editor state is saved and the fragment is kept in lastEditorFragment
                            // before finishEditing runs.
                            activity.saveEditorState();
                            EditorFragment frag = activity.editorFragment;
                            ComplexNoteActivityLight.lastEditorFragment = frag;
                            frag.finishEditing();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "eventsfragment";
                        tran.replace(2131296444, EventsFragment.class, null, tag);
                        tran.commitNow();
                        activity.editorFragment = null;
                        // The pane is looked up by the tag just given to replace(), so the two strings
                        // must stay equal.
                        activity.pane = (NotePane) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.viewMode = ComplexNoteActivityLight.isWideLayout() ? 15 : 11;
                        // Only the events pane gets the event listener.
                        activity.pane.setEventListener(activity.eventListener);
                        activity.pane.show(item2, activity.noteSource);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296330) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.viewMode == 12) || (ComplexNoteActivityLight.viewMode == 16))
                            return false;
                        Bundle args = new Bundle();
                        NoteItem item2 = activity.currentNote();
                        // UserOnly is set only for this pane. The funselfragment pane uses the
                        // same fragment class without arguments.
                        args.putBoolean("UserOnly", true);
                        if (activity.editorFragment != null) {
                            activity.saveEditorState();
                            EditorFragment frag = activity.editorFragment;
                            ComplexNoteActivityLight.lastEditorFragment = frag;
                            frag.finishEditing();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "colorfragment";
                        tran.replace(2131296444, ReminderDateFragment.class, args, tag);
                        tran.commitNow();
                        activity.editorFragment = null;
                        activity.pane = (NotePane) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.viewMode = ComplexNoteActivityLight.isWideLayout() ? 16 : 12;
                        activity.pane.show(item2, activity.noteSource);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296333) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.viewMode == 10) || (ComplexNoteActivityLight.viewMode == 14))
                            return false;
                        NoteItem item2 = activity.currentNote();
                        if (activity.editorFragment != null) {
                            activity.saveEditorState();
                            EditorFragment frag = activity.editorFragment;
                            ComplexNoteActivityLight.lastEditorFragment = frag;
                            frag.finishEditing();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "tagsfragment";
                        tran.replace(2131296444, TagsFragment.class, null, tag);
                        tran.commitNow();
                        activity.editorFragment = null;
                        activity.pane = (NotePane) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.viewMode = ComplexNoteActivityLight.isWideLayout() ? 14 : 10;
                        activity.pane.show(item2, activity.noteSource);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296325) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        if ((ComplexNoteActivityLight.viewMode == 9) || (ComplexNoteActivityLight.viewMode == 13))
                            return false;
                        NoteItem item2 = activity.currentNote();
                        if (activity.editorFragment != null) {
                            activity.saveEditorState();
                            EditorFragment frag = activity.editorFragment;
                            ComplexNoteActivityLight.lastEditorFragment = frag;
                            frag.finishEditing();
                        }
                        androidx.fragment.app.FragmentManager fragMgr = activity.s();
                        androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                        tran.setReorderingAllowed(true);
                        String tag = "funselfragment";
                        tran.replace(2131296444, ReminderDateFragment.class, null, tag);
                        tran.commitNow();
                        activity.editorFragment = null;
                        activity.pane = (NotePane) fragMgr.findFragmentByTag(tag);
                        ComplexNoteActivityLight.viewMode = ComplexNoteActivityLight.isWideLayout() ? 13 : 9;
                        activity.pane.show(item2, activity.noteSource);
                        activity.invalidateOptionsMenu();
                        return false;
                    } else if (orderCode == 2131296334) {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        // Does nothing while the text editor is already shown.
                        if (ComplexNoteActivityLight.isTextEditShown())
                            return false;
                        activity.changed = false;
                        // The note is read from the current pane before that pane is replaced.
                        NoteItem item2 = activity.pane.getNote();
                        // Editor type 0 opens the note editor; any other type shows
                        // TextEditFragment in the pane.
                        if (ComplexNoteActivityLight.editorType == 0) {
                            activity.openNoteEditor(item2, true, Integer.MAX_VALUE);
                        } else {
                            androidx.fragment.app.FragmentManager fragMgr = activity.s();
                            androidx.fragment.app.FragmentTransaction tran = fragMgr.beginTransaction();
                            tran.setReorderingAllowed(true);
                            String tag3 = "texteditfragment";
                            tran.replace(2131296444, TextEditFragment.class, null, tag3);
                            tran.commitNow();
                            EditorFragment frag2 = activity.editorFragment;
                            if (frag2 != null) {
                                frag2.finishEditing();
                                activity.editorFragment = null;
                            }
                            (activity.pane = (NotePane) fragMgr.findFragmentByTag(tag3)).show(item2, activity.noteSource);
                        }
                        // Text editing uses view modes 1 for narrow and 4 for wide layouts.
                        ComplexNoteActivityLight.viewMode = ComplexNoteActivityLight.isWideLayout() ? 4 : 1;
                        activity.invalidateOptionsMenu();
                        return false;
                    } else {
                        activity = (ComplexNoteActivityLight) selectedListener.target;
                        return false;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public void f(int p1) {
    }

    @Override
    public void g(int p1) {
    }

    /**
     * Work is done only when the insets differ from the stored ones. A positive d() sets o and
     * keeps the layout drawing even without a background.
     */
    @Override
    public I.C0_2 h(View view, I.C0_2 insets) {
        CoordinatorLayout layout = (CoordinatorLayout) this.target;
        if (!Objects.equals(layout.n, insets)) {
            layout.n = insets;
            boolean hasTop = insets.d() > 0;
            layout.o = hasTop;
            boolean willDraw = hasTop || layout.getBackground() != null;
            layout.setWillNotDraw(!willDraw);
            I.A0_2 apiInsets = insets.a;
            if (!apiInsets.m()) {
                int count = layout.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = layout.getChildAt(i);
                    boolean fits = child.getFitsSystemWindows();
                    if (fits && ((v.e_2) child.getLayoutParams()).a != null &&
                            apiInsets.m()) {
                        break;
                    }
                }
            }
            // Layout is requested once per change of insets, never for repeated equal ones.
            layout.requestLayout();
        }
        // The insets are returned as received.
        return insets;
    }

    @Override
    public void i(int p1, float p2) {
    }

    /**
     * Cancels only messages posted with menuBuilder as token, which is the runner c() queued for
     * this menu.
     */
    @Override
    public void l(j.m_2 menuBuilder, j.o_2 menuItem) {
        j.g_2 presenter = (j.g_2) this.target;
        presenter.f.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void n(Object client, Object taskSource) {
        try {
            com.google.android.gms.common.internal.a_2 internalClient = (z0.c_2) client;
            Q0.e_2 completion = (Q0.e_2) taskSource;
            H0.a_2 service = (z0.a_2) internalClient.q();
            // The parcel holds the interface token, then 0 for no payload, or 1 followed by the
            // payload.
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.d);
            x0.i_2 payload = (x0.i_2) this.target;
            if (payload == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                payload.writeToParcel(parcel, 0);
            }
            try {
                // Code 1 is sent with flag 1 (IBinder.FLAG_ONEWAY), which does not wait for a
                // reply, so no reply parcel is passed.
                service.c.transact(1, parcel, null, 1);
            } finally {
                // Released even when transact throws.
                parcel.recycle();
            }
            // The task completes with null only after transact returned without throwing.
            completion.a.e(null);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, propagates unchanged. sneakyThrow never
            // returns, so the throw keyword here only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
