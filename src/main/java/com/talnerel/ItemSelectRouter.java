/*
 * Reacts to a selection in a spinner or dropdown for one of several screens, chosen by kind, with
 * target cast to the class that kind expects. Kind 0 applies a type. Kind 1 switches the searched
 * database and reruns the search. Kind 2 turns a period choice into a time range and loads sums
 * for it. Kind 3 looks up a label text for the chosen database. Kinds 2 and 3 read and write their
 * activity's fields, so their effect depends on its current state, and no kind reacts when the
 * selection is cleared.
 */
package com.talnerel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.WidgetSetupLightActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import app.base.AppUtils;

public final class ItemSelectRouter implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public ItemSelectRouter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
  public final void onNothingSelected(AdapterView adapterView) {
      switch (kind) {
          default:
      }
    }

    @Override
  public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        SumRow[] sumRowsArr = null;
        switch (kind) {
            case 0:
                ItemFragment reminderDateFragment = (ItemFragment) target;
                // The type comes from m_spin's current selection rather than from position i.
                reminderDateFragment.applyType((Candidate) reminderDateFragment.m_spin.getSelectedItem());
                return;
            case 1:
                String str = ((Group) adapterView.getItemAtPosition(i)).name;
                int i2 = SearchActivity.searchMode;
                SearchActivity searchActivity = (SearchActivity) target;
                // The spinner is resized on every selection, but the search reruns only when the
                // chosen name differs from the static selectedDb, so reselecting the same database
                // runs no query.
                searchActivity.resizeSpinnerToContent();
                if (!str.equals(SearchActivity.selectedDb)) {
                    SearchActivity.selectedDb = str;
                    ((SearchResultsFragment) searchActivity.pagerAdapter.instantiateItem(searchActivity.pager, 1)).search(SearchActivity.query, searchActivity.computePageNumber(), 4, null);
                    return;
                }
                return;
            case 2:
                SumsActivity sumsActivity = (SumsActivity) target;
                // Positions 0 to 7 are preset periods, 8 opens a date picker, and 9 or higher
                // returns at once. Entry 9 holds the last chosen period's text, so the selection
                // event caused by setSelection(9) below ends here.
                if (i < 8) {
                    int i3 = SumsActivity.DEFAULT_POS;
                    sumsActivity.getClass();
                    long calendarToSeconds = SumsActivity.calendarToSeconds(Calendar.getInstance());
                    long j2 = 0;
                    switch (i) {
                        case 0:
                            // Position 0 spans Integer.MIN_VALUE to Integer.MAX_VALUE, covering
                            // every entry.
                            j2 = Integer.MIN_VALUE;
                            calendarToSeconds = Integer.MAX_VALUE;
                            break;
                        case 1:
                            Calendar calendar = Calendar.getInstance();
                            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the
                            // GregorianCalendar built from them is midnight today.
                            j2 = SumsActivity.calendarToSeconds(new GregorianCalendar(calendar.get(1), calendar.get(2), calendar.get(5)));
                            break;
                        case 2:
                            // Days elapsed since Monday
                            int i4 = Calendar.getInstance().get(7) - 2;
                            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Wednesday, 4, gives 2,
                            // and Sunday gives -1, which is corrected to 6.
                            if (i4 < 0) {
                                i4 += 7;
                            }
                            Calendar calendar2 = Calendar.getInstance();
                            // The start is midnight today minus that many steps of 86400; for
                            // example, 6 on a Sunday subtracts 518400.
                            j2 = SumsActivity.calendarToSeconds(new GregorianCalendar(calendar2.get(1), calendar2.get(2), calendar2.get(5))) - (i4 * 86400);
                            break;
                        case 3:
                            // Rolling ranges end now. Here 604800 is 7 × 86400; position 5 uses
                            // 2592000, which is 30 × 86400, and position 7 uses 31536000, which is
                            // 365 × 86400.
                            j2 = calendarToSeconds - 604800;
                            break;
                        case 4:
                            Calendar calendar3 = Calendar.getInstance();
                            // Position 4 starts on day 1 of the current month, and position 6
                            // starts on January 1 of the current year.
                            j2 = SumsActivity.calendarToSeconds(new GregorianCalendar(calendar3.get(1), calendar3.get(2), 1));
                            break;
                        case 5:
                            j2 = calendarToSeconds - 2592000;
                            break;
                        case 6:
                            j2 = SumsActivity.calendarToSeconds(new GregorianCalendar(Calendar.getInstance().get(1), 0, 1));
                            break;
                        case 7:
                            j2 = calendarToSeconds - 31536000;
                            break;
                    }
                    // A start of 0 leaves m_pos null and loads nothing. Otherwise a
                    // SunTimesCalculator carries start, end and position in its sunriseMillis,
                    // sunsetMillis and status fields.
                    if (j2 != 0) {
                        SunTimesCalculator sunTimesCalculator = new SunTimesCalculator(0);
                        sunTimesCalculator.sunriseMillis = j2;
                        sunTimesCalculator.sunsetMillis = calendarToSeconds;
                        sunTimesCalculator.status = i;
                        sumsActivity.m_pos = sunTimesCalculator;
                    } else {
                        sumsActivity.m_pos = null;
                    }
                    SunTimesCalculator sunTimesCalculator2 = sumsActivity.m_pos;
                    if (sunTimesCalculator2 != null) {
                        SumRow[] loadSums = sumsActivity.loadSums(sunTimesCalculator2.sunriseMillis, sunTimesCalculator2.sunsetMillis);
                        if (loadSums != null) {
                            // For presets other than 0, entry 9 shows the range as two local
                            // date-times joined by a dash. For position 0 it copies entry 0's
                            // text.
                            if (i > 0) {
                                sumsActivity.periodNames[9] = AppUtils.formatDateTimeLocal(sumsActivity, sumsActivity.m_pos.sunriseMillis) + " - " + AppUtils.formatDateTimeLocal(sumsActivity, sumsActivity.m_pos.sunsetMillis);
                            } else {
                                String[] strArr = sumsActivity.periodNames;
                                strArr[9] = strArr[0];
                            }
                            sumsActivity.mSpinner.setSelection(9);
                        } else {
                            // With no rows, the spinner is hidden and totalView shows one of two
                            // strings, depending on noDataInDbFile.
                            sumsActivity.totalView.setText(sumsActivity.getString(sumsActivity.noDataInDbFile ? R.string.title_settings : R.string.date_selected_period));
                            sumsActivity.mSpinner.setVisibility(View.GONE);
                            sumsActivity.totalView.setVisibility(View.VISIBLE);
                        }
                        sumRowsArr = loadSums;
                    } else {
                        sumRowsArr = null;
                    }
                } else if (i == 8) {
                    // Position 8 clears the stored range and opens the picker at 0. It leaves the
                    // list adapter unchanged, because sumRowsArr stays null.
                    sumsActivity.startMillis = 0;
                    sumsActivity.endMillis = 0;
                    sumsActivity.showDatePicker(0L);
                    sumsActivity.mSpinner.setSelection(9);
                } else {
                    return;
                }
                if (sumRowsArr != null) {
                    // Only a non-null result replaces the list's adapter.
                    sumsActivity.listView.setAdapter(new SpinnerAdapter(sumsActivity, sumsActivity, sumRowsArr));
                    return;
                }
                return;
            case 3:
                String str2 = ((Group) adapterView.getItemAtPosition(i)).name;
                WidgetSetupLightActivity widgetSetupLightActivity = (WidgetSetupLightActivity) target;
                String string = widgetSetupLightActivity.getString(R.string.all_items);
                String string2 = widgetSetupLightActivity.getString(R.string.all_categories);
                // The saved index is sent only when a saved value exists and data equals the
                // chosen name; otherwise -1 is sent.
                int i4 = (widgetSetupLightActivity.hasSaved && widgetSetupLightActivity.data.equals(str2)) ? widgetSetupLightActivity.savedIndex : -1;
                String str3 = null;
                AbstractDatabase abstractDatabase = SettingsStore.openDatabase(str2);
                if (abstractDatabase != null) {
                    // The command text starts with 9, that index, -1 and NULL, then the quoted
                    // all-items label. SqlFormatter.concat receives this builder, the
                    // all-categories label and a closing quote.
                    String str4 = format.SqlFormatter.concat(new StringBuilder("9,").append(i4).append(",-1,NULL,'").append(string).append("','"), string2, "'");
                    MemDatabase memDatabase = (MemDatabase) abstractDatabase;
                    // Command 51 runs, and the first column of the first row is kept only when the
                    // result has any fields. The cursor and the database handle are closed
                    // afterwards.
                    RSetCursor queryCursor = memDatabase.queryCursor(memDatabase.buildExecCommand(51, str4));
                    if (queryCursor != null) {
                        if (queryCursor.rset.fieldCount > 0) {
                            queryCursor.moveToFirst();
                            str3 = queryCursor.getString(0);
                        }
                        queryCursor.close();
                    }
                    memDatabase.closeHandle(false);
                }
                // pendingText stays null when the database could not be opened, no cursor came
                // back, or the result had no fields.
                widgetSetupLightActivity.pendingText = str3;
                // The label is refreshed only when radio0 is not checked, and a null pendingText
                // shows the all-items string instead.
                if (widgetSetupLightActivity.modeGroup.getCheckedRadioButtonId() != R.id.radio0) {
                    TextView textView = widgetSetupLightActivity.labelView;
                    String str5 = widgetSetupLightActivity.pendingText;
                    textView.setText(str5 == null ? widgetSetupLightActivity.getString(R.string.all_items) : str5);
                    return;
                }
                return;
            default:
                // Every path of this kind returns without changing any state.
                if (i != -1) {
                    android.widget.ListView dropDownList = ((androidx.appcompat.widget.ListPopupWindow) target).getListView();
                    if (dropDownList != null) {
                        // setListSelectionHidden is package-private in DropDownListView: the selection is not shown again here.
                        return;
                    }
                    return;
                }
                return;
        }
    }

}
