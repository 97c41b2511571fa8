/*
 * Runs one of a set of small UI, service and storage tasks selected by an integer id, so one
 * Runnable type can be posted to views, handlers or threads. The constructor stores the id and a
 * target, and run casts the target to the type that case expects, so a mismatched pair throws
 * ClassCastException. The nested classes declare only the fields and methods those cases read. The
 * auto-scroll case reposts itself each frame. The settings-loading and swipe cases sleep, so they
 * block whatever thread runs them.
 */
package appset;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import android.view.Window;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.gms.common.api.Api;
import app.base.AppUtils;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import android.widget.ListView;
import dbcore.Checksum;
import androidx.customview.widget.ViewDragHelper;
import android.content.SharedPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talnerel.Group;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.DirAndFileActivity;
import com.talnerel.DispatchCallbacks;
import com.talnerel.DrawerLayoutFullScreen;
import com.talnerel.InfinitViewPager;
import com.talnerel.SavedPosition;
import com.talnerel.SearchResultsFragment;
import com.talnerel.SettingsStore;
import com.talnerel.SwipeDismissTouchListener;
import com.talnerel.TextStack;
import com.talnerel.light.MainActivityLight;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run; cases exist for ids 0 through 26.
     */
    public final int taskId;
    /**
     * The object the selected case acts on; its runtime type must match the cast in that case.
     */
    public final Object target;

    public TaskRunnable(int taskId, Object obj) {
        this.taskId = taskId;
        this.target = obj;
    }

    @Override
    public final void run() {
        // i serves as the start index of the child loops in cases 4 and 17, and as the zero
        // fallback size in case 12.
        int i = 0;
        switch (taskId) {
            case 0: {
                // The app set ID expires after 390 days without use.
                AppSetIdStore store = (AppSetIdStore) this.target;
                // A stored time of -1 means the ID was never used; expiry then stays -1 and
                // nothing is cleared.
                long lastUsed = AppSetIdStore.getPreferences(store.context).getLong("app_set_id_last_used_time", -1L);
                long expiry;
                if (lastUsed != -1L) {
                    // For example, a last use at 1000 ms expires once currentTimeMillis passes
                    // 33696001000.
                    expiry = lastUsed + 33696000000L;
                } else {
                    expiry = -1L;
                }
                if (expiry != -1L && System.currentTimeMillis() > expiry) {
                    Context context = store.context;
                    // commit writes synchronously and returns false on failure. A failure is only
                    // logged, and the timestamp removal below still runs.
                    if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
                        String packageName = String.valueOf(context.getPackageName());
                        // With an empty package name the message is just the bare prefix.
                        Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID generated for App ".concat(packageName) : new String("Failed to clear app set ID generated for App "));
                    }
                    // This is the same "app_set_id_storage" file that getPreferences opens, so the
                    // timestamp is removed from beside the ID.
                    if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                        String packageName = String.valueOf(context.getPackageName());
                        Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(packageName) : new String("Failed to clear app set ID last used time for App "));
                    }
                }
                return;
            }

            case 1: {
                AutoScroller autoScroller = (AutoScroller) this.target;
                // The whole step is skipped once animating is false, and then no further frame is
                // posted.
                if (autoScroller.animating) {
                    boolean needsReset = autoScroller.needsReset;
                    ScrollAnimator scroller = autoScroller.scroller;
                    // A pending reset restarts the scroller clock at the current time with
                    // stopTime -1, so the ramp-down test below cannot end the scroll until a stop
                    // time is set.
                    if (needsReset) {
                        autoScroller.needsReset = false;
                        long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.lastTime = startTime;
                        scroller.stopValue = 0.5F;
                    }
                    // Stops when a positive stopTime plus rampDownDuration lies in the past, or
                    // when shouldAnimate returns false. For example, stopTime 1000 with
                    // rampDownDuration 500 ends the scroll after 1500.
                    if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                    } else {
                        boolean needsCancel = autoScroller.needsCancel;
                        View targetView = autoScroller.target;
                        // A pending cancel sends one ACTION_CANCEL event (action 3) to the target
                        // view, so a touch in progress stops before the list is scrolled.
                        if (needsCancel) {
                            autoScroller.needsCancel = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                            targetView.onTouchEvent(event);
                            event.recycle();
                        }
                        // A lastTime of 0 means the clock was never started, so no elapsed time
                        // can be measured.
                        if (scroller.lastTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.getValueAt(currentTime);
                        long elapsed = currentTime - scroller.lastTime;
                        scroller.lastTime = currentTime;
                        // The ramp value v goes through 4v − 4v², which is 0 at v = 0 and v = 1
                        // and peaks at 1 when v = 0.5. For example, 16 ms elapsed, v 0.5 and
                        // velocityY 2 give 16 × 1 × 2 = 32 pixels, truncated to int.
                        int deltaY = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.velocityY);
                        autoScroller.listView.scrollListBy(deltaY);
                        WeakHashMap animatorMap = ViewHelper.animatorMap;
                        // Reposting on the next animation frame keeps the scroll going; only the
                        // stop test above ends the chain.
                        targetView.postOnAnimation(this);
                    }
                }
                return;
            }

            case 2:
                // setDragState is package-private in ViewDragHelper; abort() is the public call that ends in state 0 (idle).
                ((ViewDragHelper) this.target).abort();
                return;

            case 3:
                // The listener is read and notified while holding lock, so code that changes it
                // under the same lock cannot interleave with the call. A null listener means
                // nothing is notified.
                synchronized (((TaskHolder) this.target).lock) {
                    TaskListener listener = ((TaskHolder) this.target).listener;
                    if (listener != null) {
                        listener.notifyComplete();
                    }
                }
                return;

            case 4: {
                DrawerCloseAnimation peek = (DrawerCloseAnimation) this.target;
                // The peek position leaves edgeSize pixels of the drawer on screen. For a left
                // drawer 300 wide with an edge of 20, left = −300 + 20 = −280; for a right drawer
                // in a layout 1080 wide, left = 1080 − 20 = 1060.
                int edgeSize = peek.dragHelper.getEdgeSize();
                int gravity = peek.gravity;
                // Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT; findDrawerWithGravity matches
                // them after resolving the layout direction.
                boolean isLeft = gravity == 3;
                DrawerLayout drawerLayout = peek.drawerLayout;
                View drawer;
                int left;
                if (isLeft) {
                    drawer = findDrawerWithGravity(drawerLayout, 3);
                    // With no left drawer, left becomes just edgeSize, but the null check below
                    // then skips the slide.
                    left = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = findDrawerWithGravity(drawerLayout, 5);
                    left = drawerLayout.getWidth() - edgeSize;
                }
                // Slides only when the drawer is hidden further than the peek position and
                // getDrawerLockMode(drawer) returns 0.
                if (drawer != null && (isLeft && drawer.getLeft() < left || !isLeft && drawer.getLeft() > left)
                        && drawerLayout.getDrawerLockMode(drawer) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    peek.dragHelper.smoothSlideViewTo(drawer, left, drawer.getTop());
                    // isPeeking is package-private in DrawerLayout.LayoutParams, with no public setter: not set here.
                    drawerLayout.invalidate();
                    // Peeking one side closes any drawer on the opposite side.
                    View otherDrawer = findDrawerWithGravity(drawerLayout, gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // Children receive at most one ACTION_CANCEL for each peek, because
                    // childrenCanceledTouch is set after it is sent.
                    if (!peek.childrenCanceledTouch) {
                        // Cancel any touch in progress on the children.
                        long now = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (; i < childCount; i++) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(event);
                        }
                        event.recycle();
                        peek.childrenCanceledTouch = true;
                    }
                }
                return;
            }

            case 5: {
                SettleRunnable settle = (SettleRunnable) this.target;
                // isPosted is cleared on entry, which marks this runnable as no longer queued.
                settle.isPosted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settle.behavior;
                ViewDragHelper dragHelper = settle.dragHelper;
                // continueSettling(true) advances the drag helper one step and returns true while
                // the view is still moving, and then settling continues toward targetState. Once
                // movement ends, a behavior still in state 2 (STATE_SETTLING) is moved to
                // targetState.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settle.continueSettlingToState(settle.targetState);
                } else if (behavior.getState() == 2) {
                    // setStateInternal is package-private; setState is the public call nearest to it.
                    behavior.setState(settle.targetState);
                }
                return;
            }

            case 6:
                try {
                    // The copied runnable is ComponentActivity's back-press fallback (super.onBackPressed()); onBackPressed() reaches it publicly.
                    ((ComponentActivity) this.target).onBackPressed();
                } catch (IllegalStateException e) {
                    // Of all IllegalStateExceptions, only the one thrown for back handling after
                    // onSaveInstanceState, matched by its exact message, is swallowed; any other
                    // is rethrown.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    // Of all NullPointerExceptions, only the one with this exact message, about
                    // the fragment host callback being null, is swallowed; any other is rethrown.
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                return;

            case 7: {
                DialogFragment dialogFragment = (DialogFragment) this.target;
                // onDismiss runs only when a dialog still exists, and it receives that dialog.
                if (dialogFragment.getDialog() != null) {
                    dialogFragment.onDismiss(dialogFragment.getDialog());
                }
                return;
            }

            case 8: {
                Fragment fragment = (Fragment) this.target;
                fragment.startPostponedEnterTransition();
                return;
            }

            case 9:
                ((FragmentManager) this.target).executePendingTransactions();
                return;

            case 10: {
                FastScroller fastScroller = (FastScroller) this.target;
                int state = fastScroller.animationState;
                ValueAnimator valueAnimator = fastScroller.showHideAnimator;
                // State 1 first cancels the running animator, state 2 starts the fade directly,
                // and any other state returns without change.
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                fastScroller.animationState = 3;
                // The fade starts from the current animated value and runs to 0 over 500 ms, for
                // example from 0.6 to 0, so an interrupted show fades out without a jump.
                // getAnimatedValue must hold a Float for this cast.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            }

            case 11:
                // checkForGaps is package-private; invalidateSpanAssignments is the public call with its effect (clear the span lookup, request a layout).
                ((StaggeredGridLayoutManager) this.target).invalidateSpanAssignments();
                return;

            case 12: {
                // Settings key 28 holds the view mode. The value -1 means unset and falls back to
                // mode 1, leaving the page-change listener as it was.
                int savedMode = SettingsStore.getIntFrom(28, -1, SettingsStore.settingsDb);
                DirAndFileActivity.viewMode = savedMode;
                if (savedMode != -1) {
                    DirAndFileActivity activity = (DirAndFileActivity) this.target;
                    // Modes 2 and above detach the page-change listener; modes 0 and 1 attach the
                    // activity itself.
                    if (savedMode >= 2) {
                        activity.viewPager.setOnPageChangeListener((com.talnerel.OnIndexSelectedListener) null);
                    } else {
                        activity.viewPager.setOnPageChangeListener(activity);
                    }
                } else {
                    DirAndFileActivity.viewMode = 1;
                }
                // Mode 2 keeps one extra page, and every other mode keeps two.
                DirAndFileActivity.pageLimit = DirAndFileActivity.viewMode != 2 ? 2 : 1;
                // Creating the list when it is absent makes the size below its real count, which
                // is 0 for a new list.
                if (TextStack.entries == null) {
                    TextStack.entries = new ArrayList();
                }
                ArrayList stack = TextStack.entries;
                int size = stack != null ? stack.size() : i;
                TextStack.pendingValue = "-1";
                // Message 1 carries the entry count in arg1, and message 14 is sent after it.
                Message message = DirAndFileActivity.handler.obtainMessage(1);
                message.arg1 = size;
                DirAndFileActivity.handler.sendMessage(message);
                // In mode 0, message 14 is held back by 500 ms; an interrupted sleep is ignored.
                if (DirAndFileActivity.viewMode == 0) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                }
                Message doneMessage = DirAndFileActivity.handler.obtainMessage(14);
                DirAndFileActivity.handler.sendMessage(doneMessage);
                return;
            }

            case 13:
                ((DrawerLayoutFullScreen) this.target).setNavVisibility(false);
                return;

            case 14: {
                InfinitViewPager viewPager = (InfinitViewPager) this.target;
                // Nothing builds case 14 and InfinitViewPager has no recenter/refreshPages: the ViewPager calls nearest to them.
                viewPager.setCurrentItem(viewPager.getCurrentItem(), false);
                viewPager.getAdapter().notifyDataSetChanged();
                return;
            }

            case 15: {
                // The target must be a MainActivityLight, although it is used only through
                // AbstractPagerActivity.
                AbstractPagerActivity activity = (MainActivityLight) this.target;
                int bookResult;
                int convertedCount;
                // Upgrades run only when the database state is −1, and afterwards checkState is
                // 1.
                if (AbstractPagerActivity.getVersionCode(activity) == -1) {
                    // When checkVersionState is true, the settings database and every book file in
                    // dbPath are upgraded. Otherwise only currentDb is checked.
                    boolean multiBook = AbstractPagerActivity.checkVersionState(activity);
                    String[] statements = AbstractDatabase.commandNames;
                    if (multiBook) {
                        String basePath = SettingsStore.dbPath;
                        String pathPrefix = (String) activity.basePath.assetPrefix;
                        AbstractDatabase settingsDb = SettingsStore.settingsDb;
                        int settingsResult;
                        if (settingsDb == null) {
                            settingsResult = -1;
                        } else {
                            // A check result of 1 starts the conversion, 0 leaves the database as
                            // it is, and any other value is reported through message 10. A null
                            // settings database reports -1.
                            settingsResult = ((MemDatabase) settingsDb).checkSchemaVersion(4);
                            if (settingsResult == 1) {
                                MemDatabase settings = (MemDatabase) SettingsStore.settingsDb;
                                // Entry 39 of commandNames runs both before the conversion and
                                // again after it succeeds.
                                settings.exec(statements[39]);
                                // The bundled mv4 asset is copied to db/settingsmv4.db and opened
                                // as the source for command 44. Its arguments are the current
                                // flags, 4 and the source name; for example, flags 3 give
                                // 3,4,'settingsmv4'.
                                if (AppUtils.copyAsset(activity, pathPrefix + "mv4.db", true, "db/settingsmv4.db")) {
                                    if (Checksum.openWithMode(SettingsStore.dbPath, "settingsmv4", "", true) != 0L) {
                                        AbstractDatabase sourceDb = Checksum.findOpenDatabase("settingsmv4");
                                        AbstractDatabase currentDb = SettingsStore.settingsDb;
                                        String args = ((MemDatabase) SettingsStore.settingsDb).getFlags(false) + ",4,'settingsmv4'";
                                        MemDatabase database = (MemDatabase) currentDb;
                                        // Success needs both an exec result other than -1 and
                                        // getFlags(true) reading 4 afterwards. Otherwise the
                                        // result becomes -30, which message 10 reports.
                                        if (database.exec(database.buildExecCommand(44, args)) != -1
                                                && ((MemDatabase) SettingsStore.settingsDb).getFlags(true) == 4) {
                                            MemDatabase updated = (MemDatabase) SettingsStore.settingsDb;
                                            updated.exec(statements[39]);
                                        } else {
                                            settingsResult = -30;
                                        }
                                        ((MemDatabase) sourceDb).closeHandle(false);
                                    }
                                    // The temporary settingsmv4 file is deleted whenever the asset
                                    // copy succeeded, even if opening it or the conversion failed.
                                    MemDatabase.deleteDatabase(SettingsStore.dbPath, "settingsmv4");
                                }
                            }
                        }
                        // Message 10 reports a settings failure, with the result in arg1 and the
                        // settings flags in arg2, or -1 when there is no settings database.
                        if (settingsResult != 1 && settingsResult != 0) {
                            Message message = AbstractPagerActivity.activeSession.obtainMessage(10);
                            message.arg1 = settingsResult;
                            AbstractDatabase settings = SettingsStore.settingsDb;
                            message.arg2 = settings == null ? -1 : ((MemDatabase) settings).getFlags(false);
                            AbstractPagerActivity.activeSession.sendMessage(message);
                        }
                        // The mwn database is opened before the book loop and closed after it; if
                        // it cannot be opened, no book is checked and both counts stay 0.
                        if (Checksum.openWithMode(basePath, "mwn", "", true) != 0L) {
                            AbstractDatabase notesDb = Checksum.findOpenDatabase("mwn");
                            Group[] entries = AbstractPagerActivity.listDbFiles(activity, new File(basePath), false, null);
                            if (entries != null) {
                                bookResult = 0;
                                convertedCount = 0;
                                // bookResult keeps only the result of the file whose dbPath equals
                                // currentDb's, while convertedCount counts each successful
                                // conversion. For example, three files with two converted give 2.
                                for (int n = 0; n < entries.length; n++) {
                                    if (Checksum.openWithMode(basePath, entries[n].name, "", true) != 0L) {
                                        MemDatabase database = Checksum.findOpenDatabase(entries[n].name);
                                        int result = database.checkSchemaVersion(6);
                                        if (result == 1) {
                                            if (database.exec(database.buildExecCommand(58, database.getFlags(false) + ",6,'mwn'")) != -1
                                                    && database.getFlags(true) == 6) {
                                                database.exec(statements[39]);
                                                convertedCount++;
                                            } else {
                                                result = -30;
                                            }
                                        }
                                        if (database.dbPath.equals(AbstractPagerActivity.currentDb.dbPath)) {
                                            bookResult = result;
                                        }
                                        // Each book handle is closed after its check, whatever the
                                        // result.
                                        database.closeHandle(true);
                                    }
                                }
                            } else {
                                bookResult = 0;
                                convertedCount = 0;
                            }
                            ((MemDatabase) notesDb).closeHandle(true);
                        } else {
                            bookResult = 0;
                            convertedCount = 0;
                        }
                    } else {
                        // The single-book path converts currentDb with command 58 against mwn only
                        // when the check returns 1 and mwn opens. A failed conversion sets -30.
                        bookResult = ((MemDatabase) AbstractPagerActivity.currentDb).checkSchemaVersion(6);
                        if (bookResult == 1 && Checksum.openWithMode(SettingsStore.dbPath, "mwn", "", true) != 0L) {
                            AbstractDatabase notesDb = Checksum.findOpenDatabase("mwn");
                            AbstractDatabase mainDb = AbstractPagerActivity.currentDb;
                            String args = ((MemDatabase) AbstractPagerActivity.currentDb).getFlags(false) + ",6,'mwn'";
                            MemDatabase database = (MemDatabase) mainDb;
                            if (database.exec(database.buildExecCommand(58, args)) != -1 && ((MemDatabase) AbstractPagerActivity.currentDb).getFlags(true) == 6) {
                                MemDatabase updated = (MemDatabase) AbstractPagerActivity.currentDb;
                                updated.exec(statements[39]);
                                convertedCount = 1;
                            } else {
                                convertedCount = 0;
                                bookResult = -30;
                            }
                            ((MemDatabase) notesDb).closeHandle(true);
                        } else {
                            convertedCount = 0;
                        }
                    }
                    AbstractPagerActivity.checkState = 1;
                } else {
                    bookResult = 0;
                    convertedCount = 0;
                }
                // Message 8 reports a book failure with currentDb's flags in arg2; results 0 and 1
                // are not failures.
                if (bookResult != 1 && bookResult != 0) {
                    Message message = AbstractPagerActivity.activeSession.obtainMessage(8);
                    message.arg1 = bookResult;
                    message.arg2 = ((MemDatabase) AbstractPagerActivity.currentDb).getFlags(false);
                    AbstractPagerActivity.activeSession.sendMessage(message);
                }
                // Message 12 carries the number of converted books.
                if (convertedCount > 0) {
                    Message message = AbstractPagerActivity.activeSession.obtainMessage(12);
                    message.arg1 = convertedCount;
                    AbstractPagerActivity.activeSession.sendMessage(message);
                }
                // A book result of -5 skips all loading; only the one-time startup message below
                // may still be sent.
                if (bookResult != -5) {
                    // Key 1 in currentDb holds the view mode. Unset (-1) falls back to mode 1 with
                    // autoAdvance on; otherwise autoAdvance is on for every mode except 0.
                    int savedMode = SettingsStore.getIntFrom(1, -1, AbstractPagerActivity.currentDb);
                    AbstractPagerActivity.viewMode2 = savedMode;
                    if (savedMode != -1) {
                        AbstractPagerActivity.autoAdvance = savedMode != 0;
                        if (AbstractPagerActivity.viewMode2 >= 2) {
                            activity.pager.setOnPageChangeListener((com.talnerel.OnIndexSelectedListener) null);
                        } else {
                            activity.pager.setOnPageChangeListener(activity);
                        }
                    } else {
                        AbstractPagerActivity.autoAdvance = true;
                        AbstractPagerActivity.viewMode2 = 1;
                    }
                    // multiPage is 1 for modes above 1. It selects key 22 instead of 23 and
                    // doubles as that key's default, so mode 2 reads key 22 with default 1.
                    // filterMode is read only when viewMode is not 3 and no active database name
                    // is set; otherwise it is 0.
                    int multiPage = AbstractPagerActivity.viewMode2 > 1 ? 1 : 0;
                    AbstractPagerActivity.filterMode = AbstractPagerActivity.viewMode != 3 && AbstractPagerActivity.getActiveDbName() == null ? SettingsStore.getIntFrom(multiPage != 0 ? 22 : 23, multiPage, SettingsStore.settingsDb) : 0;
                    // As in the directory case, mode 2 keeps one extra page and the other modes
                    // keep two.
                    AbstractPagerActivity.extraPages = AbstractPagerActivity.viewMode2 != 2 ? 2 : 1;
                    int loadResult = SavedPosition.loadCount(!AbstractPagerActivity.dbChanged);
                    // In mode 3, with settings key 200 set to 1, the database named by key 45
                    // becomes the saved-position source, provided the name is non-empty and the
                    // database opens.
                    if (AbstractPagerActivity.viewMode2 == 3 && SettingsStore.getIntFrom(200, 0, SettingsStore.settingsDb) == 1) {
                        String name = SettingsStore.getStringFrom(45, SettingsStore.settingsDb, "");
                        if (name.length() > 0 && Checksum.openWithMode(SettingsStore.dbPath, name, "", false) != 0L) {
                            SavedPosition.switchDatabase(Checksum.findOpenDatabase(name));
                        }
                    }
                    // Message 1 carries loadCount's result, and message 14 follows it, delayed by
                    // 500 ms in mode 0.
                    Message message = AbstractPagerActivity.activeSession.obtainMessage(1);
                    message.arg1 = loadResult;
                    AbstractPagerActivity.activeSession.sendMessage(message);
                    if (AbstractPagerActivity.viewMode2 == 0) {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                    }
                    Message doneMessage = AbstractPagerActivity.activeSession.obtainMessage(14);
                    AbstractPagerActivity.activeSession.sendMessage(doneMessage);
                }
                // startupNotified is static, so message 9 is sent on the first run and not again
                // while the flag stays true.
                if (!AbstractPagerActivity.startupNotified) {
                    AbstractPagerActivity.startupNotified = true;
                    Message message = AbstractPagerActivity.activeSession.obtainMessage(9);
                    AbstractPagerActivity.activeSession.sendMessage(message);
                }
                return;
            }

            case 16: {
                SearchResultsFragment fragment = (SearchResultsFragment) this.target;
                // requestFocusFromTouch leaves touch mode, so the row at selectedPosition can be
                // shown as selected.
                fragment.resultsList.requestFocusFromTouch();
                fragment.resultsList.setSelection(SearchResultsFragment.selectedPosition);
                fragment.resultsList.requestFocus();
                return;
            }

            case 17: {
                Thread currentThread = Thread.currentThread();
                // Raises this thread to the highest priority its thread group allows.
                currentThread.setPriority(currentThread.getThreadGroup().getMaxPriority());
                SwipeDismissTouchListener listener;
                // Wait until the container has been laid out.
                while (true) {
                    listener = (SwipeDismissTouchListener) this.target;
                    // A width below 2 counts as not yet laid out. The width is reread every 300 ms
                    // until it reaches 2, so a list that never lays out keeps this loop running.
                    if (listener.viewWidth >= 2) {
                        break;
                    }
                    if ((listener.viewWidth = listener.listView.getWidth()) < 2) {
                        try {
                            Thread.sleep(300L);
                        } catch (Exception e) {
                        }
                    }
                }
                // One more 300 ms pause follows layout before the first child is sent.
                try {
                    Thread.sleep(300L);
                } catch (Exception e) {
                }
                // Hands the children to the handler one by one, 33 ms apart.
                int childCount = listener.listView.getChildCount();
                // nextTime 0 marks the first child, which is sent at once and starts the clock.
                // For example, a first child at 1000 makes the later children due at 1033, 1066
                // and so on.
                long nextTime = 0L;
                // touching is checked only between children.
                for (; i < childCount && !listener.touching; i++) {
                    View child = listener.listView.getChildAt(i);
                    if (nextTime != 0L) {
                        nextTime += 33L;
                        // Sleeps until the due time. An interrupted sleep is retried with the
                        // remaining delay, so a child is never sent early.
                        while (true) {
                            try {
                                while (true) {
                                    long delay = nextTime - new Date().getTime();
                                    if (delay <= 0L) {
                                        break;
                                    }
                                    Thread.sleep(delay);
                                }
                                break;
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        nextTime = new Date().getTime();
                    }
                    // The child is read again after the wait in case the first read returned null.
                    // Only non-null children are sent, as message 1 with the view as obj.
                    if (child == null) {
                        child = listener.listView.getChildAt(i);
                    }
                    if (child != null) {
                        Handler handler = listener.handler;
                        handler.sendMessage(handler.obtainMessage(1, child));
                    }
                }
                return;
            }

            case 18: {
                ToolbarMenuHost menuHost = (ToolbarMenuHost) this.target;
                Window.Callback callback = menuHost.windowCallback;
                Menu panelMenu = menuHost.getMenu();
                MenuBuilder menuImpl;
                // Only a MenuBuilder can pause item-change dispatch; other Menu types are refilled
                // without pausing.
                if (panelMenu instanceof MenuBuilder) {
                    menuImpl = (MenuBuilder) panelMenu;
                } else {
                    menuImpl = null;
                }
                if (menuImpl != null) {
                    menuImpl.stopDispatchingItemsChanged();
                }
                try {
                    panelMenu.clear();
                    // The menu is kept only if both onCreatePanelMenu and onPreparePanel return
                    // true; otherwise it is cleared again. A false creation skips onPreparePanel.
                    if (!callback.onCreatePanelMenu(0, panelMenu) || !callback.onPreparePanel(0, null, panelMenu)) {
                        panelMenu.clear();
                    }
                } finally {
                    // Dispatch resumes in finally, so an exception from a callback cannot leave
                    // the menu paused.
                    if (menuImpl != null) {
                        menuImpl.startDispatchingItemsChanged();
                    }
                }
                return;
            }

            case 19: {
                FadeDrawable drawable = (FadeDrawable) this.target;
                drawable.animate(true);
                drawable.invalidateSelf();
                return;
            }

            case 20: {
                DropDownList list = (DropDownList) this.target;
                list.hoverRunnable = null;
                list.drawableStateChanged();
                return;
            }

            case 21: {
                SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) this.target;
                // Shows the keyboard only while f is set, then clears f so it shows once.
                // mHasPendingShowSoftInputRequest is private in SearchAutoComplete; focus is the public state nearest to it.
                if (searchText.hasFocus()) {
                    ((InputMethodManager) searchText.getContext().getSystemService("input_method")).showSoftInput(searchText, 0);
                }
                return;
            }

            case 22:
                ((Toolbar) this.target).showOverflowMenu();
                return;

            case 23: {
                // Clicks the end icon as a tap would, then jumpDrawablesToCurrentState skips its
                // pressed-state animation.
                View endIcon = ((TextInputLayout) this.target).findViewById(com.google.android.material.R.id.text_input_end_icon);
                endIcon.performClick();
                endIcon.jumpDrawablesToCurrentState();
                return;
            }

            case 24:
                // On the manager's own thread onConnected runs the same connected handling the copied runnable posts.
                ((GoogleApiClient.ConnectionCallbacks) this.target).onConnected(null);
                return;

            case 25: {
                // DispatchCallbacks has no owner field and the manager's client getter is obfuscated gms: its target is read as the client.
                Api.Client connection = (Api.Client) ((DispatchCallbacks) this.target).target;
                // The reason string is the client's class name followed by the signed-out note.
                connection.disconnect(connection.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }

            // ConnectionResult code 4 is SIGN_IN_REQUIRED, so the listener sees a sign-in failure.
            case 26:
                ((GoogleApiClient.OnConnectionFailedListener) this.target).onConnectionFailed(new ConnectionResult(4));
                return;

            default:
				throw null;
        }
    }

    public TaskRunnable(GoogleApiManager registry, Object holder) {
        this.taskId = 27;
        this.target = holder;
    }

    /** DrawerLayout.findDrawerWithGravity is package-private: the first child whose absolute gravity is the given side. */
    static View findDrawerWithGravity(DrawerLayout drawerLayout, int gravity) {
        // Both sides are resolved to absolute LEFT or RIGHT for the layout direction, so a START
        // drawer matches LEFT in a left-to-right layout. Children without
        // DrawerLayout.LayoutParams never match, and null means no child matched.
        int side = android.view.Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection()) & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int index = 0; index < drawerLayout.getChildCount(); index++) {
            View child = drawerLayout.getChildAt(index);
            if (child.getLayoutParams() instanceof DrawerLayout.LayoutParams && (android.view.Gravity.getAbsoluteGravity(
                    ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity, drawerLayout.getLayoutDirection()) & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child;
            }
        }
        return null;
    }

    // The library cases copy runnables over state that is package-private or absent in the libraries on the
    // class path (play-services-appset, AutoScrollHelper's scroller, gms Tasks, DrawerLayout's drag callback,
    // BottomSheetBehavior's SettleRunnable, RecyclerView's FastScroller, ToolbarActionBar, DrawableContainer,
    // DropDownListView). Nothing in the app builds those cases (only 12, 13, 15, 16 and 17), so these declare
    // just what the copies read, in place of the private classes.
    static final class AppSetIdStore {
        /**
         * The context whose app set preferences case 0 reads and clears.
         */
        Context context;

        static SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences("app_set_id_storage", 0);
        }
    }

    abstract static class AutoScroller {
        /**
         * animating keeps case 1 reposting, needsReset restarts the scroller clock, and
         * needsCancel sends one cancel event to target.
         */
        boolean animating, needsReset, needsCancel;
        ScrollAnimator scroller;
        View target;
        ListView listView;

        abstract boolean shouldAnimate();
    }

    abstract static class ScrollAnimator {
        /**
         * A stopTime of zero or less means no stop was requested, and a lastTime of 0 means the
         * clock never started; both are read by case 1.
         */
        long startTime, stopTime, lastTime;
        float stopValue, velocityY;
        int rampDownDuration;

        abstract float getValueAt(long time);
    }

    static final class ViewHelper {
        static WeakHashMap animatorMap;
    }

    interface TaskListener {
        void notifyComplete();
    }

    static final class TaskHolder {
        /**
         * Guards listener, so that case 3 reads and notifies it atomically.
         */
        final Object lock = new Object();
        TaskListener listener;
    }

    static final class DrawerCloseAnimation {
        ViewDragHelper dragHelper;
        int gravity;
        DrawerLayout drawerLayout;
        /**
         * Set once the DrawerLayout children have received their ACTION_CANCEL, so case 4 sends it
         * only once.
         */
        boolean childrenCanceledTouch;
    }

    abstract static class SettleRunnable {
        boolean isPosted;
        Object behavior;
        ViewDragHelper dragHelper;
        int targetState;

        abstract void continueSettlingToState(int state);
    }

    static final class FastScroller {
        /**
         * Case 10 fades only from states 1 and 2 and sets 3 when the fade starts.
         */
        int animationState;
        ValueAnimator showHideAnimator;
    }

    abstract static class ToolbarMenuHost {
        Window.Callback windowCallback;

        abstract Menu getMenu();
    }

    abstract static class FadeDrawable {
        abstract void animate(boolean schedule);

        abstract void invalidateSelf();
    }

    abstract static class DropDownList {
        Runnable hoverRunnable;

        abstract void drawableStateChanged();
    }
}
