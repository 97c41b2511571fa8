package com.talnerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import callbacks.ResultCallback;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import display.DisplayTextResult;
import info.FileInfo;
import model.Group;
import restore.RestoreRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import app.base.AppUtils;

/**
 * Abstract base activity holding shared UI fields and static database and settings helpers.
 */
public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {

    public boolean hasSecondaryPane;
    public boolean dirtyFlag = false;

    public ArrayList imageUris;
    public RadioButton noneRadio, firstOptionRadio, appDirRadio, downloadRadio;
    public LinearLayout headerLayout, bottomLayout, buttonPanel;
    public TextView titleText;
    public TextView summaryText;
    public TextView countText;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public ImageView previewImage;
    public EditText noteInput;
    public CheckBox exportDataCheck, accentCheck, appendCheck, fileCheck;
    public PagerController pagerController;

    public int currentPage = 0;
    public String filterText = "";
    public final ResultCallback resultCallback;
    public final PagerListener pagerListener;
    public final ActionHandler firstActionHandler;
    public final ActionHandler secondActionHandler;
    public final ActionHandler thirdActionHandler;

    public static Group[] dbFileList;

    // Theme style ids per colour index; -1 keeps the current theme
    public static final int[] sLabelIdsPrimary = {
            2131886403, 2131886408, -1, 2131886410, 2131886407, 2131886413, 2131886406,
            2131886411, 2131886405, 2131886412, 2131886404, 2131886409
    };
    /**
     * Indexed by colour like sLabelIdsPrimary; used when the contrast setting is 1.
     */
    public static final int[] labelResIds = {
            2131886392, 2131886397, -1, 2131886399, 2131886396, 2131886402, 2131886395,
            2131886400, 2131886394, 2131886401, 2131886393, 2131886398
    };
    /**
     * Indexed by colour like sLabelIdsPrimary; used when the contrast setting is above 1.
     */
    public static final int[] sLabelIdsTertiary = {
            2131886381, 2131886386, -1, 2131886388, 2131886385, 2131886391, 2131886384,
            2131886389, 2131886383, 2131886390, 2131886382, 2131886387
    };
    public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};

    public static int extraPages = 2;
    public static long lastTimestamp2 = 0;
    public static int pendingCount = 0;
    public static boolean allowNewEntry = true;
    public static boolean isBusy = false;
    public static int importCount = 0, counter = 0;
    public static int viewMode2 = 1;

    public static AbstractDatabase currentDb = null;
    public static AbstractDatabase secondaryDatabase = null;
    public static boolean dbChanged = false;

    public static String currentQuery = null;
    public static int localeState = -1;
    public static DbInfo cachedState = null;
    public static int checkState = 0;


    /**
     * The query flag is 4 when includeForeign is set, plus 8 for flashSize. The method returns
     * column 4 of the first row, or -1 when the query fails or returns no row.
     */
    public static long loadDbStats(AbstractDatabase db, boolean includeForeign, boolean flashSize, boolean internalOnly, boolean row, TimingCounters stats) {
        String dbFileName = db.getFileName();
        String dbPath = format.SqlFormatter.concat(SettingsStore.dbPath, "/", dbFileName);
        File dataDbFile = new File(format.SqlFormatter.concat(dbPath, "data.db"));
        // File.length() is 0 when data.db does not exist, so a missing file adds nothing to
        // sdCardTotalSize.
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
                // Example: with total 1000, totalRows 300 and copyRows 100, both flags false give
                // 700 and then 600. An oidsSize of 800 then gives errorLogSize 200, and
                // sdCardTotalSize is 600 plus the data.db size.
                long rowsTotalSize = internalOnly ? totalSize : totalSize - totalRowsLong;
                long copyRowsSize = row ? rowsTotalSize : (rowsTotalSize - copyRowsLong);
                stats.oidsSize = totalRec.readLong(1);
                stats.errorLogSize = stats.oidsSize - copyRowsSize;
                stats.totalRowsSize = totalRowsLong;
                stats.copyRowsSize = copyRowsLong;
                stats.dataDbFileSize = dataSize;
                stats.sdCardTotalSize = copyRowsSize + dataSize;
                result = totalRec.readLong(4);
            }
            totalRec.close();
        } else
            result = -1;
        return result;
    }

    public static void loadCounters() {
        // counter is reset before the query, but importCount keeps its previous value when no row
        // comes back. cachedState and currentDb must be non-null.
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

    public static AbstractDatabase selectDatabase(int index) {
        // The secondary database is used only when it exists, viewMode2 is 3 and the index is 1.
        // Every other case falls back to currentDb.
        return secondaryDatabase==null || viewMode2!=3 || index!=1 ? currentDb : secondaryDatabase;
    }

    public static AbstractDatabase openDatabase(boolean keepSettings) {
        String settingsName = SettingsStore.getString(0);
        // An already open handle is reused only when keepSettings is set. Otherwise the file
        // dbPath/<name>.db is opened and replaces currentDb.
        if(keepSettings && storage.DbFiles.findOpenHandle(SettingsStore.dbPath, settingsName, true)!=0) currentDb = storage.DbFiles.getOpenDatabase(settingsName);
        else currentDb = storage.DbFiles.openDatabase(SettingsStore.dbPath,SettingsStore.dbPath+"/"+settingsName+".db","");
        return currentDb;
    }

    /**
     * This works in two passes, counting first and then filling an array of that size. The fill
     * pass never writes past the array if files appear in between. Returns null when no file
     * matches.
     */
    public static Group[] listDbFiles(Context context, File dir, boolean includeForeign, String[] filterNames) {
        int n = countDbFiles(context, dir, null, includeForeign, filterNames);
        if (n > 0) {
            Group[] result = new Group[n];
            countDbFiles(context, dir, result, includeForeign, filterNames);
            return result;
        }
        return null;
    }

    /**
     * Changing to a class in a different group keeps only bit 31 of the old flags, then adds the
     * defaults of the group being left. Leaving a weekday class or 19 adds setting 138 (default
     * 2). Leaving 31 or 32 adds 609 (512+64+32+1). Any other change keeps only bit 31.
     */
    public static long adjustFlags(long flags, int oldCls, int newCls) {
        if (oldCls == newCls)
            return flags;
        // The long literal keeps this mask from sign-extending, so only bit 31 survives.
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

    public static String[] getSampleNames(int index) {
        return hasSampleData(index) ? new String[]{"sample", currentQuery} : null;
    }

    public static FileInfo queryFileInfo(Context context, Uri uri) {
        FileInfo fileInfo = new FileInfo(1);
        fileInfo.size = 0;
        fileInfo.path = null;
        try {
            // The path prefers the "_data" column and falls back to the display name; size stays 0
            // when the provider has no SIZE column. Exceptions are only printed, so callers get
            // the defaults.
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
                        if (dataFilesOnly) {
                            int nameLength = fileName.length();
                            if ((nameLength > 7) && fileName.substring(fileName.length() - 7).equals("data.db")) {
                                // n counts every match even when entries is null or full, so the
                                // return value is the full count.
                                if ((null != entries) && (n < entries.length)) {
                                    entries[n] = new Group(fileName, AppUtils.formatDateTime(context, file.lastModified()) + " " + AppUtils.formatSizeBinary(context, file.length()));
                                }
                            } else
                                continue;
                        } else {
                            int nameLength = fileName.length();
                            // Requires ".db" and at least four characters, so the "copy" prefix
                            // check cannot go out of range. Reserved system, settings and log
                            // files and files ending in data.db, temp.db, slog.db or llog.db are
                            // skipped.
                            if ((nameLength > 3) && fileName.substring(nameLength - 3).equals(".db") && !fileName.substring(0, 4).equals("copy")
                                    && !fileName.equals("mwn.db") && !fileName.equals("mwnmv1.db")
                                    && !fileName.equals("mwnmv2.db") && !fileName.equals("mwnmv3.db")
                                    && !fileName.equals("mwnmv4.db") && !fileName.equals("mwnmv5.db")
                                    && !fileName.equals("sys.db") && !fileName.equals("settings.db")
                                    && !fileName.equals("settingsmv2.db") && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("data.db"))
                                    && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("temp.db")) && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("slog.db"))
                                    && !((nameLength >= 7) && fileName.substring(nameLength - 7).equals("llog.db"))) {
                                boolean filtered = false;
                                if (null != filterNames) {
                                    int i;
                                    for (i = 0; i < filterNames.length; ++i) {
                                        int prefixLength = filterNames[i].length();
                                        // A filter entry matches as a name prefix; the length
                                        // check keeps substring in range.
                                        if ((prefixLength <= nameLength) && fileName.substring(0, prefixLength).equals(filterNames[i])) {
                                            filtered = true;
                                            break;
                                        }
                                    }
                                }
                                if (filtered)
                                    continue;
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

    public static boolean restoreDatabase(String prefix, String dbName, Activity activity) {
        String fileName = format.SqlFormatter.concat(dbName, "data.db");
        boolean copied = AppUtils.copyAsset(activity, prefix + fileName, true, fileName);
        if (copied) {
            File file = new File(activity.getFilesDir().getAbsolutePath());
            DownloadParams[] params = new DownloadParams[1];
            RestoreRequest request = new RestoreRequest();
            request.sourceDir = SettingsStore.dbPath;
            request.basePath = SettingsStore.getBasePath();
            request.dbName = dbName;
            request.prefix = "mwn";
            request.targetDir = SettingsStore.dbPath;
            request.fileName = fileName;
            // Returns true only when both the asset copy and the import succeed, and the import
            // reports success as 0.
            copied = (0 == DataUtils.importDatabase(request, params, file, null, 0L));
            if (copied) {
                String message = activity.getString(2131820877, dbName);
                AppUtils.showToastAndLog(MyContext.getContext(), message);
                // A download task is queued only when the import produced params with output.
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

    public static Intent buildItemIntent(FragmentActivity activity, String dbName, int mode, ListItem item, int oldClass) {
        Intent intent = new Intent(activity, ItemSettingsActivity.class);
        // The DBNM extra is omitted when dbName is null, and item extras are added only when an
        // item is given.
        if (null != dbName)
            intent.putExtra("DBNM", dbName);
        intent.putExtra("mode", mode);
        intent.putExtra("oldcls", oldClass);

        if (null != item) {
            intent.putExtra("oid", item.oid);
            intent.putExtra("cls", item.cls);
            intent.putExtra("flg", item.flags);
            intent.putExtra("date", item.date);
            intent.putExtra("date2", item.date2);
            intent.putExtra("txt", item.text);
            intent.putExtra("chkflags", item.checkFlags);
        }
        return intent;
    }

    public static Candidate[] loadItemRows(AbstractDatabase db) {
        Candidate[] itemRows = null;
        if (null != db) {
            RSetCursor itemTypesCursor = ((MemDatabase) db).queryCursor(((MemDatabase) db).buildExecCommand(17, ""));
            if (null != itemTypesCursor) {
                // The loop trusts rowCount to equal the number of cursor rows. Columns map as 0
                // text, 1 startOffset, 2 endOffset, 3 score.
                int itemCount = itemTypesCursor.rset.fieldCount;
                if (itemCount > 0) {
                    itemRows = new Candidate[itemCount];
                    itemTypesCursor.moveToFirst();
                    int i = 0;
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
        // This is null when db or the cursor is missing, or when there are no rows.
        return itemRows;
    }

    public static DisplayTextResult initLocaleSettings(Activity activity, DisplayTextResult result) {
        if (null == result) {
            result = new DisplayTextResult(6);
            Locale locale = Locale.getDefault();
            String langCode = locale.getLanguage();
            String countryCode = locale.getCountry();
            result.prefix = "";
            if (langCode.equalsIgnoreCase("ru")) {
                // Only the language is checked for Russian. The GB country variant applies to the
                // unprefixed settings only.
                result.prefix = "ru/";
                result.settingsName = "ru/".concat("settings");
                if (localeState != 1) {
                    localeState = 1;
                }
            } else if (localeState != 0) {
                localeState = 0;
                result.settingsName = ((String) result.prefix).concat("settings");
                if (countryCode.equalsIgnoreCase("gb"))
                    result.settingsName = ((String) result.prefix).concat("settings_uk");
            }
            result.title = activity.getString(2131821599);
            activity.getString(2131821601);
        }
        return result;
    }

    public static TypeSpinnerAdapter createTypeSpinnerAdapter(AbstractDatabase db, FragmentActivity activity, int selectedTypeId, boolean strictTypeFilter) {
        Candidate[] itemRows = filterRows(loadItemRows(db), selectedTypeId, strictTypeFilter);
        TypeSpinnerAdapter spinnerAdapter = null;
        if (null != itemRows) {
            spinnerAdapter = new TypeSpinnerAdapter(activity, android.R.layout.simple_spinner_item, itemRows);
            spinnerAdapter.selectedPosition = -1;
            spinnerAdapter.selectedColor = -1;
            if (itemRows.length > 0)
                spinnerAdapter.selectedColor = AppUtils.getContrastTint(itemRows[0].startOffset);
            // The stored position overrides the -1 set above; setting 122 defaults to -1.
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
            for (int i = 0; i < itemRows.length; ++i) {
                int typeId = itemRows[i].endOffset;
                boolean removed = false;
                // Strict filtering drops every type id up to 99, including 0 and negative ids,
                // before the settings list is consulted, so a row is never counted twice.
                if (strictTypeFilter && typeId <= 99) {
                    itemRows[i] = null;
                    ++rowCount;
                    removed = true;
                }
                // The currently selected type is never hidden, even when setting 36 lists it, so
                // an item keeps showing its own type.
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
            // When nothing was dropped the same array is returned. Otherwise the dropped slots in
            // the input array are left null and a new, compact array is returned.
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
        // A stored 0 or -1 means no version was recorded, so the installed code is returned as is.
        // The code is 0 if the package lookup failed.
        int checkedVersion = SettingsStore.getIntFrom(1, -1, SettingsStore.settingsDb);
        if (checkedVersion != -1 && checkedVersion != 0)
            if(checkedVersion == versionCode)
                versionCode = -1;
        return versionCode;
    }

    public static boolean isSecondaryAvailable(int index) {
        return viewMode2==3 && index==1 && isSecondaryMissing();
    }

    public static String getActiveDbName() {
        String dbName = null;
        // currentDb is preferred unless its flags equal 6. The secondary one is tried only if no
        // name was found. The result is null when neither qualifies.
        if (currentDb!=null && ((MemDatabase) currentDb).getFlags(false) !=6) {
            dbName = currentDb.getFileName();
        }
        if (secondaryDatabase!=null && null==dbName && ((MemDatabase) secondaryDatabase).getFlags(false) !=6) {
            dbName = secondaryDatabase.getFileName();
        }
        return dbName;
    }

    public static boolean hasSampleData(int index) {

        boolean exists;
        // Indexes 1 and 2 share setting 4, 3 uses setting 3, and 4 and 5 share setting 6. Any
        // other index has no sample data.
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

    public static boolean checkVersionState(Activity activity) {
        boolean versionChanged = true;
        // checkState caches the answer: 0 means not checked yet, 1 means unchanged and 2 means
        // changed. Only the first call asks the package manager.
        if (checkState == 0) {
            versionChanged = (-1 != getVersionCode(activity));
            checkState = versionChanged ? 2 : 1;
        } else {
            versionChanged = (checkState != 1);
        }
        return versionChanged;
    }

    public static int computeCheckResult(int mode, FragmentActivity activity, int oldCls, ListItem item, String[] userText1) {
        boolean oldWeekday = ReminderActivity.isWeekdayType(oldCls);
        boolean newWeekday = ReminderActivity.isWeekdayType(item.cls);
        boolean oldIs31 = (31 == oldCls);
        boolean newIs31 = (31 == item.cls);
        boolean newIs31or32 = newIs31 || (32 == item.cls);
        int checkResult = 0;
        // Classes 31 and 32 need text that passes validation; empty validated text rejects the
        // item with -1.
        if (newIs31or32 && ReminderEditFragment2.validateText(activity, item.text).isEmpty())
            return -1;
        else if (oldWeekday && !newWeekday) {
            if (ReminderActivity.scheduleOnce(activity, selectDatabase(mode), item, item.date, 2)) {
                checkResult = 1;
            } else checkResult = -1;
            if (item.cls == 19) {
                if (checkResult > 0) checkResult = 2;
            }
        } else if (oldIs31 && !newIs31) {
            if (ReminderActivity.scheduleOnce(activity, selectDatabase(mode), item, item.date, 4)) {
                checkResult = 1;
            } else checkResult = -1;
            if (item.cls == 32) {
                if (checkResult > 0) checkResult = 2;
            }
        }
        // Only 2 and -1 end the method here; a result of 1 from scheduling can still be replaced
        // by the branches below.
        if ((checkResult == 2) || (checkResult == -1))
            return checkResult;
        else if ((newWeekday && !oldWeekday && !oldIs31)) {
            checkResult = 3;
        } else if (newWeekday || (item.cls == 19) || newIs31or32) {
            // An oldCls of -1 marks a new item, which is saved directly; an existing item is
            // rescheduled and saved.
            boolean saved = ((-1 == oldCls) ? ReminderActivity.saveReminder(activity, selectDatabase(mode), item, -1) : ReminderActivity.scheduleAndSave(activity, selectDatabase(mode), item, userText1));
            checkResult = saved ? 2 : -1;
        }
        return checkResult;
    }

    public static boolean initSampleName(Context context) {
        // The application context is stored only once, and currentQuery is loaded only while it is
        // still null.
        if (null == MyContext.appContext && null != context)
            MyContext.appContext = context.getApplicationContext();

        boolean initialized = SettingsStore.init(context);
        if (null == currentQuery)
            currentQuery = context.getString(2131821600);
        return initialized;
    }

    public static boolean isEvenSetting() {
        int setting = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
        // The unset value -1 counts as not even.
        return setting >= 0 && setting % 2 == 0;
    }

    public static RSetCursor findDbItem(int mode, int typeId, String orderBy, String argVal, FragmentActivity activity) {
        AbstractDatabase db = selectDatabase(mode);
        // No message is shown when there is no database; a failed query on an existing one shows
        // it.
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

    public static void applyTheme(Activity activity) {
        int colorIndex = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
        int contrastIndex = SettingsStore.getIntFrom(205, -1, SettingsStore.settingsDb);
        int resId = -1;
        // The range 0..11 matches the twelve entries of each theme table. A contrast below 1,
        // including the unset -1, picks the primary table, 1 the second table, and anything higher
        // the tertiary one.
        if (colorIndex >= 0 && colorIndex <= 11) {
            if (contrastIndex < 1) {
                resId = sLabelIdsPrimary[colorIndex];
            } else if (contrastIndex == 1) {
                resId = labelResIds[colorIndex];
            } else {
                resId = sLabelIdsTertiary[colorIndex];
            }
        }
        // Index 2 holds -1 in every table, so that colour leaves the current theme as it is.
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
            // This takes at most two passes. If the type is not in the current adapter, the
            // adapter is rebuilt once with this type as the selected one and without strict
            // filtering, so a hidden type reappears.
            for (int refreshScheme = 0; refreshScheme < 2; ++refreshScheme) {
                for (selectedPosition = 0; selectedPosition < spinner.getCount(); ++selectedPosition) {
                    Candidate item = (Candidate) spinner.getAdapter().getItem(selectedPosition);
                    if (item.endOffset == typeId) {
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
        // The buttons are shown only for a matched weekday type or for type ids of 100 and above.
        // A typeId of -1 always hides them.
        int visibility = (!refresh && typeId<100) ? View.GONE : View.VISIBLE;
        editBtn.setVisibility(visibility);
        if (null != addBtn)
            addBtn.setVisibility(visibility);
        // This returns the matched row's startOffset, or 0 when no row matched or typeId is -1.
        return selectedTypeId;
    }

}
