/*
 * A dialog preference that shows a multi-choice list and stores the choices as one int, where bit
 * i set means entry i is checked. selectedBits is the working mask and persistedValue is the
 * committed one. onDialogClosed commits the working mask only on a positive close with
 * changePending set, and otherwise restores the committed mask. When the key parses as an integer,
 * values are stored in SettingsStore under that number instead of the default shared preferences.
 * setSelectedBits rebuilds the summary from the entryValues of the checked bits.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiSelectListToBitsPreference extends DialogPreference
{
	/**
	 * -1 when no summary attribute was given; the summary then holds only the list of values.
	 */
	public int summaryResId = -1;
	/**
	 * Stays -1 unless the key is an integer; any other value sends persistence and
	 * getSharedPreferences to the numeric store.
	 */
	public int numericKey = -1;
	/**
	 * False from onPrepareDialogBuilder until onDialogClosed; only during that window does
	 * onSaveInstanceState save the working mask.
	 */
	public boolean ready = true;
	public final static int DEFAULT_VALUE = 0;
	public int selectedBits;
	public int persistedValue;
	public final MultiChoiceListener selectionListener =
		new MultiChoiceListener(this);
	public CharSequence[] entryValues;
	public CharSequence[] entries;

	/**
	 * Integers parsed from the alternative_bits_pares attribute; in this class it is only filled.
	 */
	public final ArrayList<Integer> alternativeBits =
			new ArrayList<Integer>();

	public boolean changePending;
	public ListView dialogListView;

	/**
	 * Bits at positions entries.length and above are ignored. For example, mask 5 with three
	 * entries gives true, false, true. entries must already be set.
	 */
	public final boolean[] getCheckedStates()
	{

		int mask = selectedBits;
		int len = entries.length;

		boolean values[] = new boolean[len];
		for( int i = 0; i < len; i++)
		{
			int currentBit = 1 << i;
			values[i] = (mask & currentBit) != 0;
		}
		return values;
	}

	public final void readAttributes(Context context, AttributeSet attrs)
	{
		if ( attrs!= null )
		{
			int idx[] =

				new int[] {
					android.R.attr.entries,
					android.R.attr.entryValues};
			TypedArray 
				a = context.obtainStyledAttributes(attrs, idx, 0, 0);

			
			int n = 0;

			// Indexes follow the order of idx: 0 is entries and 1 is entryValues.
			entries = a.getTextArray(n++);
			entryValues = a.getTextArray(n++);
			
			
			a.recycle();
		
			int count = attrs.getAttributeCount();
			for (int j = 0; j < count; j++)
			{
				String name = attrs.getAttributeName(j);
				String val = attrs.getAttributeValue(j);
				// Attributes are matched by name only, whatever their namespace.
				if (name.equalsIgnoreCase("summary"))
				{
					this.summaryResId = attrs.getAttributeResourceValue(j, -1);
				}
				else if (name.equalsIgnoreCase("alternative_bits_pares"))
				{
					for ( ;; )
					{
						// Splits a comma list: "1,0x4" gives 1 and 4, since Integer.decode accepts
						// hex. An empty or non-numeric piece throws NumberFormatException out of
						// the constructor.
						int p = val.indexOf(",");
						String s =
							(p==-1) ?
									val :
										val.substring(0, p);
						Integer ii = Integer.decode(s);
						if (ii!=null)
							this.alternativeBits.add( ii );
						if (p==-1)
							break;
						val = val.substring(p+1);
					}
				}
			}
		}
		
		final String key = getKey();
		try
		{
			// A null key also makes parseInt throw NumberFormatException, which the catch absorbs.
			this.numericKey = Integer.parseInt(key);
		}
		catch ( NumberFormatException e )
		{
			// just don't modify if not an int;
		}
	}

	public MultiSelectListToBitsPreference(
			Context context, AttributeSet attrs, 
			int defStyle, int defStyleRes)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public MultiSelectListToBitsPreference(
			Context context, AttributeSet attrs, int defStyle) 
	{
		this(context, attrs, defStyle, 0);
	}

	public MultiSelectListToBitsPreference(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0, 0);
	}

	public MultiSelectListToBitsPreference(Context context) 
	{
		super(context);
		readAttributes(context, null);
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) 
	{
		// Defaults in XML are read as ints, with 0 when the value is absent.
		return a.getInt(index, 0);
	}

	public final void setSelectedBits(
			int selectedBits)
	{
		// Committed and working masks are set together, so the reset in onDialogClosed keeps this
		// value.
		this.persistedValue = selectedBits;
		this.selectedBits = selectedBits;
		this.persistInt(this.selectedBits);

		notifyChanged();

		boolean checkedArray[] =  this.getCheckedStates();
		String description = "";
		
		// A description is built only when entryValues matches entries in length. Each checked
		// value is followed by ", " only if a later entry is also checked, so mask 5 with values
		// A, B, C gives "A, C".
		if(this.entryValues!=null
				&&
				 checkedArray.length ==
				this.entryValues.length)
		{	
			for( int j = 0 ; j < checkedArray.length ; ++j )
			{
				if (checkedArray[j])
				{
					description = description + this.entryValues[j];
					int j2;

					for( j2 = j + 1; j2 < checkedArray.length; ++j2 )
					{
						if( checkedArray[j2] )
						{
							description = description + ", ";
							break;
						}
					}
				}
			}

		}

		String prefix = "";
		if(this.summaryResId != -1)
		{
			prefix = 
				getContext().getString(this.summaryResId);
			// The separating space is added only when both parts are non-empty, so a prefix "Days"
			// with "A, C" gives "Days A, C".
			if(prefix.length() > 0
					&& description.length() > 0
					)
				prefix += " ";
		}
		this.setSummary(prefix + description);
	}

	@Override
	public final void onSetInitialValue(
			boolean restoreValue, Object defaultValue)
	{
		int val = 0;
		if ( restoreValue )
		{
			// persistedValue serves as the fallback when nothing has been stored yet; at first
			// load it is still 0.
			val = 
				this.getPersistedInt( persistedValue);
		}
		else
		{
			val = (Integer) defaultValue;
		}

		this.setSelectedBits(val);
	}

	@Override
	public final void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		this.dialogListView = ((AlertDialog)getDialog()).getListView();
	}
	
	@Override
	public final void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);

		// Without entries getCheckedStates cannot run, so the dialog is not built.
		if (entries == null)
			throw new IllegalStateException("MultiSelectListPreference requires an entries array and an entryValues array.");

		boolean[] checkedItems =
			this.getCheckedStates();
		
		builder.setMultiChoiceItems(entries, checkedItems,
				this.selectionListener);
		
		// Marks the dialog as open so that a configuration change keeps the unsaved mask.
		this.ready = false;
	}

    @Override
    public final void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if(positiveResult && this.changePending)
        {
            int value = this.selectedBits;
            // callChangeListener can veto the change; nothing is then stored, and the reset below
            // discards the edit.
            if(this.callChangeListener(value))
            	this.setSelectedBits(value);
            this.changePending = false;
        }
        // Runs on every close: after a commit both fields already match, and after a cancel the
        // working mask is dropped.
        this.selectedBits = this.persistedValue;
        this.changePending = false;
		this.ready = true;
    }

	@Override
	public final Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		if (this.ready)
		{
			return superState;
		}

		final BundleSavedState myState = new BundleSavedState(superState);
		Bundle b = new Bundle();
		// The key must match the one read in onRestoreInstanceState.
		b.putInt("MULTISETVALUE", this.selectedBits);
		myState.bundle = b;
		return myState;
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state)
	{
		// Any state not produced by onSaveInstanceState goes straight to the superclass.
		if (state == null || !(state instanceof BundleSavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}
		BundleSavedState myState = (BundleSavedState) state;

		Bundle savedValue = myState.bundle;

		int multisetvalue = savedValue.getInt("MULTISETVALUE");
		// Restored before the superclass reopens the dialog from its own state, so
		// onPrepareDialogBuilder checks the restored bits.
		this.selectedBits = multisetvalue;
		super.onRestoreInstanceState(myState.getSuperState());
	}

	@Override
	public final SharedPreferences getSharedPreferences()
	{
		// With a numeric key, callers get an IdPreferences for that key instead of the default
		// preferences file.
		if (this.numericKey != -1)
			return new IdPreferences(this.numericKey);
		return super.getSharedPreferences();
	}

	@Override
	public final int getPersistedInt(int defaultReturnValue)
	{
		if (this.numericKey != -1)
			return SettingsStore.getIntFrom(this.numericKey, defaultReturnValue, SettingsStore.settingsDb);

		return super.getPersistedInt(defaultReturnValue);
	}

	@Override
	public final boolean persistInt(int selectedBits)
	{
		if (this.numericKey != -1)
			return SettingsStore.putInt(this.numericKey, selectedBits, SettingsStore.settingsDb) > 0;

		return super.persistInt(selectedBits);
	}
}
