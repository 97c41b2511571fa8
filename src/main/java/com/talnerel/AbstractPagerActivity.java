package com.talnerel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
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
import androidx.drawerlayout.widget.DrawerLayout;

import app.base.AppUtils;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.MainActivityLight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {
    public static Prefs.SelectionState pageHistory;
    public static storage.Group[] backupFiles;
    /**
     * The four label tables are parallel: twelve entries each, read by the same index. Slot 2
     * holds -1 in all of them, so keep their length and order in step when editing any one.
     */
    public static final int[] sLabelIdsPrimary = {2131886403, 2131886408, -1, 2131886410, 2131886407, 2131886413, 2131886406, 2131886411, 2131886405, 2131886412, 2131886404, 2131886409};
    public static final int[] labelResIds = {2131886392, 2131886397, -1, 2131886399, 2131886396, 2131886402, 2131886395, 2131886400, 2131886394, 2131886401, 2131886393, 2131886398};
    public static final int[] sLabelIdsTertiary = {2131886381, 2131886386, -1, 2131886388, 2131886385, 2131886391, 2131886384, 2131886389, 2131886383, 2131886390, 2131886382, 2131886387};
    public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
    public static String currentPath = null;
    public static int extraPages = 2;
    public static long lastTimestamp2 = 0;
    public static int pendingCount = 0;
    public static boolean busy = false;
    public static boolean allowNewEntry = true;
    public static DownloadParams currentSelection = null;
    public static boolean isBusy = false;
    public static int importCount = 0;
    public static int counter = 0;
    public static boolean dialogShown = false;
    public static MainActivityLight mainActivity = null;
    public static MessageHandler activeSession = null;
    public static boolean editingLocked = true;
    public static int viewMode = 0;
    public static boolean autoAdvance = true;
    public static int viewMode2 = 1;
    public static int filterMode = 0;
    public static AbstractDatabase pendingDb = null;
    public static AbstractDatabase currentDb = null;
    public static AbstractDatabase secondaryDatabase = null;
    public static boolean dbChanged = false;
    public static int displayMode = 1;
    public static String currentQuery = null;
    public static int localeState = -1;
    public static String dbName = null;
    /**
     * Long.MIN_VALUE marks "never set". Any real timestamp compares greater than it.
     */
    public static long lastTimestamp = Long.MIN_VALUE;
    public static DbInfo cachedState = null;
    public static int checkState = 0;
    public static boolean sSyncing = false;
    public static boolean sRefreshing = false;
    public Timer refreshTimer = null;
    public config.DisplayTextResult basePath = null;
    public String currentTitle = "";
    public int lastNoteId = -1;
    public int lastIndex = -1;
    public PendingTask currentTask = null;
    public int currentPage = 0;
    public int currentPage2 = -1;
    public boolean showTitles = true;
    public String filterText = "";
    public boolean dirtyFlag = false;
    public final appset.TaskRunnable itemListHelper;
    public final DialogConfirmListener dialogListener;
    public final MainActivityClickListener backListener;
    public final MainActivityClickListener deleteAction;
    public final MainActivityClickListener saveListener;
    public InfinitViewPager pager;
    public Spinner categorySpinner;
    public PageSource pagerAdapter;
    public ListView dirList;
    public int[] checkedPositions;
    public LinearLayout filterContainer;
    public NonCancelableProgressDialog loadingDialog;
    public EditText searchInput;
    public MonitoringEditText editor;
    public TextView emptyText;
    public EditText fileNameEdit;
    public ImageView coverImage;
    public TextView summaryText;
    public ImageButton backButton;
    public LinearLayout checkboxPanel;
    public Button actionButton;
    public TextView detailText;
    public Button actionButton2;
    public EditText noteInput;
    public Spinner modeSpinner;
    public CheckBox appendCheck;
    public LinearLayout headerLayout;
    public CheckBox fileCheck;
    public CheckBox exportDataCheck;
    public LinearLayout bottomPanel;
    public LinearLayout bottomBar;
    public LinearLayout editLayout;
    public LinearLayout rightPanel;
    public LinearLayout bottomPanel2;
    public LinearLayout extraPanel;
    public ImageView previewImage;
    public TextView titleView;
    public TextView countText;
    public Uri pendingUri;
    public ArrayList imageUris;
    public ImageButton prevButton;
    public ImageButton nextButton;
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
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView titleText;
    public TextView counterText;
    public TextView detailThree;
    public TextView detailFour;
    public LinearLayout cardLayout;
    public LinearLayout buttonPanel;
    public Button actionButton3;
    public Spinner sortSpinner;
    public EditText titleInput;
    public DrawerLayout drawerLayout;
    public EditText confirmEdit;
    public ListView drawerList;
    public DbSettings navigator;

    public AbstractPagerActivity() {
        // The constructor casts itself to MainActivityLight, so any concrete subclass other than
        // MainActivityLight fails with a ClassCastException while it is being constructed.
        MainActivityLight light = (MainActivityLight) this;
        this.itemListHelper = new appset.TaskRunnable(15, light);
        this.dialogListener = new DialogConfirmListener(light, 0);
        this.backListener = new MainActivityClickListener(light, 0);
        this.deleteAction = new MainActivityClickListener(light, 1);
        this.saveListener = new MainActivityClickListener(light, 2);
        // Constructing an instance publishes it in the static mainActivity field. launchMain
        // reuses this object instead of starting a new activity whenever the field is non-null.
        mainActivity = light;
        activeSession = new MessageHandler(4, light);
    }

    public static config.DisplayTextResult prepareDatabases(Activity activity, config.DisplayTextResult databaseInfo) {
        // The locale step runs first because settingsName and assetPrefix are read from the object
        // it returns.
        databaseInfo = initLocaleSettings(activity, databaseInfo);
        // firstRun is only read here. copyAllDatabases is what clears it, so these first-run
        // copies use overwrite off and keep any files already present.
        boolean z = config.DisplayTextResult.firstRun;
        if (z) {
            AppUtils.copyAsset(activity, "sys.db", false, "db/sys.db");
            AppUtils.copyAsset(activity, format.SqlFormatter.concat(new StringBuilder(), (String) databaseInfo.settingsName, ".db"), false, "db/settings.db");
            AppUtils.copyAsset(activity, ((String) databaseInfo.assetPrefix).concat("vform_utf8.vfl"), false, "db/vform_utf8.vfl");
            AppUtils.copyAsset(activity, "MNotesProc/settings_sql_proc2_v0.sql", false, "db/MNotesProc/settings_sql_proc2_v0.sql");
        }
        // If initSampleName returns false, the same files are copied again with overwrite on,
        // replacing the copies on disk. The settings store is then reopened after the files are
        // replaced.
        if (!initSampleName(activity)) {
            Log.i("MWMLib", "MWM_197");
            AppUtils.copyAsset(activity, "sys.db", true, "db/sys.db");
            AppUtils.copyAsset(activity, format.SqlFormatter.concat(new StringBuilder(), (String) databaseInfo.settingsName, ".db"), true, "db/settings.db");
            AppUtils.copyAsset(activity, "MNotesProc/settings_sql_proc2_v0.sql", true, "db/MNotesProc/settings_sql_proc2_v0.sql");
            SettingsStore.openSettings();
        }
        // The theme is applied on every path, including after the recovery copy.
        applyTheme(activity);
        return databaseInfo;
    }

    public static void copyAllDatabases(Activity activity, config.DisplayTextResult databaseInfo) {
        // firstRun is cleared before any copy is attempted. A failed copy is therefore not retried
        // by a later call in the same process; it is only reported by the toast at the end.
        if (config.DisplayTextResult.firstRun) {
            config.DisplayTextResult.firstRun = false;
            boolean overwrite = checkVersionState(activity);
            boolean copied;
            // The && chain stops at the first asset that fails to copy. Every later file in the
            // list is skipped and copied becomes false. Names built with assetPrefix come from the
            // prefixed asset set, while the temp and log files come from the asset root.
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
                String h = format.SqlFormatter.concat(ds == null ? activity.getFilesDir().getAbsolutePath() : ds, "/MNotesProc");
                AssetManager assets = activity.getAssets();
                String[] names = null;
                try {
                    names = assets.list("MNotesProc");
                } catch (IOException e) {
                }
                if (names != null && names.length != 0) {
                    copied = true;
                    // copy every stored procedure file from the assets next to the databases
                    for (String name : names) {
                        // Only names containing a '.' are copied. AssetManager.list also returns
                        // subfolder names, and open() cannot read those as files.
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
                            // An existing file is kept when overwrite is off. The continue still
                            // runs the finally block, but both streams are null then, and a
                            // skipped file does not clear copied.
                            if (!overwrite && file.exists()) {
                                continue;
                            }
                            outputStream = new FileOutputStream(file);
                            // From here on name carries the "MNotesProc/" prefix. An IOException
                            // logged after this point includes the prefix, while one raised
                            // earlier does not.
                            name = "MNotesProc/" + name;
                            inputStream = assets.open(name);
                            int available = inputStream.available();
                            // available() only sizes the buffer, with 1024 used when it reports 0.
                            // The loop reads until end of stream, so a low estimate still copies
                            // everything. For example, a 3000-byte file with available() of 0 is
                            // written in chunks of 1024, 1024 and 952 bytes.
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
                            // Streams are closed here only on failure. After a successful write
                            // they stay open until the explicit close below the finally block.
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
                        // The first file that cannot be written ends the loop and marks the whole
                        // copy as failed. Files written before it stay on disk.
                        if (!written) {
                            copied = false;
                            break;
                        }
                        try {
                            inputStream.close();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure to close counts as a failed copy, but unlike a write
                            // failure it does not stop the loop.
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
            // This step runs whether or not the copies succeeded. If no database files are listed,
            // database 1 is rebuilt from the assets through ensureDatabase.
            if (listDbFiles(activity, new File(SettingsStore.dbPath), false, null) == null) {
                ensureDatabase(1, databaseInfo, activity);
            }
            if (overwrite) {
                // getExternalFilesDir returns null when shared storage is unavailable. In that
                // case the manual and picture files are skipped, and their results never affect
                // copied.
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
            // The version code is stored only after a full overwrite in which every file copied. A
            // partial copy leaves setting 1 unchanged, and a version code of -1 is never stored.
            if (overwrite && copied) {
                int versionCode = getVersionCode(activity);
                if (versionCode != -1) {
                    SettingsStore.setString(1, Integer.toString(versionCode));
                }
            }
            if (!copied) {
                AppUtils.showToastAndLog(MyContext.getContext(), activity.getString(2131820599));
            }
        }
    }

    public static void enqueueItemLoad(Uri uri, int i, String str, ListItem listItem, int i2) {
        PageEntry createLoadParams;
        // A missing item or one with id -1 queues nothing.
        if (listItem == null || listItem.id == -1) {
            return;
        }
        files.FileInfo fileInfo = readFileInfo(MyContext.getContext(), uri);
        // Type 1 means the type is inferred from the extension of the resolved path.
        if (i == 1) {
            i = MediaUtils.findExtensionCode(1, (String) fileInfo.path);
        }
        createLoadParams = createLoadParams(uri, i, (String) fileInfo.path, fileInfo.timestamp, str, listItem, i2);
        // createLoadParams returns null for a null uri, and in that case no request is queued.
        if (createLoadParams != null) {
            DataUtils.defaults.enqueueRequest(new DbBlobTask(createLoadParams.timestamp), createLoadParams, true, -1);
        }
    }

    public static void pushCacheRecord(AbstractDatabase db, int version, String data, long timestamp) {
        // The history holder and its stack are both created lazily on first use.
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
        record.fileName = filepath;
        record.version = version;
        record.data = data;
        record.timestamp = timestamp;
        // Records are appended to the stack, so the newest one is on top. db must be non-null
        // because its file name is read first.
        c.add(record);
    }

    public static boolean applyPendingText(AbstractPagerActivity activity, String text, int argIndex) {
        // Text shorter than 4 characters is rejected and leaves currentPath unchanged. An argIndex
        // of 0 or less replaces the whole path.
        if (text.length() >= 4) {
            if (argIndex > 0) {
                // The first argIndex characters of currentPath are kept and text is appended. For
                // example, "/sdcard/a.db" with argIndex 8 and text "b.db" gives "/sdcard/b.db".
                // currentPath must be non-null and at least argIndex long here, or substring
                // throws.
                currentPath = currentPath.substring(0, argIndex) + text;
            } else {
                currentPath = text;
            }
            return true;
        }
        return false;
    }

    public static boolean ensureDatabase(int databaseIndex, config.DisplayTextResult databaseInfo, Activity activity) {
        // Index 2 always maps to the "plan" database; every other index uses databaseName.
        String name = databaseIndex == 2 ? "plan" : (String) databaseInfo.databaseName;
        // An existing database file is never overwritten. The user is told, and false is returned
        // without touching the file.
        if (AppUtils.fileExistsInFilesDir(activity, "db/" + name + ".db")) {
            AppUtils.showToastAndLog(MyContext.getContext(), activity.getString(2131821598, new Object[] { name }));
            return false;
        }
        return restoreDatabase((String) databaseInfo.assetPrefix, name, activity);
    }

    public static String classifyPrefix(String text) {
        // Matching is a case-sensitive prefix test, tried in this order. The length checks keep
        // substring from throwing on short input. Null means no pattern applies.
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

    public static void launchMain(ListenerHolder activity, String str1, int i) {
        MainActivityLight current = mainActivity;
        Intent intent;
        // Without a live instance, the activity named by the string resource is started in this
        // package. Otherwise the existing instance is reused, and findEntryIndex runs first on
        // both paths.
        if (current == null) {
            findEntryIndex(i, str1);
            intent = new Intent().setComponent(new ComponentName(activity.getPackageName(), activity.getString(2131820595)));
            activity.startActivity(intent);
            return;
        }
        findEntryIndex(i, str1);
        current.shareAndFinish(false);
    }

    public static void applyDbSetup() {
        // currentDb must be a MemDatabase here, or the cast throws.
        MemDatabase mdb = (MemDatabase) currentDb;
        String exec_cmd = mdb.buildExecCommand(22, "18,NULL,NULL");
        mdb.executeSql(exec_cmd);
        // In view mode 3 the secondary database 1 receives the same command 22, with
        // "19,NULL,NULL" when isSecondaryAvailable(1) reports true and "18,NULL,NULL" otherwise.
        if (viewMode2 == 3) {
            AbstractDatabase secondary = selectDatabase(1);
            mdb = (MemDatabase) selectDatabase(1);
            String dbPath = isSecondaryAvailable(1) ? "19,NULL,NULL" : "18,NULL,NULL";
            exec_cmd = mdb.buildExecCommand(22, dbPath);
            ((MemDatabase) secondary).executeSql(exec_cmd);
        }
    }

    /**
     * The displayMode parameter shadows the static field of the same name. Only the argument is
     * used here.
     */
    public static int executeOrReport(AbstractDatabase db, int displayMode, String type, String name, String description, androidx.fragment.app.FragmentActivity manager) {
        int rc = -1;
        if (db != null) {
            // The command form depends on which arguments are present. A description given without
            // a name is ignored, because that case falls through to the last branch.
            if (name != null && description != null) {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.executeSql(mdb.formatCommandWithArgs(displayMode, type, name, description));
            } else if (name != null) {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.executeSql(mdb.formatCommand(displayMode, type, name));
            } else {
                MemDatabase mdb = (MemDatabase) db;
                rc = mdb.executeSql(mdb.buildExecCommand(displayMode, type));
            }
        }
        // A null db leaves rc at -1, so it is reported the same way as a failed statement, with
        // the null db passed along to the message.
        if (rc == -1) {
            showDbMessage(manager, db, Boolean.FALSE);
        }
        return rc;
    }

    public static PageEntry createLoadParams(Uri uri, int type, String name, long timestamp, String label, ListItem item, int position) {
        // A null uri yields null, and callers treat that as "nothing to load".
        if (uri != null) {
            int filename;
            int layout;
            if (MediaUtils.isGravityCenterVertical(type)) {
                layout = 2131755032;
            } else {
                layout = 2131755029;
            }
            // keep only the part after the last '/'
            if (name != null && (filename = name.lastIndexOf('/')) >= 0) {
                // Pre-incrementing skips the slash itself. "a/b/c.jpg" gives "c.jpg", and a
                // trailing slash gives an empty name.
                name = name.substring(++filename);
            }
            PageEntry params = new PageEntry();
            // New entries start in state 0 with no index (-1).
            params.state = 0;
            params.index = -1;
            params.layoutId = layout;
            params.type = type;
            params.item = item;
            params.position = position;
            params.label = label;
            params.uri = uri;
            params.timestamp = timestamp;
            params.name = name;
            return params;
        }
        return null;
    }
}
