package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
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
import androidx.fragment.app.FragmentManager;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.MemDbUtils;
import data.Entry;
import java.util.ArrayList;
import jobs.AppListLoader;
import model.DisplayTextResult;
import storage.DbFiles;
import ui.ActionBarHelper;

public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {
    /**
     * Static fields outlive any single activity instance, so they carry state across recreation.
     */
    public static Entry[] entries;
    public static String savedCode = null;
    public static long lastTimestamp = 0L;
    public static int viewMode = 0;
    public static boolean featureEnabled = true;
    public static int viewMode2 = 1;
    public static AbstractDatabase pendingDb = null;
    public static AbstractDatabase currentDb = null;
    public static boolean dbChanged = false;
    public static String currentPath = null;
    public InfinitViewPager pager;
    public Spinner categorySpinner;
    public FragmentStateAdapterImpl pagerAdapter;
    public ListView selectList;
    public int[] buttonColors;
    public LinearLayout filterContainer;
    public NonCancelableProgressDialog progressDialog;
    public EditText searchInput;
    public MonitoringEditText editor;
    public TextView emptyText;
    public EditText fileNameEdit;
    public ImageView coverImage;
    public TextView summaryText;
    public ImageButton backButton;
    public LinearLayout optionsLayout;
    public Button actionButton;
    public TextView docPathText;
    public Button actionButton2;
    public EditText docNameInput;
    public Spinner modeSpinner;
    public CheckBox docOptionCheck;
    public LinearLayout headerLayout;
    public CheckBox docExtraCheck;
    public LinearLayout bottomPanel;
    public CheckBox confirmCheck;
    public LinearLayout bottomBar;
    public LinearLayout editLayout;
    public LinearLayout rightPanel;
    public LinearLayout bottomPanel2;
    public LinearLayout sidePanel;
    public ImageView previewImage;
    public TextView titleView;
    public TextView countText;
    public Uri fileUri;
    public ArrayList items;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public boolean hasSecondaryPane;
    public RadioButton scopeRadio;
    public RadioButton scopeAltRadio;
    public RadioButton formatAltRadio;
    public RadioButton formatRadio;
    public CheckBox includeCheck;
    public CheckBox includeAltCheck;
    public TextView formatHint;
    public CheckBox extraCheck;
    public LinearLayout bottomLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView dbInfoText;
    public TextView statText;
    public TextView extraStatText;
    public TextView footerText;
    public LinearLayout dbNameLayout;
    public LinearLayout dbButtonsLayout;
    public Button openButton;
    public Spinner dbSpinner;
    public EditText titleInput;
    public DrawerLayout drawerLayout;
    public EditText renameInput;
    public ListView drawerList;
    public DrawerToggleHelper navigator;
    public DisplayTextResult basePath = null;
    public String currentTitle = "";
    public int selectedIndex = -1;
    public int pendingIndex = -1;
    public int currentPage = 0;
    public int lastChoice = -1;
    public final AppListLoader itemListHelper;
    public final DbActionClickListener newDbClickListener;
    public final DbActionClickListener openDbClickListener;
    public final DbActionClickListener saveDbClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must be computed before pendingDb is cleared below. It is true only on a fresh
        // start with no database waiting to be adopted.
        DisplayTextResult.firstLaunch = savedInstanceState == null && null == pendingDb;
        // basePath has to be ready before restorePreferences and before the name comparison and
        // fallback further down, which both read basePath.text.
        basePath = prepareDatabases(this, basePath);
        super.onCreate(savedInstanceState);
        Log.i("MWMLib", "MWM_55");
        setContentView(2131492982);
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentStateAdapterImpl(this, fragmentManager, 1);
        FragmentStateAdapterImpl fragmentStateAdapterImpl3;
        pager = findViewById(2131296913);
        // viewMode2 defaults to 1, so the page listener is registered unless the mode has been
        // raised to 2 or more.
        if (viewMode2 < 2) {
            pager.setOnPageChangeListener(this);
        }
        restorePreferences(this, basePath);
        // This is reset on every creation. It becomes true only in the branch below.
        dbChanged = false;
        boolean mm = false;
        final AbstractDatabase ndb = pendingDb;
        // adopt a database handed over from before, closing the one it replaces
        if (null != ndb) {
            if (null == currentDb) {
                currentDb = ndb;
            } else if (currentDb.handle != ndb.handle) {
                // currentDb is switched before the old handle is closed, so the static field never
                // points at a closed database. The cast assumes the replaced database is a
                // MemDatabase.
                final AbstractDatabase oldDb = currentDb;
                currentDb = ndb;
                ((MemDatabase) oldDb).closeHandle(true);
            }
            mm = true;
            pendingDb = null;
        }
        String dbn = SettingsStore.getRaw(0);
        if (null != dbn) {
            if (null == currentDb) {
                currentDb = openDatabase(true);
            } else if (0 != currentDb.handle && !mm) {
                dbChanged = true;
            }
            // This branch runs only when the stored name differs from basePath's text, and only
            // checks the file while currentDb has no open handle (0). Result 0 reopens it from the
            // file, -14 keeps currentDb and the stored name, and any other result clears dbn so
            // the block below falls back to basePath. basePath is dereferenced here, so it must be
            // non-null after prepareDatabases.
            if (!dbn.equals((String) basePath.text)) {
                if (0 == currentDb.handle) {
                    int i = DbFiles.verifyFile(SettingsStore.dbPath, currentDb.getFileName(), "", true);
                    switch (i) {
                        case 0:
                            currentDb = DbFiles.openFile(currentDb.getFileName());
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
        // dbn is null either when no name was stored or when verification failed. Either way the
        // basePath name is stored and a database is opened for it.
        if (null == dbn) {
            SettingsStore.setString(0, (String) basePath.text);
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
        // This is checked once at creation. A rotation recreates the activity, which re-evaluates
        // it.
        hasSecondaryPane = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        sidePanel = findViewById(2131296359);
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
        // Index 0 is used as the background tint and index 1 as the text color, here and for the
        // dialog buttons. onCreateDialog reads this array, so it must be filled before dialog 1 or
        // 18 is built.
        buttonColors = ActionBarHelper.resolveTextColors(toolbar.getContext(), isEvenSetting());
        Button go = findViewById(2131296387);
        go.setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
        go.setTextColor(buttonColors[1]);
        // The handler receives all four code fields.
        go.setOnClickListener(new DrawerEvents(this, dd, dd1, dd2, dd3, 0));
        // Each watcher is given the next field and its position. The fourth field has no watcher.
        dd.addTextChangedListener(new AutoAdvanceWatcher(dd1, 0));
        dd1.addTextChangedListener(new AutoAdvanceWatcher(dd2, 1));
        dd2.addTextChangedListener(new AutoAdvanceWatcher(dd3, 2));
        TextView header = findViewById(2131296269);
        CharSequence text = header.getText();
        // There is no LinkMovementMethod on this view, so the anchor only styles the text. Clicks
        // go to the listener set next.
        header.setText(Html.fromHtml("<a href=\"https://\">" + text.toString() + "</a>"));
        header.setOnClickListener(new ButtonClickHandler2(this, 9));
        LinearLayout linearLayoutvk = findViewById(2131296706);
        TextView noteView = findViewById(2131297200);
        // These views are hidden right after being wired. Their listeners stay attached if they
        // are shown again.
        go.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        linearLayoutvk.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        // This lets long text scroll inside the view. A long click and a plain click get separate
        // handlers.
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
        applySettings();
        ImageTextAdapter dlAdapter = new ImageTextAdapter(this, getGridLayout());
        drawerList.setAdapter(dlAdapter);
        drawerList.setOnItemClickListener(new ItemClickRouter(5, this));
        ActionBar actionBar;
        // The action bar may be absent, so it is configured only when present.
        if (null != (actionBar = getSupportActionBar())) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayOptions(3, 3);
        }
        navigator = new DrawerToggleHelper(this, this, drawerLayout);
        drawerLayout.setDrawerListener(navigator);
        AppData.defaults.register(this);
        if (null != savedInstanceState) {
            String cur_text = savedInstanceState.getString("TEXT");
            // Pager state is marked not ready before the adapter is re-attached during restore.
            PagerState.setReady(false);
            int page = savedInstanceState.getInt("CURPAGE");
            final int ahh = savedInstanceState.getInt("COUNT");
            fragmentStateAdapterImpl3 = (pagerAdapter);
            // The saved page count is put on the adapter before it is attached, so the pager sees
            // the restored count when it sets the current item.
            fragmentStateAdapterImpl3.pageLimit = ahh;
            pager.setAdapter(fragmentStateAdapterImpl3);
            currentPage = page;
            pager.setCurrentItem(page);
            // In mode 1 the editor is shown instead of putting the saved text back into emptyText.
            if (viewMode == 1) {
                showEditor();
            } else {
                emptyText.setText(cur_text);
            }
            // The progress row is visible only if it was visible when the state was saved. Its
            // text is restored only in that case.
            boolean progressing = savedInstanceState.getBoolean("ActProg");
            bottomLayout.setVisibility(progressing ? View.VISIBLE : View.GONE);
            if (progressing) {
                progressText.setText(savedInstanceState.getString("ActProgTxt"));
            }
            currentTitle = savedInstanceState.getString("SPINDBITEM");
        } else {
            // On a fresh start the non-cancelable wait dialog (id 0) is shown before the incoming
            // intent is handled. Intent results 2 and 3 switch the view mode to 3.
            showDialog(0);
            int backup_restore = handleIncomingIntent(null, true);
            if (2 == backup_restore || 3 == backup_restore) {
                viewMode = 3;
            }
            // The app list is loaded off the UI thread.
            new Thread(null, itemListHelper, "loadAppListThread").start();
        }
    }

    /**
     * Dialogs shown through showDialog are cached per id, so each case normally runs once per
     * activity instance. Fields assigned here point at the views of the most recently built
     * dialog. titleInput is shared by cases 1/18 and 16, and fileNameEdit by cases 4 and 26, so
     * whichever was built last wins.
     */
    @Override
    public Dialog onCreateDialog(int dialogId, final Bundle arguments) {
        AlertDialog dialog;
        AlertDialog.Builder builder;
        View lay;
        switch (dialogId) {
            case 0:
                // One wait dialog is reused across calls. It cannot be cancelled, so the code has
                // to dismiss it.
                if (progressDialog == null) {
                    (progressDialog = new NonCancelableProgressDialog(this)).setProgressStyle(0);
                    progressDialog.setCancelable(false);
                }
                return progressDialog;
            case 1:
            case 18: {
                // dialog 18 shows the same layout without the extra actions
                dialog = new AlertDialog.Builder(this).setTitle(2131821076)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(17))
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(16)).create();
                lay = dialog.getLayoutInflater().inflate(2131492963, null);
                dialog.setView(lay);
                (openButton = lay.findViewById(2131296393)).setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
                openButton.setTextColor(buttonColors[1]);
                openButton.setOnClickListener(new ButtonClickHandler2(this, 8));
                ((ImageButton) lay.findViewById(2131296386)).setOnClickListener(newDbClickListener);
                View openIcon = lay.findViewById(2131296389);
                Button button = lay.findViewById(2131296394);
                button.setBackgroundTintList(ColorStateList.valueOf(buttonColors[0]));
                button.setTextColor(buttonColors[1]);
                // Only dialog 1 wires the open icon and the save button. Dialog 18 hides both.
                if (dialogId == 1) {
                    openIcon.setOnClickListener(openDbClickListener);
                    button.setOnClickListener(saveDbClickListener);
                } else {
                    openIcon.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                }
                dbSpinner = lay.findViewById(2131296732);
                titleInput = lay.findViewById(2131296922);
                dbInfoText = lay.findViewById(2131296469);
                statText = lay.findViewById(2131297138);
                extraStatText = lay.findViewById(2131297139);
                footerText = lay.findViewById(2131297137);
                dbNameLayout = lay.findViewById(2131296923);
                dbButtonsLayout = lay.findViewById(2131296396);
                dbSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
                // Back and outside touches are ignored, so only the dialog buttons close it.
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
                // A utils object is opened for currentPath each time this dialog is built. Both
                // variants share it.
                MemDbUtils thiz = DbFiles.openUtils(currentPath);
                builder = new AlertDialog.Builder(this)
                        .setTitle((dialogId == 5) ? 2131821092 : 2131821093)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(18));
                // Ids 5 and 14 differ only in title and in the mode (0 or 1) passed to the cancel
                // handler.
                if (dialogId == 5) {
                    builder.setNegativeButton(android.R.string.cancel, new DbFileClickListener(this, thiz, 0));
                } else {
                    builder.setNegativeButton(android.R.string.cancel, new DbFileClickListener(this, thiz, 1));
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
                scopeRadio = lay.findViewById(2131296957);
                scopeAltRadio = lay.findViewById(2131296959);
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
                docPathText = lay.findViewById(2131296457);
                docNameInput = lay.findViewById(2131297010);
                docOptionCheck = lay.findViewById(2131296402);
                LinearLayout layout = lay.findViewById(2131296458);
                optionsLayout = lay.findViewById(2131297239);
                docExtraCheck = lay.findViewById(2131296401);
                docOptionCheck.setOnCheckedChangeListener(new ToggleLayoutListener(this, layout));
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
                        .setTitle(2131821096)
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 13, (byte) 0))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(27));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492976, null);
                dialog.setView(lay);
                confirmCheck = lay.findViewById(2131296401);
                return dialog;
            case 19:
            case 20:
            case 21:
            case 22:
                // These four ids share one dialog class, which receives the id.
                return new PracticeDialog(this, dialogId);
            case 23:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131820696)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(15))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, 3, (byte) 0));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492970, null);
                formatRadio = lay.findViewById(2131296983);
                formatAltRadio = lay.findViewById(2131296979);
                includeCheck = lay.findViewById(2131297266);
                includeAltCheck = lay.findViewById(2131297265);
                extraCheck = lay.findViewById(2131296874);
                formatHint = lay.findViewById(2131296559);
                includeCheck.setOnCheckedChangeListener(new CheckChangeHandler(this, 0));
                includeAltCheck.setOnCheckedChangeListener(new CheckChangeHandler(this, 1));
                extraCheck.setOnCheckedChangeListener(new CheckChangeHandler(this, 2));
                formatRadio.setOnCheckedChangeListener(new CheckChangeHandler(this, 3));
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
                renameInput = lay.findViewById(2131296922);
                dialog.setView(lay);
                return dialog;
            case 27:
                builder = new AlertDialog.Builder(this)
                        .setTitle(2131821094)
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(19))
                        .setPositiveButton(android.R.string.ok, new DialogClickHandler2(this, dialogId));
                dialog = builder.create();
                lay = dialog.getLayoutInflater().inflate(2131492971, null);
                selectList = lay.findViewById(2131296732);
                dialog.setView(lay);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            // Unknown ids yield no dialog.
            default:
                return null;
        }
    }
}
