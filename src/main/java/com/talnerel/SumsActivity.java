/*
 * Shows summed totals per title for a period: a spinner lists period names, selections go through
 * ItemSelectRouter, and loadSums queries the selected database for the span and returns rows that
 * SpinnerAdapter places in the list. Background and bar colors come from stored settings. The span
 * and spinner position live in m_pos, which is saved with the instance state and rebuilt on
 * recreation, and onSaveInstanceState reads m_pos, so it must be set by then.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import app.base.AppUtils;

import java.util.Calendar;

public class SumsActivity extends ListenerHolder {

	public Spinner mSpinner;
	public long startMillis = 0;
	public long endMillis = 0;

	public ListView listView;
	public String[] periodNames;
	public TextView totalView;
	public boolean landscape;
	public SunTimesCalculator m_pos;
	public int appTheme = -1;
	public int dbVersion = -1;


	/**
	 * Set true by loadSums when the query gives no cursor yet the selected database reports a
	 * non-empty version string; reset to false whenever a cursor comes back.
	 */
	public boolean noDataInDbFile = false;
	public static final int DEFAULT_POS = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AbstractPagerActivity.applyTheme(this);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summary_main);

		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		LinearLayout layout=(LinearLayout)findViewById(R.id.main);

		listView = (ListView) findViewById(R.id.listView1);

		totalView = (TextView) findViewById(R.id.stats_total);

		mSpinner = (Spinner) findViewById(R.id.spinner1);
		mSpinner.setOnItemSelectedListener(new ItemSelectRouter(2, this));

		Toolbar toolbar = (Toolbar) findViewById(R.id.service_toolbar);
		setupToolbar(toolbar);

		// The names come from the spinner's layout-defined adapter and are rebound through a
		// ModeArrayAdapter; its three-argument constructor sets mode 0, so ids follow the
		// ArrayAdapter defaults.
		Adapter adapter = mSpinner.getAdapter();
		int totalEntry = adapter.getCount();
		periodNames = new String[totalEntry];
		for (int i=0;i<totalEntry;i++)
			periodNames[i] = (String) adapter.getItem(i);


		// Spinner adapter
		if (periodNames != null) {
			ArrayAdapter<String> adapterspinner = new ModeArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, periodNames);
			adapterspinner
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapterspinner);
		}
		mSpinner.setSelection(DEFAULT_POS);
		int newBackgroundColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);

		appTheme = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
		if (newBackgroundColor != -1) {
			// Alpha is forced to opaque before the color is used for the layout, spinner and
			// popup.
			int newColor = (newBackgroundColor | 0xFF000000);
			layout.setBackgroundColor( newColor );
			mSpinner.setBackgroundColor( newColor  );
			mSpinner.getPopupBackground().setColorFilter(	newColor  , PorterDuff.Mode.SRC_OVER);
		}

		AbstractDatabase sdb = AbstractPagerActivity.selectDatabase(-1);
		dbVersion = ItemFunctionsActivity.queryFirstValue(sdb);

		ActionBar actionBar = getSupportActionBarCompat();
		if (actionBar != null) {
			// Mask 7 covers DISPLAY_USE_LOGO 1, DISPLAY_SHOW_HOME 2 and DISPLAY_HOME_AS_UP 4;
			// value 6 turns on show-home and home-as-up and clears use-logo.
			actionBar.setDisplayOptions(6,7);

		}
		// set action bar color
		int headingColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
		if (headingColor != -1 && actionBar!=null) {
			actionBar.setBackgroundDrawable(new ColorDrawable( headingColor | 0xFF000000 ) );
		}			
		setTitle(getString(R.string.stats));

		if (savedInstanceState != null) {
			m_pos = new SunTimesCalculator(0);
			// set period
			m_pos.sunriseMillis = savedInstanceState.getLong("sumperiod1");
			m_pos.sunsetMillis = savedInstanceState.getLong("sumperiod2");
			m_pos.status = savedInstanceState.getInt("pos");			

			// calc totals
			SumRow[] rows = loadSums((int) m_pos.sunriseMillis, (int)m_pos.sunsetMillis);
			if (rows != null) {
				// remember custom
				if (m_pos.status > 0) {
					periodNames[9] = AppUtils.formatDateTimeLocal(this, m_pos.sunriseMillis)+ " - " +
							AppUtils.formatDateTimeLocal(this, m_pos.sunsetMillis);
				} else
					periodNames[9] = periodNames[0];
				SpinnerAdapter adapter1 = new SpinnerAdapter(this, this, rows);

				listView.setAdapter(adapter1);
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home-as-up button closes the screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return (super.onOptionsItemSelected(item));		
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("sumperiod1", m_pos.sunriseMillis);
		savedInstanceState.putLong("sumperiod2", m_pos.sunsetMillis);
		savedInstanceState.putInt("pos", m_pos.status);
	}

	/**
	 * Shifts the UTC instant by the zone and daylight offsets to local wall-clock time, then
	 * truncates to whole seconds; 3,600,000 ms at UTC+1 with no daylight offset gives 7,200.
	 */
	public static long calendarToSeconds(Calendar cal) {
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		long stTimeMs = cal.getTimeInMillis() + zoneOffset + dstOffset;
		return stTimeMs / 1000L;
	}

	// loads the sums of the given period
	public final SumRow[] loadSums(long m_pos1, long m_pos2) {
		RSetCursor rdb;
		String statement;
		// Both bounds travel as one comma-joined argument, for example 100,200, to findDbItem.
		statement = m_pos1 + "," + m_pos2;
		rdb = AbstractPagerActivity.findDbItem(-1, 60, statement, null, this);
				
		SumRow[] result = null;
		if (rdb != null) {
			// fieldCount sizes the array and the cursor is walked from its first row; result stays
			// null when the count is zero.
			int count = rdb.rset.fieldCount;
			noDataInDbFile = false;
			if (count > 0) {
				int i = 0;
				result = new SumRow[ count ];
				rdb.moveToFirst();
				result[i] = new SumRow(rdb.getString(0), // title
						rdb.getFloat(1), // sumtot
						rdb.getInt(2) );

				// After the first row, i is advanced before each further row is stored, so slot k
				// holds row k.
				for (rdb.moveToNext(); !(rdb.isAfterLast()); rdb.moveToNext()) {
					i++;
					result[i] = new SumRow(rdb.getString(0),
							rdb.getFloat(1), rdb.getInt(2));
				}
			}
			rdb.close();
		} else {
			// Without a cursor, a selected database with a non-empty version string sets the
			// no-data flag; a missing database or an empty version leaves the flag as it was.
			AbstractDatabase sdb = AbstractPagerActivity.selectDatabase(-1);
			if (sdb != null && ((MemDatabase) sdb).getVersionString().length() != 0) {
				noDataInDbFile = true;
			}
		}		
		return result;
	}

	public final void showDatePicker(long startreply) {
		View picker = View.inflate(this, 
				landscape ? R.layout.datepicker_landscape : R.layout.datepicker, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		DatePicker datePicker = (DatePicker) picker.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(Boolean.TRUE);
		// A zero start leaves the picker without a minimum date; any other value blocks choosing
		// earlier dates.
		if (startreply != 0) 
			datePicker.setMinDate(startreply);
		View okButton = picker.findViewById(R.id.ok);
		okButton.setOnClickListener(new DialogClickHandler(this, datePicker, timePicker, dialog));
		dialog.setView(picker);

		dialog.show();
	} 

}
