/*
 * Routes messages to one object chosen by kind, which also fixes what target holds. The target can
 * be a preference or calendar helper that hides views, a location helper choosing a fix, a map
 * activity, the main pager activity, a reminder activity, a dialog reference, a note editor or a
 * color picker. Most kinds call the base handleMessage first and then act on message.what, using
 * arg1, arg2 and obj as payload. Kind 4 works mostly through static fields of
 * AbstractPagerActivity and relies on mainActivity being set; only its remaining codes cast
 * target.
 */
package com.talnerel;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.base.AppUtils;
import app.colorpicker.ColorPickerDialog;
import app.viewutils.ViewUtils;
import com.braladex.AbstractDatabase;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MainActivityLight;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class MessageHandler extends Handler {
    /**
     * Fixes how target is cast and what each message code means.
     */
    public final int kind;
    /**
     * The one-argument constructor leaves this null. Of kind 4's codes, only 1, 3, 14 and 20 never
     * read it.
     */
    public Object target;

    /**
     * Kinds that cast target need this constructor.
     */
    public MessageHandler(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public MessageHandler(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 1 -> {
                super.handleMessage(message);
                // Code 1 hides the view carried in obj.
                if (message.what == 1) {
                    ((DatesListPreference) this.target).scrollHelper.hideView(message.obj);
                }
            }
            case 2 -> {
                super.handleMessage(message);
                if (message.what == 0) {
                    LocationHelper lh = (LocationHelper) this.target;
                    // The helper is stopped unless bit 512 is set and bit 1024 is clear, so 512
                    // alone keeps it running after this report.
                    if ((512 & lh.flags) == 0 || (lh.flags & 1024) != 0) {
                        lh.stop();
                    }
                    Location gpsLoc = lh.lastGpsLocation;
                    Location networkLoc = lh.lastNetworkLocation;
                    Location chosen = null;
                    int source = 0;
                    if (gpsLoc != null && networkLoc != null) {
                        // GPS is preferred unless the network fix is newer by at least 120000 ms
                        // and by at least twice minTime. For example, GPS at 0 ms, network at
                        // 150000 ms and minTime 60000 picks network (source 2). With minTime
                        // 100000 the needed 200000 ms gap fails, so GPS wins (source 1).
                        long diff = networkLoc.getTime() - gpsLoc.getTime();
                        if (diff >= 120000 && diff >= lh.minTime * 2) {
                            chosen = networkLoc;
                            source = 2;
                        } else {
                            chosen = gpsLoc;
                            source = 1;
                        }
                    } else if (gpsLoc != null) {
                        chosen = gpsLoc;
                        source = 1;
                    } else if (networkLoc != null) {
                        chosen = networkLoc;
                        source = 2;
                    }
                    // With no live fix, fall back to the static cached fix, loading and storing it
                    // when absent; its index becomes the source. A null load is stored too, so the
                    // next message loads again.
                    if (chosen == null) {
                        LocationWithIndex cached = LocationHelper.cachedFix;
                        if (cached != null) {
                            chosen = cached;
                            source = cached.index;
                        } else {
                            cached = LocationHelper.loadCachedFix();
                            chosen = cached;
                            LocationHelper.cachedFix = cached;
                            if (cached != null) {
                                source = cached.index;
                            }
                        }
                    }
                    // With bit 16 set, a fix is reported only once sampleCount is above 0, and a
                    // missing fix is not reported at all. With bit 16 clear, a missing fix is
                    // reported as null with source 0.
                    if (chosen != null) {
                        if ((16 & lh.flags) == 0 || lh.sampleCount > 0) {
                            lh.reportLocation(chosen, source);
                        }
                    } else if ((16 & lh.flags) == 0) {
                        lh.reportLocation(null, 0);
                    }
                }
            }
            case 3 -> {
                super.handleMessage(message);
                if (message.what == 1) {
                    // Code 1 acts only in mode 0: it updates the location with null and, when arg1
                    // is nonzero, redraws the track.
                    boolean trackingChanged = message.arg1 != 0;
                    GeoLocationActivity gla = (GeoLocationActivity) this.target;
                    if (gla.mode == 0) {
                        gla.updateLocation(null);
                        if (trackingChanged) {
                            gla.redrawTrackPath();
                        }
                    }
                }
            }
            case 4 -> {
                super.handleMessage(message);
                int what = message.what;
                if (what == 1) {
                    // Code 1 finishes setting up the main pager. It sets menu items for viewMode2,
                    // sizes the pager, trims empty pages, asks for a database if none is open, and
                    // finally handles the incoming intent.
                    MainActivityLight main = AbstractPagerActivity.mainActivity;
                    int mode = AbstractPagerActivity.viewMode2;
                    // Item 501 gets state 1 except in mode 2, and item 500 gets state 1 only in
                    // mode 3.
                    int searchMode = mode != 2 ? 1 : 0;
                    int calendarMode = mode == 3 ? 1 : 0;
                    ViewUtils.getInstance();
                    ViewUtils.loadConfig().setItemState(501, searchMode);
                    ViewUtils.getInstance();
                    ViewUtils.loadConfig().setItemState(500, calendarMode);
                    mode = AbstractPagerActivity.viewMode2;
                    // Item 600 is always hidden. Modes 0 and 1 hide 601 and show 602, higher modes
                    // do the reverse, and 603 is hidden only in mode 0.
                    int hideID = mode < 2 ? 601 : 602;
                    int showID = mode >= 2 ? 601 : 602;
                    boolean recentModeOrWidget = (mode == 0);
                    ViewUtils.getInstance();
                    ViewUtils.loadConfig().hideItem(600);
                    ViewUtils.getInstance();
                    ViewUtils.loadConfig().hideItem(hideID);
                    ViewUtils.getInstance();
                    ViewUtils.loadConfig().showItem(showID);
                    if (recentModeOrWidget) {
                        ViewUtils.getInstance();
                        ViewUtils.loadConfig().hideItem(603);
                    } else {
                        ViewUtils.getInstance();
                        ViewUtils.loadConfig().showItem(603);
                    }
                    // Modes 0 and 1 get extraPages + arg1 + 2 pages and open at page arg1, so
                    // extraPages 1 and arg1 3 give 6 pages opening at 3. Mode 2 has 1 page and
                    // higher modes have 2, both opening at page 0.
                    int n = AbstractPagerActivity.extraPages + message.arg1 + 2;
                    int pagesMode = AbstractPagerActivity.viewMode2;
                    if (pagesMode > 1) {
                        n = pagesMode == 2 ? 1 : 2;
                        main.currentPage = 0;
                    } else {
                        main.currentPage = message.arg1;
                    }
                    // The limit is set before setAdapter and setCurrentItem, and the loading
                    // dialog is dismissed once the pager shows its page.
                    FragmentStateAdapterImpl pagerAdapter = main.pagerAdapter;
                    pagerAdapter.pageLimit = n;
                    main.pager.setAdapter(pagerAdapter);
                    main.pager.setCurrentItem(main.currentPage);
                    int currentItem = main.currentPage;
                    Dialog loadingDialog = main.loadingDialog;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // In modes 0 and 1 the limit is trimmed by checking the pages after the
                    // current one. An empty next page drops the limit by 2, or by 1 with
                    // autoAdvance, so 6 becomes 4. A filled next page followed by an empty one
                    // drops it by 1 when autoAdvance is off.
                    if (AbstractPagerActivity.viewMode2 < 2) {
                        FragmentStateAdapterImpl adapter = main.pagerAdapter;
                        int limit = adapter.pageLimit;
                        ItemListFragment itemListFragment = (ItemListFragment) adapter.instantiateItem(main.pager, currentItem + 1);
                        if (!itemListFragment.isListEmpty()) {
                            if (!AbstractPagerActivity.autoAdvance
                                    && ((ItemListFragment) main.pagerAdapter.instantiateItem(main.pager, currentItem + 2)).isListEmpty()) {
                                main.pagerAdapter.setPageLimit(limit - 1);
                            }
                        } else {
                            n = !AbstractPagerActivity.autoAdvance ? limit - 2 : limit - 1;
                            main.pagerAdapter.setPageLimit(n);
                        }
                    }
                    AbstractDatabase db = AbstractPagerActivity.currentDb;
                    // A missing database, or one whose handle is 0, opens dialog 1.
                    if (db == null || db.handle == 0L) {
                        main.showDialog(1);
                    }
                    main.handleIncomingIntent(null, false);
                } else {
                    if (what == 14) {
                        // Code 14 refreshes the selection and code 3 checks pending status when
                        // the activity exists.
                        AbstractPagerActivity.mainActivity.refreshSelection();
                    } else if (what == 3) {
                        AbstractPagerActivity main = AbstractPagerActivity.mainActivity;
                        if (main != null) {
                            main.checkPendingStatus();
                        }
                    } else if (what == 20) {
                        // Code 20 counts a pending event and records its time in milliseconds.
                        AbstractPagerActivity.pendingCount++;
                        AbstractPagerActivity.lastTimestamp2 = new Date().getTime();
                    } else {
                        // The codes from here on cast target, so this handler must have been built
                        // with the activity.
                        MainActivityLight activity = (MainActivityLight) this.target;
                        // Codes 15, 16 and 17 act only while mainActivity is set, and each ends
                        // with the notification check.
                        if (what == 15 || what == 16 || what == 17) {
                            AbstractPagerActivity main = AbstractPagerActivity.mainActivity;
                            if (main != null) {
                                if (what == 15) {
                                    // Code 15 first updates the pages when autoAdvance is on, then
                                    // updates the current page's item with arg1 and unlocks the
                                    // editor.
                                    if (AbstractPagerActivity.autoAdvance) {
                                        AbstractPagerActivity.mainActivity.updatePages(1, false);
                                    }
                                    ItemListFragment currentPage = AbstractPagerActivity.mainActivity.getCurrentPage();
                                    currentPage.updateItem(currentPage.parentId, currentPage.parentClassId, message.arg1);
                                    AbstractPagerActivity.mainActivity.unlockEditor();
                                } else {
                                    main.updatePages(0, true);
                                    if (message.what == 17) {
                                        // Code 17 reads the category id before unlocking the
                                        // editor. It then updates alarms for arg2 and that
                                        // category in the current page's database, and has the
                                        // listener check the transition with arg1.
                                        int selectedId = activity.getSelectedCategoryId();
                                        AbstractPagerActivity.mainActivity.unlockEditor();
                                        int pagePosition = activity.getCurrentPage().pagePosition;
                                        AbstractDatabase db = AbstractPagerActivity.selectDatabase(pagePosition);
                                        MWMAlarmService.updateCategoryAlarms(message.arg2, selectedId, db);
                                        MWMListenerService.checkAlarmTransition(AbstractPagerActivity.selectDatabase(pagePosition), message.arg2, selectedId, message.arg1);
                                        AbstractPagerActivity.mainActivity.refreshIfEditing(selectedId);
                                    }
                                }
                                // On API 33 and above, disabled notifications make the activity
                                // request permission with code 25.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    NotificationManager nm = (NotificationManager) activity.getSystemService("notification");
                                    if (!nm.areNotificationsEnabled()) {
                                        activity.checkPermissions(25);
                                    }
                                }
                            }
                        } else if (what == 13) {
                            if (AbstractPagerActivity.mainActivity != null) {
                                // Code 13 forwards code 3 to the reminder handler when one exists,
                                // or shows the toast itself otherwise. The pending status is
                                // checked either way.
                                Handler updateHandler = ReminderActivity.mHandler;
                                if (updateHandler != null) {
                                    updateHandler.sendMessage(updateHandler.obtainMessage(3));
                                } else {
                                    AppUtils.showToastAndLog(AbstractPagerActivity.mainActivity, activity.getString(2131821719));
                                }
                                AbstractPagerActivity.mainActivity.checkPendingStatus();
                            }
                        } else if (what == 6) {
                            // Code 6 marks the settings dirty.
                            AbstractPagerActivity.mainActivity.dirtyFlag = true;
                        } else if (what == 11) {
                            // An account reset in the settings (arg1 = its cleared key 14 or 35)
                            // changes the settings like 6 does: they are applied again in onStart.
                            AbstractPagerActivity.mainActivity.dirtyFlag = true;
                        } else if (what == 7) {
                            // Code 7 shares and finishes the activity; code 18 makes sure database
                            // arg1 exists under the activity's basePath.
                            AbstractPagerActivity.mainActivity.shareAndFinish(true);
                        } else if (what == 18) {
                            AbstractPagerActivity main = AbstractPagerActivity.mainActivity;
                            AbstractPagerActivity.ensureDatabase(message.arg1, main.basePath, main);
                        } else if (what == 8) {
                            // For code 8, an arg1 of -5 also dismisses the loading dialog. The
                            // error toast names the current file and arg2, with arg1 as the result
                            // code.
                            if (message.arg1 == -5) {
                                Dialog loadingDialog = AbstractPagerActivity.mainActivity.loadingDialog;
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                            MainActivityLight main = AbstractPagerActivity.mainActivity;
                            int result = message.arg1;
                            String msg = AbstractPagerActivity.currentDb.getFileName() + " " + activity.getString(2131821750) + message.arg2;
                            AppUtils.showErrorToast(main, msg, result);
                        } else if (what == 12) {
                            // Code 12 shows a toast built from the format string with 6 and arg1.
                            AppUtils.showToastAndLog(AbstractPagerActivity.mainActivity, activity.getString(2131820828, 6, message.arg1));
                        } else if (what == 10) {
                            MainActivityLight main = AbstractPagerActivity.mainActivity;
                            int result = message.arg1;
                            // Code 10 works like code 8, but labels the message "settings" and
                            // never dismisses the dialog.
                            String msg = "settings " + activity.getString(2131821750) + message.arg2;
                            AppUtils.showErrorToast(main, msg, result);
                        } else if (what == 9) {
                            MainActivityLight main = AbstractPagerActivity.mainActivity;
                            // Code 9 sends action 10 to the alarm service, ignoring any exception,
                            // so the listener service still gets command 10.
                            try {
                                MWMAlarmService.sendAction(main, 10, false);
                            } catch (Exception e) {
                            }
                            MWMListenerService.sendCommand(AbstractPagerActivity.mainActivity, 10);
                        }
                    }
                }
            }
            case 5 -> {
                super.handleMessage(message);
                int what = message.what;
                ReminderActivity activity = (ReminderActivity) this.target;
                if (what == 1 || what == 1) {
                    boolean setting;
                    if (what == 1) setting = false;
                    else setting = true;
                    activity.setPagerVisible(setting);
                } else if (what == 2) {
                    // Code 2 tells the calendar page at pager index 1 whether arg1 is 1.
                    CalendarFragment list2 = (CalendarFragment) activity.pagerAdapter.instantiateItem(activity.pager, 1);
                    boolean checked = message.arg1 == 1;
                    list2.notifyItemChecked(checked);
                }
                // Code 3 is checked on its own after the other codes: it shows a toast and hides
                // the pager.
                if (message.what == 3) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131821719));
                    activity.setPagerVisible(false);
                }
            }
            case 6 -> {
                super.handleMessage(message);
                // Code 1 hides the view in obj through the fragment's touch handler.
                if (message.what == 1) {
                    ((CalendarFragment) this.target).touchHandler.hideView(message.obj);
                }
            }
            case 7 -> {
                WeakReference refDialog;
                // Codes -1, -2 and -3 are the DialogInterface button ids for positive, negative
                // and neutral. The listener in obj receives the dialog from the weak reference,
                // which is null once the dialog has been collected. Code 1 dismisses the dialog in
                // obj, and other codes are ignored.
                switch (message.what) {
                    case -1:
                    case -2:
                    case -3:
                        int which = message.what;
                        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) message.obj;
                        refDialog = (WeakReference) this.target;
                        listener.onClick((DialogInterface) refDialog.get(), which);
                        break;
                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        break;
                }
            }
            case 0 -> {
                super.handleMessage(message);
                int what = message.what;
                ComplexNoteActivityLight activityLight = (ComplexNoteActivityLight) this.target;
                // Code 2 sets the range arg1 to arg2 when the note fragment exists, and code 3
                // starts voice input. Codes 4 and 5 start an attachment capture with 14 and 15.
                if (what == 2) {
                    if (activityLight.noteFragment != null) {
                        activityLight.noteFragment.setRange(message.arg1, message.arg2);
                    }
                } else if (what == 3) {
                    AbstractPagerActivity.startVoiceInput(activityLight);
                } else if (what == 4) {
                    activityLight.handleAttachmentCapture(14L);
                } else if (what == 5) {
                    activityLight.handleAttachmentCapture(15L);
                }
            }
            default -> {
                super.handleMessage(message);
                // arg1 is the color. Every message shows it as hex text, and code 2 also sets the
                // wheel to it.
                int color = message.arg1;
                ColorPickerDialog dialog = (ColorPickerDialog) this.target;
                dialog.hexText.setText(ColorPickerDialog.formatRgb(color));
                if (message.what == 2) {
                    dialog.wheel.updateColors(color, color);
                }
            }
        }
    }
}
