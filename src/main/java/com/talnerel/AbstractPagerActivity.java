/*
 * Copies the bundled database and asset files into place, opens the current database, and runs a
 * pager of ItemListFragment pages that hand their selections to one another through setParentState
 * and setOrigin. onCreate calls prepareDatabases before super.onCreate and copyAllDatabases after
 * setContentView, then adopts any pendingDb left by findEntryIndex or openDatabase(String, ...)
 * before shareAndFinish restarted the activity. Static helpers build numbered commands on
 * MemDatabase handles, list database files and work out backup sizes. Instance methods keep the
 * pages in step through updatePages and onIndexSelected, and through the index pair
 * getVisibleIndex and getCurrentIndex. Menus, dialogs, permission and activity results and the
 * callbacks of queued tasks all read the same static state, chiefly currentDb, viewMode,
 * viewMode2, autoAdvance and editingLocked.
 */
package com.talnerel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.base.AppUtils;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.MemDbUtils;
import com.braladex.RSetCursor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MainActivityLight;
import config.DisplayTextResult;
import dbcore.Checksum;
import format.SqlFormatter;
import restore.RestoreRequest;
import storage.DbFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

/**
 * Abstract base activity holding shared UI fields and static database and settings helpers.
 *
 * A pager of list pages in which a page's selected item becomes the parent state of its neighbour.
 * Most mode flags are static and shared by every instance.
 *
 * Abstract base activity for the paged list screen. It dispatches background-task progress and
 * results by the task's exact class, so subclasses of those task types fall to the default
 * branches. Most state is static and shared by every instance.
 *
 * This is the base activity for a pager of item-list pages. The static fields are shared by every
 * instance and outlive a recreated activity within the same process.
 *
 * Base activity for the pager screens. Most state is static, so it outlives finish() and is still
 * there in the new instance that shareAndFinish() launches.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue", "UnusedReturnValue", "DiscouragedApi", "RedundantSuppression", "unchecked"})
public abstract class AbstractPagerActivity extends BaseBookActivity implements OnIndexSelectedListener, IdentifiedListener {
    public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
    // Path text that applyPendingText replaces or extends, and that onCreateDialog hands to
    // DbFiles.openUtils when dialog 5 or 14 is first built.
    public static String currentPath = null;
    // Number of pages kept ready beyond the visible one. loadAdjacentPage and applyPageChange
    // compare page indexes with the visible index plus or minus this value to choose between
    // creating a page and dropping cached ones. openPage adds it to the page limit, and
    // getNextPage returns a page only while it equals 2.
    public static int extraPages = 2;
    // Chooses what refreshSpinnerSelection does with a database name: true refills the database
    // spinner and selects the name, false opens that database with filterText as its password.
    // handleMenuAction clears it before dialog 3, and onPrepareDialog sets it again for dialogs 1
    // and 18.
    public static boolean allowNewEntry = true;
    // Read by onPrepareDialog for dialog 16, whose text shows its fileName, so it has to be set
    // before that dialog is shown.
    public static DownloadParams currentSelection = null;
    public static boolean isBusy = false;
    // Column 0 of the query in loadCounters, shown by dialog 15 after a fixed label; a query with
    // no row leaves the previous value.
    public static int importCount = 0;
    // Column 1 of the query in loadCounters, reset to 0 at the start of every load. A non-zero
    // value makes handleItemAction ask through dialog 17 before linking, and makes dialog 15 show
    // its checkbox panel.
    public static int counter = 0;
    // Set by each constructor to the newest instance. While it is set, launchMain restarts that
    // instance with shareAndFinish; otherwise it starts the activity by component name.
    public static MainActivityLight mainActivity = null;
    // Replaced with a new MessageHandler each time an instance is constructed, so it follows the
    // newest instance.
    public static MessageHandler activeSession = null;
    // Quando verdadeiro, usa o painel principal; senão, o painel lateral.
    public static boolean editingLocked = true;
    // A database opened by findEntryIndex or openDatabase(String, ...) but not yet current.
    // onCreate makes it currentDb, closes the handle it replaces and clears the field. While it is
    // set, DisplayTextResult.firstRun is false, so a restart does not repeat the first-run copies.
    public static AbstractDatabase pendingDb = null;
    // Set in onCreate when a database was already open and none was handed over through pendingDb;
    // cleared at every create.
    public static boolean dbChanged = false;
    // Layout of the text view outside the editor, applied by updateTitleLines: 0 shows the cover
    // image with two lines, 1 six lines, any other value twelve. displayNote sets it back to 1
    // when the first page has no selection.
    public static int displayMode = 1;
    // -1 until initLocaleSettings builds locale data, then 1 for a default locale with language ru
    // and 0 for any other.
    public static int localeState = -1;
    public static String dbName = null;
    // Long.MIN_VALUE stands for no value. updateLastSync2 stores its argument here, and
    // shareAndFinish resets it before the restart.
    public static long lastTimestamp = Long.MIN_VALUE;
    // Cache for checkVersionState: 0 not yet checked, 1 the installed version matches the stored
    // one, 2 it differs. The answer stays fixed for the life of the process, even after
    // copyAllDatabases stores the new version code.
    public static int checkState = 0;
    public static boolean sSyncing = false;
    public static boolean startupNotified = false;
    // Timer that cancelPendingRefresh cancels and drops; null when nothing is scheduled.
    public Timer refreshTimer = null;
    // Locale data returned by prepareDatabases in onCreate, holding assetPrefix, settingsName and
    // databaseName. Asset copies, openHtmlFile and the document choices in handleMenuAction read
    // assetPrefix from it, so it must be set before those run.
    public config.DisplayTextResult basePath = null;
    // Name used in the titles of dialogs 7 and 26 and prefilled by dialog 26; saved under
    // SPINDBITEM and read back in onCreate.
    public String currentTitle = "";
    // showConfirmDialog stores its item here and its action in lastIndex before showing a dialog
    // whose two buttons both go to dialogListener.
    public int lastNoteId = -1;
    public int lastIndex = -1;
    public int currentPage2 = -1;
    // applySettings reads it from setting 139, default 1. In modes 0 and 3 displayNote passes it
    // on as the first flag of refreshPanel.
    public boolean showTitles = true;
    // Text that refreshSpinnerSelection passes as the password when allowNewEntry is false; it is
    // emptied right after that call and when handleMenuAction opens dialog 3.
    public String filterText = "";
    // When set, onStart calls applySettings and restyles every loaded page; applySettings clears
    // it.
    public boolean dirtyFlag = false;
    // Runnable that onCreate starts on a thread named loadAppListThread when there is no saved
    // state.
    public final appset.TaskRunnable itemListHelper;
    public final DialogConfirmListener dialogListener;
    public final MainActivityClickListener backListener;
    public final MainActivityClickListener deleteAction;
    public final MainActivityClickListener saveListener;
    public ListView dirList;
    public LinearLayout filterContainer;
    public NonCancelableProgressDialog loadingDialog;
    public EditText searchInput;
    public TextView emptyText;
    public EditText fileNameEdit;
    public ImageView coverImage;
    public TextView summaryText;
    public ImageButton backButton;
    public LinearLayout checkboxPanel;
    public TextView detailText;
    public Button actionButton2;
    public EditText noteInput;
    public Spinner modeSpinner;
    public CheckBox appendCheck;
    public LinearLayout headerLayout;
    public CheckBox fileCheck;
    public CheckBox exportDataCheck;
    public LinearLayout bottomBar;
    public LinearLayout editLayout;
    public LinearLayout rightPanel;
    public LinearLayout bottomPanel2;
    public ImageView previewImage;
    // URIs from a SEND_MULTIPLE intent. handleIncomingIntent and onRestoreInstanceState fill it
    // and shareAndFinish passes it on; sendPendingData and onBackPressed clear it.
    public ArrayList imageUris;
    public ImageButton prevButton;
    public ImageButton nextButton;
    // True in landscape. Without it, showEditor moves the type spinner into the second bottom
    // panel and loadPreviewImage shows only the last path segment.
    public boolean hasSecondaryPane;
    public RadioButton downloadRadio;
    public RadioButton appDirRadio;
    public RadioButton firstOptionRadio;
    public RadioButton noneRadio;
    public CheckBox checkNotes;
    public CheckBox accentCheck;
    public TextView descriptionText;
    public CheckBox checkSearch;
    public LinearLayout bottomLayout;
    public TextView progressText;
    public TextView titleText;
    public TextView counterText;
    public TextView detailThree;
    public TextView detailFour;
    public LinearLayout cardLayout;
    public LinearLayout buttonPanel;
    public Button actionButton3;
    public EditText titleInput;
    public EditText confirmEdit;
    // Backup files picked or found by onActivityResult for request codes 19, 23 and 24; dialogs 14
    // and 27 build their adapters from this array.
    public static Group[] backupFiles;
    // FileInfo from the last ProgressCallback event; onActivityResult request 25 reads its name
    // and size after the user picks the file to replace.
    public FileInfo currentTask = null;
    public LinearLayout lowerPanel;
    // Two colours from AppUtils.getAccentAndTextColors: index 0 tints button backgrounds, index 1
    // colours button text.
    public int[] buttonColors;

    // Cleared by showDialogReset before a dialog is shown.
    public static String dialogArgs = null;
    // onCreate shows it split into four groups only when it is exactly 16 characters long.
    public static String savedCode = null;
    public int pendingItem = -1;
    public int pendingAction = -1;

    // The cast needs every concrete subclass to be a MainActivityLight, otherwise construction
    // throws ClassCastException. The three click listeners differ only by their codes 0, 1 and 2,
    // and onCreateDialog attaches them to views of dialogs 1 and 18.
    public AbstractPagerActivity() {
        MainActivityLight light = (MainActivityLight) this;
        this.itemListHelper = new appset.TaskRunnable(15, light);
        this.dialogListener = new DialogConfirmListener(light, 0);
        this.backListener = new MainActivityClickListener(light, 0);
        this.deleteAction = new MainActivityClickListener(light, 1);
        this.saveListener = new MainActivityClickListener(light, 2);
        mainActivity = light;
        activeSession = new MessageHandler(4, light);
    }

    // Runs before super.onCreate. It makes sure locale data exists, then on a first run copies
    // sys.db, the locale's settings database, vform_utf8.vfl and one procedure script with the
    // copy flag false. When SettingsStore.init fails, the settings files are copied again with the
    // flag true and the store reopened. The caller must keep the returned object, which is new
    // when databaseInfo was null.
    public static config.DisplayTextResult prepareDatabases(Activity activity, config.DisplayTextResult databaseInfo) {
        databaseInfo = initLocaleSettings(activity, databaseInfo);
        boolean z = config.DisplayTextResult.firstRun;
        if (z) {
            AppUtils.copyAsset(activity, "sys.db", false, "db/sys.db");
            // The settings asset is settingsName plus .db: with settingsName ru/settings the asset
            // ru/settings.db is copied to db/settings.db.
            AppUtils.copyAsset(activity, format.SqlFormatter.concat(new StringBuilder(), (String) databaseInfo.settingsName, ".db"), false, "db/settings.db");
            AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("vform_utf8.vfl"), false, "db/vform_utf8.vfl");
            AppUtils.copyAsset(activity, "MNotesProc/settings_sql_proc2_v0.sql", false, "db/MNotesProc/settings_sql_proc2_v0.sql");
        }
        // initSampleName returns the result of SettingsStore.init. False means the settings could
        // not be opened, so the files are copied again and the store reopened.
        if (!initSampleName(activity)) {
            Log.i("MWMLib", "MWM_197");
            AppUtils.copyAsset(activity, "sys.db", true, "db/sys.db");
            AppUtils.copyAsset(activity, format.SqlFormatter.concat(new StringBuilder(), (String) databaseInfo.settingsName, ".db"), true, "db/settings.db");
            AppUtils.copyAsset(activity, "MNotesProc/settings_sql_proc2_v0.sql", true, "db/MNotesProc/settings_sql_proc2_v0.sql");
            SettingsStore.openSettings();
        }
        // setTheme has to run before any view is inflated, which is why this whole method runs
        // before super.onCreate.
        applyTheme(activity);
        return databaseInfo;
    }

    // Runs once per first run: the flag is cleared on entry, so later calls do nothing. overwrite
    // comes from checkVersionState, so files are replaced only when the installed version differs
    // from the stored one. copied ends true only when every asset and every procedure file was
    // written. Only then, and only when overwriting, is the new version code stored, so a failed
    // upgrade copies again on the next first run.
    public static void copyAllDatabases(Activity activity, config.DisplayTextResult databaseInfo) {
        if (config.DisplayTextResult.firstRun) {
            config.DisplayTextResult.firstRun = false;
            boolean overwrite = checkVersionState(activity);
            boolean copied;
            // The && chain stops at the first copyAsset that returns false: later files are not
            // tried and copied becomes false. Names built from assetPrefix come from the locale's
            // folder, the others are shared by all locales.
            if (AppUtils.copyAsset(activity, "sys.db", overwrite, "db/sys.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwn.db"), overwrite, "db/mwn.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwndata.db"), overwrite, "db/mwndata.db")
                    && AppUtils.copyAsset(activity, "mwntemp.db", overwrite, "db/mwntemp.db")
                    && AppUtils.copyAsset(activity, "mwnslog.db", overwrite, "db/mwnslog.db")
                    && AppUtils.copyAsset(activity, "mwnllog.db", overwrite, "db/mwnllog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv1.db"), overwrite, "db/mwnmv1.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv1data.db"), overwrite, "db/mwnmv1data.db")
                    && AppUtils.copyAsset(activity, "mwnmv1temp.db", overwrite, "db/mwnmv1temp.db")
                    && AppUtils.copyAsset(activity, "mwnmv1slog.db", overwrite, "db/mwnmv1slog.db")
                    && AppUtils.copyAsset(activity, "mwnmv1llog.db", overwrite, "db/mwnmv1llog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv2.db"), overwrite, "db/mwnmv2.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv2data.db"), overwrite, "db/mwnmv2data.db")
                    && AppUtils.copyAsset(activity, "mwnmv2temp.db", overwrite, "db/mwnmv2temp.db")
                    && AppUtils.copyAsset(activity, "mwnmv2slog.db", overwrite, "db/mwnmv2slog.db")
                    && AppUtils.copyAsset(activity, "mwnmv2llog.db", overwrite, "db/mwnmv2llog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv3.db"), overwrite, "db/mwnmv3.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv3data.db"), overwrite, "db/mwnmv3data.db")
                    && AppUtils.copyAsset(activity, "mwnmv3temp.db", overwrite, "db/mwnmv3temp.db")
                    && AppUtils.copyAsset(activity, "mwnmv3slog.db", overwrite, "db/mwnmv3slog.db")
                    && AppUtils.copyAsset(activity, "mwnmv3llog.db", overwrite, "db/mwnmv3llog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv4.db"), overwrite, "db/mwnmv4.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv4data.db"), overwrite, "db/mwnmv4data.db")
                    && AppUtils.copyAsset(activity, "mwnmv4temp.db", overwrite, "db/mwnmv4temp.db")
                    && AppUtils.copyAsset(activity, "mwnmv4slog.db", overwrite, "db/mwnmv4slog.db")
                    && AppUtils.copyAsset(activity, "mwnmv4llog.db", overwrite, "db/mwnmv4llog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv5.db"), overwrite, "db/mwnmv5.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwnmv5data.db"), overwrite, "db/mwnmv5data.db")
                    && AppUtils.copyAsset(activity, "mwnmv5temp.db", overwrite, "db/mwnmv5temp.db")
                    && AppUtils.copyAsset(activity, "mwnmv5slog.db", overwrite, "db/mwnmv5slog.db")
                    && AppUtils.copyAsset(activity, "mwnmv5llog.db", overwrite, "db/mwnmv5llog.db")
                    && AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("vform_utf8.vfl"), overwrite, "db/vform_utf8.vfl")) {
                String ds = SettingsStore.dbPath;
                // Procedure files go into MNotesProc under SettingsStore.dbPath, or under the
                // app's files directory when dbPath is null.
                String h = format.SqlFormatter.concat(ds == null ? activity.getFilesDir().getAbsolutePath() : ds, "/MNotesProc");
                AssetManager assets = activity.getAssets();
                String[] names = null;
                try {
                    // A failed listing leaves names null, which is handled like an empty folder:
                    // logged, with copied set to false.
                    names = assets.list("MNotesProc");
                } catch (IOException e) {
                }
                if (names != null && names.length != 0) {
                    copied = true;
                    // copy every stored procedure file from the assets next to the databases
                    for (String name : names) {
                        // Entries without a dot are skipped and do not change copied.
                        if (!name.contains(".")) {
                            continue;
                        }
                        FileOutputStream outputStream = null;
                        InputStream inputStream = null;
                        boolean written = false;
                        try {
                            File file = new File(h + "/" + name);
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            // The continue leaves from inside try, so finally still runs with
                            // written false while both streams are still null. The check after
                            // finally that ends the loop is not reached, so a kept file counts as
                            // a success.
                            if (!overwrite && file.exists()) {
                                continue;
                            }
                            outputStream = new FileOutputStream(file);
                            name = "MNotesProc/" + name;
                            inputStream = assets.open(name);
                            // available() may report 0, and the buffer then falls back to 1024
                            // bytes. The loop reads until read returns 0 or less, so any buffer
                            // size copies the whole file.
                            int available = inputStream.available();
                            byte[] buffer = new byte[available == 0 ? 1024 : available];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                            written = true;
                        } catch (IOException e) {
                            logging.Logger.log("MWME_49" + name);
                        } finally {
                            // On failure the streams are closed here. On success they stay open
                            // until after the check below, so a failing close can still set copied
                            // to false.
                            if (!written) {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The first file that could not be written ends the loop, and the
                        // remaining procedure files are not copied.
                        if (!written) {
                            copied = false;
                            break;
                        }
                        try {
                            inputStream.close();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            copied = false;
                        }
                    }
                } else {
                    logging.Logger.log("MWME_48".concat("MNotesProc"));
                    copied = false;
                }
            } else {
                copied = false;
            }
            // Lists user databases only, since countDbFiles in this mode skips system, copy and
            // companion files; when none is found the default database is restored from assets.
            if (listDbFiles(activity, new File(SettingsStore.dbPath), false, null) == null) {
                ensureDatabase(1, databaseInfo, activity);
            }
            // The help files, html, pdf and twelve pictures, are refreshed in the external files
            // directory only when the version changed; without an external directory they are
            // skipped.
            if (overwrite) {
                File externalFilesDir = activity.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    String absolutePath = externalFilesDir.getAbsolutePath();
                    if (absolutePath != null) {
                        String h2 = absolutePath.concat("/");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwm.html"), true, h2 + "mwm.html");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("mwm.pdf"), true, h2 + "mwm.pdf");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic1.png"), true, h2 + "pic1.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic2.png"), true, h2 + "pic2.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic3.png"), true, h2 + "pic3.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic4.png"), true, h2 + "pic4.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic5.png"), true, h2 + "pic5.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic6.png"), true, h2 + "pic6.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic7.png"), true, h2 + "pic7.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic8.png"), true, h2 + "pic8.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic9.png"), true, h2 + "pic9.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic10.png"), true, h2 + "pic10.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic11.png"), true, h2 + "pic11.png");
                        AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("pic12.png"), true, h2 + "pic12.png");
                    }
                }
            }
            // getVersionCode returns -1 when the stored code already matches, and then nothing is
            // written.
            if (overwrite && copied) {
                int versionCode = getVersionCode(activity);
                if (versionCode != -1) {
                    SettingsStore.setString(1, Integer.toString(versionCode));
                }
            }
            if (!copied) {
                // Any failure above is reported once, with a toast.
                AppUtils.showToastAndLog(MyContext.getContext(), activity.getString(2131820599));
            }
        }
    }

    // Resolves the URI's name and size, builds the load parameters and queues them with a
    // DbBlobTask sized by the file size. i is a type code, where 1 asks for the type to be found
    // from the file's extension. i2 is the parent page key used when no item is given.
    public static void enqueueItemLoad(Uri uri, int i, String str, ListItem listItem, int i2) {
        PageEntry createLoadParams;
        // An item with id -1 queues nothing; with no item the file goes to the page i2.
        if (listItem != null && listItem.id == -1) {
            return;
        }
        files.FileInfo fileInfo = queryFileInfo(MyContext.getContext(), uri);
        // The 1 is replaced by the code MediaUtils.findExtensionCode gives for the path; other
        // codes are kept as given.
        if (i == 1) {
            i = MediaUtils.findExtensionCode(1, (String) fileInfo.path);
        }
        createLoadParams = createLoadParams(uri, i, (String) fileInfo.path, fileInfo.size, str, listItem, i2);
        // createLoadParams returns null only for a null URI, and then nothing is queued.
        if (createLoadParams != null) {
            DataUtils.defaults.enqueue(new DbBlobTask(createLoadParams.size), createLoadParams, true, -1);
        }
    }

    // Appends one CacheRecord to the stack inside pageHistory, creating both on first use. The
    // record holds the database's file name, version in mRefCount, data as title and the
    // timestamp. onPrepareOptionsMenu later asks pageHistory.findIndex about the selected item and
    // file name.
    public static void pushCacheRecord(AbstractDatabase db, int version, String data, long timestamp) {
        if (pageHistory == null) {
            pageHistory = new Prefs.SelectionState(28, false);
        }
        Prefs.SelectionState state = pageHistory;
        if (((Stack) state.data) == null) {
            state.data = new Stack();
        }
        Vector<CacheRecord> c = (Stack) state.data;
        String filepath = db.getFileName();
        CacheRecord record = new CacheRecord();
        record.path = filepath;
        record.mRefCount = version;
        record.title = data;
        record.timestamp = timestamp;
        c.add(record);
    }

    // Texts shorter than four characters are refused and currentPath stays as it was. With
    // argIndex above 0 the first argIndex characters of currentPath are kept and text appended, so
    // abc/old with argIndex 4 and text newname gives abc/newname. With argIndex 0 or below, text
    // replaces the whole path.
    public static boolean applyPendingText(AbstractPagerActivity activity, String text, int argIndex) {
        if (text.length() >= 4) {
            if (argIndex > 0) {
                currentPath = currentPath.substring(0, argIndex) + text;
            } else {
                currentPath = text;
            }
            return true;
        }
        return false;
    }

    // Index 2 targets the database named plan, any other index the locale's default database name.
    // When AppUtils.fileExistsInFilesDir reports db/<name>.db, a toast names it and false is
    // returned without copying; otherwise the result of restoreDatabase is returned.
    public static boolean ensureDatabase(int databaseIndex, config.DisplayTextResult databaseInfo, Activity activity) {
        String name = databaseIndex == 2 ? "plan" : (String) databaseInfo.databaseName;
        if (AppUtils.fileExistsInFilesDir(activity, "db/" + name + ".db")) {
            AppUtils.showToastAndLog(MyContext.getContext(), activity.getString(2131821598, new Object[] { name }));
            return false;
        }
        return restoreDatabase((String) databaseInfo.assetPrefix, name, activity);
    }

    // Maps a name that starts with a reserved prefix to that prefix plus *, testing copy, then
    // sample, then the Cyrillic prefix, all case-sensitive. Example: copy2 gives copy*, notes
    // gives null.
    public static String validateFileName(String text) {
        if (text.length() >= 4 && text.substring(0, 4).equals("copy")) {
            return "copy*";
        }
        if (text.length() >= 6 && text.substring(0, 6).equals("sample")) {
            return "sample*";
        }
        if (text.length() >= 7 && text.substring(0, 7).equals("образец")) {
            return "образец*";
        }
        return null;
    }

    // Both paths first make filename the database in use through findEntryIndex, whose return
    // value is ignored. With no live instance the activity named by a string resource is started.
    // Otherwise the live instance restarts itself with shareAndFinish(false), and its new onCreate
    // adopts any pendingDb that findEntryIndex left.
    public static void launchMain(ListenerHolder activity, String str1, int i) {
        MainActivityLight current = mainActivity;
        Intent intent;
        if (current == null) {
            findEntryIndex(i, str1);
            intent = new Intent().setComponent(new ComponentName(activity.getPackageName(), activity.getString(2131820595)));
            activity.startActivity(intent);
            return;
        }
        findEntryIndex(i, str1);
        current.shareAndFinish(false);
    }

    // Runs command 22 with argument 18,NULL,NULL on currentDb. In viewMode2 3 it runs again on
    // selectDatabase(1): a second database gets the same argument. Without one, selectDatabase(1)
    // is currentDb and isSecondaryAvailable(1) is true, so currentDb also receives 19,NULL,NULL.
    public static void applyDbSetup() {
        MemDatabase mdb = (MemDatabase) currentDb;
        String exec_cmd = mdb.buildExecCommand(22, "18,NULL,NULL");
        mdb.exec(exec_cmd);
        if (viewMode2 == 3) {
            AbstractDatabase secondary = selectDatabase(1);
            mdb = (MemDatabase) selectDatabase(1);
            String dbPath = isSecondaryAvailable(1) ? "19,NULL,NULL" : "18,NULL,NULL";
            exec_cmd = mdb.buildExecCommand(22, dbPath);
            ((MemDatabase) secondary).exec(exec_cmd);
        }
    }

    // Chooses the command builder by which strings are given: name and description use
    // formatCommandWithArgs, name alone formatCommand, and neither buildExecCommand with type as
    // argument. The displayMode parameter hides the static field of the same name. A result of -1
    // calls showDbMessage with FALSE, so a generic message appears even when the database has no
    // error text.
    public static int executeOrReport(AbstractDatabase db, int displayMode, String type, String name, String description, androidx.fragment.app.FragmentActivity manager) {
        int rc = -1;
        if (db != null) {
            if (name != null && description != null) {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.exec(mdb.formatCommandWithArgs(displayMode, type, name, description));
            } else if (name != null) {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.exec(mdb.formatCommand(displayMode, type, name));
            } else {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.exec(mdb.buildExecCommand(displayMode, type));
            }
        }
        if (rc == -1) {
            showDbMessage(manager, db, Boolean.FALSE);
        }
        return rc;
    }

    // Returns null for a null URI. name is cut to its last path segment, so /storage/a/pic.jpg
    // becomes pic.jpg, while a name without a slash is kept. The timestamp argument is stored as
    // size, and enqueueItemLoad passes the file size there; label becomes dbName and position
    // becomes listId.
    public static PageEntry createLoadParams(Uri uri, int type, String name, long timestamp, String label, ListItem item, int position) {
        if (uri != null) {
            int filename;
            int layout;
            // MediaUtils.isGravityCenterVertical(type) picks one of two plurals resources for the
            // entry.
            if (MediaUtils.isGravityCenterVertical(type)) {
                layout = 2131755032;
            } else {
                layout = 2131755029;
            }
            // keep only the part after the last '/'
            if (name != null && (filename = name.lastIndexOf('/')) >= 0) {
                name = name.substring(++filename);
            }
            PageEntry params = new PageEntry();
            params.flags = 0;
            params.target = -1;
            params.pluralsRes = layout;
            params.kind = type;
            params.item = item;
            params.listId = position;
            params.dbName = label;
            params.uri = uri;
            params.size = timestamp;
            params.name = name;
            return params;
        }
        return null;
    }


    // Works out backup sizes for one database. It reads the size of <dbPath>/<name>data.db and
    // builds the argument of command 27 from bit 4 (includeForeign) and bit 8 (flashSize). From
    // the first row, column 1 goes to bytesReceived, column 0 is reduced by columns 2 and 3 unless
    // internalOnly or row keeps them, and column 4 is returned. It returns -1 when the query fails
    // or has no row, leaving stats unchanged.
    public static long loadDbStats(AbstractDatabase db, boolean includeForeign, boolean flashSize, boolean internalOnly, boolean row, TimingCounters stats) {
        String dbFileName = db.getFileName();
        String dbPath = format.SqlFormatter.concat(SettingsStore.dbPath, "/", dbFileName);
        File dataDbFile = new File(format.SqlFormatter.concat(dbPath, "data.db"));
        long dataSize = dataDbFile.length();
        int flags = includeForeign ? 4 : 0;
        String query = format.SqlFormatter.prefixInt(flashSize ? flags | 8 : flags, "");
        RSetCursor totalRec = ((MemDatabase) db).queryCursor(((MemDatabase) db).buildExecCommand(27, query));
        long result;
        if (null != totalRec) {
            result = -1;
            if (totalRec.moveToFirst()) {
                long totalSize = totalRec.readLong(0);
                long totalRowsLong = totalRec.readLong(2);
                long copyRowsLong = totalRec.readLong(3);
                // Worked example: columns 1000, 1500, 200 and 100 with a 300-byte data file, and
                // internalOnly and row both false, give rowsTotalSize 800, copyRowsSize 700,
                // firstSeen 800 and errorCount 1000. With both true, copyRowsSize is 1000 and
                // firstSeen 500.
                long rowsTotalSize = internalOnly ? totalSize : totalSize - totalRowsLong;
                long copyRowsSize = row ? rowsTotalSize : (rowsTotalSize - copyRowsLong);
                stats.bytesReceived = totalRec.readLong(1);
                stats.firstSeen = stats.bytesReceived - copyRowsSize;
                stats.lastSeen = totalRowsLong;
                stats.fixCount = copyRowsLong;
                stats.bytesSent = dataSize;
                stats.errorCount = copyRowsSize + dataSize;
                result = totalRec.readLong(4);
            }
            totalRec.close();
        } else
            result = -1;
        return result;
    }

    // Needs cachedState to be set; handleItemAction checks it before calling. counter is cleared
    // first so a failed query reads as zero, while importCount keeps its old value. The query
    // combines cachedState's name, id and key with currentDb's file name.
    public static void loadCounters() {
        counter = 0;
        int itemId = cachedState.id;
        String query0 = ((MemDatabase) currentDb).formatCommandWithArgs(46, "0,%s," + cachedState.name + ",%s," + itemId + ",2", cachedState.key, currentDb.getFileName());
        String settingName = cachedState.key;
        String dbName = currentDb.getFileName();
        RSetCursor cursor = ((MemDatabase) currentDb).queryCursor(query0);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                importCount = cursor.getInt(0);
                counter = cursor.getInt(1);
            }
            cursor.close();
        }
    }

    // Returns secondaryDatabase only when it exists, viewMode2 is 3 and index is 1. Every other
    // case, including index 0 in viewMode2 3, gets currentDb. Callers pass a page position, or 0
    // or 1 from editingLocked, so the right-hand side of the split view maps to the second
    // database.
    public static AbstractDatabase selectDatabase(int index) {
        return secondaryDatabase==null || viewMode2!=3 || index!=1 ? currentDb : secondaryDatabase;
    }

    // Settings string 0 holds the database name. With keepSettings and a non-zero openWithMode
    // result, the database Checksum now holds becomes currentDb; otherwise a new MemDatabase is
    // built over <dbPath>/<name>.db. The new currentDb is also returned.
    public static AbstractDatabase openDatabase(boolean keepSettings) {
        String settingsName = SettingsStore.getString(0);
        if(keepSettings && dbcore.Checksum.openWithMode(SettingsStore.dbPath, settingsName, "", true)!=0) currentDb = dbcore.Checksum.findOpenDatabase(settingsName);
        else currentDb = new MemDatabase(SettingsStore.dbPath,SettingsStore.dbPath+"/"+settingsName+".db","");
        return currentDb;
    }

    // Counts first, then allocates and fills the array in a second pass with the same filters.
    // Returns null rather than an empty array when nothing matches, and copyAllDatabases and
    // refreshSpinnerSelection test for that null.
    public static Group[] listDbFiles(Context context, File dir, boolean includeForeign, String[] filterNames) {
        int n = countDbFiles(context, dir, null, includeForeign, filterNames);
        if (n > 0) {
            Group[] result = new Group[n];
            countDbFiles(context, dir, result, includeForeign, filterNames);
            return result;
        }
        return null;
    }

    // Only bit 31 of the old flags survives a real change of class. Flags stay unchanged when the
    // class is the same, when both are 100 or above, when each is a weekday type or 19, or when
    // both are 31 or 32. Leaving a weekday type or 19 adds setting 138 (default 2). Leaving 31 or
    // 32 adds 512+64+32+1 = 609 (0x261), so 0x80000004 becomes 0x80000261. From any other class
    // only bit 31 remains.
    public static long adjustFlags(long flags, int oldCls, int newCls) {
        if (oldCls == newCls)
            return flags;
        long v = flags & 0x80000000L;
        if (newCls >= 100 && oldCls >= 100)
            return flags;
        boolean oldWeekday = ReminderActivity.isWeekdayType(oldCls);
        boolean newWeekday = ReminderActivity.isWeekdayType(newCls);
        if ((oldWeekday || oldCls == 19) && (newWeekday || newCls == 19))
            return flags;
        if (oldWeekday || oldCls == 19) {
            v |= SettingsStore.getIntFrom(138, 2, SettingsStore.settingsDb);
        } else if ((oldCls == 31) || (oldCls == 32)) {
            if ((newCls == 31) || (newCls == 32))
                return flags;
            v |= 512 + 64 + 32 + 1;
        }
        return v;
    }

    // Returns sample together with currentQuery only when hasSampleData(index) is true; otherwise
    // null.
    public static String[] getSampleNames(int index) {
        return hasSampleData(index) ? new String[]{"sample", currentQuery} : null;
    }

    // Always returns an object, with path null and size 0 by default. The _data column is
    // preferred as path, and the display name is used only when no _data value was found. Any
    // exception is printed and the defaults returned.
    public static files.FileInfo queryFileInfo(Context context, Uri uri) {
        files.FileInfo fileInfo = new files.FileInfo(1);
        fileInfo.size = 0;
        fileInfo.path = null;
        try {
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor != null) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                int dataIndex = returnCursor.getColumnIndex("_data");
                int pendingIndex = returnCursor.getColumnIndex("is_pending");
                returnCursor.moveToFirst();
                if (dataIndex >= 0)
                    fileInfo.path = returnCursor.getString(dataIndex);
                if (sizeIndex >= 0)
                    fileInfo.size = returnCursor.getLong(sizeIndex);
                if ((nameIndex >= 0) && (null == fileInfo.path))
                    fileInfo.path = returnCursor.getString(nameIndex);
                returnCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * Counts the database files in a directory and, when an array is given, fills it with their entries.
     */
    public static int countDbFiles(Context context, File dir, Group[] entries, boolean dataFilesOnly, String[] filterNames) {
        int n = 0, count;
        if (null != dir) {
            File[] listFile = dir.listFiles();
            if (null != listFile) {
                for (File file : listFile) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        // With dataFilesOnly only names longer than seven characters that end in
                        // data.db count, so data.db alone is left out. Each entry keeps the full
                        // name and a description made of the date and the binary size.
                        if (dataFilesOnly) {
                            int nameLength = fileName.length();
                            if ((nameLength > 7) && fileName.substring(fileName.length() - 7).equals("data.db")) {
                                if ((null != entries) && (n < entries.length)) {
                                    entries[n] = new Group(fileName, AppUtils.formatDateTime(context, file.lastModified()) + " " + AppUtils.formatSizeBinary(context, file.length()));
                                }
                            } else
                                continue;
                        } else {
                            // Otherwise a name counts when it ends in .db, does not start with
                            // copy, is none of the fixed system names, and does not end in
                            // data.db, temp.db, slog.db or llog.db. Example: work.db counts as
                            // work, while workdata.db and copywork.db do not.
                            int nameLength = fileName.length();
                            if ((nameLength > 3) && fileName.substring(nameLength - 3).equals(".db") && !fileName.substring(0, 4).equals("copy")
                                    && !fileName.equals("mwn.db") && !fileName.equals("mwnmv1.db")
                                    && !fileName.equals("mwnmv2.db") && !fileName.equals("mwnmv3.db")
                                    && !fileName.equals("mwnmv4.db") && !fileName.equals("mwnmv5.db")
                                    && !fileName.equals("sys.db") && !fileName.equals("settings.db")
                                    && !fileName.equals("settingsmv2.db") && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("data.db"))
                                    && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("temp.db")) && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("slog.db"))
                                    && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("llog.db"))) {
                                boolean filtered = false;
                                // A name that starts with any of filterNames, compared
                                // case-sensitively, is left out as well.
                                if (null != filterNames) {
                                    int i;
                                    for (i = 0; i < filterNames.length; ++i) {
                                        int prefixLength = filterNames[i].length();
                                        if ((prefixLength <= nameLength) && fileName.substring(0, prefixLength).equals(filterNames[i])) {
                                            filtered = true;
                                            break;
                                        }
                                    }
                                }
                                if (filtered)
                                    continue;
                                // Entries are written only while n is inside the array. The
                                // counting pass (entries null) writes nothing, and a folder that
                                // grew between the two passes cannot overflow the array.
                                if ((null != entries) && (n < entries.length))
                                    entries[n] = new Group(fileName.substring(0, fileName.length() - 3), null);
                            } else
                                continue;
                        }
                        ++n;
                    }
                }
            }
            count = n;
        } else
            count = 0;
        return count;
    }

    // Copies the asset <prefix><name>data.db to <name>data.db with the copy flag true, then
    // imports it through DataUtils.importDatabase with a RestoreRequest aimed at
    // SettingsStore.dbPath; 0 from the import means success. On success a toast names the
    // database. When the import left an output in params[0], a DownloadTask with mode -1 and flags
    // 3 is queued and CacheRecord2.instanceCount is set to 3. False means either the copy or the
    // import failed.
    public static boolean restoreDatabase(String prefix, String dbName, Activity activity) {
        String fileName = format.SqlFormatter.concat(dbName, "data.db");
        boolean copied = AppUtils.copyAsset(activity, prefix + fileName, true, fileName);
        if (copied) {
            File file = new File(activity.getFilesDir().getAbsolutePath());
            DownloadParams[] params = new DownloadParams[1];
            RestoreRequest request = new RestoreRequest();
            request.source = SettingsStore.dbPath;
            request.title = SettingsStore.getDbDirectory();
            request.dbName = dbName;
            request.options = "mwn";
            request.account = SettingsStore.dbPath;
            request.fileName = fileName;
            copied = (0 == DataUtils.importDatabase(request, params, file, null, 0L));
            if (copied) {
                String message = activity.getString(2131820877, dbName);
                AppUtils.showToastAndLog(MyContext.getContext(), message);
                if ((null != params[0]) && (null != params[0].output)) {
                    DownloadTask task = new DownloadTask();
                    task.mode = -1;
                    task.flags = 3;
                    DataUtils.defaults.enqueue(task, params[0], true, -1);
                    CacheRecord2.instanceCount = 3;
                }
            }
        }
        return copied;
    }

    // Extras for ItemSettingsActivity: DBNM is left out when dbName is null, mode and oldcls are
    // always set, and the item's id, class, flags, two dates, text and check flags are added only
    // when an item is given.
    public static Intent buildItemIntent(FragmentActivity activity, String dbName, int mode, ListItem item, int oldClass) {
        Intent intent = new Intent(activity, ItemSettingsActivity.class);
        if (null != dbName)
            intent.putExtra("DBNM", dbName);
        intent.putExtra("mode", mode);
        intent.putExtra("oldcls", oldClass);

        if (null != item) {
            intent.putExtra("oid", item.id);
            intent.putExtra("cls", item.type);
            intent.putExtra("flg", item.flags);
            intent.putExtra("date", item.date);
            intent.putExtra("date2", item.date2);
            intent.putExtra("txt", item.text);
            intent.putExtra("chkflags", item.chkFlags);
        }
        return intent;
    }

    // Runs command 17 and turns each row into a Candidate: column 0 text, 1 startOffset, 2
    // endOffset (the type id that filterRows and setupSpinner match) and 3 score. rset.fieldCount
    // gives the row count that sizes the array. Returns null for a null database, a failed query
    // or zero rows.
    public static Candidate[] loadItemRows(AbstractDatabase db) {
        Candidate[] itemRows = null;
        if (null != db) {
            RSetCursor itemTypesCursor = ((MemDatabase) db).queryCursor(((MemDatabase) db).buildExecCommand(17, ""));
            if (null != itemTypesCursor) {
                int itemCount = itemTypesCursor.rset.fieldCount;
                if (itemCount > 0) {
                    itemRows = new Candidate[itemCount];
                    itemTypesCursor.moveToFirst();
                    int i = 0;
                    // The loop moves on before testing isAfterLast, so it ends right after the
                    // last row has been read.
                    while ((true)) {
                        itemRows[i] = new Candidate();
                        itemRows[i].text = itemTypesCursor.getString(0);
                        itemRows[i].startOffset = itemTypesCursor.getInt(1);
                        itemRows[i].score = itemTypesCursor.getInt(3);
                        itemRows[i].endOffset = itemTypesCursor.getInt(2);
                        itemTypesCursor.moveToNext();
                        if (itemTypesCursor.isAfterLast())
                            break;
                        ++i;
                    }
                }
                itemTypesCursor.close();
            }
        }
        return itemRows;
    }

    // Builds the data only when result is null, so each object reads the locale once. Language ru
    // gets the ru/ asset prefix and ru/settings. Other languages get no prefix and settings, or
    // settings_uk when the country is GB. Example: en_GB gives an empty prefix and settingsName
    // settings_uk, so prepareDatabases copies settings_uk.db.
    public static DisplayTextResult initLocaleSettings(Activity activity, DisplayTextResult result) {
        if (null == result) {
            result = new DisplayTextResult(6);
            Locale locale = Locale.getDefault();
            String langCode = locale.getLanguage();
            String countryCode = locale.getCountry();
            result.assetPrefix = "";
            if (langCode.equalsIgnoreCase("ru")) {
                result.assetPrefix = "ru/";
                result.settingsName = "ru/".concat("settings");
                if (localeState != 1) {
                    localeState = 1;
                }
            } else {
                localeState = 0;
                result.settingsName = ((String) result.assetPrefix).concat("settings");
                if (countryCode.equalsIgnoreCase("gb"))
                    result.settingsName = ((String) result.assetPrefix).concat("settings_uk");
            }
            result.databaseName = activity.getString(2131821599);
            activity.getString(2131821601);
        }
        return result;
    }

    // Returns null when no rows are left after filtering. The selected colour comes from the first
    // row's startOffset through AppUtils.getContrastTint, and the selected position from setting
    // 122 (default -1).
    public static TypeSpinnerAdapter createTypeSpinnerAdapter(AbstractDatabase db, FragmentActivity activity, int selectedTypeId, boolean strictTypeFilter) {
        Candidate[] itemRows = filterRows(loadItemRows(db), selectedTypeId, strictTypeFilter);
        TypeSpinnerAdapter spinnerAdapter = null;
        if (null != itemRows) {
            spinnerAdapter = new TypeSpinnerAdapter(activity, android.R.layout.simple_spinner_item, itemRows);
            spinnerAdapter.selectedPosition = -1;
            spinnerAdapter.selectedColor = -1;
            if (itemRows.length > 0)
                spinnerAdapter.selectedColor = AppUtils.getContrastTint(itemRows[0].startOffset);
            spinnerAdapter.selectedPosition = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        return spinnerAdapter;
    }

    /**
     * Drops rows with built-in types when strict filtering is on, and rows whose type is hidden in settings.
     */
    public static Candidate[] filterRows(Candidate[] itemRows, int selectedTypeId, boolean strictTypeFilter) {
        if (null != itemRows) {
            int rowCount = 0;
            // Rows are first set to null in place and counted, and a second pass copies the
            // survivors in order into a shorter array. Example: type ids 5, 120 and 7, with
            // setting 36 holding 7 and selectedTypeId 5, leave 5 and 120; with strictTypeFilter
            // only 120 remains.
            for (int i = 0; i < itemRows.length; ++i) {
                int typeId = itemRows[i].endOffset;
                boolean removed = false;
                // Strict filtering removes every id of 99 or less, including 0 and negatives.
                if (strictTypeFilter && typeId <= 99) {
                    itemRows[i] = null;
                    ++rowCount;
                    removed = true;
                }
                // Only ids 1 to 99 can be hidden by setting 36, and the id passed as
                // selectedTypeId is always kept, so setupSpinner can show a hidden type that an
                // item already has.
                if (!removed && ((typeId >= 1) && (typeId <= 99) && (selectedTypeId != typeId))) {
                    int[] typeIds = SettingsStore.getInts(null, 36);
                    if (null != typeIds) {
                        int j = 0;
                        while (j < typeIds.length) {
                            if (typeIds[j++] == typeId) {
                                itemRows[i] = null;
                                ++rowCount;
                                break;
                            }
                        }
                    }
                }
            }
            // When nothing was removed the same array is returned.
            if (rowCount > 0) {
                Candidate[] filteredItemRows = new Candidate[itemRows.length - rowCount];
                int filteredIndex = 0;
                for (int i = 0; i < itemRows.length; ++i) {
                    if (null != itemRows[i])
                        filteredItemRows[filteredIndex++] = itemRows[i];
                }
                itemRows = filteredItemRows;
            }
        }
        return itemRows;
    }

    public static boolean isSecondaryMissing() {
        return secondaryDatabase==null;
    }

    /**
     * Returns the installed version code, or -1 when it equals the stored one.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored value of -1 or 0 counts as none, and the installed code is returned; a failed
        // package lookup leaves 0. Example: stored 42 and installed 42 give -1, installed 43 gives
        // 43.
        int checkedVersion = SettingsStore.getIntFrom(1, -1, SettingsStore.settingsDb);
        if (checkedVersion != -1 && checkedVersion != 0)
            if(checkedVersion == versionCode)
                versionCode = -1;
        return versionCode;
    }

    // True exactly when selectDatabase(1) falls back to currentDb inside viewMode2 3.
    public static boolean isSecondaryAvailable(int index) {
        return viewMode2==3 && index==1 && isSecondaryMissing();
    }

    // Returns the file name of the first database whose getFlags(false) is not 6, trying currentDb
    // before secondaryDatabase; null when neither qualifies.
    public static String getActiveDbName() {
        String dbName = null;
        if (currentDb!=null && ((MemDatabase) currentDb).getFlags(false) !=6) {
            dbName = currentDb.getFileName();
        }
        if (secondaryDatabase!=null && null==dbName && ((MemDatabase) secondaryDatabase).getFlags(false) !=6) {
            dbName = secondaryDatabase.getFileName();
        }
        return dbName;
    }

    // Indexes 1 and 2 read setting 4, index 3 setting 3, and indexes 4 and 5 setting 6, where any
    // non-zero value means true. Every other index gives false.
    public static boolean hasSampleData(int index) {

        boolean exists;
        switch (index) {
            case 1:
            case 2:
                exists = SettingsStore.getIntFrom(4, 0, SettingsStore.settingsDb)!=0;
                break;
            case 3:
                exists = SettingsStore.getIntFrom(3, 0, SettingsStore.settingsDb)!=0;
                break;
            case 4:
            case 5:
                exists = SettingsStore.getIntFrom(6, 0, SettingsStore.settingsDb)!=0;
                break;
            default:
                exists = false;
                break;
        }
        return exists;
    }

    // Only the first call asks getVersionCode. The answer is kept in checkState, so later calls
    // return the same value even after the new version code has been stored.
    public static boolean checkVersionState(Activity activity) {
        boolean versionChanged = true;
        if (checkState == 0) {
            versionChanged = (-1 != getVersionCode(activity));
            checkState = versionChanged ? 2 : 1;
        } else {
            versionChanged = (checkState != 1);
        }
        return versionChanged;
    }

    // Returns -1 on failure, 2 when a reminder was saved or moved into class 19 or 32, 3 when the
    // item enters a weekday type from a class that is neither a weekday type nor 31, 1 after any
    // other reschedule, and 0 when nothing applied. Classes 31 and 32 need non-empty text from
    // validateText. Leaving a weekday type reschedules with code 2, leaving 31 with code 4.
    public static int computeCheckResult(int mode, FragmentActivity activity, int oldCls, ListItem item, String[] userText1) {
        boolean oldWeekday = ReminderActivity.isWeekdayType(oldCls);
        boolean newWeekday = ReminderActivity.isWeekdayType(item.type);
        boolean oldIs31 = (31 == oldCls);
        boolean newIs31 = (31 == item.type);
        boolean newIs31or32 = newIs31 || (32 == item.type);
        int checkResult = 0;
        if (newIs31or32 && ReminderEditFragment2.validateText(activity, item.text).isEmpty())
            return -1;
        else if (oldWeekday && !newWeekday) {
            if (ReminderActivity.rescheduleReminder(activity, selectDatabase(mode), item, item.date, 2)) {
                checkResult = 1;
            } else checkResult = -1;
            if (item.type == 19) {
                if (checkResult > 0) checkResult = 2;
            }
        } else if (oldIs31 && !newIs31) {
            if (ReminderActivity.rescheduleReminder(activity, selectDatabase(mode), item, item.date, 4)) {
                checkResult = 1;
            } else checkResult = -1;
            if (item.type == 32) {
                if (checkResult > 0) checkResult = 2;
            }
        }
        // Example: an item that moves from a weekday type to class 19 returns 2 here after the
        // reschedule, without the save below.
        if ((checkResult == 2) || (checkResult == -1))
            return checkResult;
        else if ((newWeekday && !oldWeekday && !oldIs31)) {
            checkResult = 3;
        } else if (newWeekday || (item.type == 19) || newIs31or32) {
            boolean saved = ((-1 == oldCls) ? ReminderActivity.saveReminder(activity, selectDatabase(mode), item, -1) : ReminderActivity.scheduleAndSave(activity, selectDatabase(mode), item, userText1));
            checkResult = saved ? 2 : -1;
        }
        return checkResult;
    }

    // Sets the application context once, initializes SettingsStore, and fills currentQuery from a
    // string resource while it is still null. Returns the result of SettingsStore.init.
    public static boolean initSampleName(Context context) {
        if (null == MyContext.appContext && null != context)
            MyContext.appContext = context.getApplicationContext();

        boolean initialized = SettingsStore.init(context);
        if (null == currentQuery)
            currentQuery = context.getString(2131821600);
        return initialized;
    }

    // Setting 100 is also applyTheme's colour index. Example: 4 gives true, while 3 and the
    // default -1 give false.
    public static boolean isEvenSetting() {
        int setting = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
        return setting >= 0 && setting % 2 == 0;
    }

    // With argVal the command is built by formatCommand, otherwise by buildExecCommand with
    // orderBy as argument. A null cursor is returned to the caller as it is, and showDbMessage
    // with TRUE opens a dialog only when the database has error text.
    public static RSetCursor findDbItem(int mode, int typeId, String orderBy, String argVal, FragmentActivity activity) {
        AbstractDatabase db = selectDatabase(mode);
        if (null == db) return null;
        RSetCursor cursor;
        if (null != argVal)
            cursor = ((MemDatabase) db).queryCursor(((MemDatabase) db).formatCommand(typeId, orderBy, argVal));
        else
            cursor = ((MemDatabase) db).queryCursor(((MemDatabase) db).buildExecCommand(typeId, orderBy));

        if (null == cursor) {
            showDbMessage(activity, db, Boolean.TRUE);
        }
        return cursor;
    }

    // Setting 100 picks one of twelve colours (0 to 11), and setting 205 picks the table: below 1,
    // which includes the default -1, sLabelIdsPrimary, exactly 1 labelResIds, above 1
    // sLabelIdsTertiary. Example: colour 3 with contrast 2 uses sLabelIdsTertiary[3]. A colour out
    // of range leaves the theme alone.
    public static void applyTheme(Activity activity) {
        int colorIndex = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
        int contrastIndex = SettingsStore.getIntFrom(205, -1, SettingsStore.settingsDb);
        int resId = -1;
        if (colorIndex >= 0 && colorIndex <= 11) {
            if (contrastIndex < 1) {
                resId = sLabelIdsPrimary[colorIndex];
            } else if (contrastIndex == 1) {
                resId = labelResIds[colorIndex];
            } else {
                resId = sLabelIdsTertiary[colorIndex];
            }
        }
        if (resId != -1) {
            activity.setTheme(resId);
        }
    }

    /**
     * Selects the spinner entry of the given type, reloading the adapter once if it is missing,
     * and hides the buttons unless the type is a weekday type or a custom one.
     */
    public static int setupSpinner(FragmentActivity activity, AbstractDatabase db, Spinner spinner, ImageButton editBtn, ImageButton addBtn, int typeId) {
        boolean refresh = false;
        int selectedPosition = 0;
        int selectedTypeId = 0;

        if (typeId != -1) {
            // Two passes at most. The first searches the current adapter. When typeId is not
            // there, the adapter is rebuilt with typeId as selectedTypeId, so filterRows keeps
            // that type even if setting 36 hides it, and the second pass searches again.
            for (int refreshScheme = 0; refreshScheme < 2; ++refreshScheme) {
                for (selectedPosition = 0; selectedPosition < spinner.getCount(); ++selectedPosition) {
                    Candidate item = (Candidate) spinner.getAdapter().getItem(selectedPosition);
                    if (item.endOffset == typeId) {
                        // The returned value is the matched row's startOffset, or 0 when typeId is
                        // -1 or never found.
                        selectedTypeId = item.startOffset;
                        break;
                    }
                }
                if (selectedPosition < spinner.getCount()) {
                    spinner.setSelection(selectedPosition);
                    refresh = ReminderActivity.isWeekdayType(typeId);
                    break;
                }
                if (refreshScheme == 0) {
                    spinner.setAdapter(createTypeSpinnerAdapter(db, activity, typeId, false));
                }
            }
        }
        // typeId -1 leaves refresh false and is below 100, so the buttons are hidden. Any id of
        // 100 or more shows them, even when no row matched.
        int visibility = (!refresh && typeId<100) ? View.GONE : View.VISIBLE;
        editBtn.setVisibility(visibility);
        if (null != addBtn)
            addBtn.setVisibility(visibility);
        return selectedTypeId;
    }

    // Makes filename the database in use and returns an item index, or -1 when it cannot be opened
    // or the last settings write reports nothing written. When a database is already current, the
    // new one goes to pendingDb for onCreate to adopt after a restart; otherwise it becomes
    // currentDb directly. Settings string 0 then holds filename.
    public static int findEntryIndex(int outerPosition, String filename) {
        AbstractDatabase current = AbstractPagerActivity.currentDb;
        int mode = 0;
        int failed = -1;
        if (current == null || !current.getFileName().equals(filename) || AbstractPagerActivity.currentDb.handle == 0L) {
            if (Checksum.openWithMode(SettingsStore.dbPath, filename, "", false) == 0L) {
                return -1;
            }
            if (AbstractPagerActivity.currentDb != null) {
                pendingDb = Checksum.findOpenDatabase(filename);
            } else {
                AbstractPagerActivity.currentDb = Checksum.findOpenDatabase(filename);
            }
            SettingsStore.setString(0, filename);
        }
        AbstractDatabase db = Checksum.findOpenDatabase(filename);
        int currentMode = AbstractPagerActivity.viewMode2;
        int itemIndex;
        // Without autoAdvance, command 30 is asked about outerPosition. When its first row's
        // column 0 equals outerPosition, outerPosition and column 1 are written to that database's
        // settings 2 and 3. The returned index is 0, and setting 1 gets 0.
        if (!autoAdvance) {
            String select = SqlFormatter.wrapInt(outerPosition, "", ",-1");
            MemDatabase database = (MemDatabase) db;
            RSetCursor localCounter = database.queryCursor(database.buildExecCommand(30, select));
            int outerIndex;
            int updateCounter;
            if (localCounter != null) {
                if (localCounter.rset.fieldCount > 0 && localCounter.moveToFirst() && outerPosition == localCounter.getInt(0)) {
                    outerIndex = localCounter.getInt(1);
                    updateCounter = 1;
                } else {
                    outerIndex = -1;
                    updateCounter = 0;
                }
                localCounter.close();
            } else {
                outerIndex = -1;
                updateCounter = 0;
            }
            if (updateCounter != 0) {
                SettingsStore.putString(database, 2, Integer.toString(outerPosition), true);
                SettingsStore.putString(database, 3, Integer.toString(outerIndex), true);
            }
            itemIndex = 0;
        } else {
            // With autoAdvance the index comes from command 57, and setting 1 gets the current
            // viewMode2.
            String select = SqlFormatter.wrapInt(outerPosition, "", ",-1");
            MemDatabase database = (MemDatabase) db;
            itemIndex = database.queryInt(database.buildExecCommand(57, select));
            mode = currentMode;
        }
        // SavedPosition's cache is cleared in both cases before the mode is written.
        SavedPosition.clearCache();
        return SettingsStore.putString(db, 1, Integer.toString(mode), true) > 0 ? itemIndex : failed;
    }

    // Always records l2 in lastTimestamp. Only when the selected database reports flags 6 is
    // cachedState updated: it is created with an empty name if needed and its id set to l2 cut to
    // an int, so 5,000,000,000 becomes 705,032,704. When cardType differs from its name, the
    // cached database handle is closed and dropped before the new name is stored. Returns whether
    // that update happened.
    public static boolean updateLastSync2(long l2, int fragmentIndex, String cardType) {
        lastTimestamp = l2;
        if (((MemDatabase) selectDatabase(fragmentIndex)).getFlags(false) == 6) {
            if (cachedState == null) {
                DbInfo s = new DbInfo();
                s.name = "";
                s.database = null;
                cachedState = s;
            }
            DbInfo s = cachedState;
            s.id = (int) l2;
            if (!s.name.equals(cardType)) {
                AbstractDatabase database = s.database;
                if (database != null) {
                    ((MemDatabase) database).closeHandle(true);
                    s.database = null;
                }
                s.name = cardType;
            }
            return true;
        }
        return false;
    }

    /*
     * Set text from speech recognizer.
     */
    public static boolean applySpeechResult(Intent data, EditText editText) {
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        int start2 = editText.getSelectionStart(); // Cursor position
        String spn2 = editText.getText().toString();
        int spnstr2 = spn2.length();
        String spn1 = matches.get(0);

        if (spn1.length() > 0) {

            // An empty field or a negative cursor makes the result replace the text. Otherwise the
            // result goes in at the cursor. At 0 it is put in front with one space after it. At
            // the end it is appended, with a leading space unless the text already ends in one. In
            // the middle it gets a leading space unless one comes before, and a trailing space
            // unless one follows.
            if (start2 >= 0 && spnstr2 != 0) {
                String color = " ";
                if (start2 == 0)
                    editText.setTextKeepState(spn1 + " " + spn2);
                else if (start2 >= spnstr2) {
                    if (spn2.charAt(spnstr2 - 1) != ' ')
                        spn1 = " ".concat(spn1);
                    editText.setTextKeepState(spn2.substring(0, spnstr2) + spn1);
                    start2 = spnstr2;
                } else {
                    if (spn2.charAt(start2 - 1) != ' ')
                        spn1 = " ".concat(spn1);
                    // Example: buy milk with the cursor at 3 and the result eggs. The character
                    // before is y, so a space goes in front of eggs; a space follows, so none is
                    // added after. The text becomes buy eggs milk, with the cursor at 8, right
                    // after eggs.
                    editText.setTextKeepState(spn2.substring(0, start2) + spn1
                            + (spn2.charAt(start2) == ' ' ? "" : color) + spn2.substring(start2));
                }
            } else {
                editText.setTextKeepState(spn1);
                start2 = 0;
            }

            String updated = editText.getText().toString();
            // start2 is the insert position and spn1 the inserted text including any added leading
            // space, so end falls right after it. The length check keeps setSelection inside the
            // new text.
            int end = spn1.length() + start2;
            if (updated.length() >= end)
                editText.setSelection(end);

            return true;
        }
        // An empty first result leaves the field untouched.
        return false;
    }

    // Joins AppUtils.messageHistory from its last element to its first, with a blank line between
    // entries, into one dialog. Without a history the message is empty.
    public static void showMessageLog(ListenerHolder owner) {
        ArrayList list = AppUtils.messageHistory;
        String output = "";
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                output = SqlFormatter.startWith(output).append(AppUtils.messageHistory.get(i)).toString();
                if (i != 0)
                    output = SqlFormatter.concat(output, "\n\n");
            }
        }
        new AlertDialog.Builder(owner)
                .setTitle(2131821659)
                .setMessage(output)
                .setPositiveButton(android.R.string.ok, new DismissClickListener2(29))
                .create()
                .show();
    }

    // The database's last error text becomes the message. When it is empty, TRUE suppresses the
    // dialog and FALSE shows a generic string instead.
    public static void showDbMessage(FragmentActivity activity, AbstractDatabase database, Boolean b) {
        var alertDialog = new AlertDialog.Builder(activity);
        var message = ((MemDatabase) database).getLastError();
        if (message.length() == 0) {
            if (b)
                return;
            message = activity.getString(2131820827);
        }
        alertDialog.setMessage(message).setTitle(2131820916);
        alertDialog.setPositiveButton(2131821349, null);
        alertDialog.create().show();
    }

    // Request code 0 brings the answer to the speech branch of onActivityResult, which inserts it
    // into the editor. Starting throws when no recognizer is installed, which the catch turns into
    // a toast.
    public static void startVoiceInput(FragmentActivity activity) {
        var intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", "Speak please");
        try {
            activity.startActivityForResult(intent, 0);
        }
        // Handle case where user's device doesn't support speech recognition
        catch (Exception exception) {
            AppUtils.showToastAndLog(activity, activity.getString(2131820913));
        }
    }

    // Brings every loaded page back in line with the selections around the visible one. b is
    // passed on to refreshCheckedItem. sourcePage 0 also walks forward, and any other value stops
    // after the backward part.
    public final void updatePages(int sourcePage, boolean b) {
        int currentPageIndex = getCurrentIndex();
        boolean advance = AbstractPagerActivity.autoAdvance;
        ListItem item = null;

        // Without autoAdvance the walk goes from the visible page down to page 0. Each earlier
        // page is checked against the item selected on the page after it. A different page key
        // re-roots the page with setOriginAndShow and ends the walk; a match passes the item on
        // through setParentState. A page with no selection logs and returns before the forward
        // walk.
        if (!advance) {
            int checkedPageIndex = getVisibleIndex();
            ListItem item2 = null;
            // Walk back from the visible page towards the top page
            for (int i = checkedPageIndex; i >= 0; i--) {
                var checkedPage = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (checkedPage == null)
                    break;

                if (item != null) {
                    if (item.id != checkedPage.getPageKey().pageNumber) {
                        checkedPage.setOriginAndShow(item.id, item.type, false);
                        break;
                    }
                    checkedPage.setParentState(item.id, item.type, true);
                }
                // Only the first page of the walk receives b; the pages before it get false.
                checkedPage.refreshCheckedItem(false, item != null ? false : b);
                item = checkedPage.getSelectedItem();
                if (item == null) {
                    Log.i("MWMLib", "MWME_114");
                    return;
                }
                if (i == checkedPageIndex)
                    item2 = item;

                // Stop at the top item
                if (item.id == 0)
                    break;
            }

            // The forward walk chains item2, starting from the visible page's selection. At the
            // current index in locked mode, an empty list raises pageLimit by one. A page whose
            // key differs from item2, or that has no selection after its refresh, is re-rooted
            // with setOrigin and the walk stops.
            if (sourcePage == 0) {
                int pageLimit = pagerAdapter.pageLimit;
                int i2 = checkedPageIndex + 1;
                while (i2 < pageLimit) {
                    var visiblePage = (ItemListFragment) pagerAdapter.getFragmentAt(i2);
                    if (visiblePage == null)
                        return;

                    if (i2 == currentPageIndex && editingLocked && visiblePage.isListEmpty()) {
                        FragmentStateAdapterImpl adapter = pagerAdapter;
                        adapter.setPageLimit(adapter.pageLimit + 1);
                    }
                    if (item2.id != visiblePage.getPageKey().pageNumber) {
                        visiblePage.setOrigin(item2.id, item2.type, false);
                        return;
                    }
                    visiblePage.setParentState(item2.id, item2.type, false);
                    visiblePage.refreshCheckedItem(i2 == currentPageIndex, b);
                    ListItem item3 = visiblePage.getSelectedItem();
                    if (item3 == null) {
                        visiblePage.setOrigin(item2.id, item2.type, false);
                        return;
                    }
                    i2++;
                    item2 = item3;
                }
                return;
            }
            return;
        }

        // With autoAdvance the pages before the current index are refreshed, and the selection of
        // the page just before it becomes item. In viewMode2 3 only the other one of pages 0 and 1
        // is refreshed, and item stays null.
        int j = currentPageIndex - 1;
        if (viewMode2 != 3) {
            item = null;
            for (int l = j; l >= 0; l--) {
                var pageHolder = (ItemListFragment) pagerAdapter.getFragmentAt(l);
                if (pageHolder == null) {
                    break;
                }
                pageHolder.refreshCheckedItem(false, b);
                if (l == j) {
                    item = pageHolder.getSelectedItem();
                }
            }
        } else {
            int i5 = currentPageIndex == 0 ? 1 : 0;
            var pageHolder5 = (ItemListFragment) pagerAdapter.getFragmentAt(i5);
            if (pageHolder5 != null) {
                pageHolder5.refreshCheckedItem(false, b);
            }
            item = null;
        }

        // For viewMode2 0 or 1 the walk goes forward from the current index, raising pageLimit for
        // an empty current page while locked. A page whose parentId differs from item is not
        // refreshed: it gets item as origin and the walk ends. While no item has been found, pages
        // are refreshed and the walk goes on. For viewMode2 above 1 only the current page is
        // refreshed.
        if (sourcePage == 0) {
            if (viewMode2 <= 1) {
                int j2 = pagerAdapter.pageLimit;
                for (int j3 = currentPageIndex; j3 < j2; j3++) {
                    var pageHolder7 = (ItemListFragment) pagerAdapter.getFragmentAt(j3);
                    if (pageHolder7 == null) {
                        return;
                    }
                    if (j3 == currentPageIndex && editingLocked && pageHolder7.isListEmpty()) {
                        FragmentStateAdapterImpl adapter = pagerAdapter;
                        adapter.setPageLimit(adapter.pageLimit + 1);
                    }
                    ListItem item4;
                    if (item != null && item.id != pageHolder7.parentId) {
                        item4 = null;
                    } else {
                        pageHolder7.refreshCheckedItem(j3 == currentPageIndex, b);
                        item4 = pageHolder7.getSelectedItem();
                    }
                    if (item4 == null) {
                        if (item != null) {
                            pageHolder7.setOrigin(item.id, item.type, false);
                            return;
                        }
                    } else {
                        item = item4;
                    }
                }
                return;
            }
            var pageHolder6 = (ItemListFragment) pagerAdapter.getFragmentAt(currentPageIndex);
            if (pageHolder6 != null) {
                pageHolder6.refreshCheckedItem(true, b);
            }
        }
    }

    // Only in editor mode. The database follows the side being edited, 0 while editingLocked and 1
    // otherwise, and a null adapter leaves the spinner as it was.
    public final void refreshSpinnerAdapter() {
        if (viewMode == 1) {
            TypeSpinnerAdapter adapter = AbstractPagerActivity.createTypeSpinnerAdapter(
                    AbstractPagerActivity.selectDatabase(!editingLocked ? 1 : 0), this, -1, false);
            if (adapter != null) {
                modeSpinner.setAdapter(adapter);
            }
        }
    }

    // Does nothing for viewMode2 above 1. When the page after targetIndex would lie past
    // pageLimit, and the visible index plus extraPages plus 1 reaches pageLimit, pageLimit becomes
    // the visible index plus extraPages plus 2. Example: extraPages 2, visible 3, pageLimit 5 and
    // target 4 give 6 >= 5, so pageLimit becomes 7.
    public final void loadAdjacentPage(int targetIndex, int parentPosition, int childPosition, boolean cond) {
        if (viewMode2 > 1) {
            return;
        }
        int pageLimit = pagerAdapter.pageLimit;
        int currentPageIndex = getVisibleIndex();
        int nextIndex = targetIndex + 1;
        if (nextIndex >= pageLimit) {
            int limit = extraPages + currentPageIndex;
            if (limit + 1 >= pageLimit) {
                limit += 2;
                pagerAdapter.setPageLimit(limit);
            }
        }
        // Update cache
        if (!autoAdvance && targetIndex == currentPageIndex + 1) {
            var selectedPage = (ItemListFragment) pagerAdapter.getFragmentAt(targetIndex);
            var selectedItem = selectedPage.getSelectedItem();
            var offset = selectedItem != null ? selectedItem.id : -1;
            SavedPosition.saveCounts(selectedPage.parentId, offset);
        }
        // Within extraPages of the visible page, the next page is created if needed and given the
        // new origin, with cond inverted on the way; further out, pageLimit is set to nextIndex
        // instead. Example with visible 3 and extraPages 2: target 5 fills page 6, while target 6
        // sets pageLimit to 7.
        if (targetIndex < currentPageIndex + extraPages + 1) {
            ((ItemListFragment) pagerAdapter.instantiateItem(pager, nextIndex)).setOrigin(parentPosition, childPosition, !cond);
        }
        else {
            pagerAdapter.setPageLimit(nextIndex);
        }
    }

    // Only acts without autoAdvance. y 0 locks the left bound at x, any other y unlocks it. For x
    // above 0 and non-zero y, the page before x takes (y, z) as its origin. A loaded page takes it
    // directly, and an unloaded page within extraPages before the visible one is created first.
    // Further back, saved states and fragments are cleared from x-1 down to 1, stopping at the
    // first empty slot, so page 0 is never cleared.
    public final void applyPageChange(int x, int y, int z, boolean reverse) {
        if (!autoAdvance) {
            if (y == 0) {
                setCurrentPage(x, true);
            }
            else {
                setCurrentPage(x, false);
            }
            if (x > 0) {
                int currentPage = getVisibleIndex();
                if (y != 0) {
                    int saveIdx = x - 1;
                    var pageHolder = (ItemListFragment) pagerAdapter.getFragmentAt(saveIdx);
                    if (pageHolder != null) {
                        pageHolder.setOriginAndShow(y, z, !reverse);
                    } else if (saveIdx >= currentPage - extraPages) {
                        ((ItemListFragment) pagerAdapter.instantiateItem(pager, saveIdx)).setOriginAndShow(y, z, !reverse);
                    } else {
                        // Drop the cached pages before the changed one
                        FragmentStateAdapterImpl adapter = pagerAdapter;
                        ArrayList savedStates = adapter.savedStates;
                        if (saveIdx < savedStates.size()) {
                            for (int i = saveIdx; i > 0 && savedStates.get(i) != null; i--) {
                                savedStates.set(i, null);
                            }
                        }
                        ArrayList savedFrags = adapter.fragments;
                        if (saveIdx < savedFrags.size()) {
                            for (; saveIdx > 0 && savedFrags.get(saveIdx) != null; saveIdx--) {
                                savedFrags.set(saveIdx, null);
                            }
                        }
                    }
                }
            }
        }
    }

    // Reads display settings again from the settings database. Setting 104 decides
    // AppUtils.enabled (default 1 means on), and 146 is a font size in dip. 101 colours the header
    // and, when 102 is unset, the texts through a contrast tint. 102 colours the texts, and 124
    // the action bar. OR-ing 0xFF000000 makes a colour opaque.
    public final void applySettings() {
        AbstractDatabase database = SettingsStore.settingsDb;
        AppUtils.enabled = SettingsStore.getIntFrom(104, 1, database) == 1;

        int fontSize = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
        int colorText = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int colorBackground = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);

        if (fontSize != -1) {
            float size = fontSize;
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            editor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }

        int defaultColor = 0x8A000000;
        if (colorText != -1) {
            headerLayout.setBackgroundColor(colorText | 0xFF000000);
            if (colorBackground == -1) {
                int summedColor = AppUtils.getContrastTint(colorText);
                // The text view's alpha follows luminance: above 0.5 it gets 0xB3 (about 70
                // percent), otherwise 0x8A (about 54 percent). The editor's text is always fully
                // opaque.
                int tinted = summedColor | (AppUtils.luminance(summedColor) > 0.5 ? 0xB3000000 : 0x8A000000);
                emptyText.setTextColor(tinted);
                editor.setTextColor(tinted | 0xFF000000);
            }
        }

        if (colorBackground != -1) {
            int tinted = (AppUtils.luminance(colorBackground) > 0.5 ? 0xB3000000 : defaultColor) | colorBackground;
            emptyText.setTextColor(tinted);
            editor.setTextColor(colorBackground | 0xFF000000);
        }

        int colorSpan = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
        if (colorSpan != -1) {
            ActionBar extensions = getActionBarHelper();
            if (extensions != null) {
                extensions.setBackgroundDrawable(new ColorDrawable(colorSpan | 0xFF000000));
            }
        }
        updateTitle();
        // dirtyFlag is cleared here, so onStart restyles again only after something sets it.
        dirtyFlag = false;
        showTitles = SettingsStore.getIntFrom(139, 1, SettingsStore.settingsDb) == 1;
    }

    // Writes the current database to the folder chosen in dialog 9 by queuing an ExportRequest.
    // The Downloads choice uses Downloads/MWM, and below API 30 with verbose it first needs write
    // permission. Without that permission the request is made and onRequestPermissionsResult calls
    // this again with both flags false. The app-folder choice uses the external files directory,
    // and with neither radio checked nothing happens.
    public final void exportDatabase(boolean verbose, boolean showProgress) {
        boolean checked = downloadRadio.isChecked();
        int fullMode = 16;
        String fileName = null;
        String output;
        if (checked) {
            if (Build.VERSION.SDK_INT < 30 && verbose && !checkPermissions(16)) {
                return;
            }
            fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/MWM";
            File file = new File(fileName);
            file.mkdirs();
            if (file.isDirectory()) {
                // Insert db file name
                String dir = SqlFormatter.startWith(fileName, "/").append(AbstractPagerActivity.currentDb.getFileName()).toString();
                output = fileName;
                fileName = dir;
            }
            else {
                AppUtils.showToastAndLog(this, getString(2131820838));
                output = null;
                // Without the folder there is nothing to export to.
                fileName = null;
            }
            String[] paths = new String[1];
            String dataFile = SqlFormatter.concat(fileName, "data.db");
            String[] extensions = MediaUtils.EXTENSIONS;
            paths[0] = new File(dataFile).toString();
            MediaScannerConnection.scanFile(this, paths, null, null);
        }
        else if (appDirRadio.isChecked()) {
            output = AppUtils.getExternalFilesDirPath(this);
            if (output != null) {
                fileName = SqlFormatter.startWith(output, "/").append(AbstractPagerActivity.currentDb.getFileName()).toString();
            }
        }
        else {
            output = null;
        }

        // Continue only if a file path has been set
        if (fileName != null) {
            AbstractDatabase current = AbstractPagerActivity.currentDb;
            long result;
            // Only a database whose getFlags(false) is 5 or more is exported with options or
            // checked first; every other case exports plainly with mode 0.
            if (current == null || ((MemDatabase) current).getFlags(false) >= 5) {
                if (showProgress) {
                    // showProgress true means dialog 23's choices apply. With noneRadio unchecked
                    // the plain mode 0 is used. Otherwise the mode starts at 16, becomes 17 with
                    // checkNotes off, gains 2 with accentCheck off and 8 with checkSearch on, and
                    // is queued here. result 1 then keeps it from being queued again below.
                    // Example: notes on, accents off and search on give 16|2|8 = 26.
                    if (!noneRadio.isChecked()) {
                        result = 0L;
                        fullMode = 0;
                    }
                    else {
                        if (!checkNotes.isChecked()) {
                            fullMode = 17;
                        }
                        if (!accentCheck.isChecked()) {
                            fullMode |= 2;
                        }
                        if (checkSearch.isChecked()) {
                            fullMode |= 8;
                        }
                        AbstractDatabase exportDb = AbstractPagerActivity.currentDb;
                        if (exportDb != null) {
                            var params = new ExportRequest(fullMode, exportDb.getFileName(), output, fileName);
                            if (DataUtils.defaults.enqueue(new ProgressCallback(), params, false, -1) == -2) {
                                AppUtils.showToastAndLog(this, getString(2131820912));
                            }
                            result = 1L;
                        }
                        else {
                            result = 0L;
                        }
                    }
                }
                else {
                    // Without options, loadDbStats with internalOnly and row true decides. A
                    // result of 0 exports with mode 0, and -1 reports an error. A positive result
                    // with positive firstSeen opens dialog 23 so the user picks options, and
                    // nothing is queued yet. Any other positive result exports with mode 16.
                    TimingCounters temp = new TimingCounters();
                    var db = SettingsStore.openDatabase(AbstractPagerActivity.currentDb.getFileName());
                    if (db != null) {
                        result = loadDbStats(db, false, false, true, true, temp);
                        ((MemDatabase) db).closeHandle(false);
                    } else {
                        result = -1L;
                    }
                    if (result <= 0L) {
                        fullMode = 0;
                    }
                    else if (temp.firstSeen > 0L) {
                        showDialog(23);
                        fullMode = 0;
                    }
                    else {
                        result = 0L;
                    }
                }
            }
            else {
                result = 0L;
                fullMode = 0;
            }
            // A -2 from enqueue means the task was not queued, which is reported with a toast.
            if (result == 0L) {
                AbstractDatabase exportDb = AbstractPagerActivity.currentDb;
                if (exportDb != null) {
                    var params = new ExportRequest(fullMode, exportDb.getFileName(), output, fileName);
                    if (DataUtils.defaults.enqueue(new ProgressCallback(), params, false, -1) == -2) {
                        AppUtils.showToastAndLog(this, getString(2131820912));
                    }
                }
            }
            else if (result == -1L) {
                AppUtils.showToastAndLog(this, getString(2131820829));
            }
        }
    }

    // instantiateItem is used rather than getFragmentAt, so a page that has not been created yet
    // is created here.
    public final ItemListFragment getCurrentPage() {
        int index = getCurrentIndex();
        return (ItemListFragment) pagerAdapter.instantiateItem(pager, index);
    }

    // In viewMode2 above 1 only pages 0 and 1 are used: 0 while editingLocked, 1 otherwise. In
    // other modes, while unlocked, the index moves one past the pager's page when such a page
    // exists: pager 2 with pageLimit 4 gives 3, pager 3 stays 3. With getVisibleIndex this makes
    // the current index equal the visible index plus 1 whenever editing is unlocked and pageLimit
    // is above 1.
    public final int getCurrentIndex() {
        int currentItem = pager.getCurrentItem();
        if (viewMode2 > 1) {
            currentItem = !editingLocked ? 1 : 0;
        } else if (!editingLocked) {
            int next = currentItem + 1;
            if (next < pagerAdapter.pageLimit) {
                currentItem = next;
            }
        }
        return currentItem;
    }

    // Reads the display name and size of a picked URI into a Group with id 0 and a binary size
    // text. Opening the asset descriptor makes a URI that cannot be read land in the catch, which
    // prints the error and returns null.
    public final Group readFileInfo(Uri uri) {
        try {
            getContentResolver().getType(uri);
            Cursor cursor;
            cursor = getContentResolver().query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            String name = cursor.getString(nameIndex);
            long size = cursor.getLong(sizeIndex);
            AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            ParcelFileDescriptor fileDescriptor = descriptor.getParcelFileDescriptor();
            fileDescriptor.detachFd();
            String sizeStr = AppUtils.formatSizeBinary(this, size);
            Group group = new Group();
            group.id = 0L;
            group.name = name;
            group.sizeText = sizeStr;
            return group;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public final ItemListFragment getVisiblePage() {
        int index = getVisibleIndex();
        return (ItemListFragment) pagerAdapter.instantiateItem(pager, index);
    }

    // Index of the page whose selection the text view and the editor work from. viewMode2 above 1
    // always gives 0. While unlocked and on the last page it steps back one, so pager 3 with
    // pageLimit 4 gives 2.
    public final int getVisibleIndex() {
        if (viewMode2 > 1) {
            return 0;
        }
        int currentItem = pager.getCurrentItem();
        return !editingLocked && currentItem + 1 == pagerAdapter.pageLimit ? currentItem - 1 : currentItem;
    }

    // Returns null unless extraPages is 2, and refreshPanel then does nothing. viewMode2 3 always
    // names page 1. Unlocked mode moves one page on only if that page exists, while locked mode
    // always moves one page on.
    public final ItemListFragment getNextPage() {
        if (extraPages == 2) {
            int currentItem = pager.getCurrentItem();
            if (viewMode2 == 3) {
                currentItem = 1;
            } else if (!editingLocked) {
                int next = currentItem + 1;
                if (next < pagerAdapter.pageLimit) {
                    currentItem = next;
                }
            } else {
                currentItem++;
            }
            return (ItemListFragment) pagerAdapter.instantiateItem(pager, currentItem);
        }
        return null;
    }

    // Only with autoAdvance. SavedPosition.pageList holds one entry per page up to its size, and a
    // positionInList one past its end is appended directly. A wider gap is filled from the keys of
    // the pages before positionInList, and a missing or empty page stops the fill before anything
    // is appended. Example: size 2 and position 5 read the keys of pages 4 and 3, then append
    // positions 3, 4 and 5, the last with itemId.
    public final void updatePageCache(int positionInList, int itemId) {
        if (autoAdvance) {
            if (SavedPosition.pageList == null) {
                SavedPosition.pageList = new ArrayList<>();
            }
            int val = SavedPosition.pageList.size();
            var page_temp = positionInList - 1;
            if (page_temp == val) {
                SavedPosition.appendPage(-1, positionInList, itemId);
                return;
            }
            if (page_temp > val) {
                // Fill in the missing entries from the pages before this one
                int numSize = positionInList - val;
                int[] tmpBuf = new int[numSize];
                tmpBuf[0] = itemId;
                for (int cacheIdx = 1; cacheIdx < numSize; cacheIdx++) {
                    var tmp_fg = (ItemListFragment) pagerAdapter.getFragmentAt(positionInList - cacheIdx);
                    if (tmp_fg == null) {
                        return;
                    }
                    if (tmp_fg.isListEmpty()) {
                        return;
                    }
                    tmpBuf[cacheIdx] = tmp_fg.getPageKey().pageNumber;
                }
                for (int cacheIdx = numSize - 1; cacheIdx >= 0; cacheIdx--) {
                    SavedPosition.appendPage(-1, positionInList - cacheIdx, tmpBuf[cacheIdx]);
                }
            }
        }
    }

	// Only with autoAdvance in viewMode2 1; otherwise it returns false and checkPendingStatus then
	// restarts the activity. It locks editing, moves the pager and sets pageLimit to position plus
	// extraPages, 2 more when the page has a selection. Example: position 3, extraPages 2 and a
	// selection give 7. The current page then navigates to the selected id, or to -1 without one.
	public final boolean openPage(int position) {
		int pageIdx;
		if (!autoAdvance || viewMode2 != 1) {
			return false;
		}
		currentPage = position;
		editingLocked = true;
		pager.setCurrentItem(position);
		ItemListFragment frag = (ItemListFragment) pagerAdapter.instantiateItem(pager, position);
		if (position == 0) {
			frag.refreshCheckedItem(true, true);
		}
		ItemSelection idInfo = frag.getSelection();
		int pageLimit = position + extraPages;
		if (idInfo != null) {
			pageIdx = idInfo.item.id;
			pageLimit += 2;
		} else {
			pageIdx = -1;
		}
		pagerAdapter.setPageLimit(pageLimit);
		ItemListFragment currentPage = getCurrentPage();
		currentPage.navigateTo(pageIdx, false);
		return true;
	}

	// Sorts the intent into a code: 1 shared text, 2 a single shared stream, 3 several streams, 4
	// an intent of no other kind while in editor mode, 0 anything else. With z true only the code
	// is worked out and the UI left alone, though pendingUri and imageUris are still stored.
	// onCreate uses that to enter viewMode 3 for codes 2 and 3. A null intent falls back to
	// getIntent().
	public final int handleIncomingIntent(Intent intent, boolean z) {
		if (intent == null) {
			intent = getIntent();
		}
		if (intent != null) {
			String stringExtra;
			String action = intent.getAction();
			String type = intent.getType();
			if ("android.intent.action.SEND".equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
					// Empty shared text falls through to 0. With z false the text goes into the
					// editor with the cursor at its end, and a ShowKeyboardRunnable is posted with
					// a 300 ms delay.
					if (stringExtra != null && stringExtra.length() > 0) {
						if (!z) {
							showEditor();
							editor.setExternalText(stringExtra);
							editor.setSelection(stringExtra.length());
							editor.postDelayed(new ShowKeyboardRunnable(this, 0), 300L);
						}
						return 1;
					}
				} else {
					pendingUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
					if (pendingUri != null) {
						if (!z) {
							loadPreviewImage();
						}
						return 2;
					}
				}
			} else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
				imageUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
				if (imageUris != null) {
					if (!z) {
						loadPreviewImage();
					}
					return 3;
				}
			} else if ("android.intent.action.VIEW".equals(action)) {
				if (!z) {
					Uri data = intent.getData();
					if (data != null) {
						// A VIEW intent whose last path segment parses to 2158 opens the current
						// item, and a non-numeric segment leaves -1. VIEW always returns 0, and
						// with z true the data is not read at all.
						stringExtra = data.getLastPathSegment();
						int in = -1;
						try {
							in = Integer.parseInt(stringExtra);
						} catch (Exception e) {
						}
						if (in == 2158) {
							openCurrentItem();
						}
						return 0;
					}
					return 0;
				}
			} else if (viewMode == 1) {
				if (!z) {
					showEditor();
				}
				return 4;
			}
			return 0;
		}
		return 0;
	}

	// Switches to editor mode. The type spinner is reloaded from the database of the side being
	// edited, the editor and bottom panel are shown, and setMode(1) runs last.
	public final void showEditor() {
		TypeSpinnerAdapter adapter2 = createTypeSpinnerAdapter(selectDatabase(!editingLocked ? 1 : 0), this, -1, false);
		if (adapter2 != null) {
			modeSpinner.setAdapter(adapter2);
		}
		// Without a secondary pane the type spinner moves from the right panel to the second bottom panel.
		if (!hasSecondaryPane) {
			// rightPanel.findViewById finds the spinner only while it is still inside rightPanel,
			// so the move happens once and later calls skip it.
			if (rightPanel.findViewById(2131296703) != null) {
				rightPanel.removeView(modeSpinner);
				bottomPanel2.addView(modeSpinner);
			}
			bottomBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
		bottomPanel.setVisibility(View.VISIBLE);
		editor.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		// On the unlocked side, or with autoAdvance, both buttons are enabled. On the locked side
		// back is disabled, and action stays enabled unless the selected item has id 0, the id at
		// which updatePages stops its backward walk.
		if (!editingLocked || autoAdvance) {
			backButton.setEnabled(true);
			actionButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);

			ListItem selectedItem = getVisiblePage().getSelectedItem();
			actionButton.setEnabled(selectedItem == null || selectedItem.id != 0);
		}
		// Edit flags are reset unless the activity is in mode 3 with changed text, so that text
		// survives the switch.
		if (viewMode != 3 || !editor.hasChanged) {
			editor.hasChanged = false;
			editor.setTextPending = false;
		}
		setMode(1);
	}

	// Maps a request code to the permission it needs: 15 fine location, 16 and 22 writing storage,
	// 25 notifications, 24 and 26 reading storage. Returns true when already granted; otherwise it
	// requests the permission with the same code and returns false, and onRequestPermissionsResult
	// continues the action. On API 34 and later, code 15 requests fine and coarse location and
	// accepts a coarse grant.
	public final boolean checkPermissions(int requestCode) {
		String permission = "";
		String fallbackPermission = "";
		String[] permissions = null;

		switch (requestCode) {
			case 15:
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					permissions = new String[2];
					permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
					permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
					fallbackPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
				} else {
					permissions = new String[1];
					permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
				}
				permission = Manifest.permission.ACCESS_FINE_LOCATION;
				break;
			case 16:
			case 22:
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			case 25:
				permission = Manifest.permission.POST_NOTIFICATIONS;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			case 24:
			case 26:
				permission = Manifest.permission.READ_EXTERNAL_STORAGE;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			default:
				break;
		}

		boolean granted = false;

		int res = androidx.core.app.ActivityCompat.checkSelfPermission(this, permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			granted = true;
		}
		if (!granted && !fallbackPermission.isEmpty() ) {
			res = androidx.core.app.ActivityCompat.checkSelfPermission(this, fallbackPermission);
			if (res == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}
		}

		if (!granted) {
			if (permissions != null) {
				androidx.core.app.ActivityCompat.requestPermissions(this, permissions, requestCode);
			}
			return false;
		} else
			return true;
	}

	// Type id (endOffset) of the spinner's selected Candidate, or -1 with nothing selected.
	public final int getSelectedCategoryId() {
		Candidate item = (Candidate) modeSpinner.getSelectedItem();
		return item != null ? item.endOffset : -1;
	}

	// Tries to open dbName with password, which counts only when non-empty. On success the
	// database waits in pendingDb, its name is stored as settings string 0, and shareAndFinish
	// restarts the activity, whose onCreate adopts it. On failure pendingDb is cleared: -14 goes
	// to AppUtils.showErrorToast, any other code gets a generic toast.
	public final boolean openDatabase(String dbName, String password, boolean share) {
		int verifyResult;
		boolean hasPassword = password != null && password.length() > 0;

		verifyResult = dbcore.Checksum.openSetup(SettingsStore.dbPath, dbName, password, hasPassword);

		if (verifyResult == 0) {
			pendingDb = dbcore.Checksum.findOpenDatabase(dbName);

			SettingsStore.setString(0, dbName);

			shareAndFinish(share);
			return true;
		}
		pendingDb = null;
		if (verifyResult == -14) {
			AppUtils.showErrorToast(this, null, verifyResult);
		} else {
			AppUtils.showToastAndLog(this, getString(2131820756));
		}
		return false;
	}

	// Requires cachedState, and stores the mode in cachedState.option first. When the slot's
	// database is not the one cachedState names, validate with an empty string must return 0.
	// Otherwise the error is shown, and for -14 outside viewMode2 3 dialog 16 opens. Counters are
	// loaded unless mode is 0 on the same database.
	public final void handleItemAction(int slot, ItemListFragment fragment, int mode) {
		if (cachedState == null) {
			return;
		}
		cachedState.option = mode;
		boolean selectedDb;
		com.braladex.AbstractDatabase selectedDatabase = selectDatabase(slot);
		selectedDb = selectedDatabase.getFileName().equals(cachedState.name);

		if (!selectedDb) {
			int errorCode = cachedState.validate("");
			if (errorCode != 0) {
				AppUtils.showErrorToast(this, null, errorCode);
				if (errorCode == -14 && viewMode2 != 3) {
					showDialog(16);
				}
				return;
			}
		}
		if (mode != 0 || !selectedDb) {
			loadCounters();
		}
		// Mode 0 links at once on the same database, or on another one when counter is 0; with a
		// non-zero counter dialog 17 asks first. Any other mode opens dialog 15, which shows
		// importCount and, when counter is non-zero, the checkbox panel.
		if (mode == 0) {
			if (selectedDb) {
				com.braladex.AbstractDatabase db = selectDatabase(slot);
				fragment.linkContact(0, 0, db);
			} else if (counter != 0) {
				showDialog(17);
			} else {
				com.braladex.AbstractDatabase db = selectDatabase(slot);
				fragment.linkContact(0, 0, db);
			}
		} else {
			showDialog(15);
		}
	}

	// Handles a drawer entry by its id. Ids 5, 6 and 9 toggle the drawer's grid groups and return
	// with the drawer left open. Every other id ends by closing the drawer, including ids that
	// match no branch.
	public void handleMenuAction(long action) {
		int flags;
		if (action == 1) {
			showDialog(1);
		} else if (action == 2) {
			allowNewEntry = false;
			filterText = "";
			showDialog(3);
		} else {
			if (action == 5L) {
				ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
				flags = (int) action;

				imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
				drawerList.invalidateViews();
				return;
			}
			if (action == 100) {
				// The export dialog opens only when an external files directory exists, one of the
				// two targets dialog 9 offers.
				if (AppUtils.getExternalFilesDirPath(this) != null) {
					showDialog(9);
				}
			} else if (action == 8) {
				showMessageLog(this);
			} else {
				if (action == 9L) {
					ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
					flags = (int) action;
					imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
					drawerList.invalidateViews();
					return;
				}
				if (action == 102) {
					openHtmlFile("mwm.pdf", "application/pdf");
				} else if (action == 103) {
					openHtmlFile("mwm.html", "text/html");
				} else if (action == 105) {
					openHtmlFile("mwm_step_by_step.html", "text/html");
				} else if (action == 104) {
					Uri fileUri;
					// The ru/ asset prefix picks the first address, any other prefix the second.
					if (((String) basePath.assetPrefix).equals("ru/")) {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/step_by_step_ru.html");
					} else {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/step_by_step.html");
					}
					startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", fileUri), getResources().getText(2131821363)));
				} else if (action == 108) {
					Uri fileUri;
					if (((String) basePath.assetPrefix).equals("ru/")) {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/planning_ru.pdf");
					} else {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/planning.pdf");
					}
					startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", fileUri), getResources().getText(2131821363)));
				} else if (action == 4) {
					startActivity(new Intent(this, SumsActivity.class));
				} else if (action == 3) {
					Intent intent = new Intent(this, ReminderActivity.class);
					intent.setAction("Start");
					startActivity(intent);
				} else if (action == 12) {
					// Without the location grant the permission is requested here, and
					// onRequestPermissionsResult opens the GeoFences screen once it is granted.
					if (checkPermissions(15)) {
						Intent intent = new Intent(this, GeoFencesActivity.class);
						intent.setAction("Start");
						startActivity(intent);
					}
				} else {
					if (action == 6) {
						ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
						flags = (int) action;
						imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
						drawerList.invalidateViews();
						return;
					}
					if (action == 107) {
						Intent intent = new Intent(this, SettingsActivity.class);
						startActivity(intent);
					} else if (action == 13) {
						int parentId = -1;
						Intent intent = new Intent(this, DirAndFileActivity.class);
						// With a selected item its id and flags are sent and par_oid stays -1.
						// Without one, oid is -1 and par_oid is the page key.
						ListItem item2 = getCurrentPage().getSelectedItem();
						if (item2 == null) {
							SavedPosition idPair2 = getCurrentPage().getPageKey();
							intent.putExtra("oid", -1);
							parentId = idPair2.pageNumber;
						} else {
							intent.putExtra("flags", item2.flags);
							intent.putExtra("oid", item2.id);
						}
						intent.putExtra("par_oid", parentId);
						intent.putExtra("dbname", currentDb.getFileName());
						startActivity(intent);
					} else if (action == 17) {
						Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
						intent.addCategory("android.intent.category.OPENABLE");
						intent.setType("*/*");
						// The picked document comes back to onActivityResult with request code 18
						// and is loaded into currentDb.
						startActivityForResult(intent, 18);
					} else if (action == 14) {
						// The photo is written to photo_temp.jpg in the cache directory, the file
						// that onActivityResult reads back for request 5.
						MediaUtils.dispatchTakePicture(this, new File(getCacheDir() + "/photo_temp.jpg"));
					} else if (action == 15L) {
						String[] extensions = MediaUtils.EXTENSIONS;
						Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
						if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
							// Request code 6; onActivityResult loads the video as an item with
							// type 47.
							startActivityForResult(takeVideoIntent, 6);
						}
					}
				}
			}
		}
		drawerLayout.closeDrawer(drawerList);
	}

	// Attaches the shared content to the current page. Without attachToPage and with a selected
	// item, the content goes under that item and parentId is -1; otherwise it goes under the page
	// key and the item is dropped. A single URI is queued with type 1, so its type is found from
	// the extension, while several URIs go to a LibraryUpdateTask. Both pending fields are cleared
	// afterwards and the editor shown.
	public final void sendPendingData(boolean attachToPage) {
		Uri uri = pendingUri;
		if (uri == null && imageUris == null) {
			return;
		}
		ListItem selectedItem = getCurrentPage().getSelectedItem();
		int parentId;
		if (!attachToPage && selectedItem != null) {
			parentId = -1;
		} else {
			parentId = getCurrentPage().getPageKey().pageNumber;
			selectedItem = null;
		}
		if (uri != null) {
			enqueueItemLoad(uri, 1, selectDatabase(getCurrentPage().pagePosition).getFileName(), selectedItem, parentId);
		}
		ArrayList list = imageUris;
		if (list != null && list.size() > 0) {
			new LibraryUpdateTask(1).execute(new AttachmentTaskParams[]{new AttachmentTaskParams(2131821342, selectedItem, parentId, selectDatabase(getCurrentPage().pagePosition).getFileName(), imageUris)});
		}
		if (lowerPanel.getVisibility() == 0) {
			lowerPanel.setVisibility(View.GONE);
		}
		pendingUri = null;
		imageUris = null;
		showEditor();
	}

	// Works out the sizes shown in dialog 23 again. The three checkboxes feed loadDbStats as
	// flashSize (search), internalOnly (notes) and row (accents). Labels show column 2 for notes,
	// column 3 for accents, column 1 for the full option and the data file's size for the first
	// option.
	public final void updateBackupOptions() {
		String username;
		boolean includeSearch;
		TimingCounters scrollPosition;
		boolean includeNotes;
		boolean includeAccents;
		boolean fullBackup;
		scrollPosition = new TimingCounters();
		username = currentDb.getFileName();
		includeSearch = checkSearch.isChecked();
		includeNotes = checkNotes.isChecked();
		includeAccents = accentCheck.isChecked();
		com.braladex.AbstractDatabase db = SettingsStore.openDatabase(username);
		if (db != null) {
			loadDbStats(db, false, includeSearch, includeNotes, includeAccents, scrollPosition);
			((MemDatabase) db).closeHandle(false);
		}

		fullBackup = noneRadio.isChecked();

		checkNotes.setText(String.format(getString(2131821751), AppUtils.formatSizeBinary(this, scrollPosition.lastSeen)));
		accentCheck.setText(String.format(getString(2131821749), AppUtils.formatSizeBinary(this, scrollPosition.fixCount)));
		noneRadio.setText(String.format(getString(2131821547), AppUtils.formatSizeBinary(this, scrollPosition.bytesReceived)));
		String format = String.format(getString(2131821543), AppUtils.formatSizeBinary(this, scrollPosition.bytesSent));
		firstOptionRadio.setText(format);
		// The total shows errorCount when the full option is checked and firstSeen otherwise. The
		// checkboxes are enabled only for the full option.
		descriptionText.setText(String.format(getString(2131820924), AppUtils.formatSizeBinary(this, fullBackup ? scrollPosition.errorCount : scrollPosition.firstSeen)));
		checkNotes.setEnabled(fullBackup);
		accentCheck.setEnabled(fullBackup);
		checkSearch.setEnabled(fullBackup);
	}

	// Id 0 is skipped, as is an empty selection.
	public final void openCurrentItem() {
		ListItem item;
		item = getCurrentPage().getSelectedItem();
		if (item != null && item.id != 0) {
			startComplexNote(getCurrentPage().pagePosition, -1, item.id);
		}
	}

	// Handles a change of page index. A move left (isForward true) unlocks editing, with distance
	// measured from the old page. A move right locks editing, and a jump of more than one onto the
	// last buffered page lands on the page before it. Example: from 1 to 4 with pageLimit 5 lands
	// on 3, with distance 2.
	@Override
	public final void onIndexSelected(int newIndex) {
		boolean isForward;
		int distance;
		int previousPage = currentPage;

		if (newIndex == previousPage) {
			return;
		}

		int bufferedPages = pagerAdapter.pageLimit;
		int cappedIndex;

		if (newIndex < previousPage) {
			cappedIndex = newIndex;
			isForward = true;
		} else {
			cappedIndex = (newIndex - previousPage > 1 && newIndex == bufferedPages - 1)
					? newIndex - 1
					: newIndex;
			isForward = false;
		}

		if (isForward) {
			if (editingLocked) {
				editingLocked = false;
				if (viewMode == 1 && !autoAdvance) {
					backButton.setEnabled(true);
				}
			}
			distance = currentPage - cappedIndex;
		} else {
			distance = cappedIndex - previousPage;
			if (!editingLocked) {
				editingLocked = true;
				if (viewMode == 1 && !autoAdvance) {
					backButton.setEnabled(false);
				}
				if (viewMode == 1) {
					actionButton.setEnabled(true);
				}
			}
		}

		currentPage = cappedIndex;
		// limit marks where the buffer has to grow: with pageLimit 6 and extraPages 2, reaching
		// page 4 enters the first branch and page 3 the second.
		int limit = bufferedPages - extraPages;

		ItemListFragment leftFragment;
		ItemListFragment middleFragment;
		ItemListFragment rightFragment;
		int middleId;
		int middleType;
		int rightId;
		int rightType;

		pageCheck: {
			// Near the end without autoAdvance, the selections on pages cappedIndex-1 to
			// cappedIndex+1 are read and saved to SavedPosition. A non-empty right page raises
			// pageLimit by one, or by two when its selection builds an adapter. Otherwise, when
			// the move reached the last buffered page, it steps back one page and locks editing.
			// The break skips the reset below, so the values gathered here, or the nulls set on
			// stepping back, are what the code after the block reads.
			if (cappedIndex >= limit) {
				if (!autoAdvance) {
					rightFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex + 1);
					middleFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex);
					leftFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex - 1);
					ListItem middleItem;
					if (middleFragment != null && (middleItem = middleFragment.getSelectedItem()) != null) {
						middleId = middleItem.id;
						middleType = middleItem.type;
					} else {
						middleType = -1;
						middleId = -1;
					}
					ListItem rightItem;
					if (rightFragment != null && (rightItem = rightFragment.getSelectedItem()) != null) {
						rightId = rightItem.id;
						rightType = rightItem.type;
					} else {
						rightId = -1;
						rightType = -1;
					}
					if (middleId != -1) {
						SavedPosition.saveCounts(middleId, rightId);
					}
					if (rightFragment != null && !rightFragment.isListEmpty()) {
						ListItem item = rightFragment.getSelectedItem();
						int newLimit = item != null && rightFragment.buildAdapter(item.id, item.type) != null ? bufferedPages + 1 : bufferedPages;
						pagerAdapter.setPageLimit(newLimit + 1);
						pager.setCurrentItem(cappedIndex);
					} else if (newIndex == bufferedPages - 1 && newIndex > 0) {
						cappedIndex = newIndex - 1;
						currentPage = cappedIndex;
						pager.setCurrentItem(cappedIndex);
						if (!editingLocked) {
							editingLocked = true;
						}
						middleFragment = null;
						leftFragment = null;
						rightFragment = null;
					}
					break pageCheck;
				}
				// With autoAdvance, a non-empty page raises pageLimit by 1 or 2, depending on
				// whether the page after it is empty, and its key is cached through
				// updatePageCache. An empty page reached as the last buffered page again steps
				// back one.
				ItemListFragment fragment = (ItemListFragment) pagerAdapter.instantiateItem(pager, cappedIndex);
				if (!fragment.isListEmpty()) {
					ItemListFragment nextFragment = (ItemListFragment) pagerAdapter.instantiateItem(pager, cappedIndex + 1);
					pagerAdapter.setPageLimit(bufferedPages + (nextFragment.isListEmpty() ? 1 : 2));
					updatePageCache(cappedIndex, fragment.getPageKey().pageNumber);
					pager.setCurrentItem(cappedIndex);
				} else if (newIndex == bufferedPages - 1 && newIndex > 0) {
					cappedIndex = newIndex - 1;
					currentPage = cappedIndex;
					pager.setCurrentItem(cappedIndex);
				}
			} else if (cappedIndex >= limit - 1) {
				if (!autoAdvance) {
					if (!((ItemListFragment) pagerAdapter.instantiateItem(pager, cappedIndex + 2)).isListEmpty()) {
						pagerAdapter.setPageLimit(bufferedPages + 1);
					}
				} else {
					if (!((ItemListFragment) pagerAdapter.instantiateItem(pager, cappedIndex + 1)).isListEmpty()) {
						pagerAdapter.setPageLimit(bufferedPages + 1);
					}
					updatePageCache(cappedIndex, ((ItemListFragment) pagerAdapter.instantiateItem(pager, cappedIndex)).getPageKey().pageNumber);
				}
			}
			// Paths that did not break out clear these, so the code below reads the pages again.
			rightType = -1;
			rightId = -1;
			rightFragment = null;
			leftFragment = null;
			middleType = -1;
			middleId = -1;
			middleFragment = null;
		}

		// Without autoAdvance the selections are passed along the chain: missing fragments and ids
		// are read, and SavedPosition stores them. Moving left, the right page takes the middle
		// selection as parent, and jumps of more than one carry on rightwards while pages and
		// selections exist. Moving right, the shown page takes the right selection with the flag
		// true, and longer jumps walk left down to page 1.
		if (!autoAdvance) {
			if (rightFragment == null) {
				rightFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex + 1);
			}
			ItemListFragment shownFragment = middleFragment == null ? (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex) : middleFragment;
			if (leftFragment == null) {
				pagerAdapter.getFragmentAt(cappedIndex - 1);
			}

			if (middleId == -1) {
				ListItem idPair = shownFragment.getSelectedItem();
				if (idPair != null) {
					middleId = idPair.id;
					middleType = idPair.type;
				}

				ListItem idPair2 = rightFragment.getSelectedItem();
				if (idPair2 != null) {
					rightId = idPair2.id;
					rightType = idPair2.type;
				}
				SavedPosition.saveCounts(middleId, rightId);
			}

			if (isForward) {
				rightFragment.setParentState(middleId, middleType, false);
				rightFragment.refreshCheckedItem(false, true);

				if (distance > 1) {
					int pageIndex = cappedIndex + 2;
					while (pageIndex < pagerAdapter.pageLimit) {
						ItemListFragment nextFragment = (ItemListFragment) pagerAdapter.getFragmentAt(pageIndex);
						if (nextFragment == null) {
							break;
						}

						nextFragment.setParentState(rightId, rightType, false);
						nextFragment.refreshCheckedItem(false, true);

						ListItem nextIdPair = nextFragment.getSelectedItem();
						if (nextIdPair == null) {
							break;
						}

						rightId = nextIdPair.id;
						rightType = nextIdPair.type;
						pageIndex++;
					}
				}
			}
			else {
				shownFragment.setParentState(rightId, rightType, true);
				shownFragment.refreshCheckedItem(false, true);

				if (distance > 1) {
					for (int i = cappedIndex - 1; i > 0; --i) {
						ItemListFragment prevFragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
						if (prevFragment == null) break;

						prevFragment.setParentState(middleId, middleType, true);
						prevFragment.refreshCheckedItem(false, true);

						ListItem idPair = prevFragment.getSelectedItem();
						if (idPair == null) break;

						middleId = idPair.id;
						middleType = idPair.type;
					}
				}
			}
		}
		refreshSelection();
	}

    // With allowNewEntry, refills sortSpinner with the user databases in dbPath, using an empty
    // array when there are none, and selects the entry named str; no match leaves the spinner's
    // default. Otherwise it opens str with filterText as password and empties filterText.
    public final void refreshSpinnerSelection(String str) {
        if (allowNewEntry) {
            File pictureDirectory = new File(SettingsStore.dbPath);
            Group[] df = listDbFiles(this, pictureDirectory, false, null);
            if (df == null) {
                df = new Group[0];
            }
            ArrayAdapter locations = new ArrayAdapter(this, 17367048, df);
            locations.setDropDownViewResource(17367049);
            sortSpinner.setAdapter(locations);
            int initialPageIndex = 0;
            while (initialPageIndex < sortSpinner.getCount()
                    && !((Group) sortSpinner.getAdapter().getItem(initialPageIndex)).name.equals(str)) {
                initialPageIndex++;
            }
            if (initialPageIndex < sortSpinner.getCount()) {
                sortSpinner.setSelection(initialPageIndex);
            }
            sortSpinner.invalidate();
        } else {
            openDatabase(str, this.filterText, false);
            this.filterText = "";
        }
    }

    // Mode 4 sets ComplexNoteActivityLight.editorStyle to 1 before the start, and -1 leaves CNMode
    // out. The database name comes from selectDatabase(selectedRow), so callers pass the page's
    // position.
    public final void startComplexNote(int selectedRow, int complexNoteMode, int oid) {
        if (complexNoteMode == 4) {
            ComplexNoteActivityLight.editorStyle = 1;
        }
        MainActivityLight mainActivityLight = (MainActivityLight) this;
        Intent complexNoteIntent = new Intent(mainActivityLight, ComplexNoteActivityLight.class);
        if (complexNoteMode != -1) {
            complexNoteIntent.putExtra("CNMode", complexNoteMode);
        }
        complexNoteIntent.putExtra("CompNoteOid", oid);
        complexNoteIntent.putExtra("CNDBName",
                selectDatabase(selectedRow).getFileName());
        startActivity(complexNoteIntent);
    }

    // Calls updateCheckedState on every loaded page, from the visible page down to 0 and then up
    // to the last, each direction stopping at the first page that is not loaded.
    public final void applyToPages(int value) {
        int initialPageIndex = getVisibleIndex();
        for (int i = initialPageIndex; i >= 0; i--) {
            ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
            if (fragment == null) {
                break;
            }
            fragment.updateCheckedState(value);
        }
        int pageLimit = pagerAdapter.pageLimit;
        for (int i = initialPageIndex + 1; i < pageLimit; i++) {
            ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
            if (fragment == null) {
                break;
            }
            fragment.updateCheckedState(value);
        }
    }

    // Leaves editing: hides the editor, its layouts and the attachment panel, shows the text view,
    // and on the current page resets elevation, clears activeColumn and hides the add button.
    public final void showPrimaryView() {
        bottomPanel.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        editor.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        getCurrentPage().resetElevation();
        if (lowerPanel.getVisibility() == 0) {
            lowerPanel.setVisibility(View.GONE);
        }
        ItemListFragment page = getCurrentPage();
        page.activeColumn = -1;
        FloatingActionButton button = page.addButton;
        if (button != null) {
            button.hide();
        }
    }

    // The title is a fixed label followed by mode.state, so mode 3 and state 7 end in 3.7; state
    // -1 gets a fallback text instead. Level 1 or 2 picks a status string, and any other level
    // leaves it empty and hides the counter. The counter shows the date from durationMillis, a
    // label and count, or nothing when durationMillis is 0.
    public final void updateHeader(DatabaseStatus info) {
        String header = new StringBuilder().append(getString(2131820572))
                .append(info.state != -1 ? new StringBuilder().append(info.mode).append('.').append(info.state).toString()
                        : getString(2131821728)).toString();
        titleText.setText(header);
        String status;
        switch (info.level) {
            case 1:
                status = getString(2131821684);
                break;
            case 2:
                status = getString(2131821686);
                break;
            default:
                status = "";
        }
        detailThree.setText(status);
        if (status.length() == 0) {
            counterText.setVisibility(View.GONE);
            detailFour.setText("");
        } else {
            counterText.setVisibility(View.VISIBLE);
            Context context = info.activity;
            String timeText = info.durationMillis == 0
                    ? ""
                    : AppUtils.formatDateTime(context, info.durationMillis) + " " + context.getString(2131820863) + " " + info.count;
            counterText.setText(timeText);
            detailFour.setText("");
        }
    }

    // Applies the chosen updates to every loaded page except the one at except, walking down from
    // the visible page and then up to the last; each direction stops at the first page that is not
    // loaded. A non-negative except also clears each page's activeColumn and hides its add button.
    // save moves the selection to 0, and hide rebuilds toggle text and summary where a list view
    // exists.
    public final void updateOtherPages(boolean reset, boolean save, boolean hide, int except) {
        int initialPageIndex = getVisibleIndex();
        for (int i = initialPageIndex; i >= 0; i--) {
            if (except != i) {
                ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (fragment == null) {
                    break;
                }
                if (except >= 0) {
                    fragment.activeColumn = -1;
                    FloatingActionButton button = fragment.addButton;
                    if (button != null) {
                        button.hide();
                    }
                }
                if (reset) {
                    fragment.resetElevation();
                }
                if (save) {
                    fragment.moveSelection(0);
                }
                if (hide && fragment.listView != null) {
                    fragment.toggleView.setText(fragment.getString(2131821640,
                            Integer.valueOf(fragment.itemCount)));
                    fragment.updateSummary();
                }
            }
        }
        int pageLimit = pagerAdapter.pageLimit;
        for (int i = initialPageIndex + 1; i < pageLimit; i++) {
            if (except != i) {
                ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (fragment == null) {
                    break;
                }
                if (except >= 0) {
                    fragment.activeColumn = -1;
                    FloatingActionButton button = fragment.addButton;
                    if (button != null) {
                        button.hide();
                    }
                }
                if (reset) {
                    fragment.resetElevation();
                }
                if (save) {
                    fragment.moveSelection(0);
                }
                if (hide && fragment.listView != null) {
                    fragment.toggleView.setText(fragment.getString(2131821640,
                            Integer.valueOf(fragment.itemCount)));
                    fragment.updateSummary();
                }
            }
        }
    }

    // true locks the pager's left bound at page, false unlocks it. In editor mode, unlocking at
    // the visible page also enables the action button again.
    public final void setCurrentPage(int page, boolean animate) {
        if (animate) {
            pager.setLeftBound(page);
        } else {
            pager.unlockLeftBound(page);
            if (viewMode == 1 && page == getVisibleIndex()) {
                actionButton.setEnabled(true);
            }
        }
    }

    public final void unlockEditor() {
        if (viewMode == 1) {
            editor.hasChanged = false;
        }
    }

    // Appends an ellipsis and a clickable span that carries this activity and the item.
    // LinkMovementMethod replaces the ScrollingMovementMethod set in onCreate, so the span
    // receives clicks.
    public final void appendLink(ListItem info) {
        SpannableString span = new SpannableString(getString(2131821323));
        NoteSpan note = new NoteSpan();
        note.noteFragment = this;
        note.note = info;
        span.setSpan(note, 0, span.length(), 33);
        emptyText.append("\u2026");
        emptyText.append(span);
        emptyText.setMovementMethod(new LinkMovementMethod());
    }

    // Progress callback of queued tasks, where null hides the progress bar. The label is set only
    // while the bar is still hidden, chosen by the task's class; an unknown class keeps the
    // previous label.
    @Override
    public final void onResult(Object task, Integer progress) {
        if (progress == null) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (bottomLayout.getVisibility() != 0) {
                if (task.getClass().equals(DownloadTask.class)) {
                    progressText.setText(2131821067);
                } else if (task.getClass().equals(ProgressCallback.class)) {
                    progressText.setText(2131820930);
                } else if (task.getClass().equals(MatchCountTask.class)) {
                    progressText.setText(2131820925);
                } else if (task.getClass().equals(DbBlobTask.class)) {
                    progressText.setText(2131820574);
                } else if (task.getClass().equals(DatabaseTask.class)) {
                    progressText.setText(2131820810);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    // nextButton serves as the edit button and prevButton as the add button, whose visibility
    // setupSpinner sets.
    public final void refreshSpinners(int databaseType) {
        AbstractDatabase database = selectDatabase(!editingLocked ? 1 : 0);
        setupSpinner(this, database, modeSpinner, nextButton, prevButton, databaseType);
    }

    // Completion callback of queued tasks. A DbBlobTask refreshes the pages unless the sorter has
    // bit 31 set. A ReminderSaveTask with result 0 refreshes the pages and the note, and unlike
    // every other branch it leaves the progress bar as it is.
    @Override
    public final void onEvent(Object eventTask, Object value) {
        if (eventTask.getClass().equals(DbBlobTask.class)) {
            SelectionState task = (SelectionState) value;
            ListItem sorter = task.sorter;
            // only flags within the low 31 bits trigger a page refresh
            if (sorter == null || (sorter.flags & -2147483648) == 0) {
                updatePages(0, false);
            }
            bottomLayout.setVisibility(View.GONE);
        } else if (eventTask.getClass().equals(ReminderSaveTask.class)) {
            ReminderResult result = (ReminderResult) value;
            if (result.result == 0) {
                updatePages(0, true);
                refreshSelection();
            }
        } else if (eventTask.getClass().equals(ProgressCallback.class)) {
            currentTask = (FileInfo) value;
            // Code -57 asks whether to replace the file <path>/<name>data.db, with the buttons
            // going to DialogClickHandler2 with codes 2 and 0. The FileInfo stays in currentTask
            // for onActivityResult request 25.
            if (currentTask.id == -57) {
                String absolutePath = SqlFormatter.concat(new StringBuilder().append(currentTask.path).append("/"),
                        currentTask.name, "data.db");
                new AlertDialog.Builder(this).setTitle(2131821210).setMessage(getString(2131821209, new Object[]{ absolutePath }))
                        .setPositiveButton(getString(2131821763), new DialogClickHandler2(this, 2, (byte) 0))
                        .setNegativeButton(getString(2131821309), new DialogClickHandler2(this, 0, (byte) 0)).create()
                        .show();
            }
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public final void refreshIfEditing(int page) {
        if (viewMode == 1) {
            refreshSpinners(page);
            modeSpinner.invalidate();
        }
    }

    // Selecting the visible page locks editing. In editor mode without autoAdvance, back is then
    // disabled, and action is enabled only with no selection or a selection whose type is not 0.
    // Any other page unlocks editing and enables both. In viewMode2 3 the two sides use different
    // databases, so a change of side reloads the type spinner.
    public final void onPageSelected2(int position) {
        boolean oldEditingLocked = editingLocked;
        if (position == getVisibleIndex()) {
            editingLocked = true;
            if (viewMode == 1 && !autoAdvance) {
                backButton.setEnabled(false);
                ListItem selected = getVisiblePage().getSelectedItem();
                boolean isKnownItem = selected == null || selected.type != 0;
                actionButton.setEnabled(isKnownItem);
            }
        } else {
            editingLocked = false;
            if (viewMode == 1 && !autoAdvance) {
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
            }
        }
        if (viewMode2 == 3 && oldEditingLocked != editingLocked) {
            refreshSpinnerAdapter();
        }
    }

    // With dialogShown false, dialogs 5 and 14 hide their filter container when prepared.
    public final void showDialogReset(int dialogType) {
        dialogShown = false;
        dialogArgs = null;
        showDialog(dialogType);
    }

    // Stores the new view mode, then updates the buttons and the displayed note; the note is
    // skipped when leaving mode 3 with changed text. The options menu, the drawer adapter, the
    // title and the text lines follow, and editor mode also sets the editor lines.
    public final void setMode(int viewModeType) {
        int oldMode = viewMode;
        viewMode = viewModeType;
        updateButtonVisibility();
        if (oldMode != 3 || !editor.hasChanged) {
            refreshSelection();
        }
        invalidateOptionsMenu();
        drawerList.setAdapter(new ImageTextAdapter(this, getGridLayout()));
        updateTitle();
        updateTitleLines();
        if (viewModeType == 1) {
            updateEditorLines();
        }
    }

    // Results are handled by request code, and only with RESULT_OK (-1): 0 speech, 4 item
    // settings, 5 photo, 6 video, 18 opened document, 25 backup to replace, 19 one backup file, 23
    // picked backup files, 24 backups listed by the database. Anything else goes to the
    // superclass.
    @Override
    public final void onActivityResult(int requestType, int resultCode, Intent resultData) {
        if (requestType == 0 && resultCode == -1) {
            if (applySpeechResult(resultData, editor)) {
                editor.markUserEdit();
            }
        } else if (requestType == 4 && resultCode == -1) {
            if (viewMode2 < 2) {
                int subObjectId = resultData.getIntExtra("subobject_id", -1);
                if (subObjectId != -1) {
                    // The child page after the current index scrolls to the returned sub-object;
                    // only in viewMode2 0 and 1.
                    ItemListFragment fragment = (ItemListFragment) pagerAdapter.instantiateItem(pager, getCurrentIndex() + 1);
                    ItemListAdapter2 adapter = (ItemListAdapter2) fragment.listView.getAdapter();
                    int position = adapter.positionOfId(subObjectId);
                    fragment.setSelectedPosition(position);
                    fragment.listView.smoothScrollToPosition(position);
                }
                if (resultData.getBooleanExtra("MarkerTextChanged", false)) {
                    checkPendingStatus();
                }
            }
        } else if (requestType == 5 && resultCode == -1) {
            File outputFile = new File(getCacheDir() + "/photo_temp.jpg");
            ListItem selectedItem = getCurrentPage().getSelectedItem();
            // Same parent rule as sendPendingData: with a selection the photo goes under it and
            // the page key is -1, otherwise it goes under the page key.
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().pageNumber : -1;
            int originalCategory = getCurrentPage().pagePosition;

            AbstractDatabase sourceDb = selectDatabase(originalCategory);
            String sourcePath = outputFile.getAbsolutePath();
            long length;
            PageEntry item = new PageEntry(2131755032, 17, selectedItem,
                    defaultMode, sourceDb.getFileName(), sourcePath, length = outputFile.length(), ".jpg");
            DataUtils.defaults.enqueue(new DbBlobTask(length), item, true, -1);
        } else if (requestType == 6 && resultCode == -1) {
            Uri uri = resultData.getData();
            ListItem selectedItem = getCurrentPage().getSelectedItem();
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().pageNumber : -1;
            int pageIndex = getCurrentPage().pagePosition;

            AbstractDatabase db = selectDatabase(pageIndex);
            enqueueItemLoad(uri, 47, db.getFileName(), selectedItem, defaultMode);
        } else if (requestType == 18 && resultCode == -1) {
            Uri uri = resultData.getData();
            ListItem selectedItem = getCurrentPage().getSelectedItem();
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().pageNumber : -1;
            enqueueItemLoad(uri, 1, currentDb.getFileName(), selectedItem, defaultMode);
        } else if (requestType == 25 && resultCode == -1) {
            Uri docUri = resultData.getData();
            try {
                // Example: currentTask.name work expects the picked path to end in
                // Download/MWM/workdata.db. Only then is the old file deleted and the export run
                // again, with options when bit 16 of currentTask.size is set.
                String path = "Download/MWM/" + currentTask.name + "data.db";
                String docUriPath = docUri.getPath();
                int suffixIndex = docUriPath.indexOf(path);
                String suffix = path;

                // the picked document must end with the expected backup path
                if (suffixIndex == -1 || suffixIndex + suffix.length() != docUriPath.length()) {
                    String info = getString(2131820926);
                    AppUtils.showToastAndLog(this, info);
                } else {
                    DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), docUri);
                    boolean useAlternate = (currentTask.size & 16) != 0;
                    exportDatabase(true, useAlternate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 19 && resultCode == -1) {
            Uri uri = resultData.getData();
            try {
                getContentResolver().getType(uri);
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex("_display_name");
                int sizeIndex = cursor.getColumnIndex("_size");
                cursor.moveToFirst();
                String displayName = cursor.getString(nameIndex);
                long fileSize = cursor.getLong(sizeIndex);
                InputStream stream = getContentResolver().openInputStream(uri);
                String formattedSize = AppUtils.formatSizeBinary(this, fileSize);
                // The open stream goes with the Group to dialog 14, which lists backupFiles on API
                // 30 and later.
                Group[] picked = backupFiles = new Group[1];
                Group group = new Group();
                group.name = displayName;
                group.sizeText = formattedSize;
                group.stream = stream;
                group.size = fileSize;
                picked[0] = group;
                showDialogReset(14);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 23 && resultCode == -1) {
            // Several picks fill one entry each through readFileInfo, where a failed read leaves
            // null; a single pick uses getData. Dialog 27 opens only when at least one URI came
            // back.
            ClipData clipData = resultData.getClipData();
            int itemCount = 0;
            if (clipData != null) {
                int clipItemCount = clipData.getItemCount();
                if (clipItemCount > 0) {
                    backupFiles = new Group[clipItemCount];
                    for (int i = 0; i < clipItemCount; i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        backupFiles[i] = readFileInfo(uri);
                    }
                    itemCount = clipItemCount;
                }
            } else {
                Uri uri = resultData.getData();
                itemCount = uri != null ? 1 : 0;
                backupFiles = new Group[1];
                backupFiles[0] = readFileInfo(uri);
            }
            if (itemCount > 0) {
                showDialogReset(27);
            }
        } else if (requestType == 24 && resultCode == -1) {
            int backupCount = 0;
            AbstractDatabase db = currentDb;
            if (db != null) {
                MemDatabase memDb = (MemDatabase) db;
                // Command 52 with argument 4 lists backups as folder (column 0) and name (column
                // 1), and each size text is measured from the file itself. rset.fieldCount sizes
                // the array.
                RSetCursor cursor = memDb.queryCursor(memDb.buildExecCommand(52, "4"));
                if (cursor != null && (backupCount = cursor.rset.fieldCount) > 0) {
                    backupFiles = new Group[backupCount];
                    cursor.moveToFirst();
                    int index = 0;
                    while (true) {
                        String filePath = cursor.getString(0) + "/" + cursor.getString(1);
                        String fileName = cursor.getString(1);
                        File file = new File(filePath);
                        String formattedSize = AppUtils.formatSizeBinary(this, file.length());
                        Group group = new Group();
                        group.size = 0L;
                        group.name = fileName;
                        group.sizeText = formattedSize;
                        backupFiles[index++] = group;
                        cursor.moveToNext();
                        if (cursor.isAfterLast()) {
                            break;
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            if (backupCount > 0) {
                showDialogReset(27);
            }
        } else {
            super.onActivityResult(requestType, resultCode, resultData);
        }
    }

    // In mode 0 back finishes every activity of the task and releases the shared cache. In mode 3
    // with changed text it returns to the editor and drops the pending attachments. Any other case
    // goes through clearAllData, which may ask first.
    @Override
    public final void onBackPressed() {
        if (viewMode != 0) {
            if (viewMode == 3 && editor.hasChanged) {
                if (lowerPanel.getVisibility() == 0) {
                    lowerPanel.setVisibility(View.GONE);
                }
                pendingUri = null;
                imageUris = null;
                showEditor();
            } else {
                clearAllData();
            }
        } else {
            finishAffinity();
            DataUtils.defaults.releaseCache();
        }
    }

    // Lets the drawer toggle take up the new configuration.
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DrawerToggleHelper helper = navigator;
        helper.actionBarHelper.getThemeUpIndicator();
        helper.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // firstRun holds only for a fresh start without a handed-over database, so a restart from
        // shareAndFinish skips the first-run copies.
        DisplayTextResult.firstRun = savedInstanceState == null && null == pendingDb;
        // basePath has to be ready before copyAllDatabases and before the name comparison and
        // fallback further down, which both read basePath.databaseName.
        basePath = prepareDatabases(this, basePath);
        super.onCreate(savedInstanceState);
        Log.i("MWMLib", "MWM_55");
        setContentView(2131492982);
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentStateAdapterImpl(this, fragmentManager, 1);
        FragmentStateAdapterImpl fragmentStateAdapterImpl3;
        pager = findViewById(2131296913);
        // Page-change callbacks are wired only for viewMode2 0 and 1; higher modes use just pages
        // 0 and 1.
        if (viewMode2 < 2) {
            pager.setOnPageChangeListener(this);
        }
        // Runs after setContentView but before any database is opened, so on a first run the files
        // are in place first.
        copyAllDatabases(this, basePath);
        dbChanged = false;
        boolean mm = false;
        final AbstractDatabase ndb = pendingDb;
        // adopt a database handed over from before, closing the one it replaces
        if (null != ndb) {
            if (null == currentDb) {
                currentDb = ndb;
            } else if (currentDb.handle != ndb.handle) {
                final AbstractDatabase oldDb = currentDb;
                currentDb = ndb;
                ((MemDatabase) oldDb).closeHandle(true);
            }
            mm = true;
            pendingDb = null;
        }
        // Settings string 0 names the database to open. A database other than the default whose
        // handle is 0 is opened again: 0 adopts it, -14 leaves currentDb as it is, and any other
        // code drops the name so the default database is used.
        String dbn = SettingsStore.getString(0);
        if (null != dbn) {
            if (null == currentDb) {
                currentDb = openDatabase(true);
            } else if (0 != currentDb.handle && !mm) {
                // An already open database that was not handed over sets dbChanged.
                dbChanged = true;
            }
            if (!dbn.equals((String) basePath.databaseName)) {
                if (0 == currentDb.handle) {
                    int i = dbcore.Checksum.openSetup(SettingsStore.dbPath, currentDb.getFileName(), "", true);
                    switch (i) {
                        case 0:
                            currentDb = dbcore.Checksum.findOpenDatabase(currentDb.getFileName());
                            break;
                        case -14:
                            break;
                        default:
                            dbn = null;
                            break;
                    }
                }
            }
        }
        if (null == dbn) {
            SettingsStore.setString(0, (String) basePath.databaseName);
            currentDb = openDatabase(true);
        }
        emptyText = findViewById(2131297160);
        coverImage = findViewById(2131296597);
        editor = findViewById(2131296533);
        bottomPanel = findViewById(2131296538);
        headerLayout = findViewById(2131296747);
        bottomBar = findViewById(2131297103);
        editLayout = findViewById(2131297104);
        rightPanel = findViewById(2131297105);
        bottomPanel2 = findViewById(2131297106);
        hasSecondaryPane = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        lowerPanel = findViewById(2131296359);
        previewImage = findViewById(2131296358);
        titleView = findViewById(2131296361);
        countText = findViewById(2131296362);
        Toolbar toolbar = this.findViewById(2131296861);
        bottomLayout = findViewById(2131296946);
        progressBar = findViewById(2131296945);
        progressText = findViewById(2131296947);
        setSupportActionBar(toolbar);
        TextView dd = findViewById(2131297065);
        TextView dd1 = findViewById(2131297066);
        TextView dd2 = findViewById(2131297067);
        TextView dd3 = findViewById(2131297068);
        // the saved code is shown in four groups of four characters
        if (null != savedCode && 16 == savedCode.length()) {
            dd.setText(savedCode.substring(0, 4));
            dd1.setText(savedCode.substring(4, 8));
            dd2.setText(savedCode.substring(8, 12));
            dd3.setText(savedCode.substring(12, 16));
        }
        // isEvenSetting picks the colour variant.
        buttonColors = AppUtils.getAccentAndTextColors(toolbar.getContext(), isEvenSetting());
        Button go = findViewById(2131296387);
        go.setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
        go.setTextColor(buttonColors[1]);
        go.setOnClickListener(new ClickAction(this, dd, dd1, dd2, dd3, 0));
        dd.addTextChangedListener(new AutoAdvanceWatcher(dd1, 0));
        dd1.addTextChangedListener(new AutoAdvanceWatcher(dd2, 1));
        dd2.addTextChangedListener(new AutoAdvanceWatcher(dd3, 2));
        TextView header = findViewById(2131296269);
        CharSequence text = header.getText();
        // The anchor markup only styles the header as a link; its click goes to
        // ButtonClickHandler2 with code 9. The header and the other code views are hidden just
        // below.
        header.setText(Html.fromHtml("<a href=\"https://\">" + text.toString() + "</a>"));
        header.setOnClickListener(new ButtonClickHandler2(this, 9));
        LinearLayout linearLayoutvk = findViewById(2131296706);
        TextView noteView = findViewById(2131297200);
        go.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        linearLayoutvk.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        emptyText.setMovementMethod(new ScrollingMovementMethod());
        emptyText.setOnLongClickListener(new ModeToggleLongClickListener(this));
        emptyText.setOnClickListener(new ButtonClickHandler2(this, 0));
        updateTitleLines();
        editor.setOnEditorActionListener(new EditorActionHandler(2, this));
        editor.addTextChangedListener(new MultiTextWatcher(2, this));
        modeSpinner = findViewById(2131296703);
        (backButton = findViewById(2131296391)).setOnClickListener(new ButtonClickHandler2(this, 1));
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        (actionButton = findViewById(2131296395)).setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
        actionButton.setTextColor(buttonColors[1]);
        actionButton.setOnClickListener(new ButtonClickHandler2(this, 2));
        (actionButton2 = findViewById(2131296388)).setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
        actionButton2.setTextColor(buttonColors[1]);
        actionButton2.setOnClickListener(new ButtonClickHandler2(this, 3));
        ((ImageButton) findViewById(2131296602)).setOnClickListener(new ButtonClickHandler2(this, 4));
        ((ImageButton) findViewById(2131296603)).setOnClickListener(new ButtonClickHandler2(this, 5));
        nextButton = findViewById(2131296367);
        nextButton.setOnClickListener(new ButtonClickHandler2(this, 6));
        prevButton = findViewById(2131296368);
        prevButton.setOnClickListener(new ButtonClickHandler2(this, 7));
        drawerLayout = this.findViewById(2131296527);
        drawerList = this.findViewById(2131296720);
        // applySettings uses emptyText, editor and headerLayout, so it runs after they are found.
        applySettings();
        ImageTextAdapter dlAdapter = new ImageTextAdapter(this, getGridLayout());
        drawerList.setAdapter(dlAdapter);
        drawerList.setOnItemClickListener(new ItemClickRouter(5, this));
        ActionBar actionBar;
        if (null != (actionBar = getSupportActionBar())) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayOptions(3, 3);
        }
        navigator = new DrawerToggleHelper(this, this, drawerLayout);
        drawerLayout.setDrawerListener(navigator);
        // Registers this activity for onResult and onEvent.
        DataUtils.defaults.addListener(this);
        // After recreation the saved page count is set before the adapter is attached, so the
        // pager can reach the saved page. The editor or the saved text comes back, and the
        // progress bar is shown again with its text.
        if (null != savedInstanceState) {
            String cur_text = savedInstanceState.getString("TEXT");
            PagerState.setReady(false);
            int page = savedInstanceState.getInt("CURPAGE");
            final int ahh = savedInstanceState.getInt("COUNT");
            fragmentStateAdapterImpl3 = (pagerAdapter);
            fragmentStateAdapterImpl3.pageLimit = ahh;
            pager.setAdapter(fragmentStateAdapterImpl3);
            currentPage = page;
            pager.setCurrentItem(page);
            if (viewMode == 1) {
                showEditor();
            } else {
                emptyText.setText(cur_text);
            }
            boolean progressing = savedInstanceState.getBoolean("ActProg");
            bottomLayout.setVisibility(progressing ? View.VISIBLE : View.GONE);
            if (progressing) {
                progressText.setText(savedInstanceState.getString("ActProgTxt"));
            }
            currentTitle = savedInstanceState.getString("SPINDBITEM");
        } else {
            // A fresh start shows the loading dialog, sorts the launching intent without touching
            // the UI (shared streams switch to viewMode 3), and loads on loadAppListThread.
            showDialog(0);
            int backup_restore = handleIncomingIntent(null, true);
            if (2 == backup_restore || 3 == backup_restore) {
                viewMode = 3;
            }
            new Thread(null, itemListHelper, "loadAppListThread").start();
        }
    }

    /**
     * Dialogs shown through showDialog are cached per id, so each case normally runs once per
     * activity instance. Fields assigned here point at the views of the most recently built
     * dialog. titleInput is shared by cases 1/18 and 16, and fileNameEdit by cases 4 and 26, so
     * onPrepareDialog points them, and the other fields of cases 1/18, at the dialog shown.
     */
    @Override
    public Dialog onCreateDialog(int dialogId, final Bundle arguments) {
        AlertDialog dialog;
        AlertDialog.Builder builder;
        View lay;
        switch (dialogId) {
            case 0:
                // The loading dialog is built once and reused.
                if (loadingDialog == null) {
                    (loadingDialog = new NonCancelableProgressDialog(this)).setProgressStyle(0);
                    loadingDialog.setCancelable(false);
                }
                return loadingDialog;
            case 1:
            case 18: {
                // dialog 18 shows the same layout without the extra actions
                dialog = new AlertDialog.Builder(this).setTitle(2131821076)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(17))
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(16)).create();
                lay = dialog.getLayoutInflater().inflate(2131492963, null);
                dialog.setView(lay);
                (actionButton3 = lay.findViewById(2131296393)).setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
                actionButton3.setTextColor(buttonColors[1]);
                actionButton3.setOnClickListener(new ButtonClickHandler2(this, 8));
                ((ImageButton) lay.findViewById(2131296386)).setOnClickListener(backListener);
                View openIcon = lay.findViewById(2131296389);
                Button button = lay.findViewById(2131296394);
                button.setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
                button.setTextColor(buttonColors[1]);
                // Only dialog 1 wires the open icon and the extra button to deleteAction and
                // saveListener.
                if (dialogId == 1) {
                    openIcon.setOnClickListener(deleteAction);
                    button.setOnClickListener(saveListener);
                } else {
                    openIcon.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                }
                sortSpinner = lay.findViewById(2131296732);
                titleInput = lay.findViewById(2131296922);
                titleText = lay.findViewById(2131296469);
                counterText = lay.findViewById(2131297138);
                detailThree = lay.findViewById(2131297139);
                detailFour = lay.findViewById(2131297137);
                cardLayout = lay.findViewById(2131296923);
                buttonPanel = lay.findViewById(2131296396);
                sortSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            }
            case 4:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821079)
                        .setNegativeButton(android.R.string.cancel, new DialogClickHandler2(this, 5, (byte) 0))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 4, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492966, null);
                dialog.setView(lay);
                fileNameEdit = lay.findViewById(2131296485);
                return dialog;
            case 5:
            case 14: {
                // DbFiles.openUtils runs when the dialog is first built, with currentPath as it is
                // then. Dialogs 5 and 14 differ in title and in the code their cancel listener
                // gets.
                MemDbUtils thiz = DbFiles.openUtils(currentPath);
                builder = new AlertDialog.Builder(this)
                        .setTitle((dialogId == 5) ? 2131821092 : 2131821093)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(18));
                if (dialogId == 5) {
                    builder.setNegativeButton(android.R.string.cancel, new DialogClickListener2(this, thiz, 0));
                } else {
                    builder.setNegativeButton(android.R.string.cancel, new DialogClickListener2(this, thiz, 1));
                }
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492973, null);
                categorySpinner = lay.findViewById(2131296732);
                searchInput = lay.findViewById(2131296922);
                filterContainer = lay.findViewById(2131296923);
                categorySpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));
                dialog.setView(lay);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            }
            case 7:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821080)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(20))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 7, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492967, null);
                summaryText = lay.findViewById(2131296519);
                dialog.setView(lay);
                return dialog;
            case 9:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131820696)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(14))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 1, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492969, null);
                downloadRadio = lay.findViewById(2131296957);
                appDirRadio = lay.findViewById(2131296959);
                dialog.setView(lay);
                return dialog;
            case 11: {
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821086)
                        .setNeutralButton(2131821057, new DialogClickHandler2(this, 12, (byte) 0))
                        .setPositiveButton(2131821763, new DialogClickHandler2(this, 11, (byte) 0))
                        .setNegativeButton(2131821309, new DismissClickListener2(22));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492972, null);
                TextView textView = lay.findViewById(2131296731);
                textView.setMovementMethod(new ScrollingMovementMethod());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setView(lay);
                return dialog;
            }
            case 15: {
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821078)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(24))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(23));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492965, null);
                detailText = lay.findViewById(2131296457);
                noteInput = lay.findViewById(2131297010);
                appendCheck = lay.findViewById(2131296402);
                LinearLayout layout = lay.findViewById(2131296458);
                checkboxPanel = lay.findViewById(2131297239);
                fileCheck = lay.findViewById(2131296401);
                appendCheck.setOnCheckedChangeListener(new ToggleLayoutListener(this, layout));
                dialog.setView(lay);
                return dialog;
            }
            case 16:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821083)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(26))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(25));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492968, null);
                dialog.setView(lay);
                titleInput = lay.findViewById(2131296922);
                return dialog;
            case 17:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821078)
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 13, (byte) 0))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(27));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492976, null);
                dialog.setView(lay);
                exportDataCheck = lay.findViewById(2131296401);
                return dialog;
            case 19:
            case 20:
            case 21:
            case 22:
                // Dialogs 19 to 22 are built by PracticeDialog from their id.
                return new PracticeDialog(this, dialogId);
            case 23:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131820696)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(15))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 3, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492970, null);
                noneRadio = lay.findViewById(2131296983);
                firstOptionRadio = lay.findViewById(2131296979);
                checkNotes = lay.findViewById(2131297266);
                accentCheck = lay.findViewById(2131297265);
                checkSearch = lay.findViewById(2131296874);
                descriptionText = lay.findViewById(2131296559);
                checkNotes.setOnCheckedChangeListener(new CheckListener(this, 0));
                accentCheck.setOnCheckedChangeListener(new CheckListener(this, 1));
                checkSearch.setOnCheckedChangeListener(new CheckListener(this, 2));
                noneRadio.setOnCheckedChangeListener(new CheckListener(this, 3));
                dialog.setView(lay);
                return dialog;
            case 24:
                return new AlertDialog.Builder(this)
                        .setTitle(2131820755)
                        .setMessage(2131820753)
                        .setPositiveButton(2131821763, new DialogClickHandler2(this, 15, (byte) 0))
                        .setNegativeButton(2131821309, new DialogClickHandler2(this, 14, (byte) 0))
                        .setNeutralButton(android.R.string.cancel, new DismissClickListener2(28)).create();
            case 25:
                return new AlertDialog.Builder(this)
                        .setTitle(2131821081)
                        .setMessage(getString(2131821321))
                        .setPositiveButton(getString(2131821763), new DialogClickHandler2(this, 10, (byte) 0))
                        .setNegativeButton(getString(2131821309), new DismissClickListener2(21)).create();
            case 26:
                builder = new AlertDialog.Builder(this)
                        .setTitle(getString(2131821091, currentTitle))
                        .setNegativeButton(android.R.string.cancel, new DialogClickHandler2(this, 9, (byte) 0))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 8, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492966, null);
                fileNameEdit = lay.findViewById(2131296485);
                confirmEdit = lay.findViewById(2131296922);
                dialog.setView(lay);
                return dialog;
            case 27:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821094)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(19))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, dialogId));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492971, null);
                dirList = lay.findViewById(2131296732);
                dialog.setView(lay);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            default:
                return null;
        }
    }

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
				switch (id) {
				case 0:
                    // The loading message is the first string when the installed version differs
                    // from the stored one, or when the version check found no change and schema
                    // check 6 does not return 1; otherwise it is the second.
                    loadingDialog.setMessage(getString((getVersionCode(this) != -1
                            || (!checkVersionState(this) && ((MemDatabase) currentDb).checkSchemaVersion(6) != 1))
                            ? 2131821712 : 2131821713));
					break;
				case 1:
				case 18:
					sortSpinner = dialog.findViewById(2131296732);
					titleInput = dialog.findViewById(2131296922);
					titleText = dialog.findViewById(2131296469);
					counterText = dialog.findViewById(2131297138);
					detailThree = dialog.findViewById(2131297139);
					detailFour = dialog.findViewById(2131297137);
					cardLayout = dialog.findViewById(2131296923);
					buttonPanel = dialog.findViewById(2131296396);
					// allowNewEntry true makes refreshSpinnerSelection fill the list instead of
					// opening a database. Dialog 1 selects the current database, dialog 18 the
					// database of the second side.
					allowNewEntry = true;
					if (id == 1) {
						refreshSpinnerSelection(SettingsStore.getString(0));
					} else {
						refreshSpinnerSelection(selectDatabase(1).getFileName());
					}
					buttonPanel.setVisibility(View.GONE);
					cardLayout.setVisibility(View.VISIBLE);
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					counterText.setVisibility(View.VISIBLE);
					titleInput.setText("");
					// A click listener set on the buttons after creation replaces the dialog's
					// dismissing default, so the dialog stays open until DialogButtonListener or
					// MergedButtonListener acts.
					Button tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					if (id == 1) {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 0));
					} else {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 1));
					}
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
					if (id == 1) {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 2));
					} else {
						tempButton.setOnClickListener(new MergedButtonListener(4, dialog));
					}
					break;
				case 5:
					// Dialog 5 lists data-file backups, names ending in data.db, in the external
					// files directory; with none the spinner keeps its old adapter.
					File publicStorage = getExternalFilesDir(null);
					Group[] groupArray = listDbFiles(this, publicStorage, true, null);
					if (groupArray != null) {
						SpinnerAdapter adapter = new SpinnerAdapter(this, groupArray);
						categorySpinner.setAdapter(adapter);
					}
					filterContainer.setVisibility(dialogShown ? View.VISIBLE : View.GONE);
					Button btn = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					btn.setOnClickListener(new FileDialogListener(this, dialog, publicStorage, 1));
					break;
				case 7:
                    summaryText.setText(String.format(getString(2131820889), currentTitle));
					break;
				case 9:
					publicStorage = getExternalFilesDir(null);
					File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					// The radio labels are filled only when both directories exist, and both name
					// the file <database>data.db.
					if (downloadsDir != null) {
						if (publicStorage != null) {
							String message = String.format(getString(2131820813), currentDb.getFileName() + "data.db");
                            downloadRadio.setText(String.format(getString(2131821531),
                                    message, downloadsDir.getAbsolutePath() + "/MWM"));
							appDirRadio.setText(String.format(getString(2131821532), message,
                                    publicStorage.getAbsolutePath()));
						}
					}
					break;
				case 14:
					publicStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/MWM");
					// On API 30 and later the list is the backupFiles picked through
					// onActivityResult; older versions list Downloads/MWM directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						SpinnerAdapter adapter = new SpinnerAdapter(this, backupFiles);
						categorySpinner.setAdapter(adapter);
					} else {
						groupArray = listDbFiles(this, publicStorage, true, null);
						if (groupArray != null) {
							SpinnerAdapter adapter = new SpinnerAdapter(this, groupArray);
							categorySpinner.setAdapter(adapter);
						}
					}
					filterContainer.setVisibility(dialogShown ? View.VISIBLE : View.GONE);
					btn = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					btn.setOnClickListener(new FileDialogListener(this, dialog, publicStorage, 1));
					break;
				case 15:
					// Shows importCount, and the checkbox panel only when counter is non-zero,
					// both from loadCounters.
					detailText.setText(getString(2131820811) + Integer.toString(importCount));
					if (counter != 0) {
						checkboxPanel.setVisibility(View.VISIBLE);
					} else {
						checkboxPanel.setVisibility(View.GONE);
					}
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 4));
					break;
				case 16:
					titleInput = dialog.findViewById(2131296922);
					TextView txt = dialog.findViewById(2131297231);
                    txt.setText(String.format(getString(2131821082), currentSelection.fileName));
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 3));
					break;
				case 4:
				case 26:
					fileNameEdit = dialog.findViewById(2131296485);
					fileNameEdit.setText("");
					if (id == 26) {
						fileNameEdit.setText(currentTitle);
						dialog.setTitle(getString(2131821091, currentTitle));
						// The confirmation field shows only when dialog 26 targets the current
						// database, titleInput is empty and currentDb.deleteOnClose is set.
						int visibility = (currentTitle.equals(currentDb.getFileName())
								&& titleInput.getText().toString().length() == 0 && currentDb.deleteOnClose) ? View.VISIBLE : View.GONE;
						(confirmEdit).setVisibility(visibility);
					}
					break;
				case 19:
				case 20:
				case 21:
				case 22:
					((PracticeDialog) dialog).getClass();
					break;
				case 23:
					updateBackupOptions();
					break;
				case 27:
					if (backupFiles != null) {
						ListRowAdapter adapter = new ListRowAdapter(this, android.R.layout.simple_spinner_item, backupFiles);
						adapter.defaultValue = android.R.layout.simple_spinner_item;
						adapter.source = LayoutInflater.from(this);
						dirList.setAdapter(adapter);
                    }
			}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
        int hasMenuItems;

        // With the drawer open and a menu present, the drawer is closed and the menu hidden for
        // now. Otherwise the menu is built again from a resource chosen by viewMode, filterMode
        // and viewMode2, and with no database or a closed handle nothing is shown.
        final boolean menuIsVisible = (drawerLayout.isDrawerOpen(drawerList) && (menu.size() != 0)) ? true : false;

        if (menu.size() != 0) {
			hasMenuItems = 1;
		} else {
			hasMenuItems = 0;
		}
		if (menuIsVisible && hasMenuItems != 0) {
			drawerLayout.closeDrawer(drawerList);
			return false;
		} else if (!menuIsVisible) {
            int spinid;
            boolean enabled;
            menu.clear();
			MenuInflater inflater = getMenuInflater();
			if (currentDb == null || currentDb.handle == 0) {
				return false;
			}
			inflater.inflate(viewMode == 1 ? (filterMode > 0 ? 2131623968 : 2131623965)
					: viewMode == 2 ? 2131623966
					: viewMode == 3 ? 2131623964
					: (filterMode > 0 && viewMode2 == 3) ? 2131623967 : 2131623963, menu);
			MenuItem item = menu.findItem(2131296737);
			if (item != null) {
				item.setVisible(viewMode2 == 3);
			}
			item = menu.findItem(2131296739);
			if (item != null) {
				item.setVisible(viewMode2 == 1);
			}
			item = menu.findItem(2131296738);
			if (item != null) {
				item.setVisible(viewMode2 == 0);
			}
			item = menu.findItem(2131296740);
			if (item != null) {
				item.setVisible(viewMode2 == 2);
			}
			item = menu.findItem(2131296442);
			MenuItem subitem = menu.findItem(2131296440);
			// In filterMode 0 with a selection, exactly one of the two rule items shows, depending
			// on whether a default rule exists for the item. Without a selection the inflated
			// visibility stays. Other filter modes show both.
			if (item != null && subitem != null) {
				if (filterMode == 0) {
					spinid = 0;
					ListItem selectedItem = getCurrentPage().getSelectedItem();
					if (selectedItem == null) {
						enabled = false;
						hasMenuItems = spinid;
					} else {
						hasMenuItems = SettingsStore.containsDefaultRule(
								selectDatabase(getCurrentPage().pagePosition).getFileName(),
								selectedItem.id, -1) ? 1 : 0;
						enabled = true;
						spinid = hasMenuItems;
					}
					if (enabled) {
						item.setVisible(spinid != 0);
						subitem.setVisible(spinid == 0);
					}
				} else {
					item.setVisible(true);
					subitem.setVisible(true);
				}
			}
			item = menu.findItem(2131296443);
			if (item != null && filterMode == 0) {
				// The sort item shows when setting 991 (default -2) maps to a stored value longer
				// than one character.
				spinid = SettingsStore.getIntFrom(991, -2, SettingsStore.settingsDb);
				String sortId = SettingsStore.getValue(spinid);
				if (sortId != null && sortId.length() > 1) {
					item.setVisible(true);
				}
			}
			item = menu.findItem(2131296743);
			if (item != null) {
				hasMenuItems = SettingsStore.getIntFrom(144, 0, SettingsStore.settingsDb);
				item.setVisible(hasMenuItems != 0);
			}
			item = menu.findItem(2131296598);
			if (item != null) {
				item.setVisible((viewMode == 0) && (displayMode != 0));
			}
			item = menu.findItem(2131296758);
			if (item != null) {
				item.setShowAsAction(
						(viewMode == 0) && (displayMode != 0) ? MenuItem.SHOW_AS_ACTION_IF_ROOM
								: MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (viewMode == 3) {
				ListItem matchItem = getCurrentPage().getSelectedItem();
				item = menu.findItem(2131296735);
				if (item != null) {
					item.setVisible(matchItem != null && matchItem.id != 0);
				}
				item = menu.findItem(2131296734);
				if (item != null) {
					item.setVisible((matchItem == null || matchItem.id != 0) && (!editingLocked || autoAdvance));
				}
				item = menu.findItem(2131296736);
				if (item != null) {
					item.setVisible((matchItem == null || matchItem.id != 0) && (!editingLocked || autoAdvance));
				}
			}
			// The radio item for the current viewMode2 is checked, and unknown values check the
			// one for mode 1.
			switch (viewMode2) {
			case 0:
				spinid = 2131296767;
				break;
			case 1:
				spinid = 2131296766;
				break;
			case 2:
				spinid = 2131296754;
				break;
			case 3:
				spinid = 2131296768;
				break;
			default:
				spinid = 2131296766;
			}
			item = menu.findItem(spinid);
			if (item != null) {
				item.setChecked(true);
			}
			// The adapter's sortMode picks which sort item is checked; 0, no adapter or an unknown
			// value checks the default item.
			ListView listView = getCurrentPage().listView;
			int sortModeId = 0;
			ItemListAdapter2 adapter;
			if (listView != null && (adapter = (ItemListAdapter2) listView.getAdapter()) != null) {
				sortModeId = adapter.sortMode;
			}
			switch (sortModeId) {
			default:
				sortModeId = 2131296753;
				break;
			case 1:
				sortModeId = 2131296759;
				break;
			case 2:
				sortModeId = 2131296760;
				break;
			case 3:
				sortModeId = 2131296761;
				break;
			case 4:
				sortModeId = 2131296762;
				break;
			case 5:
				sortModeId = 2131296763;
			}
			item = menu.findItem(sortModeId);
			if (item != null) {
				item.setChecked(true);
			}
			item = menu.findItem(2131296750);
			if (item != null) {
				item.setChecked(filterMode == 1);
			}
			item = menu.findItem(2131296748);
			if (item != null) {
				item.setChecked(filterMode == 2);
			}
			item = menu.findItem(2131296749);
			if (item != null) {
				// This item shows only in viewMode2 3, checked by setting 24 (default 1).
				if (viewMode2 == 3) {
					spinid = SettingsStore.getIntFrom(24, 1, SettingsStore.settingsDb);
					hasMenuItems = spinid;
					item.setVisible(true);
					if (hasMenuItems != 0) {
						enabled = true;
					} else {
						enabled = false;
					}
					item.setChecked(enabled);
				} else {
					item.setVisible(false);
				}
			}
			// In editor mode the history item is enabled only when pageHistory.findIndex finds the
			// current selection for this database.
			if (viewMode == 1) {
				item = menu.findItem(2131296769);
				if (item != null) {
					enabled = false;
					if (pageHistory != null) {
						String fileName = selectDatabase(getCurrentPage().pagePosition).getFileName();
						ItemSelection pair = getCurrentPage().getSelection();
						if (pair != null) {
							int iderror = pageHistory.findIndex(pair.item.id, fileName);
							if (iderror != -1) {
								enabled = true;
							}
						}
					}
					item.setEnabled(enabled);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result decides. A grant continues the action that asked: 15 opens
		// GeoFences, 16 exports without options, 24 shows dialog 14, 26 dialog 27. Any refusal,
		// for any code, shows one toast.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final boolean verified = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ? true : false;
		switch (requestCode) {
		case 15:
			if (verified) {
				Intent intent = new Intent(this, GeoFencesActivity.class);
				intent.setAction("Start");
				startActivity(intent);
			}
			break;
		case 16:
			if (verified) {
				exportDatabase(false, false);
			}
			break;
		case 24:
			if (verified) {
				showDialogReset(14);
			}
			break;
		case 26:
			if (verified) {
				showDialogReset(27);
			}
			break;
		}
		if (!verified) {
			AppUtils.showToastAndLog(this, getString(2131820910));
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		// Restores state that onCreate does not. In editor mode that is the edit flag and the
		// visibility of the next and previous buttons; in mode 3 the pending URIs, with the
		// preview drawn again.
		super.onRestoreInstanceState(bundle);
		if (bundle != null) {
			switch (viewMode) {
			case 1:
                boolean active = bundle.getBoolean("EditMode");
				if (active) {
					editor.markUserEdit();
				} else {
					editor.hasChanged = false;
				}
				active = bundle.getBoolean("RemButt");
				nextButton.setVisibility(active ? View.VISIBLE : View.GONE);
				prevButton.setVisibility(active ? View.VISIBLE : View.GONE);
				break;
			case 3:
				pendingUri = bundle.getParcelable("ImUri");
				imageUris = bundle.getParcelableArrayList("ImUris");
				loadPreviewImage();
			}
		}
	}

	@Override
	// Вызывается чтобы записать сохраняемое состояние
	public final void onSaveInstanceState(Bundle outState) {
		// Keys pair with onCreate (CURPAGE, COUNT, TEXT, ActProg, ActProgTxt, SPINDBITEM) and
		// onRestoreInstanceState (EditMode, RemButt, ImUri, ImUris). ActProgTxt is written only
		// while the progress bar shows.
		super.onSaveInstanceState(outState);
		outState.putInt("CURPAGE", pager.getCurrentItem());
		outState.putInt("COUNT", pagerAdapter.pageLimit);
		outState.putString("TEXT", emptyText.getText().toString());
		outState.putBoolean("EditMode", editor.hasChanged);
		outState.putBoolean("RemButt", nextButton.getVisibility() == View.VISIBLE);
		outState.putParcelable("ImUri", pendingUri);
		outState.putParcelableArrayList("ImUris", imageUris);
		boolean tState = bottomLayout.getVisibility() == View.VISIBLE;
		outState.putBoolean("ActProg", tState);
		if (tState) {
			outState.putString("ActProgTxt", progressText.getText().toString());
		}
		outState.putString("SPINDBITEM", currentTitle);
	}

	@Override
	public final void onStart() {
		// When dirtyFlag is set, the settings are applied again, the drawer rebuilt and every
		// loaded page restyled. applyStyle receives settings 148 (default 2), 122, 147, 102, 103
		// and 101 in that order.
		if (dirtyFlag) {
			applySettings();
			ImageTextAdapter imageTextAdapter = new ImageTextAdapter(this, getGridLayout());
			drawerList.setAdapter(imageTextAdapter);
            int i, endex;
            final int indent2 = SettingsStore.getIntFrom(148, 2, SettingsStore.settingsDb),
                    fontfacei = SettingsStore.getIntFrom(147, -1, SettingsStore.settingsDb),
                    boldtypeface = SettingsStore.getIntFrom(103, -1, SettingsStore.settingsDb),
                    originalSpacing = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb),
                    dbname = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb),
                    dbname2 = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
            i = getVisibleIndex();
			// walk from the visible page down to the first, then up to the last
			endex = i + 1;
			while (--endex >= 0) {
                ItemListFragment itemList = (ItemListFragment) pagerAdapter.getFragmentAt(endex);
                if (itemList == null) {
					break;
				}
				itemList.applyStyle(indent2, dbname, fontfacei, dbname2, boldtypeface, originalSpacing, true);
			}
			endex = pagerAdapter.pageLimit;
			while (++i < endex) {
                ItemListFragment itemList = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (itemList == null) {
					break;
				}
				itemList.applyStyle(indent2, dbname, fontfacei, dbname2, boldtypeface, originalSpacing, true);
			}
		}
		super.onStart();
	}

	public final void refreshSelection() {
		displayNote(getCurrentPage().getSelection());
	}

	// Opens ItemSettingsActivity in mode 2 for the current selection, passing its type as the old
	// class, or -1 without one; the database follows the side, 0 while locked.
	public final void launchExportActivity() {
        final ListItem listItem = getCurrentPage().getSelectedItem();
        int position = -1;
		if (listItem != null) {
			position = listItem.type;
		}
		Intent intent = buildItemIntent(this,
                selectDatabase(editingLocked ? 0 : 1).getFileName(),
                2, listItem, position);
		startActivity(intent);
	}

	// Outside the editor, without a selection, page 0 in viewMode2 0 or 1 shows a hint that
	// depends on whether the database handle is open, resets displayMode to 1 and trims pageLimit
	// to 2; other pages show nothing. A selected item shows its text, plus a link when flag bit 23
	// (8388608) is set.
	public final void displayNote(ItemSelection entry) {
		boolean showTitle = true;
		boolean clearTitle = (filterMode == 2 && viewMode2 < 2) ? true : false;
		// Edit Window is opened
		if (viewMode == 1) {
			displayEditorContent(entry);
		} else {
			emptyText.scrollTo(0, 0);
			if (entry == null) {
				String s;
				if (viewMode2 < 2 && getCurrentIndex() == 0) {
					if (currentDb.handle == 0) {
						s = getString(2131821753);
					} else {
						s = getString(2131820897);
						if (displayMode != 1) {
							displayMode = 1;
							updateTitleLines();
							invalidateOptionsMenu();
						}
					}
				} else {
					s = "";
				}
				modeSpinner.setSelection(0);
				emptyText.setText(s);
				if (viewMode2 < 2 && getCurrentIndex() == 0) {
                    final FragmentStateAdapterImpl filepageradapter = pagerAdapter;
					if (filepageradapter.pageLimit > 2) {
						filepageradapter.setPageLimit(2);
					}
				}
			} else {
				emptyText.setText(entry.item.text);
				if ((entry.item.flags & 8388608) != 0) {
					appendLink(entry.item);
				}
			}
			// refreshPanel's first flag, which applies card padding, is true in the editor and
			// follows showTitles in modes 0 and 3. clearTitle is its rebuild flag, set for
			// filterMode 2 in viewMode2 0 or 1.
			showTitle = ((viewMode == 0) || (viewMode == 3)) && showTitles;
		}
		refreshPanel(showTitle, clearTitle, false);
		if (viewMode == 3) {
			invalidateOptionsMenu();
		}
	}

	// busy gives the editor twelve lines and, in portrait, hides the edit layout. Otherwise it
	// gets six lines with a minimum of two, and in portrait the edit layout replaces the bottom
	// bar.
	public final void updateEditorLines() {
		if (!busy) {
			editor.setLines(6);
			editor.setMinLines(2);
		} else {
			editor.setLines(12);
		}
		if (busy) {
			if (!hasSecondaryPane) {
				editLayout.setVisibility(View.GONE);
			}
		} else if (!hasSecondaryPane) {
			bottomBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
	}

	// Without a selection the editor (filterMode 0) or the text view is cleared, and the spinner
	// is reset with -1, which hides its buttons. With one, the spinner moves to the item's type.
	// In filterMode 0 the note is loaded and its text cut at the end offset
	// SpanLayout.findFirstText reports for the title, or kept whole when none is found. Example: a
	// range ending at 10 keeps the first 10 characters.
	public final void displayEditorContent(ItemSelection entry) {
		if (entry == null) {
			if (filterMode == 0) {
				editor.setText("");
			} else {
				emptyText.setText("");
			}
			modeSpinner.setSelection(0);
			refreshSpinners(-1);
		} else {
			refreshSpinners(entry.item.type);
			if (filterMode == 0) {
                final ListItem ls = entry.item;
                NoteItem match = ComplexNoteActivityLight.loadNote(
                        selectDatabase(getCurrentPage().pagePosition),
                        ls.id);
				String noteText = match.text;
				int[] range = SpanLayout.findFirstText(match.title);
				editor.setText(range != null ? noteText.substring(0, range[1]) : noteText);
			} else {
				emptyText.setText(entry.item.text);
			}
		}
	}

	// The cover image and line count apply only in mode 0, or in mode 3 in portrait; every other
	// case hides the cover. displayMode 0 shows the cover with two lines, 1 six lines with at
	// least two, any other twelve.
	public final void updateTitleLines() {
		if (viewMode != 0 && (hasSecondaryPane || viewMode != 3)) {
			coverImage.setVisibility(View.GONE);
		} else {
			if (displayMode == 0) {
				coverImage.setVisibility(View.VISIBLE);
				emptyText.setLines(2);
			} else {
				coverImage.setVisibility(View.GONE);
				emptyText.setLines(displayMode == 1 ? 6 : 12);
			}
			if (displayMode == 1) {
				emptyText.setMinLines(2);
			}
		}
	}

    /**
     * The title is the file name plus " - " plus a label for viewMode. Any mode other than 1, 2 or 3
     * gets the drawerList label. Nothing happens while currentDb is null.
     */
    public final void updateTitle() {
        if (currentDb != null) {
            String s = currentDb.getFileName() + " - ";
            int mode = AbstractPagerActivity.viewMode;
            setTitle(mode == 1 ? new StringBuilder(s).append(getString(2131821163)).toString()
                    : mode == 2 ? new StringBuilder(s).append(getString(2131821164)).toString()
                    : mode == 3 ? new StringBuilder(s).append(getString(2131821161)).toString()
                    : new StringBuilder(s).append(getString(2131821160)).toString());
        }
    }

    /**
     * Only acts in editor mode. filterMode 0 shows the edit buttons and the editor (0 is VISIBLE)
     * and hides the preview (8 is GONE). Any other filterMode does the reverse.
     */
    public final void updateButtonVisibility() {
        if (viewMode == 1) {
            backButton.setVisibility(filterMode == 0 ? 0 : 8);
            actionButton.setVisibility(filterMode == 0 ? 0 : 8);
            actionButton2.setVisibility(filterMode == 0 ? 0 : 8);
            updateEditorLines();
            editor.setVisibility(filterMode == 0 ? 0 : 8);
            emptyText.setVisibility(filterMode != 0 ? 0 : 8);
        }
    }

    // Stores filterMode and brings the screen in line with it, in this order: editor flag,
    // buttons, pages, panel, checked states and menu.
    public final void switchMode() {
        // filterMode is saved under one of two keys, picked by whether viewMode2 is above 1.
        SettingsStore.setInt(viewMode2 > 1 ? 22 : 23, filterMode);
        if (filterMode == 0) {
            resetFilter();
        }
        updateButtonVisibility();
        updatePages(0, false);
        // Items are rebuilt only for filterMode 2 with viewMode2 below 2. force is true, so the
        // panel reloads even if nothing changed.
        refreshPanel(false, filterMode == 2 && viewMode2 < 2, true);
        // Each page's updateCheckedState receives the current page index.
        applyToPages(getCurrentIndex());
        invalidateOptionsMenu();
    }

    /**
     * The context-menu mark of one item (ItemListFragment): an unmarked item is marked, a marked
     * one loses its mark. True when the mark was removed.
     */
    public static boolean applyItemFlag(long id, int position, String fileName) {
        boolean marked = SettingsStore.containsDefaultRule(fileName, (int) id, -1);
        SettingsStore.updateRule(-1, fileName, (int) id, -1, !marked);
        return marked;
    }

    /** The shared sums of display mode 2, recounted when the pages are rebuilt. */
    public static void resetCounters() {
        ItemListFragment.totalCount = 0;
        ItemListFragment.totalAmount = 0.0;
    }

    /**
     * ActionClickListener's reload of a page (a tap on the page's panel): the page's list is
     * dropped, the pager told, and the list read again from the book with its checked row kept.
     */
    public final void clearPage(int page) {
        ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(page);
        if (fragment != null) {
            fragment.setAdapterData(null);
        }
    }

    public final void refreshPager() {
        pagerAdapter.notifyDataSetChanged();
    }

    // Refreshes the checked row of one loaded page with both flags false; a page that is not
    // loaded is skipped.
    public final void reloadPage(int page) {
        ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(page);
        if (fragment != null) {
            fragment.refreshCheckedItem(false, false);
        }
    }

    /** Back in the editor (filterMode 0) the editor takes the selected item's text again. */
    public final void resetFilter() {
        editor.hasChanged = false;
    }

    // Stores item and action before showing a confirm dialog whose two buttons both go to
    // dialogListener.
    public final void showConfirmDialog(String message, int action, int item) {
        this.lastNoteId = item;
        this.lastIndex = action;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(2131821081).setMessage(message);
        String string = getString(2131821763);
        DialogConfirmListener listener = dialogListener;
        builder.setPositiveButton(string, listener).setNegativeButton(getString(2131821309), listener).show();
    }

    // Mostra a miniatura e os dados do arquivo (ou arquivos) recebido por compartilhamento.
    public final void loadPreviewImage() {
        int visible = 0;
        // Does nothing without a pending URI or list. It enters mode 3 first, then previews the
        // single URI or the first of the list; for more than one URI a LoadTask is queued with the
        // whole list.
        if (pendingUri != null || imageUris != null) {
            showPrimaryView();
            setMode(3);
            ArrayList uris = imageUris;
            Uri uri;
            int size;
            if (uris != null) {
                // An empty drawerList leaves uri null, so only showPrimaryView() and the mode switch take
                // effect.
                if (uris.size() > 0) {
                    uri = (Uri) imageUris.get(0);
                    size = imageUris.size();
                    if (size > 1) {
                        BitmapTaskQueue queue = DataUtils.defaults;
                        LoadTask task = new LoadTask();
                        task.position = -1;
                        ArrayList requestUris = imageUris;
                        queue.enqueue(task, new AttachmentTaskParams(0, null, 0, null, requestUris), true, -1);
                    }
                } else {
                    uri = null;
                    size = 1;
                }
            } else {
                uri = pendingUri;
                size = 1;
            }
            if (uri != null) {
                files.FileInfo info = queryFileInfo(this, uri);
                long fileSize = info.size;
                // The size text appears only for a single file of known size; several files show a
                // fixed string in its place.
                String sizeText = fileSize != 0L ? AppUtils.formatSizeDecimal(this, size != 1 ? 0L : fileSize) : "";
                int width = previewImage.getLayoutParams().width;
                int height = previewImage.getLayoutParams().height;
                Bitmap bitmap = null;
                boolean decodeFailed = false;
                try {
                    ContentResolver contentResolver = getContentResolver();
                    ByteStreamHolder streams = new ByteStreamHolder();
                    streams.data = null;
                    streams.length = 0;
                    streams.fileInputStream = null;
                    streams.byteInputStream = null;
                    streams.inputStream = null;
                    try {
                        // Three streams are opened on the same URI for decodeScaledBitmap. An
                        // exception while decoding marks the decode as failed and skips the video
                        // frame attempt below, while a plain null result allows it.
                        streams.fileInputStream = contentResolver.openInputStream(uri);
                        streams.byteInputStream = contentResolver.openInputStream(uri);
                        streams.inputStream = contentResolver.openInputStream(uri);
                    } catch (IOException e) {}
                    bitmap = (Bitmap) DataUtils.decodeScaledBitmap(streams, width, height).bitmap;
                } catch (Exception e) {
                    decodeFailed = true;
                }
                // Não é imagem: tenta tirar um quadro do vídeo.
                if (bitmap == null && !decodeFailed) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, uri);
                        bitmap = MediaUtils.extractFrame(retriever, width, height);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                lowerPanel.setVisibility(View.VISIBLE);
                // With neither an image nor a frame, a thumbnail is drawn from the icon for the
                // file's extension and labelled with that extension.
                if (bitmap == null) {
                    int intValue = MediaUtils.getIconResource(MediaUtils.findExtensionCode(1, (String) info.path));
                    bitmap = MediaUtils.drawThumbnail(width, width, BitmapFactory.decodeResource(getResources(), intValue),
                            MediaUtils.getExtensionOrEmpty((String) info.path), null);
                }
                previewImage.setImageBitmap(bitmap);
                if ((String) info.path == null) {
                    info.path = "";
                }
                // Landscape shows the whole path, portrait only the part after the last slash; a
                // null path shows as empty.
                if (hasSecondaryPane) {
                    titleView.setText((String) info.path);
                } else {
                    int lastIndexOf = ((String) info.path).lastIndexOf("/");
                    String fileName = ((String) info.path).substring(lastIndexOf + 1);
                    titleView.setText(fileName);
                }
                // The plural text takes the URI count, with the size text or, for several files, a
                // fixed string.
                countText.setText(getResources()
                        .getQuantityString(2131755008, size, Integer.valueOf(size),
                        size > 1 ? getString(2131820890) : sizeText));
                // The text view is hidden in landscape and shown (0 is VISIBLE) in portrait.
                emptyText.setVisibility(hasSecondaryPane ? 8 : visible);
            }
        }
    }

    // Returns to mode 0. Changed editor text stops here with dialog 24. Otherwise both databases
    // get processFlags(20) and the mode becomes 0. When MWMAlarmService.alarmCount is non-zero,
    // action 10 is sent to it and the count zeroed, a failed send being ignored.
    // MWMListenerService gets a refresh command the same way.
    public final void clearAllData() {
        AppUtils.hideKeyboard(this);
        if (editor.hasChanged) {
            showDialog(24);
            return;
        }
        showPrimaryView();
        currentDb.processFlags(20);
        AbstractDatabase second = AbstractPagerActivity.secondaryDatabase;
        if (second != null) {
            second.processFlags(20);
        }
        setMode(0);
        if (MWMAlarmService.alarmCount != 0) {
            try {
                MWMAlarmService.sendAction(this, 10, false);
            } catch (Exception e) {}
            MWMAlarmService.alarmCount = 0;
        }
        if (MWMListenerService.alertCount != 0) {
            MWMListenerService.sendRefreshCommand(this);
            MWMListenerService.alertCount = 0;
        }
    }

    // Copia o arquivo dos assets (e as imagens do mwm.html) para a pasta local e o abre.
    public final void openHtmlFile(String fileName, String mimeType) {
        // Nothing happens without a cache directory. Only mwm.html also copies its twelve pictures
        // and hands their paths and this activity to MWMFileProvider. Every file comes from the
        // locale's asset folder and is then shared for viewing with mimeType.
        String dir = AppUtils.getCacheDirPath(this);
        if (dir != null) {
            String prefix = dir.concat("/");
            String target = format.SqlFormatter.concat(prefix, fileName);
            String pic1 = format.SqlFormatter.concat(prefix, "pic1.png");
            String pic2 = format.SqlFormatter.concat(prefix, "pic2.png");
            String pic3 = format.SqlFormatter.concat(prefix, "pic3.png");
            String pic4 = format.SqlFormatter.concat(prefix, "pic4.png");
            String pic5 = format.SqlFormatter.concat(prefix, "pic5.png");
            String pic6 = format.SqlFormatter.concat(prefix, "pic6.png");
            String pic7 = format.SqlFormatter.concat(prefix, "pic7.png");
            String pic8 = format.SqlFormatter.concat(prefix, "pic8.png");
            String pic9 = format.SqlFormatter.concat(prefix, "pic9.png");
            String pic10 = format.SqlFormatter.concat(prefix, "pic10.png");
            String pic11 = format.SqlFormatter.concat(prefix, "pic11.png");
            String pic12 = format.SqlFormatter.concat(prefix, "pic12.png");
            if (fileName.equals("mwm.html")) {
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic1.png"), true, pic1);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic2.png"), true, pic2);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic3.png"), true, pic3);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic4.png"), true, pic4);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic5.png"), true, pic5);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic6.png"), true, pic6);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic7.png"), true, pic7);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic8.png"), true, pic8);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic9.png"), true, pic9);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic10.png"), true, pic10);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic11.png"), true, pic11);
                AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat("pic12.png"), true, pic12);
                MWMFileProvider.sharedActivity = this;
                MWMFileProvider.pendingPath1 = pic1;
                MWMFileProvider.pendingPath2 = pic2;
                MWMFileProvider.pendingPath3 = pic3;
                MWMFileProvider.pendingPath4 = pic4;
                MWMFileProvider.pendingPath5 = pic5;
                MWMFileProvider.pendingPath6 = pic6;
                MWMFileProvider.pendingPath7 = pic7;
                MWMFileProvider.pendingPath8 = pic8;
                MWMFileProvider.pendingPath9 = pic9;
                MWMFileProvider.pendingPath10 = pic10;
                MWMFileProvider.pendingPath11 = pic11;
                MWMFileProvider.pendingPath12 = pic12;
            }
            AppUtils.copyAsset(this, ((String) basePath.assetPrefix).concat(fileName), true, target);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            MWMFileProvider.shareFileWithType(this, target, mimeType, intent, getResources().getText(2131821363));
        }
    }

    // Marks the active column on the page the editor works from: the visible page while locked,
    // otherwise the page from getNextPage, returning when there is none. reset also applies card
    // padding, and rebuild refreshes toggle text and summary. When the active column changed, or
    // force is set, updateOtherPages updates the other pages, skipping this one.
    public final void refreshPanel(boolean reset, boolean rebuild, boolean force) {
        int index = getVisibleIndex();
        boolean changed;
        if (editingLocked) {
            ItemListFragment panel = getVisiblePage();
            changed = panel.setActiveColumn(true);
            if (reset) {
                panel.applyCardPadding(true);
            }
            if (rebuild && panel.listView != null) {
                panel.updateToggleText();
                panel.updateSummary();
            }
        } else {
            ItemListFragment panel = getNextPage();
            if (panel == null) {
                return;
            }
            changed = panel.setActiveColumn(false);
            if (reset) {
                panel.applyCardPadding(false);
            }
            if (rebuild && panel.listView != null) {
                panel.updateToggleText();
                panel.updateSummary();
            }
            // The side panel's index is one past getVisibleIndex().
            index++;
        }
        if (changed || force) {
            updateOtherPages(reset, false, rebuild, index);
        }
    }

    // Reinicia a activity; se pedido, repassa o conteúdo atual como compartilhamento.
    public final void shareAndFinish(boolean keepShared) {
        // The statics are reset before finish, so the new instance starts locked, in mode 0 and
        // with no timestamp; a pendingDb set by the caller is adopted by its onCreate.
        MainActivityLight light = (MainActivityLight) this;
        Intent intent = new Intent(light, MainActivityLight.class);
        int mode = AbstractPagerActivity.viewMode;
        editingLocked = true;
        AbstractPagerActivity.viewMode = 0;
        lastTimestamp = Long.MIN_VALUE;
        if (keepShared) {
            // viewMode is kept only when the shared content is passed on; otherwise the new instance
            // starts in drawerList mode.
            AbstractPagerActivity.viewMode = mode;
            MonitoringEditText text;
            // Edited text is sent only if it changed. A single URI is checked before the URI drawerList.
            if (mode == 1 && (text = editor) != null && text.hasChanged) {
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", editor.getText().toString());
            } else if (mode == 3 && pendingUri != null) {
                intent.setAction("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", pendingUri);
            } else if (mode == 3 && imageUris != null) {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", imageUris);
            }
        }
        finish();
        startActivity(intent);
    }

    // Reads the stored page value of command 47 from currentDb, and in viewMode2 3 also from the
    // second side. SavedPosition.truncatePages decides whether the cached pages have to go.
    public final void checkPendingStatus() {
        if (isFinishing()) {
            return;
        }
        // A pending refresh is cancelled before the check so it cannot run between the query and a
        // shareAndFinish.
        cancelPendingRefresh();
        // Precondition: currentDb is a MemDatabase; query 47 returns the value in column 0.
        MemDatabase memDatabase = (MemDatabase) AbstractPagerActivity.currentDb;
        String key = "0";
        RSetCursor cursor = memDatabase.queryCursor(memDatabase.buildExecCommand(47, "0"));
        boolean restartNeeded;
        int found;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                // When autoAdvance is false, -1 is passed instead of the stored value.
                if (SavedPosition.truncatePages(-1, autoAdvance ? value : -1, -1)) {
                    Log.i("MWMLib", "MWM_54");
                    // The stored value is taken as one-based: 5 opens page 4, and 0 or less opens
                    // page 0. restartNeeded is set when openPage returns false.
                    restartNeeded = !openPage(value > 0 ? value - 1 : 0);
                    found = 1;
                } else {
                    restartNeeded = false;
                    found = 0;
                }
            } else {
                restartNeeded = false;
                found = 0;
            }
            cursor.close();
        } else {
            restartNeeded = false;
            found = 0;
        }
        if (AbstractPagerActivity.viewMode2 == 3) {
            AbstractDatabase other = selectDatabase(1);
            // The second currentDb is read with key "1" only when isSecondaryAvailable(1) is true.
            String otherKey = isSecondaryAvailable(1) ? "1" : key;
            MemDatabase otherDatabase = (MemDatabase) other;
            RSetCursor otherCursor = otherDatabase.queryCursor(otherDatabase.buildExecCommand(47, otherKey));
            if (otherCursor != null) {
                if (otherCursor.moveToFirst() && SavedPosition.truncatePages(1, otherCursor.getInt(0), -1)) {
                    Log.i("MWMLib", "MWM_54");
                    restartNeeded = true;
                    found = 1;
                }
                otherCursor.close();
            }
        }
        // Nothing due: pages and drawerList refresh in place. Something due: viewMode2 3 always
        // restarts, other modes shareAndFinish only if openPage failed.
        if (found == 0) {
            updatePages(0, true);
            refreshSelection();
        } else if (AbstractPagerActivity.viewMode2 == 3 || restartNeeded) {
            shareAndFinish(true);
        }
    }

    public final void cancelPendingRefresh() {
        // The refresh that ClickAction schedules on refreshTimer is cancelled, and the timer dropped.
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
    }

    // Rows of the drawer grid; onCreate, onStart and setMode build the ImageTextAdapter from it.
    public abstract int[][] getGridLayout();

    // Grid for a toggled drawer group; handleMenuAction passes the action id 5, 6 or 9.
    public abstract int[][] getGridLayoutFor(int index);

    // Always 0 for this activity.
    @Override
    public final int getId() {
        return 0;
    }
}
