/*
 * Configures one home-screen widget. onCreate reads the widget id from the launching intent and
 * loads that widget's saved option bits, title and chosen database name from SettingsStore. It
 * then mirrors them into checkboxes, radio groups and a spinner of database files. The two
 * onCheckedChanged callbacks keep the panels in step with the selection and turn the checked mode
 * button into widgetMode and label texts. The click and dialog listeners receive this activity and
 * can reach that state through its public fields, while the result stays RESULT_CANCELED unless
 * something changes it.
 */
package com.talnerel.light;

import app.base.AppUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.AbstractPagerActivity;
import com.talnerel.DismissClickListener;
import com.talnerel.ItemSelectRouter;
import com.talnerel.MyContext;
import com.talnerel.SettingsStore;
import com.talnerel.WidgetDialogClickListener;
import com.talnerel.WidgetSetupClickListener;

import com.talnerel.ListenerHolder;

import java.io.File;

import com.talnerel.Group;

public class WidgetSetupLightActivity extends ListenerHolder implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Stays 0 when the intent has no extras. 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so
     * onCreate then finishes.
     */
    public int appWidgetId = 0;
    public String title;
    /**
     * Name of the database chosen for the widget, loaded from field 2 of the saved entry. When
     * title is empty, the radio4 and radio2 modes show it as summary text.
     */
    public String data = "";
    public TextView summaryView;
    public CheckBox extraBox;
    /**
     * Mode code set by the radio group callback: 128 for radio5, 129 for radio2, 130 for radio1,
     * 131 for radio0, 132 for radio3 and 133 for radio4.
     */
    public int widgetMode = 0;
    public CheckBox showBox;
    public CheckBox expandBox;
    public LinearLayout panelLayout;
    public LinearLayout subPanel;
    public RadioGroup modeGroup;
    public RadioGroup styleGroup;
    public RadioGroup wrapGroup;
    public RadioGroup alignGroup;
    public RadioGroup priorityGroup;
    public CheckBox flagBox;
    public Spinner dataSpinner;
    /**
     * True when SettingsStore returned option bits for this widget, meaning field 1 was not -1.
     */
    public boolean hasSaved = false;
    public EditText inputField;
    public TextView labelView;
    /**
     * When non-null, replaces the instruction text in labelView for every mode except radio0.
     */
    public String pendingText;
    public boolean pendingChange = false;
    public ImageButton resetButton;
    /**
     * Field 3 of the saved entry, or -1 when no options were saved.
     */
    public int savedIndex = -1;
    public boolean busy = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The result decides below whether setup can go on. The theme is applied before
        // super.onCreate so the inflated views use it.
        boolean q = AbstractPagerActivity.initSampleName(this);

        AbstractPagerActivity.applyTheme(this);

        super.onCreate(savedInstanceState);

        // Set before any finish below, so leaving early or pressing back reports cancellation to
        // the widget host.
        setResult(RESULT_CANCELED);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // A failed initSampleName clears the settings handle. A successful one still counts as
        // failed when getVersionCode returns anything but -1. Either failure shows an error toast
        // and closes the activity.
        if (!q) SettingsStore.settingsDb = null;
        else if (AbstractPagerActivity.getVersionCode(this) != -1) q = false;

        if (!q) {
            AppUtils.showToastAndLog(MyContext.getContext(), getString(R.string.error_config_db));
            finish();
            return;
        }

        boolean showDic = true;
        boolean expand = true;

        // Option bits used below are: bit 31 for showBox, bit 7 (128) for expandBox, 0x40 for
        // flagBox, the low nibble for the mode, bits 16-17 for priority and bit 23 for extraBox.
        // The default Integer.MIN_VALUE + 128 sets only bits 31 and 7, so both boxes start checked
        // and the mode nibble is 0.
        int option = SettingsStore.getFieldInt(appWidgetId, 1);

        if (option != -1) {
           hasSaved = true;
            showDic = (Integer.MIN_VALUE & option)!= 0;
            expand = (128 & option) != 0;
        }
        else option = Integer.MIN_VALUE + 128;

        title = SettingsStore.getEntryField(appWidgetId, 0);
        // An empty title keeps the length checks in the radio callback from hitting null.
        if (title == null) title = "";

        setContentView(R.layout.activity_widget_setup);

        showBox = (CheckBox)findViewById(R.id.checkBox0);
        expandBox = (CheckBox)findViewById(R.id.checkBox1);

        showBox.setChecked(showDic);
        expandBox.setChecked(expand);

        panelLayout = (LinearLayout)findViewById(R.id.layoutForOptions);
        subPanel = (LinearLayout)findViewById(R.id.layoutForStyles);
        modeGroup = (RadioGroup)findViewById(R.id.radiogroup1);
        styleGroup = (RadioGroup)findViewById(R.id.radiogroup2);
        flagBox = (CheckBox)findViewById(R.id.CheckBox0);
        wrapGroup = (RadioGroup)findViewById(R.id.radiogroup3);
        alignGroup = (RadioGroup)findViewById(R.id.radiogroup4);
        priorityGroup = (RadioGroup)findViewById(R.id.radiogroup0);
        summaryView = (TextView)findViewById(R.id.textWithImage);

        extraBox = (CheckBox)findViewById(R.id.checkBoxForCollapse);
        labelView = (TextView)findViewById(R.id.textView0);
        dataSpinner = (Spinner)findViewById(R.id.spinner0);

        flagBox.setChecked((option & 0x40) != 0);
        dataSpinner.setOnItemSelectedListener(new ItemSelectRouter(3, this));


        Spinner spinner = dataSpinner;
        // A null list becomes an empty array, so the adapter and the search loop below work with
        // zero items.
        Group[] data = AbstractPagerActivity.listDbFiles(this, new File(SettingsStore.dbPath), false, null);
        if (data == null) data = new Group[0];
        ArrayAdapter<Group> adapter = new ArrayAdapter<>(this,  android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        // Reselects the saved database by name. With items 'a' and 'b' and saved name 'b', index 1
        // is selected. With no match the loop stops at getCount and the spinner keeps its default
        // position.
        if (hasSaved) {
           this.data = SettingsStore.getEntryField(appWidgetId, 2);
           savedIndex = SettingsStore.getFieldInt(appWidgetId, 3);

            String s = this.data;
            int i = 0;
            for (i = 0; i < dataSpinner.getCount(); i++) {
                Group item = (Group) dataSpinner.getAdapter().getItem(i);
                if (item.name.equals(s)) break;
            }

            if (i < dataSpinner.getCount())
                dataSpinner.setSelection(i);

            dataSpinner.invalidate();
        }

        // Each button gets a WidgetSetupClickListener on this activity with its own action index
        // from 0 to 4.
        findViewById(R.id.getButton).setOnClickListener(new WidgetSetupClickListener(this, 0));
        findViewById(R.id.cancelButton).setOnClickListener(new WidgetSetupClickListener(this, 1));
        findViewById(R.id.editbutton).setOnClickListener(new WidgetSetupClickListener(this, 2));
        findViewById(R.id.clearButton).setOnClickListener(new WidgetSetupClickListener(this, 3));
        resetButton = (ImageButton)findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new WidgetSetupClickListener(this, 4));

        // The reset button appears only for a saved widget in mode 2 (radio1) whose stored value
        // is longer than one character.
        boolean isAuto = hasSaved && (option & 0xf) == 2 &&
                SettingsStore.getValue(appWidgetId).length() > 1;

        resetButton.setVisibility(isAuto? View.VISIBLE : View.GONE);

        modeGroup.setOnCheckedChangeListener(this);
        modeGroup.setEnabled(expand);

        showBox.setOnCheckedChangeListener(this);
        expandBox.setOnCheckedChangeListener(this);

        int m = 0;
        int m1 = 0;

        // Mode nibble to button: 1 gives radio2, 2 gives radio1, 3 gives radio0, 4 gives radio3, 5
        // gives radio4, and anything else, including the default 0, gives radio5.
        switch (option & 0xf) {
            case 2 : m = R.id.radio1; break;
            case 4 : m =  R.id.radio3; break;
            case 1 : m = R.id.radio2; break;
            case 5 : m = R.id.radio4; break;
            case 3 : m = R.id.radio0; break;

            default :m = R.id.radio5; break;
        }

        // 0x20000 selects radio6 and 0x10000 selects radio8. Any other value, including both bits
        // set (0x30000), selects radio7.
        switch (option & 0xf0000) {
            case 0x20000 : m1 = R.id.radio6; break;
            case 0x10000 : m1 = R.id.radio8; break;
            default : m1 = R.id.radio7; break;
        }

        // Check a different button first so the change listener also runs for m.
        if (modeGroup.getCheckedRadioButtonId() == m) {
            if (m != R.id.radio1) modeGroup.check(R.id.radio1);
            else modeGroup.check(R.id.radio0);
        }

        modeGroup.check(m);
        priorityGroup.check(m1);

        // The whole low byte is compared, mode nibble included. 146 is 0x92, which is bits 7 and 4
        // plus mode 2, the mode whose button radio1 shows styleGroup; any other byte, such as 0xD2
        // with 0x40 set, falls to radio17.
        switch (option & 0xff) {
            case 146: m = R.id.radio11; break;
            default: m = R.id.radio17; break;
        }

        styleGroup.check(m);

        // 0x94 is 128 + 16 + 4, which is mode 4 with bits 7 and 4. Its button radio3 shows
        // alignGroup.
        switch (option & 0xff) {
            case 0x94 : m = R.id.radio13; break;
            default: m = R.id.radio19; break;
        }

        alignGroup.check(m);

        // 147 is 0x93, which is mode 3 with bits 7 and 4. Its button radio0 shows wrapGroup.
        switch (option & 0xff) {
            case 147 : m = R.id.radio12; break;
            default: m = R.id.radio18; break;
        }

        wrapGroup.check(m);

        // Bit 23 decides the state of extraBox.
        boolean b = (option & 0x800000) != 0;
        extraBox.setChecked(b);
    }

    /**
     * Dialog ids handled by onCreateDialog. The literal 1 in onPrepareDialog is INPUT_NEW.
     */
    static final int CONFIRM_DELETE = 3;
    static final int INPUT_NEW = 1;
    static final int CHECK_DB = 2;

    @Override
    public final Dialog onCreateDialog(int id, Bundle args) {
        // Positive buttons use WidgetDialogClickListener on this activity with action 1 for
        // delete, 0 for the database check and 2 for text input. Cancel buttons use
        // DismissClickListener with 6, 8 and 7. Unknown ids return null.
        if (id == CONFIRM_DELETE) return new AlertDialog.Builder(this).setTitle(R.string.del_this_dbase)
        .setMessage(R.string.ques_confirm_delete_db).setPositiveButton(android.R.string.ok,
        new WidgetDialogClickListener(this, 1))
        .setNegativeButton(android.R.string.cancel, new DismissClickListener(6)).create();
        else if(id == CHECK_DB) {
            String name = "";

            // Reads key 991 from the settings database with -2 as fallback. -2 gives a generic
            // message. Any other value is an entry id whose field 0 names the database, or the
            // untitled string when that field is null or empty.
            int n = SettingsStore.getIntFrom(991, -2, SettingsStore.settingsDb);

           if(n == -2) name = getString(R.string.dbase_list_should_be_checked_message1);
           else {
               name = SettingsStore.getEntryField(n, 0);
               if (name == null || name.length() == 0) name = getString(R.string.untitled_dbase);
               name = getString(R.string.dbase_list_should_be_checked_message, name);
           }

            return new AlertDialog.Builder(this).setTitle( R.string.ques_about_dbase).setMessage(name).setPositiveButton(android.R.string.ok,
                    new WidgetDialogClickListener(this, 0))
                    .setNegativeButton(android.R.string.cancel, new DismissClickListener(8)).create();
        }
        else if (id == INPUT_NEW) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.label_widget_overlay)
                    .setPositiveButton(android.R.string.ok,
                            new WidgetDialogClickListener(this, 2)).setNegativeButton(android.R.string.cancel, new DismissClickListener(7)).create();
            // inputField is kept so onPrepareDialog can refill it. onCreateDialog runs once per
            // id, while onPrepareDialog runs before every showing.
            LayoutInflater inflater = dialog.getLayoutInflater();
            View layout = inflater.inflate(R.layout.edit_string_dialog, null);
            dialog.setView(layout);
            inputField = (EditText)layout.findViewById(R.id.dialogInput);
            return dialog;
        }

        return null;
    }

    @Override
    public final void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        // Prefills the input with the current summary text each time the dialog opens.
        if (id == 1) inputField.setText(summaryView.getText());
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Serves both showBox and expandBox. buttonView is ignored, and both boxes are read
        // afresh. The options panel shows when showBox is checked, or when expandBox is checked
        // and radio2 or radio4 is the mode.
        int v = expandBox.isChecked() ? View.VISIBLE : View.GONE;
        modeGroup.setVisibility(v);

        panelLayout.setVisibility(showBox.isChecked() ||
        (expandBox.isChecked() && modeGroup.getCheckedRadioButtonId() ==
        R.id.radio2) || (expandBox.isChecked() && modeGroup
                .getCheckedRadioButtonId() == R.id.radio4) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the button that is currently checked updates the views, so a callback for any other
        // id does nothing.
        if (group.getCheckedRadioButtonId() != checkedId) return;

        // This is a separate if, not part of the else-if chain below. Each branch compares a
        // different id, so at most one branch runs.
        if (checkedId == R.id.radio5) {
            styleGroup.setVisibility(View.GONE);
            alignGroup.setVisibility(View.GONE);
            subPanel.setVisibility(View.GONE);
            wrapGroup.setVisibility(View.GONE);
            summaryView.setText(title.length() > 0? title : getString(R.string.cls_settings_item4));
            widgetMode = 128;
            labelView.setText(pendingText == null? getString(R.string.title_three_instructions) : pendingText);;
        }

        if (checkedId == R.id.radio0) {
            styleGroup.setVisibility(View.GONE);
            alignGroup.setVisibility(View.GONE);
            subPanel.setVisibility(View.GONE);
            wrapGroup.setVisibility(View.VISIBLE);
            summaryView.setText(title.length() > 0? title : getString(R.string.cls_settings_item7));
            widgetMode = 131;
            labelView.setText(getString(R.string.resize_message));
        }

        else if (checkedId == R.id.radio4) {
            styleGroup.setVisibility(View.GONE);
            subPanel.setVisibility(View.GONE);
            wrapGroup.setVisibility(View.GONE);
            alignGroup.setVisibility(View.GONE);
            // radio4 and radio2 fall back to the database name in data instead of a string
            // resource.
            summaryView.setText(title.length() > 0? title : data);
            widgetMode = 133;
            labelView.setText(pendingText == null? getString(R.string.title_three_instructions) : pendingText);
        }

        else if (checkedId == R.id.radio2) {
            styleGroup.setVisibility(View.GONE);
            subPanel.setVisibility(View.GONE);
            wrapGroup.setVisibility(View.GONE);
            alignGroup.setVisibility(View.GONE);
            summaryView.setText(title.length() > 0? title : data);
            widgetMode = 129;
            labelView.setText(pendingText == null? getString(R.string.title_three_instructions) : pendingText);
        }

        else if (checkedId == R.id.radio1) {
            styleGroup.setVisibility(View.VISIBLE);
            subPanel.setVisibility(View.VISIBLE);
            wrapGroup.setVisibility(View.GONE);
            alignGroup.setVisibility(View.GONE);
            summaryView.setText(title.length() > 0? title : getString(R.string.cls_settings_item6));
            widgetMode = 130;
            labelView.setText(pendingText == null? getString(R.string.title_three_instructions) : pendingText);;
        }

        else if (checkedId == R.id.radio3) {
            alignGroup.setVisibility(View.VISIBLE);
            subPanel.setVisibility(View.GONE);
            wrapGroup.setVisibility(View.GONE);
            styleGroup.setVisibility(View.GONE);
            summaryView.setText(title.length() > 0? title : getString(R.string.cls_settings_item6));
            widgetMode = 132;
            labelView.setText(pendingText == null? getString(R.string.title_three_instructions) : pendingText);
        }

        // Uses the same visibility rule as the checkbox callback, evaluated again because
        // switching to or from radio2 or radio4 changes its result.
        panelLayout.setVisibility(showBox.isChecked() ||
        (expandBox.isChecked() && modeGroup.getCheckedRadioButtonId()
        == R.id.radio2) || (expandBox.isChecked() && modeGroup
                .getCheckedRadioButtonId() == R.id.radio4) ? View.VISIBLE : View.GONE);

    }

}
