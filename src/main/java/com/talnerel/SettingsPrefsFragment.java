/*
 * Builds and drives a settings screen: onCreate loads the preference layout, looks up each
 * preference by key, registers this fragment as its change listener and fills in summaries.
 * onPreferenceChange then dispatches by object identity against the stored fields. It updates the
 * summary, writes or clears values in SettingsStore, and asks the host SettingsActivity to
 * restart, or to re-apply a widget theme by index 0, 1 or 2. Some actions are forwarded as Handler
 * messages to AbstractPagerActivity.activeSession or to the alarm and listener services. The
 * fields are shared state between onCreate and the listener, so onCreate must run before any
 * change callback. The host activity must be a SettingsActivity, because every handler casts
 * getActivity() to it.
 */
package com.talnerel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.viewutils.ViewUtils;

import java.io.File;
import app.base.AppUtils;

public class SettingsPrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
	/**
	 * Each field is assigned in onCreate from findPreference and stays null when the layout has no
	 * preference with that key. onPreferenceChange compares the incoming preference to these
	 * fields with ==, so a null field simply never matches.
	 */
	public ListPreferenceCustom themePref;
	public ListPreferenceCustom displayModePref;
	public ListPreferenceCustom fontSizePref;
	public ListPreferenceCustom fontPref;
	public ListPreferenceCustom lineWrapPref;
	/**
	 * Enabled and checked according to the line-wrap list's choice. It is used without a null
	 * check whenever lineWrapPref exists, so both keys must appear together in the layout.
	 */
	public CheckBoxPreferenceCustom lineWrapExtraPref;
	public ButtonPreference planDocReplaceButton;
	public ButtonPreference sampleDocReplaceButton;
	public ListPreferenceCustom syncModePref; 
	public ListPreferenceCustom widget1OpacityPref;
	public ListPreferenceCustom widget1ColorPref;
	public ListPreferenceCustom widget1ThemePref;
	public ListPreferenceCustom widget1PositionPref;
	public ListPreferenceCustom widget2OpacityPref;
	public ListPreferenceCustom widget2ColorPref;
	public ListPreferenceCustom widget2ThemePref;
	public ListPreferenceCustom widget2PositionPref;
	public ListPreferenceCustom widget3OpacityPref;
	public ListPreferenceCustom widget3ColorPref;
	public ListPreferenceCustom widget3ThemePref;
	public ListPreferenceCustom widget3PositionPref;
	public ButtonPreference resetMainButton;
	public ButtonPreference resetWidget1Button;
	public ButtonPreference resetWidget2Button;
	public ButtonPreference resetWidget3Button;
	public ButtonPreference googleDriveAccountResetButton;
	public ButtonPreference syncAccountResetButton;
	public CheckBoxPreferenceCustom listenerEnabledPref;
	public CheckBoxPreferenceCustom alarmEnabledPref;
	public NumberPreference alarmDelayPref;
	public NumberPreference alarmRepeatPref;
	public ListPreferenceCustom cacheClearPref;
	public NumberPreference pageCountPref;
	public NumberPreference pageSizePref;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * public and empty.
     */
    public SettingsPrefsFragment()
    {
    }

    /**
     * Maps the position of the chosen value to one of four string resources. -1 (value not in the
     * list) uses the fallback resource, 0 and 1 each get their own, and every index of 2 or more
     * shares the third. So index 3 shows the same text as index 2.
     */
    public final void updateThemeSummary( String thmVal )
    {
    	int tmpIdx1 = themePref.findIndexOfValue( thmVal );

    	int tmpThmNameRes = (tmpIdx1 >= 0 ? (tmpIdx1 > 0 ? (tmpIdx1 == 1 ? 2131821402 : 2131821403) : 2131821401) : 2131821424);

    	themePref.setSummary( getString( tmpThmNameRes ) );
    }

    /**
     * The index must be a valid entry position, because getEntries()[tmpIdx1] is read before the
     * branch and a negative index throws. Index 0 uses a fixed string. Any higher index formats
     * its entry label into a second resource.
     */
    public final void updateCacheSummary( int tmpIdx1 )
    {
    	String tmpValueName = cacheClearPref.getEntries()[tmpIdx1].toString();
    	String tmpText = (tmpIdx1 > 0 ? getString( 2131821105, tmpValueName ) : getString( 2131821104 ));
    	cacheClearPref.setSummary( tmpText );
    }

    /**
     * Returns whether the chosen option can be used. Index 0 is the built-in option and is always
     * usable. Index n > 0 needs SettingsStore.externalDirs[n - 1] to be set; for example, index 2
     * reads externalDirs[1].
     */
    public final boolean updateLineWrapSummary( int idxval )
    {
    	boolean tmpPerm = true;

    	// A negative index means the value is not among the entries. The summary is then left
    	// untouched and the method returns true.
    	if (idxval >= 0)
    	{
    		boolean tmpExternalDir = false;

        	String tmpValueName = lineWrapPref.getEntries()[idxval].toString();
        	String tmpText = "";

    		if (idxval > 0)
    		{
            	// Check if external directory path has been set
            	String tmpExtPath = SettingsStore.externalDirs[idxval - 1];

            	if (tmpExtPath == null)
            	{
            		// With no stored path the summary shows only the entry label, a toast reports
            		// the missing directory, and false is returned so callers can reject or
            		// disable.
            		AppUtils.showToastAndLog( getActivity(), getString( 2131820909, tmpValueName ) );

            	} else
            	{
                	// The summary becomes the label, a newline, a caption resource, a newline and
                	// the stored path.
                	tmpText = ("\n" + getString( 2131821306 ) + "\n" + tmpExtPath);
                	tmpExternalDir = true;
            	}

    		} else
    		{
    			tmpText = "\n" + getString( 2131820597 );
            	tmpExternalDir = true;
    		}

        	lineWrapPref.setSummary( tmpValueName + tmpText );

    		tmpPerm = tmpExternalDir;
    	}

    	return tmpPerm;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
           // Only a successful result for request code 1 skips the superclass handling. Every
           // other result, including request 1 when it is cancelled, is passed up.
           if (!(requestCode == 1 && resultCode == Activity.RESULT_OK)) 
           {  
               super.onActivityResult(requestCode, resultCode, data);
           }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        // The layout must be loaded before getPreferenceScreen and findPreference can return
        // anything.
        addPreferencesFromResource( 2132017153 );

        PreferenceScreen tmpPrefScr = this.getPreferenceScreen();

        // Keys are plain numeric strings. Several match the numeric ids that SettingsStore uses
        // elsewhere in this class, such as 100, 125, 851 and 853.
        themePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "205" );

		if (themePref != null)
		{
			themePref.setOnPreferenceChangeListener( this );

			// The summary is computed from the persisted value now; later changes are handled by
			// onPreferenceChange.
			updateThemeSummary( themePref.getValue() );
		}

		// Each list preference from here on follows the same steps. It registers the listener,
		// finds the position of the current value, and shows that entry's label, or a fallback
		// string resource when the value is not in the list (index -1).
		displayModePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "100" );

		if (displayModePref != null)
		{
			displayModePref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = displayModePref.findIndexOfValue( displayModePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				displayModePref.setSummary( displayModePref.getEntries()[tmpIdx1] );

			} else
			{
		    	displayModePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}
		
		// Widgets 1, 2 and 3 each have theme, opacity, position and color lists, under keys
		// 850–853, 857–860 and 864–867.
		widget1OpacityPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "851" );

		if (widget1OpacityPref != null)
		{
			widget1OpacityPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget1OpacityPref.findIndexOfValue( widget1OpacityPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget1OpacityPref.setSummary( widget1OpacityPref.getEntries()[tmpIdx1] );

			} else
			{
				widget1OpacityPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget1PositionPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "852" );

		if (widget1PositionPref != null)
		{
			widget1PositionPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget1PositionPref.findIndexOfValue( widget1PositionPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget1PositionPref.setSummary( widget1PositionPref.getEntries()[tmpIdx1] );

			} else
			{
				widget1PositionPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}
		
		widget1ThemePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "850" );

		if (widget1ThemePref != null)
		{
			widget1ThemePref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget1ThemePref.findIndexOfValue( widget1ThemePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget1ThemePref.setSummary( widget1ThemePref.getEntries()[tmpIdx1] );

			} else
			{
				widget1ThemePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget1ColorPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "853" );

		if (widget1ColorPref != null)
		{
			widget1ColorPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget1ColorPref.findIndexOfValue( widget1ColorPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget1ColorPref.setSummary( widget1ColorPref.getEntries()[tmpIdx1] );

			} else
			{
		    	widget1ColorPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget2OpacityPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "858" );

		if (widget2OpacityPref != null)
		{
			widget2OpacityPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget2OpacityPref.findIndexOfValue( widget2OpacityPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget2OpacityPref.setSummary( widget2OpacityPref.getEntries()[tmpIdx1] );

			} else
			{
				widget2OpacityPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget2ColorPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "859" );

		if (widget2ColorPref != null)
		{
			widget2ColorPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget2ColorPref.findIndexOfValue( widget2ColorPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget2ColorPref.setSummary( widget2ColorPref.getEntries()[tmpIdx1] );

			} else
			{
		    	widget2ColorPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}
		
		widget2ThemePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "857" );

		if (widget2ThemePref != null)
		{
			widget2ThemePref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget2ThemePref.findIndexOfValue( widget2ThemePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget2ThemePref.setSummary( widget2ThemePref.getEntries()[tmpIdx1] );

			} else
			{
				widget2ThemePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget2PositionPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "860" );

		if (widget2PositionPref != null)
		{
			widget2PositionPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget2PositionPref.findIndexOfValue( widget2PositionPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget2PositionPref.setSummary( widget2PositionPref.getEntries()[tmpIdx1] );

			} else
			{
				widget2PositionPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget3OpacityPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "865" );

		if (widget3OpacityPref != null)
		{
			widget3OpacityPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget3OpacityPref.findIndexOfValue( widget3OpacityPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget3OpacityPref.setSummary( widget3OpacityPref.getEntries()[tmpIdx1] );

			} else
			{
				widget3OpacityPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget3ColorPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "866" );

		if (widget3ColorPref != null)
		{
			widget3ColorPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget3ColorPref.findIndexOfValue( widget3ColorPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget3ColorPref.setSummary( widget3ColorPref.getEntries()[tmpIdx1] );

			} else
			{
		    	widget3ColorPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget3ThemePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "864" );

		if (widget3ThemePref != null)
		{
			widget3ThemePref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget3ThemePref.findIndexOfValue( widget3ThemePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget3ThemePref.setSummary( widget3ThemePref.getEntries()[tmpIdx1] );

			} else
			{
				widget3ThemePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		widget3PositionPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "867" );

		if (widget3PositionPref != null)
		{
			widget3PositionPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = widget3PositionPref.findIndexOfValue( widget3PositionPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				widget3PositionPref.setSummary( widget3PositionPref.getEntries()[tmpIdx1] );

			} else
			{
				widget3PositionPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		syncModePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "849" );

		if (syncModePref != null)
		{
			syncModePref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = syncModePref.findIndexOfValue( syncModePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				syncModePref.setSummary( syncModePref.getEntries()[tmpIdx1] );

			} else
			{
			    syncModePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		fontPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "125" );

		if (fontPref != null)
		{
			fontPref.setOnPreferenceChangeListener( this );

			int tmpIdx1 = fontPref.findIndexOfValue( fontPref.getValue() );

			if (tmpIdx1 >= 0)
			{
				fontPref.setSummary( fontPref.getEntries()[tmpIdx1] );
			} else {
				fontPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}
		
		fontSizePref = (ListPreferenceCustom)tmpPrefScr.findPreference( "138" );

		if (fontSizePref != null)
		{
			fontSizePref.setOnPreferenceChangeListener( this );

			int tmpIdx1 = fontSizePref.findIndexOfValue( fontSizePref.getValue() );

			if (tmpIdx1 >= 0)
			{
				fontSizePref.setSummary( fontSizePref.getEntries()[tmpIdx1] );
			} else {
				fontSizePref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		// The checkbox is looked up first because the line-wrap block below enables and unchecks
		// it.
		lineWrapExtraPref = (CheckBoxPreferenceCustom)tmpPrefScr.findPreference( "142" );

		lineWrapPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "141" );

		if (lineWrapPref != null)
		{
			lineWrapPref.setOnPreferenceChangeListener( this );

			int tmpIdx1 = lineWrapPref.findIndexOfValue( lineWrapPref.getValue() );
			// updateLineWrapSummary returns true for index -1 as well. So an unknown value leaves
			// the checkbox enabled and keeps its checked state.
			boolean tmpExtPath = updateLineWrapSummary( tmpIdx1 );
			// Usable only when an external option (index > 0) has its path set. For index 0, or a
			// missing path, the checkbox is disabled and forced unchecked.
			lineWrapExtraPref.setEnabled( tmpExtPath && tmpIdx1 != 0 );
			if (tmpExtPath == false || tmpIdx1 == 0)
			{
				lineWrapExtraPref.setChecked( false );
			}
		}

		cacheClearPref = (ListPreferenceCustom)tmpPrefScr.findPreference( "145" );

		if (cacheClearPref != null)
		{
			cacheClearPref.setOnPreferenceChangeListener( this );

	    	int tmpIdx1 = cacheClearPref.findIndexOfValue( cacheClearPref.getValue() );

			if (tmpIdx1 >= 0)
			{
	        	// updateCacheSummary is called only after the index check, because it would throw
	        	// on -1.
	        	updateCacheSummary( tmpIdx1 );
			} else
			{
				cacheClearPref.setSummary( getActivity().getString( 2131821424 ) );
			}
		}

		// Button keys are joined from pieces; for example, the widget 1 key becomes
		// "pref_widgets1_apearanceReset".
		resetMainButton = (ButtonPreference)tmpPrefScr.findPreference( "pref_apearance" + "Reset" );

		if (resetMainButton != null)
		{
			resetMainButton.setOnPreferenceChangeListener( this );
		}

		resetWidget1Button = (ButtonPreference)tmpPrefScr.findPreference( "pref_widgets1" + "_apearance" + "Reset" );

		if (resetWidget1Button != null)
		{
			resetWidget1Button.setOnPreferenceChangeListener( this );
		}

		resetWidget2Button = (ButtonPreference)tmpPrefScr.findPreference( "pref_widgets2" + "_apearance" + "Reset" );

		if (resetWidget2Button != null)
		{
			resetWidget2Button.setOnPreferenceChangeListener( this );
		}

		resetWidget3Button = (ButtonPreference)tmpPrefScr.findPreference( "pref_widgets3" + "_apearance" + "Reset" );

		if (resetWidget3Button != null)
		{
			resetWidget3Button.setOnPreferenceChangeListener( this );
		}
		
		sampleDocReplaceButton = (ButtonPreference)tmpPrefScr.findPreference( "pref_sample_doc_replace" );

		if (sampleDocReplaceButton != null)
		{
			sampleDocReplaceButton.setOnPreferenceChangeListener( this );
		}
		
		planDocReplaceButton = (ButtonPreference)tmpPrefScr.findPreference( "pref_plan_doc_replace" );

		if (planDocReplaceButton != null)
		{
			planDocReplaceButton.setOnPreferenceChangeListener( this );
		}
		
		syncAccountResetButton = (ButtonPreference)tmpPrefScr.findPreference( "pref_sync_account" + "_reset" );

		if (syncAccountResetButton != null)
		{
	    	SettingsActivity tmpActivity = (SettingsActivity)getActivity();
			syncAccountResetButton.setOnPreferenceChangeListener( this );

	    	// The summary shows a prefix resource followed by the account name stored under id 14.
	    	// When no name is stored it shows a fallback resource. The Drive button below does the
	    	// same with id 35.
	    	String tmpAcctName = SettingsStore.getString( 14 );
			String tmpText = (tmpAcctName != null ? getString( 2131821483 ) + tmpAcctName : tmpActivity.getString( 2131821495 ));
	    	syncAccountResetButton.setSummary( tmpText );
		}
		
		googleDriveAccountResetButton = (ButtonPreference)tmpPrefScr.findPreference( "pref_googledrive_account" + "_reset" );

		if (googleDriveAccountResetButton != null)
		{
	    	SettingsActivity tmpActivity = (SettingsActivity)getActivity();
	    	googleDriveAccountResetButton.setOnPreferenceChangeListener( this );

	    	String tmpAcctName = SettingsStore.getString( 35 );
			String tmpText = (tmpAcctName != null ? getString( 2131821443 ) + tmpAcctName : tmpActivity.getString( 2131821495 ));
	    	googleDriveAccountResetButton.setSummary( tmpText );
		}

		// Checkbox and number preferences only get the listener; their summaries are left to the
		// preference classes.
		alarmEnabledPref = (CheckBoxPreferenceCustom)tmpPrefScr.findPreference( "134" );

		if (alarmEnabledPref != null)
		{
			alarmEnabledPref.setOnPreferenceChangeListener( this );
		}

		listenerEnabledPref = (CheckBoxPreferenceCustom)tmpPrefScr.findPreference( "135" );

		if (listenerEnabledPref != null)
		{
			listenerEnabledPref.setOnPreferenceChangeListener( this );
		}

		alarmDelayPref = (NumberPreference)tmpPrefScr.findPreference( "136" );

		if (alarmDelayPref != null)
		{
			alarmDelayPref.setOnPreferenceChangeListener( this );
		}

		alarmRepeatPref = (NumberPreference)tmpPrefScr.findPreference( "137" );

		if (alarmRepeatPref != null)
		{
			alarmRepeatPref.setOnPreferenceChangeListener( this );
		}

		pageCountPref = (NumberPreference)tmpPrefScr.findPreference( "147" );

		if (pageCountPref != null)
		{
			pageCountPref.setOnPreferenceChangeListener( this );
		}

		pageSizePref = (NumberPreference)tmpPrefScr.findPreference( "148" );

		if (pageSizePref != null)
		{
			pageSizePref.setOnPreferenceChangeListener( this );
		}
    }

    /**
     * Called when the user selects to adjust a settings value.
     *
     * @param preference
     *            The Preference object that the user has requested a
     *            change.
     * @param objValue
     *            The new value of the changed preference value.
     */

	@Override
	public final boolean onPreferenceChange( Preference preference, Object objValue )
	{
		// Every branch below identifies the sender by reference equality with a field. Returning
		// true lets the framework persist objValue, and false discards the change. This listener
		// runs before the value is saved.
		SettingsActivity tmpActivity = (SettingsActivity)getActivity();
		
		if (preference == themePref)
		{
			String tmpVal = (String)objValue;
			// The summary is built from the incoming value because the stored value is still the
			// old one at this point.
			updateThemeSummary( tmpVal );
			tmpActivity.restartForTheme();
			
			return true;
		}
		
		if (preference == displayModePref)
		{
	    	// The index lookup relies on objValue being one of the entry values; the result is
	    	// used directly as an array index.
	    	int tmpIdx1 = displayModePref.findIndexOfValue( (String)objValue );
	    	displayModePref.setSummary( displayModePref.getEntries()[tmpIdx1] );
	    	
			tmpActivity.restartForTheme();
			
			return true;
		}
		
		if (preference == widget1ThemePref)
		{
	    	int tmpIdx1 = widget1ThemePref.findIndexOfValue( (String)objValue );
	    	widget1ThemePref.setSummary( widget1ThemePref.getEntries()[tmpIdx1] );
	    	
            // Widget settings re-apply a widget theme instead of restarting the screen: index 0
            // for widget 1, 1 for widget 2, 2 for widget 3.
            tmpActivity.applyThemeAndRestart( 0 );
			
			return true;
		}

		if (preference == widget1ColorPref)
		{
	    	int tmpIdx1 = widget1ColorPref.findIndexOfValue( (String)objValue );
	    	widget1ColorPref.setSummary( widget1ColorPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 0 );
			
			return true;
		}

		if (preference == widget1OpacityPref)
		{
	    	int tmpIdx1 = widget1OpacityPref.findIndexOfValue( (String)objValue );
	    	widget1OpacityPref.setSummary( widget1OpacityPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 0 );
			
			return true;
		}

		if (preference == widget1PositionPref)
		{
	    	int tmpIdx1 = widget1PositionPref.findIndexOfValue( (String)objValue );
	    	widget1PositionPref.setSummary( widget1PositionPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 0 );
			
			return true;
		}
		
		if (preference == widget2OpacityPref)
		{
	    	int tmpIdx1 = widget2OpacityPref.findIndexOfValue( (String)objValue );
	    	widget2OpacityPref.setSummary( widget2OpacityPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 1 );
			
			return true;
		}

		if (preference == widget2ColorPref)
		{
	    	int tmpIdx1 = widget2ColorPref.findIndexOfValue( (String)objValue );
	    	widget2ColorPref.setSummary( widget2ColorPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 1 );
			
			return true;
		}
		
		if (preference == widget2ThemePref)
		{
	    	int tmpIdx1 = widget2ThemePref.findIndexOfValue( (String)objValue );
	    	widget2ThemePref.setSummary( widget2ThemePref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 1 );
			
			return true;
		}

		if (preference == widget2PositionPref)
		{
	    	int tmpIdx1 = widget2PositionPref.findIndexOfValue( (String)objValue );
	    	widget2PositionPref.setSummary( widget2PositionPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 1 );
			
			return true;
		}

		if (preference == widget3OpacityPref)
		{
	    	int tmpIdx1 = widget3OpacityPref.findIndexOfValue( (String)objValue );
	    	widget3OpacityPref.setSummary( widget3OpacityPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 2 );
			
			return true;
		}

		if (preference == widget3ColorPref)
		{
	    	int tmpIdx1 = widget3ColorPref.findIndexOfValue( (String)objValue );
	    	widget3ColorPref.setSummary( widget3ColorPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 2 );
			
			return true;
		}

		if (preference == widget3ThemePref)
		{
	    	int tmpIdx1 = widget3ThemePref.findIndexOfValue( (String)objValue );
	    	widget3ThemePref.setSummary( widget3ThemePref.getEntries()[tmpIdx1] );

            tmpActivity.applyThemeAndRestart( 2 );
			
			return true;
		}
		
		if (preference == widget3PositionPref)
		{
	    	int tmpIdx1 = widget3PositionPref.findIndexOfValue( (String)objValue );
	    	widget3PositionPref.setSummary( widget3PositionPref.getEntries()[tmpIdx1] );
	    	
            tmpActivity.applyThemeAndRestart( 2 );
			
			return true;
		}
		
		if (preference == syncModePref)
		{
			boolean tmpRetOk = true;
	    	int tmpIdx1 = syncModePref.findIndexOfValue( (String)objValue );	    	

	    	// Any mode except the first needs a root entry. Its id is saved under 991 in
	    	// settingsDb, and a write that reports zero or fewer rows counts as missing.
	    	if (tmpIdx1 != 0)
	    	{
	    		int tmpRootId = SettingsStore.findFlaggedEntry( false );

		    	// -1 and -2 mark a missing root entry
		    	if (tmpRootId != -1 && tmpRootId != -2 && SettingsStore.putInt( 991, tmpRootId, SettingsStore.settingsDb ) <= 0)
		    	{
					tmpRootId = -1;
		    	}

		    	// Without a usable root entry the user is told, and the change is rejected, so the
		    	// old mode stays persisted.
		    	if (tmpRootId == -1 || tmpRootId == -2)
		    	{
                    String tmpInfoMsg = getString( 2131820911 );
                    AppUtils.showToastAndLog( getActivity(), tmpInfoMsg );
					tmpRetOk = false;
		    	}
		    	
	    	} else
	    	{
				// The first mode stores -2 under 991, one of the two values the check above treats
				// as no root entry.
				SettingsStore.setInt( 991, -2 );
	    	}

			if (tmpRetOk)
			{
		    	syncModePref.setSummary( syncModePref.getEntries()[tmpIdx1] );
		    	
	            // Widgets are refreshed (argument -1) and the screen restarts only when the change
	            // is accepted.
	            ViewUtils.updateAllWidgets( -1 );
				tmpActivity.restartForTheme();
				
				return true;
			} else {
				return false;
			}
		}
		
		if (preference == fontPref)
		{
	    	int tmpIdx1 = fontPref.findIndexOfValue( (String)objValue );
	    	fontPref.setSummary( fontPref.getEntries()[tmpIdx1] );
	    	
			tmpActivity.restartForTheme();
			
			return true;
		}
		
		if (preference == fontSizePref)
		{
	    	int tmpIdx1 = fontSizePref.findIndexOfValue( (String)objValue );
	    	fontSizePref.setSummary( fontSizePref.getEntries()[tmpIdx1] );
	    	
			tmpActivity.restartForTheme();
			
			return true;
		}

		if (preference == lineWrapPref)
		{
			boolean tmpRetOk = true;
	    	int tmpIdx1 = lineWrapPref.findIndexOfValue( (String)objValue );
        	// Unlike onCreate, enabling here depends only on the index, so an external option with
        	// no path still enables the checkbox.
        	boolean tmpExtPath = updateLineWrapSummary( tmpIdx1 );
        	lineWrapExtraPref.setEnabled( tmpIdx1 != 0 );
        	// A missing external path rejects the change, so the old choice stays saved. The
        	// activity still restarts below in both cases.
        	if (tmpExtPath == false)
        	{
            	tmpRetOk = false;
        	}

        	if (tmpRetOk == true)
        	{
            	// The checkbox is reset only when the new choice is accepted.
            	lineWrapExtraPref.setChecked( false );
        	}
        	tmpActivity.restartForTheme();
			
			return tmpRetOk;
		}

		if (preference == cacheClearPref)
		{
	    	int tmpIdx1 = cacheClearPref.findIndexOfValue( (String)objValue );

        	updateCacheSummary( tmpIdx1 );

        	// Option 0 clears the cache immediately. For each group returned by listDbFiles on
        	// dbPath, the folder of the same name under cachePath is deleted recursively. A null
        	// result deletes nothing.
        	if (tmpIdx1 == 0)
        	{
        		// Delete the cached copies of all documents
        		File tmpCacheDir = new File( SettingsStore.cachePath );
        		Group[] tmpEntries = AbstractPagerActivity.listDbFiles( tmpActivity, new File( SettingsStore.dbPath ), false, null );

        		if (tmpEntries != null)
        		{
        			for (int tmpIdx2 = 0; tmpIdx2 < tmpEntries.length; tmpIdx2++)
        			{
        				AppUtils.deleteRecursively( new File( tmpCacheDir, tmpEntries[tmpIdx2].name ), false );
        			}
        		}
        	}

    		tmpActivity.restartForTheme();
			
			return true;
		}
		
		if (preference == resetMainButton)
		{
			// Restoring defaults removes these ids from SettingsStore. The restart then rebuilds
			// the screen with whatever values reading code falls back to.
			SettingsStore.remove( 100 );
			SettingsStore.remove( 124 );
			SettingsStore.remove( 101 );
			SettingsStore.remove( 102 );
			SettingsStore.remove( 103 );
			SettingsStore.remove( 123 );

			SettingsStore.remove( 122 );
			SettingsStore.remove( 132 );
			
			SettingsStore.remove( 125 );
			SettingsStore.remove( 147 );
			SettingsStore.remove( 146 );
			SettingsStore.remove( 148 );
			SettingsStore.remove( 149 );

			SettingsStore.remove( 128 );
			SettingsStore.remove( 129 );
			SettingsStore.remove( 130 );
			SettingsStore.remove( 131 );

			tmpActivity.restartForTheme();
			
			return true;
		}

		if (preference == resetWidget1Button)
		{
			// Removes widget 1's four list ids (850–853) plus 854–856, then re-applies widget
			// index 0. Widgets 2 and 3 use the next blocks of seven ids.
			SettingsStore.remove( 851 );
			SettingsStore.remove( 850 );
			SettingsStore.remove( 852 );
			SettingsStore.remove( 853 );

			SettingsStore.remove( 854 );
			SettingsStore.remove( 855 );
			SettingsStore.remove( 856 );
			
        	tmpActivity.applyThemeAndRestart( 0 );

			return true;
		}

		if (preference == resetWidget2Button)
		{
			SettingsStore.remove( 858 );
			SettingsStore.remove( 857 );
			SettingsStore.remove( 859 );
			SettingsStore.remove( 860 );

			SettingsStore.remove( 861 );
			SettingsStore.remove( 862 );
			SettingsStore.remove( 863 );
			
        	tmpActivity.applyThemeAndRestart( 1 );

			return true;
		}

		if (preference == resetWidget3Button)
		{
			SettingsStore.remove( 865 );
			SettingsStore.remove( 864 );
			SettingsStore.remove( 866 );
			SettingsStore.remove( 867 );

			SettingsStore.remove( 868 );
			SettingsStore.remove( 869 );
			SettingsStore.remove( 870 );
			
        	tmpActivity.applyThemeAndRestart( 2 );

			return true;
		}

		if (preference == sampleDocReplaceButton)
		{
			// Sends message 18 to the active session, with arg1 1 here and 2 for the plan
			// document. Nothing happens when no session handler is registered.
			Handler h = AbstractPagerActivity.activeSession;
			if (h != null)
			{
				Message msg = h.obtainMessage( 18 );
				msg.arg1 = 1;
				h.sendMessage( msg );
			}
		}
		else if (preference == planDocReplaceButton)
		{
			Handler h = AbstractPagerActivity.activeSession;
			if (h != null)
			{
				Message msg = h.obtainMessage( 18 );
				msg.arg1 = 2;
				h.sendMessage( msg );
			}
		}
		else if (preference == syncAccountResetButton)
		{
	    	// Clears stored ids 14 and 15, resets the summary to the fallback text, and sends
	    	// message 11 with arg1 set to the cleared id. Like the document buttons, this branch
	    	// falls through to the final return false, so nothing is persisted for the button
	    	// itself.
	    	SettingsActivity tmpActivity01 = (SettingsActivity)getActivity();

	    	SettingsStore.remove( 14 );
	    	SettingsStore.remove( 15 );

			syncAccountResetButton.setSummary( tmpActivity01.getString( 2131821495 ) );

			Handler h = AbstractPagerActivity.activeSession;
			if (h != null)
			{
				Message msg = h.obtainMessage( 11 );
				msg.arg1 = 14;
				h.sendMessage( msg );
			}
		}
		
		else if (preference == googleDriveAccountResetButton)
		{
	    	// Same as the sync account reset, but only id 35 is cleared and 35 is sent as arg1.
	    	SettingsActivity tmpActivity02 = (SettingsActivity)getActivity();

	    	SettingsStore.remove( 35 );

			googleDriveAccountResetButton.setSummary( tmpActivity02.getString( 2131821495 ) );

			Handler h = AbstractPagerActivity.activeSession;
			if (h != null)
			{
				Message msg = h.obtainMessage( 11 );
				msg.arg1 = 35;
				h.sendMessage( msg );
			}
		}
		else if (preference == alarmEnabledPref)
		{
			boolean tmpEnabled = (Boolean)objValue;
        	// The checkbox's new state selects command 21 when on and 22 when off; the listener
        	// service below uses the same pair.
        	MWMAlarmService.sendAction( getActivity(), (tmpEnabled ? 21 : 22), false );
			return true;
		}
		else if (preference == listenerEnabledPref)
		{
			boolean tmpEnabled = (Boolean)objValue;
        	MWMListenerService.sendCommand( getActivity(), (tmpEnabled ? 21 : 22) );
			return true;
		}
		else if (preference == alarmDelayPref)
		{
        	int tmpDelay = (Integer)objValue;
        	
        	// The two number settings are linked. A non-zero delay sets the repeat to 0. A zero
        	// delay sets the repeat to its zeroKeyMinValue, unless that value is -1, in which case
        	// the repeat is left alone.
        	if (tmpDelay != 0)
        	{
        		alarmRepeatPref.setValue( 0 );
        	} else
        	{
        		int tmpMin = alarmRepeatPref.zeroKeyMinValue;
            	if (tmpMin != -1)
            	{
            		alarmRepeatPref.setValue( tmpMin );
            	}
        	}
        	
            ViewUtils.getInstance();
			return true;
		}
		else if (preference == alarmRepeatPref)
		{
            ViewUtils.getInstance();
			return true;
		}
		else if (preference == pageCountPref || preference == pageSizePref)
		{
        	tmpActivity.restartForTheme();
			return true;
		}
		
		// Any preference not matched above, including the four action buttons, is reported as not
		// handled, so no value is stored.
		return false;
	}
	
	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
	{
	    // The superclass handles the click first. For a nested screen that normally opens its
	    // dialog, which must exist before getDialog is used below.
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    
	    if (preference != null)
	    {
	        if (preference instanceof PreferenceScreen)
	        {
	            PreferenceScreen tmpPrefScr = (PreferenceScreen)preference;
	            Dialog tmpSubDlg = tmpPrefScr.getDialog();

	            ActionBar tmpBar = tmpSubDlg.getActionBar();

				if (tmpBar != null)
				{
                    // The action bar is tinted with the color stored under id 124, with full
                    // opacity forced. For example, 0x336699 becomes 0xFF336699. -1 means no color
                    // is stored, so a stored 0xFFFFFFFF, which equals -1, is also skipped.
                    int tmpBkgCl = SettingsStore.getIntFrom( 124, -1, SettingsStore.settingsDb );
                    if (tmpBkgCl != -1)
                    {
                        tmpBkgCl |= 0xFF000000;

                        Drawable tmpBckDrw = new ColorDrawable(tmpBkgCl);
                        tmpBar.setBackgroundDrawable(tmpBckDrw);
                    }
                }
	        }
	    }

	    // Always returns false, whatever the superclass returned.
	    return false;
	}

    /**
     * The int argument is ignored; this builds the same fragment as the no-argument constructor.
     */
    public SettingsPrefsFragment( int unused )
    {
    }
}
