/*
 * Edits a list of dates, each with an optional text, in a preference dialog and shows them as the
 * summary. The ints are stored through SettingsStore under the numeric preference key and the
 * texts under text_storage_id; each store is skipped while its id is -1. Binding the dialog loads
 * the stored lists into a DatesListAdapter via createAdapter, and preparing the builder then
 * starts scrollHelper's runnable on a new thread. Closing with OK hands the adapter rows to
 * applySelection, which persists them and rebuilds the summary with formatDate. Saved instance
 * state carries the rows across recreation.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.base.AppUtils;

public class DatesListPreference extends DialogPreference
{
  public static final int DEFAULT_VALUE = 0;
  /** Read by DatesListAdapter.getView; nothing in the app sets it. */
  public static int displayMode;
  
  /**
   * Labels indexed by bits 7–9 of a date whose bit 0x400 is set, read from android:entries.
   */
  public CharSequence[] entries;
  /**
   * Labels indexed by bits 4–6 of such a date, read from android:entryValues.
   */
  public CharSequence[] entryValues;
  /**
   * String resource put before the summary; -1 means no prefix.
   */
  public int summaryResId = -1;
  /**
   * The preference key parsed as an int; -1 when it is not numeric, which also turns off int
   * storage in applySelection and onBindDialogView.
   */
  public int keyValue = -1;
  /**
   * Storage id for the texts from the text_storage_id attribute; -1 turns off text storage.
   */
  public int textStorageId = -1;
  /**
   * True only while onRestoreInstanceState runs, so a dialog re-shown by the superclass restore
   * neither reloads stored values in onBindDialogView nor starts the thread in
   * onPrepareDialogBuilder.
   */
  public boolean restoring = false;
  
  public DatesListAdapter adapter = null;
  /**
   * Given to scrollHelper as its handler each time the dialog is prepared outside a restore.
   */
  public final MessageHandler updateCallback = new MessageHandler(1, this);
  
  /**
   * Created anew in each onBindDialogView; onPrepareDialogBuilder and onDialogClosed use it, so
   * both depend on a bind having run first.
   */
  public SwipeDismissTouchListener scrollHelper;
  
  public ListView listView;
  
  public int maxValue;
  public int minValue;
  
  public DatesListPreference(Context context)
  {
    super(context);
    readAttributes(context, null);
  }
  
  public DatesListPreference(Context context, AttributeSet attributes)
  {
    this(context, attributes, 0, 0);
  }
  
  public DatesListPreference(Context context, AttributeSet attributes, int defStyle)
  {
    this(context, attributes, defStyle, 0);
  }
  
  public DatesListPreference(Context context, AttributeSet attributes, int defStyle, int defStyleRes)
  {
    super(context, attributes);
    readAttributes(context, attributes);
  }
  
  /**
   * Shared by every constructor: sets the dialog layout and buttons, then reads entries,
   * entryValues, summary and text_storage_id when XML attributes exist. Names match ignoring case,
   * and a summary that is not a resource leaves summaryResId at -1.
   */
  public final void readAttributes(Context context, AttributeSet attributes)
  {
    setDialogLayoutResource(R.layout.dateslist_preference);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
    if (attributes != null)
    {
      int[] attributesArray = new int[2];
      attributesArray[0] = android.R.attr.entries;
      attributesArray[1] = android.R.attr.entryValues;
      TypedArray android_preference_entries = context.obtainStyledAttributes(attributes, attributesArray, 0, 0);
      
      this.entries = android_preference_entries.getTextArray(0);
      this.entryValues = android_preference_entries.getTextArray(1);
      android_preference_entries.recycle();
      for (int i = 0; i < attributes.getAttributeCount(); i++)
      {
        String name = attributes.getAttributeName(i);
        String value = attributes.getAttributeValue(i);
        if (name.equalsIgnoreCase("summary"))
        {
          this.summaryResId = attributes.getAttributeResourceValue(i, -1);
        }
        else if (name.equalsIgnoreCase("text_storage_id"))
        {
          Integer x = Integer.valueOf(value);
          if (x != null) {
            this.textStorageId = x.intValue();
          }
        }
      }
    }
    try
    {
      // A key such as "12" gives keyValue 12; a null key also throws NumberFormatException here,
      // leaving keyValue at -1.
      this.keyValue = Integer.parseInt(getKey());
    }
    catch (NumberFormatException localNumberFormatException) {
      // a non-numeric key keeps the regular shared preferences
    }
  }
  
  /**
   * Builds the label for one date. Bit 0x400 selects the labelled form: bits 7–9 pick an entries
   * label and bits 4–6 an entryValues label, so exactDate 0x400|(2<<7)|(3<<4) = 1328 yields
   * entries[2], a space and entryValues[3] before the month text. month is 0-based, as
   * Calendar.MONTH is.
   */
  public final String formatDate(int exactDate, int month, int day)
  {
	int dayOfWeek = exactDate & 0x400;
    int weekNo = dayOfWeek != 0 ? exactDate >> 7 & 0x7 : -1;
    StringBuilder strBuilder = new StringBuilder();
    if ((weekNo != -1) && (this.entries != null) && (this.entryValues != null))
    {
    	strBuilder.append(new StringBuilder()
    			.append(this.entries[weekNo]).append(" ")
    			.append(this.entryValues[((dayOfWeek == 0 ? -1 : exactDate >> 4 & 0x7))])
    			.append(" ").toString());
    }
    Context context = getContext();
    String[] months = context.getResources().getStringArray(R.array.months_title_array);
    String monthStr = null;
    // Russian locale joins the day with a name from months_title_array; other locales format a
    // calendar set to MONTH (field 2) and DAY_OF_MONTH (field 5) with flags 24, FORMAT_SHOW_DATE |
    // FORMAT_NO_YEAR.
    if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru"))
    {
      monthStr = day + " " + months[month];
    }
    else
    {
      Calendar c = Calendar.getInstance();
      c.set(2, month);
      c.set(5, day);
      monthStr = DateUtils.formatDateTime(context, c.getTimeInMillis(), 24);
    }
    String s = strBuilder.append(monthStr).toString();
    // For a plain date bits 4–8 hold a day; when it differs from the day passed in, for example 31
    // held but 30 passed, the setNotSameDay note is appended.
    if ((weekNo == -1) && (day != (exactDate >> 4 & 0x1F))) {
    	s = s + " " + getContext().getString(R.string.setNotSameDay);
    }
    return s;
  }
  
  /**
   * Persists the ints and texts when shouldPersist() allows and the matching id is set, notifies
   * listeners, then rebuilds the summary. A null DatesArray shows s_not_set; an empty one leaves
   * only the prefix.
   */
  public final void applySelection(int[] DatesArray, String[] TextsArray, int[] datesExactArray)
  {
    if (shouldPersist())
    {
      if (this.keyValue != -1) {
        SettingsStore.putInts(DatesArray, this.keyValue);
      }
      if (this.textStorageId != -1) {
        SettingsStore.putStrings(this.textStorageId, TextsArray);
      }
    }
    notifyChanged();
    
    String summary = "";
    if (DatesArray == null) {
      summary = getContext().getString(R.string.s_not_set);
    } else {
      // without exact dates each date is resolved relative to the previous one
      int prevExactDate = 0;
      for (int i = 0; i < DatesArray.length; i++)
      {
        int month = 0;
        int day = 0;
        if (datesExactArray != null)
        {
          // Exact values pack the month in the low four bits and the day above it: 0xF3 gives
          // month 3 and day 15.
          month = datesExactArray[i] & 0xF;
          day = datesExactArray[i] >> 4;
        }
        else
        {
          // Each date is resolved in the current year from the previous one, and the result is
          // repacked as day<<4|month for the next step.
          month = SettingsStore.resolveMonth(DatesArray[i], prevExactDate, AppUtils.currentYear());
          day = SettingsStore.resolveDay(DatesArray[i], prevExactDate, AppUtils.currentYear());
          prevExactDate = (day << 4 | month);
        }
        summary = summary + formatDate(DatesArray[i], month, day);
        if (i < DatesArray.length - 1) {
          summary = summary + ", ";
        }
      }
      String prefix = "";
      if (this.summaryResId != -1) {
        prefix = getContext().getString(this.summaryResId);
      }
      // The space is added only when both parts are non-empty, so an empty list shows the bare
      // prefix.
      if ((prefix.length() > 0) && (summary.length() > 0)) {
        prefix = prefix.concat(" ");
      }
      summary = prefix + summary;
    }
    setSummary(summary);
  }
  
  @Override
  public final void onBindDialogView(View view)
  {
    // Loads the stored lists unless restoring, wires the add button, and installs a fresh
    // scrollHelper as the list's touch listener and, through ScrollHandler, its scroll listener.
    super.onBindDialogView(view);
    this.listView = ((ListView)view.findViewById(R.id.listview));
    if (!this.restoring)
    {
      int[] Values = null;
      if (this.keyValue != -1) {
        // With null defaults, when both reads yield null createAdapter returns null and the list
        // gets no adapter.
        Values = SettingsStore.getInts(null, this.keyValue);
      }
      String[] texts = null;
      if (this.textStorageId != -1) {
        texts = SettingsStore.getStrings(this.textStorageId, null);
      }
      this.adapter = createAdapter(Values, texts);
      this.listView.setAdapter(this.adapter);
      this.listView.invalidateViews();
    }
    Button addButton = (Button)view.findViewById(R.id.button_add);
    addButton.setOnClickListener(new MergedButtonListener(1, this));
    
    this.scrollHelper = new SwipeDismissTouchListener(this.listView, new Prefs.SelectionState(25, this));
    this.listView.setOnTouchListener(this.scrollHelper);
    this.listView.setOnScrollListener(new ScrollHandler(0, this.scrollHelper));
  }
  
  @Override
  public final void onDialogClosed(boolean positiveResult)
  {
    // On OK, each row's pageNo, packedFlags and keyName become the date, exact and text arrays;
    // without an adapter empty arrays are applied, leaving the bare prefix.
    if (positiveResult)
    {
      int[] Values = null;
      String[] texts = null;
      int[] exacts = null;
      if (this.adapter == null)
      {
        Values = new int[0];
        exacts = new int[0];
        texts = new String[0];
      }
      else
      {
        int size = this.adapter.getCount();
        Values = new int[size];
        exacts = new int[size];
        texts = new String[size];
        for (int i = 0; i < size; i++)
        {
          TalneRelEntry listItem = (TalneRelEntry)this.adapter.getItem(i);
          Values[i] = listItem.pageNo;
          exacts[i] = listItem.packedFlags;
          texts[i] = listItem.keyName;
        }
      }
      applySelection(Values, texts, exacts);
    }
    // Set whether or not OK was pressed.
    this.scrollHelper.touching = true;
  }
  
  @Override
  public final void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    // DialogPreference calls this after onBindDialogView, so scrollHelper is the one just created;
    // it clears touching and points the helper at updateCallback before the thread starts.
    if (!this.restoring)
    {
      this.scrollHelper.touching = false;
      this.scrollHelper.handler = this.updateCallback;
      new Thread(null, this.scrollHelper.dismissRunnable, "AnimTask1").start();
    }
  }
  
  /**
   * Returns null when both inputs are null or the size is 0. Values set the size; texts of another
   * length are replaced by nulls, and texts alone get zero values. Each entry gets its index,
   * value, the previous entry's packedFlags (0 for the first) and text, so entries must be built
   * in order.
   */
  public final DatesListAdapter createAdapter(int[] Values, String[] texts)
  {
    int size = 0;
    if ((Values == null) && (texts == null)) {
      return null;
    }
    if (Values != null)
    {
      size = Values.length;
      if ((texts == null) || (texts.length != size)) {
        texts = new String[size];
      }
    }
    else
    {
      size = texts.length;
      Values = new int[size];
    }
    ArrayList<TalneRelEntry> items = null;
    if (size > 0)
    {
      items = new ArrayList(size);
      for (int i = 0; i < size; i++)
      {
        int prevExactDate = 0;
        if (i > 0) {
          prevExactDate = items.get(i - 1).packedFlags;
        }
        items.add(new TalneRelEntry(i, Values[i], prevExactDate, texts[i]));
      }
    }
    if (items != null) {
      return new DatesListAdapter(this, getContext(), items);
    }
    return null;
  }
  
  @Override
  public final void onRestoreInstanceState(Parcelable bundleObj)
  {
    // Parcelables not written by onSaveInstanceState go straight to the superclass.
    if ((bundleObj == null) || (!(bundleObj instanceof SavedBundleState)))
    {
      super.onRestoreInstanceState(bundleObj);
      return;
    }
    SavedBundleState state = (SavedBundleState)bundleObj;
    this.restoring = true;
    
    // This call may re-show the dialog; with restoring set, that bind skips stored values and the
    // list then receives the adapter rebuilt from the saved rows.
    super.onRestoreInstanceState(state.getSuperState());
    
    Bundle bundle = state.extras;
    
    DatesListAdapter tmpAdapter = createAdapter(bundle.getIntArray("DATESARRAY")
    		, bundle.getStringArray("TEXTARRAY"));
    if (tmpAdapter != null)
    {
      this.adapter = tmpAdapter;
      if (this.listView != null) {
        this.listView.setAdapter(this.adapter);
      }
    }
    this.restoring = false;
  }
  
  @Override
  public final Parcelable onSaveInstanceState()
  {
    // Only pageNo and keyName are saved; createAdapter rebuilds packedFlags on restore. Without a
    // bound list or an adapter only the superclass state is returned.
    Parcelable superState = super.onSaveInstanceState();
    if ((this.listView == null) || (this.adapter == null)) {
      return superState;
    }
    SavedBundleState state = new SavedBundleState(superState);
    Bundle bundle = new Bundle();
    int size = this.adapter.getCount();
    int[] tmpDatesArray = new int[size];
    String[] tmpTextsArray = new String[size];
    for (int i = 0; i < size; i++)
    {
      TalneRelEntry listItem = (TalneRelEntry)this.adapter.getItem(i);
      tmpDatesArray[i] = listItem.pageNo;
      tmpTextsArray[i] = listItem.keyName;
    }
    bundle.putIntArray("DATESARRAY", tmpDatesArray);
    bundle.putStringArray("TEXTARRAY", tmpTextsArray);
    
    state.extras = bundle;
    return state;
  }
  
  @Override
  public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
  {
    int[] DatesArray = null;
    // Stored values are read only when restorePersistedValue is true, with empty-array defaults;
    // otherwise null reaches applySelection and the summary shows s_not_set.
    if (restorePersistedValue)
    {
      int[] tmpDefaultArray = new int[0];
      if (this.keyValue != -1) {
        DatesArray = SettingsStore.getInts(tmpDefaultArray, this.keyValue);
      }
    }
    String[] TextsArray = null;
    if (restorePersistedValue)
    {
      String[] tmpDefaultArray = new String[0];
      if (this.textStorageId != -1) {
        TextsArray = SettingsStore.getStrings(this.textStorageId, tmpDefaultArray);
      }
    }
    // No exact dates are passed, so applySelection resolves each date from the one before.
    applySelection(DatesArray, TextsArray, null);
  }
  
  @Override
  public final Object onGetDefaultValue(TypedArray a, int index)
  {
    return null;
  }
  
  @Override
  public final SharedPreferences getSharedPreferences()
  {
    // A numeric key gets an IdPreferences for that id in place of the default shared preferences.
    if (this.keyValue == -1) {
      return super.getSharedPreferences();
    }
    return new IdPreferences(this.keyValue);
  }
}
