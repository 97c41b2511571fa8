/*
 * Shows one note's reminder type, title, date and status icons, and lets the user change the type.
 * In normal mode this happens through a spinner, prev/next buttons and a calendar; in "UserOnly"
 * mode it happens through a list with a colour search box. The host passes the note to applyTitle,
 * which stores it and calls refreshUi. refreshUi loads the type rows from the settings database,
 * finds the note's row colour and hands it to updateViews to draw the icons, texts and background.
 * Type changes go through applyType, which may launch an editor; its results come back through
 * onActivityResult as request codes 12, 20 and 21 and feed setReminderDate and updateSpinAndDate.
 * m_curf is mutable state that these paths edit in place.
 */
package com.talnerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.ColorSelectedListener;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;

import geo.DisplayTextResult;
import app.base.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ItemFragment extends androidx.fragment.app.Fragment implements NoteEditorCallbacks, ColorSelectedListener, CalendarView.OnDateChangeListener {
    /**
     * Created in the constructor, so it uses the looper of the thread that builds the fragment;
     * setReminderDate posts delayed date updates on it.
     */
    public final Handler m_handler;
    public LinearLayout m_layout;
    /**
     * Read from the "UserOnly" argument. It picks the list layout over the spinner and calendar
     * layout, and so decides which view fields stay null.
     */
    public boolean m_userOnly = false;
    public String m_dbName;
    public TextView m_title;
    public TextView m_date;
    public ImageView m_icon0;
    public ImageView m_icon1;
    public ImageView m_icon2;
    public ImageView m_prev_icon;
    public ImageView m_icon4;
    public ImageView m_icon5;
    public ImageView m_icon6;
    public ImageView m_icon7;
    /**
     * Colour fields use -1 for "not configured"; text_color and link_color are derived from
     * bgcolor and bgcolor2 in onCreateView.
     */
    public int text_color = -1;
    public int icon_color = -1;
    public int link_color = -1;
    public int bgcolor2 = -1;
    /**
     * Icon edge in pixels computed from the font size setting; -1 keeps each icon's layout size.
     */
    public int icon_size = -1;
    public int bgcolor = -1;

    /**
     * Fallback icon colour taken from the database; refreshUi queries it only while it is still
     * -1.
     */
    public int default_item = -1;

    /**
     * The note on screen. applyTitle sets it, and type, date and flag edits change it in place.
     */
    public NoteItem m_curf;
    public CalendarView m_cview;
    public ImageButton m_btn_prev;
    public ImageButton m_btn_next;
    public boolean m_landscape = false;
    public Spinner m_spin;
    public ListView m_lv;
    public TextView m_searchInfo;
    public EditText m_srchdlg_text;
    /**
     * Listener objects built with fixed mode values. onCreateView attaches the first to the
     * spinner and the second to the list.
     */
    public final ItemSelectRouter spinnerListener = new ItemSelectRouter(0, this);
    public final ItemClickRouter spinnerSelectListener = new ItemClickRouter(3, this);

    public ItemFragment() {
        m_handler = new Handler();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Without arguments m_userOnly stays false and the spinner layout is used.
        Bundle args = getArguments();
        if (args != null)
            m_userOnly = args.getBoolean("UserOnly");

        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only one view set exists per layout. The other set's fields stay null, and later code
        // tests m_spin, m_lv or m_cview against null to tell the modes apart.
        int resId = m_userOnly ? R.layout.item_calendar_free : R.layout.item_calendar_n;
        ViewGroup v = (ViewGroup) inflater.inflate(resId, container, false);

        Configuration config = getResources().getConfiguration();
        // In landscape the calendar (spinner mode) or the colour layout (list mode) is hidden, and
        // the search info is cut to one ellipsized line.
        m_landscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);

        m_layout = (LinearLayout) v.findViewById(R.id.layout);


        if (m_userOnly) {

            m_lv = v.findViewById(R.id.listView);
            m_lv.setOnItemClickListener(spinnerSelectListener);
            // Single choice lets refreshUi mark exactly one type row as checked.
            m_lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            m_searchInfo = v.findViewById(R.id.searchInfo);

            if (m_landscape) {
                m_searchInfo.setLines(1);
                m_searchInfo.setEllipsize(TextUtils.TruncateAt.END);
            }

            ImageButton btnOrder = v.findViewById(R.id.btnOrder);
            // Each button gets a FragmentClickListener with its own code: 0 for order, 1 for prev,
            // 2 for next and 3 for edit.
            btnOrder.setOnClickListener(new FragmentClickListener(this, 0));

            m_layout.setVisibility(m_landscape ? View.GONE : View.VISIBLE);
        } else {
            m_spin = v.findViewById(R.id.spinner);
            m_spin.setOnItemSelectedListener(spinnerListener);

            m_btn_prev = v.findViewById(R.id.btn_prev);
            m_btn_prev.setOnClickListener(new FragmentClickListener(this, 1));

            m_btn_next = v.findViewById(R.id.btn_next);
            m_btn_next.setOnClickListener(new FragmentClickListener(this, 2));

            m_cview = v.findViewById(R.id.calendarView);
            m_cview.setVisibility(m_landscape ? View.GONE : View.VISIBLE);
            m_cview.setOnDateChangeListener(this);
        }

        ImageButton btnEdit = v.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new FragmentClickListener(this, 3));

        m_title = v.findViewById(R.id.title);
        m_date = v.findViewById(R.id.date);

        m_icon0 = v.findViewById(R.id.icon0);
        m_icon1 = v.findViewById(R.id.icon1);
        m_icon2 = v.findViewById(R.id.icon2);
        m_prev_icon = v.findViewById(R.id.icon3);
        m_icon4 = v.findViewById(R.id.icon4);
        m_icon5 = v.findViewById(R.id.icon5);
        m_icon6 = v.findViewById(R.id.icon6);
        m_icon7 = v.findViewById(R.id.icon7);

        m_srchdlg_text = v.findViewById(R.id.srchdlg_text);

        // colors and font

        bgcolor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        // Every setting is read with -1 as the default, so each later block applies only values
        // that were actually stored.
        bgcolor2 = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
        int font_size = SettingsStore.getIntFrom(147, -1, SettingsStore.settingsDb);


        text_color = ComplexNoteFragment.resolveColor(bgcolor2, bgcolor);
        icon_color = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
        // Links use bgcolor2 when it is set and otherwise fall back to the text colour.
        link_color = bgcolor2 != -1 ? bgcolor2 : text_color;


        if (m_cview != null && bgcolor != -1) {
            // white and black swap when isEvenSetting is true. The calendar gets black at alpha
            // 0x33 only when pickOverlayColor gives a different result for the background than for
            // black.
            int white = AbstractPagerActivity.isEvenSetting() ? 0xffffff : 0x000000;
            int black = AbstractPagerActivity.isEvenSetting() ? 0x000000 : 0xffffff;
            int color = AppUtils.pickOverlayColor(bgcolor, white);
            int dc = AppUtils.pickOverlayColor(black, white);
            if (color != dc)
                m_cview.setBackgroundColor(black | 0x33000000);
        }

        if (text_color != -1) {
            TextView lbl = v.findViewById(2131297107);
            lbl.setTextColor(text_color);

            if (m_userOnly) {
                m_srchdlg_text.setTextColor(link_color);
                m_srchdlg_text.setHintTextColor(text_color);
            }
        }

        if (font_size != -1) {
            // density is cast to int before multiplying. For example, font 16 with density 2.75
            // gives (16+2)*2 = 36 px.
            icon_size = (font_size + 2) * (int) getResources().getDisplayMetrics().density;

            m_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
            // The date is about 7/9 of the title size, but at least 11 unless the font itself is
            // smaller. Font 18 gives 14, font 12 gives 9 and is raised to 11, and font 10 gives 7
            // and is raised to 10.
            int date_size = font_size * 7 / 9;
            if (date_size < 11)
                date_size = font_size > 11 ? 11 : font_size;
            m_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, date_size);
        }

        // Runs last because refreshUi writes to the views found above.
        refreshUi();

        return v;
    }

    /**
     * Page changes need no work in this fragment.
     */
    @Override
    public final void setCurrentPage(int page) {
    }

    @Override
    public final void applyTitle(NoteItem curf, String dbName) {
        // Stores the database name and the note before refreshUi, which reads both.
        m_dbName = dbName;
        m_curf = curf;
        refreshUi();
    }

    /**
     * Switches the note to the type in row, where endOffset holds the type id and startOffset the
     * row colour, and then fixes button visibility and redraws.
     */
    public final void applyType(Candidate row) {
        boolean have_weekday = false;
        boolean do_new_event = false;

        if (m_curf.type != row.endOffset) {
            do_new_event = true;
        }

        have_weekday = ReminderActivity.isWeekdayType(row.endOffset);


        if (do_new_event) {
            // had_weekday and extended_rep capture the old type before it is overwritten below.
            boolean had_weekday = ReminderActivity.isWeekdayType(m_curf.type);

            boolean extended_rep = false;
            if (m_curf.type >= 100)
                extended_rep = true;

            // adjustFlags needs both the new and the old type, so it runs before m_curf.type is
            // replaced.
            m_curf.flags = AbstractPagerActivity.adjustFlags(m_curf.flags, row.endOffset, m_curf.type);
            m_curf.type = row.endOffset;

            // m_curf.type is now the new type. Moving to a non-weekday type keeps the date when
            // the old type was >= 100 or the new one is < 100, and leaving a weekday type restores
            // the activity's originalNote date. Otherwise spinner mode opens the editor with
            // request 12. For example, a change from 5 to 120 with neither a weekday type lands in
            // the else branch.
            if (!have_weekday && (extended_rep || m_curf.type < 100)) {
                if (had_weekday) {
                    // Requires the host activity to be a ComplexNoteActivityLight.
                    m_curf.date = ((ComplexNoteActivityLight) getActivity()).originalNote.date;
                    if (!m_userOnly)
                        setCalendarDate(m_curf.date);
                }
            } else {
                if (!m_userOnly)
                    startActivityForResult(AbstractPagerActivity.buildItemIntent(this.getActivity(), m_dbName, 536870914, m_curf, -1), 12);
            }
        }


        if (!m_userOnly) {
            // Prev shows for weekday types or types >= 100. Next shows only for non-weekday types.
            // The calendar hides for non-weekday types in reminder mode, and it is never shown
            // here in landscape.
            m_btn_prev.setVisibility((!have_weekday && row.endOffset < 100) ? View.GONE : View.VISIBLE);
            m_btn_next.setVisibility(!have_weekday ? View.VISIBLE : View.GONE);
            if (!m_landscape)
                m_cview.setVisibility(!have_weekday && ComplexNoteActivityLight.isReminderMode() ? View.GONE : View.VISIBLE);

        }

        updateViews(row.startOffset);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 only needs a redraw; each other code applies its result only on RESULT_OK.
        if (requestCode == 11) {
            refreshUi();
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Flags are replaced outright and default to 0 when the extra is missing.
            m_curf.flags = data.getLongExtra("flg", 0);

            // The date extra is in seconds, and Long.MIN_VALUE means unchanged; setReminderDate
            // takes milliseconds.
            long nd = data.getLongExtra("date", Long.MIN_VALUE);
            if (nd != Long.MIN_VALUE) {
                setReminderDate(nd * 1000L);
            }
            updateSpinAndDate();
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // A nextOp of 2 skips applying this result, and 0 ends the chain. Any other value
            // opens the editor for request 21, which reopens 20 the same way, so the two screens
            // alternate until one returns 0.
            int nextop = data.getIntExtra("nextOp", 0);

            if (nextop != 2) {
                long nd = data.getLongExtra("date", Long.MIN_VALUE);
                if (nd != Long.MIN_VALUE) {
                    setReminderDate(nd * 1000L);
                }
                updateSpinAndDate();
            }

            if (nextop != 0)
                startActivityForResult(AbstractPagerActivity.buildItemIntent(this.getActivity(), m_dbName, 671088642, m_curf, -1), 21);
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            int nextOp = data.getIntExtra("nextOp", 0);

            if (nextOp != 2) {
                // date2 and chkFlags change only together, and only when both extras are present.
                long nd = data.getLongExtra("date2", Long.MAX_VALUE);
                int chk = data.getIntExtra("chkflags", -1);

                if (nd != Long.MAX_VALUE && chk != -1) {
                    m_curf.date2 = nd;
                    m_curf.chkFlags = chk;
                }
            }

            if (nextOp != 0)
                startActivityForResult(AbstractPagerActivity.buildItemIntent(this.getActivity(), m_dbName, 805306370, m_curf, -1), 20);
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public final void onSelectedDayChange(CalendarView view, int y, int m, int d) {
        // Calendar taps are ignored until a note is set.
        if (m_curf != null) {
            int sec_in_day = 60 * 60 * 24;
            // Keeps the note's time of day, with the double modulo handling dates before the
            // epoch. For example, date -3600 gives (-3600 + 86400) % 86400 = 82800, which is
            // 23:00:00.
            int daytime = (int) (((m_curf.date % sec_in_day) + sec_in_day) % sec_in_day);
            int hour = daytime / 3600;
            int minute = daytime % 3600 / 60;
            int second = daytime % 60;
            Calendar cal = new GregorianCalendar(y, m, d, hour, minute, second);
            // Adding the zone and DST offsets makes the value read local wall time as if it were
            // UTC; setCalendarDate and updateSpinAndDate subtract the same offsets when they
            // convert back.
            int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

            // shift by the zone offset
            setReminderDate(cal.getTimeInMillis() + offset);
        }
    }

    public final void setReminderDate(long millis) {
        // convert date to reminder time
        int tp = m_curf.type;
        int mode = ReminderActivity.mode;
        // The step passed to nextAlarmTime is 2 for type 19, 4 for type 32 and 0 otherwise.
        int step = tp == 19 ? 2 : (tp == 32 ? 4 : 0);

        // rem_time is in seconds, as the comparison with millis below multiplies it by 1000; -1
        // means the date does not fit the type.
        long rem_time = ReminderActivity.nextAlarmTime(millis, tp, step);

        // An invalid date shows a toast naming the type and leaves the note unchanged.
        if (rem_time == -1) {
            String fmt = getString(R.string.invalid_date);
            String t = ReminderActivity.getTypeLabel(getActivity(), m_curf.type);
            t = String.format(fmt, t);

            AppUtils.showToastAndLog(getActivity(), t);
            return;
        }

        // The note stores seconds, and it is updated even when the display update is deferred.
        m_curf.date = millis / 1000;
        // If the computed alarm time equals the chosen time, the date text is shown at once;
        // otherwise a DateUpdateRunnable carrying the alarm time in milliseconds is posted to run
        // after one second.
        if (millis == rem_time * 1000)
            m_date.setText(AppUtils.formatDateTimeLocal(getActivity(), m_curf.date));
        else {
            Runnable r = new DateUpdateRunnable(this, rem_time * 1000);
            m_handler.postDelayed(r, 1000);
        }
    }

    @Override
    public final void onColorSelected(int color) {

        // Saving colours only works in list mode.
        if (m_lv == null)
            return;

        AbstractDatabase db = SettingsStore.openDatabase(m_dbName);
        boolean changed = false;
        if (db != null) {

            String insStr;
            String search = m_srchdlg_text.getText().toString();

            // The typed search text becomes the entry's label; an empty box falls back to the
            // formatted RGB value.
            if (search.isEmpty())
                insStr = ColorPickerDialog.formatRgb(color);
            else
                insStr = search;


            // Returns the new type id, or -1 when nothing was saved.
            int type = ItemFunctionsActivity.saveColor(color, db, insStr);

            if (type != -1) {
                Candidate row = new Candidate();
                row.startOffset = color;
                row.endOffset = type;

                // Switches the note to the newly saved colour type as if the user had picked it.
                applyType(row);
                changed = true;
            }
            ((MemDatabase) db).closeHandle(false);
        }

        // Runs after the database handle is closed so that the list reloads with the new row.
        if (changed) {
            refreshUi();
            AppUtils.showToastAndLog(getActivity(), getString(R.string.color_added));
        }
    }

    public final void refreshUi() {

        // Nothing to fill until onCreateView has found the spinner or the list.
        if (m_spin == null && m_lv == null)
            return;

        AbstractDatabase db = SettingsStore.openDatabase(m_dbName);
        if (db != null) {

            // Queried once and cached, because -1 marks "not loaded".
            if (default_item == -1)
                default_item = ItemFunctionsActivity.queryFirstValue(db);

            int color = 0;


            if (m_spin == null) {
                Candidate[] rows = AbstractPagerActivity.loadItemRows(db);
                int ndx = 0;
                // Linear search for the note's type. ndx becomes -1 when rows is null or has no
                // match, and color then stays 0.
                for (; rows != null && ndx < rows.length; ndx++) {
                    if (rows[ndx].endOffset == m_curf.type)
                        break;
                }
                if (rows == null || ndx >= rows.length)
                    ndx = -1;
                if (ndx >= 0)
                    color = rows[ndx].startOffset;

                // The filtered rows can differ from rows, so the selected index is searched again
                // in f_rows.
                Candidate[] f_rows = AbstractPagerActivity.filterRows(rows, -1, true);

                ArrayAdapter<?> adapter = null;
                Context c = getContext();
                // adapter stays null when there are no rows or the fragment is detached
                // (getContext is null), which clears the list.
                if (f_rows != null && c != null) {
                    adapter = new ListRowAdapter(this, c, f_rows);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }

                m_lv.setAdapter(adapter);

                int selected_item = -1;

                for (ndx = 0; f_rows != null && ndx < f_rows.length; ndx++) {
                    if (f_rows[ndx].endOffset == m_curf.type) {
                        selected_item = ndx;
                        break;
                    }
                }

                if (selected_item >= 0) {
                    // Scrolls to the row and checks it; with no match, no row is checked.
                    m_lv.setSelection(selected_item);
                    m_lv.setItemChecked(selected_item, true);
                }
            } else {
                TypeSpinnerAdapter adapter = AbstractPagerActivity.createTypeSpinnerAdapter(db, this.getActivity(), -1, m_userOnly);
                if (adapter != null) {
                    m_spin.setAdapter(adapter);
                    // setupSpinner selects the note's type and returns that row's colour.
                    color = AbstractPagerActivity.setupSpinner(this.getActivity(), db, m_spin, m_btn_prev, null, m_curf.type);
                }

                setCalendarDate(m_curf.date);
            }

            updateViews(color);

            ((MemDatabase) db).closeHandle(false);
        }
    }

    public final void updateSpinAndDate() {

        // If the type is not found, the colour stays 0, which updateViews turns into opaque black
        // 0xff000000.
        int color = 0;

        int ndx = 0;
        // Reads Candidate rows straight from the spinner adapter; this method dereferences m_spin
        // and m_cview, so it needs spinner mode.
        for (; ndx < m_spin.getCount(); ndx++) {
            Candidate row = (Candidate) m_spin.getAdapter().getItem(ndx);
            if (row.endOffset == m_curf.type) {
                color = row.startOffset;
                break;
            }
        }

        updateViews(color);

        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // Seconds to milliseconds minus the local offset, the inverse of onSelectedDayChange.
        long ms = m_curf.date * 1000L - offset;

        m_cview.setDate(ms);
    }

    public final void setCalendarDate(long date) {
        Calendar cal = Calendar.getInstance();

        // Long.MIN_VALUE means no date, so the calendar shows now.
        if (date == Long.MIN_VALUE)
            date = cal.getTimeInMillis();
        else {
            int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            date = date * 1000L - offset;
        }
        m_cview.setDate(date);
    }

    /**
     * Applies icon_size when set and then shows the prev icon.
     */
    public final void showPrevIcon() {
        if (icon_size != -1) {
            ViewGroup.LayoutParams lp = m_prev_icon.getLayoutParams();
            lp.width = lp.height = icon_size;
            m_prev_icon.setLayoutParams(lp);
        }
        m_prev_icon.setVisibility(View.VISIBLE);
    }

    public final void updateViews(int color) {
        // Forces full alpha, so 0x123456 becomes 0xff123456.
        color |= 0xff000000;

        // Flag bit 31 controls icon0.
        if ((m_curf.flags & 0x80000000L) != 0) {
            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon0.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon0.setLayoutParams(lp);
            }
            m_icon0.setVisibility(View.VISIBLE);

        } else
            m_icon0.setVisibility(View.GONE);

        // icon1 needs type 1-5, 10-18 or 31 and any of the low three flag bits; for type 31, flag
        // bits 28-30 also show the prev icon.
        if ((m_curf.type > 0 && m_curf.type < 6 || m_curf.type > 9 && m_curf.type < 19 || m_curf.type == 31)
                && (m_curf.flags & 7) != 0) {

            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon1.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon1.setLayoutParams(lp);
            }
            m_icon1.setVisibility(View.VISIBLE);

            if (m_curf.type == 31) {
                if ((m_curf.flags & 0x70000000L) != 0)
                    showPrevIcon();
                else
                    m_prev_icon.setVisibility(View.GONE);
            } else
                m_prev_icon.setVisibility(View.GONE);

            m_icon2.setVisibility(View.GONE);
        } else if (m_curf.type == 31 && (m_curf.flags & 7) == 0 && (m_curf.flags & 0x70000000L) != 0) {
            showPrevIcon();
            m_icon1.setVisibility(View.GONE);
            m_icon2.setVisibility(View.GONE);
        } else if (m_curf.type == 29) {
            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon2.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon2.setLayoutParams(lp);
            }

            m_icon2.setVisibility(View.VISIBLE);
            m_prev_icon.setVisibility(View.GONE);

            m_icon1.setVisibility(View.GONE);

        } else {
            m_icon1.setVisibility(View.GONE);
            m_icon2.setVisibility(View.GONE);
            m_prev_icon.setVisibility(View.GONE);
        }

        // icon4 needs type 1-5 or 10-18 and flag bit 23.
        if ((m_curf.type > 0 && m_curf.type < 6 || m_curf.type > 9 && m_curf.type < 19)
                && (m_curf.flags & 0x800000L) != 0) {

            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon4.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon4.setLayoutParams(lp);
            }

            m_icon4.setVisibility(View.VISIBLE);
        } else {
            m_icon4.setVisibility(View.GONE);
        }

        // icon5, icon6 and icon7 each need type >= 100 and flag bit 24. Bit 26 set shows icon5 and
        // clear shows icon6, so at most one of the two appears; icon7 also needs bit 25. For
        // example, type 100 with flags 0x03000000 shows icon6 and icon7.
        if (m_curf.type >= 100 && (m_curf.flags & 0x1000000L) != 0 && (m_curf.flags & 0x4000000L) != 0) {
            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon5.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon5.setLayoutParams(lp);
            }

            m_icon5.setVisibility(View.VISIBLE);
        } else {
            m_icon5.setVisibility(View.GONE);
        }

        if (m_curf.type >= 100 && (m_curf.flags & 0x1000000L) != 0 && (m_curf.flags & 0x4000000L) == 0) {
            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon6.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon6.setLayoutParams(lp);
            }

            m_icon6.setVisibility(View.VISIBLE);
        } else {
            m_icon6.setVisibility(View.GONE);
        }

        if (m_curf.type >= 100 && (m_curf.flags & 0x1000000L) != 0 && (m_curf.flags & 0x2000000L) != 0) {
            if (icon_size != -1) {
                ViewGroup.LayoutParams lp = m_icon7.getLayoutParams();
                lp.width = lp.height = icon_size;
                m_icon7.setLayoutParams(lp);
            }

            m_icon7.setVisibility(View.VISIBLE);
        } else {
            m_icon7.setVisibility(View.GONE);
        }


        // The title and date colour is picked against the row colour, using the configured icon
        // colour or, when none is set, default_item.
        int t = icon_color;
        if (t == -1)
            t = default_item;
        int icon_mask = color;
        int color2 = AppUtils.pickOverlayColor(icon_mask, t);
        m_title.setTextColor(color2);
        m_date.setTextColor(color2);

        String title = m_curf.text;
        // Geo types store a URI as text; types 31 and 32 pass true to parseGeoUri.
        if (m_curf.type == 31 || m_curf.type == 28 || m_curf.type == 32) {
            DisplayTextResult dtr = LocationTracker.parseGeoUri(title, m_curf.type == 31 || m_curf.type == 32);
            // Only a parsed result with points replaces the raw text, using its label, or its name
            // when the label is empty.
            if (dtr.points != null) {
                title = (String) dtr.label;
                if (title.length() == 0)
                    title = (String) dtr.name;
            }
        }
        m_title.setText(title);
        // Long.MIN_VALUE means no date and leaves the date text blank.
        if (m_curf.date == Long.MIN_VALUE)
            m_date.setText("");
        else
            m_date.setText(AppUtils.formatDateTimeLocal(getActivity(), m_curf.date));

        // The background uses the same opaque row colour that picked the text colour.
        m_layout.setBackgroundColor(color | 0xff000000);

        // The search hint shows only for types up to 99.
        if (m_userOnly)
            m_searchInfo.setVisibility(m_curf.type > 99 ? View.GONE : View.VISIBLE);
    }

    /**
     * No text editor or list model belongs to this fragment, so these return null.
     */
    @Override
    public final EditText getEditText() {
        return null;
    }

    @Override
    public final ListItem getNoteModel() {
        return null;
    }

    /**
     * Returns the same object that type, date and flag edits modify.
     */
    @Override
    public final NoteItem getCurrentFolder() {
        return m_curf;
    }


}
