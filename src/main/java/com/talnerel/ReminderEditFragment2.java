/*
 * Extends the reminder editor with a second note field and two unit spinners, and packs the
 * spinner choices into bit fields of the item's flags. onCreateView builds the spinners, with
 * plain or colour-aware adapters depending on textColor2, and then calls bindNote to decode the
 * flags into the widgets. buildReminder encodes the widgets back into the flags. isChangedFrom
 * validates the note through LocationTracker.parseGeoUri and prepends the parsed name to the item
 * text. saveState and the instance-state hooks carry unsaved note edits across recreation, and the
 * static helpers label the spinners from the tier tables in MWMListenerService.
 */
package com.talnerel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import adapter.SpinnerColorAdapter;
import format.SqlFormatter;
import geo.DisplayTextResult;
import state.StateHolder;
import app.base.AppUtils;

public class ReminderEditFragment2 extends ReminderEditFragment{
   public Spinner durationSpinner;
   public TextView durationLabel;
   public Spinner intervalSpinner2;
   public TextView intervalLabel;
   public MonitoringEditText noteEditText;
   public String originalText;
   /**
    * A textColor2 of -1 selects stock ArrayAdapters. Any other value selects SpinnerColorAdapter
    * with both text colours.
    */
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      View view = inflateView(inflater, container);
      intervalCheck.setText(getString(R.string.msg_delay_after_save));
      if(textColor2 == -1){
         final ArrayAdapter<CharSequence> sequenceAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.delay_span, android.R.layout.simple_spinner_item);
         sequenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         intervalSpinner.setAdapter(sequenceAdapter);
         final ArrayAdapter<CharSequence> sequence2Adapter = ArrayAdapter.createFromResource(getActivity(), R.array.repeat_period, android.R.layout.simple_spinner_item);
         sequence2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         weekdaySpinner.setAdapter(sequence2Adapter);
      }else{
         // ORing with 0xff000000 forces full opacity, so 0x336699 becomes 0xff336699.
         intervalSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.delay_span, this.textColor2, this.textColor | 0xff000000));
         weekdaySpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.repeat_period, this.textColor2, this.textColor | 0xff000000));
      }
      durationSpinner = (Spinner)view.findViewById(R.id.spinner_duration2);
      if(textColor2 == -1){
         durationSpinner.setAdapter(createUnitAdapter(getActivity(), R.array.reminder_period_unit));
      }else{
         durationSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), buildUnitLabels(getActivity(), R.array.reminder_period_unit, false), this.textColor2, this.textColor | 0xff000000));
      }
      durationLabel = (TextView)view.findViewById(R.id.label_duration2);
      intervalLabel = (TextView)view.findViewById(R.id.label_interval2);
      // Index 6 is only the initial choice; bindNote later overwrites it from the flags unless the
      // view is being restored.
      durationSpinner.setSelection(6);
      intervalSpinner2 = (Spinner)view.findViewById(R.id.spinner_interval2);
      if(textColor2 == -1){
         intervalSpinner2.setAdapter(createUnitAdapter(getActivity(), R.array.reminder_interval_unit2));
      }else{
         durationLabel.setTextColor(textColor2);
         intervalLabel.setTextColor(textColor2);
         intervalSpinner2.setAdapter(new SpinnerColorAdapter(getActivity(), buildUnitLabels(getActivity(), R.array.reminder_interval_unit2, false), this.textColor2, 0xff000000 | this.textColor));
      }
      noteEditText = (MonitoringEditText)view.findViewById(R.id.text_reminder_edit2);
      applyTextStyle(noteEditText, true);
      noteEditText.setOnEditorActionListener(new EditorActionHandler(1, this));
      noteEditText.addTextChangedListener(new MultiTextWatcher(1, this));
      // Must run after every view field above is assigned, because bindNote writes to the note
      // field and all of the spinners.
      bindNote(note, savedInstanceState != null);
      return view;
   }
   @Override public void onSaveInstanceState(Bundle outState){
      super.onSaveInstanceState(outState);
      // Saves the edit flag under EditMode2, which onViewStateRestored reads back.
      outState.putBoolean("EditMode2", noteEditText.hasChanged);
   }
   @Override public void onViewStateRestored(Bundle savedInstanceState){
      super.onViewStateRestored(savedInstanceState);
      if(savedInstanceState != null){
         // This runs after onCreateView, so it overrides whatever the setText in bindNote did to
         // the change flag.
         if(savedInstanceState.getBoolean("EditMode2"))
            noteEditText.markUserEdit();
         else
            noteEditText.hasChanged = false;
      }
   }
   @Override public void bindNote(ListItem reminder, boolean restored){
      super.bindNote(reminder, restored);
      // Returns early when the base layout was not built or no reminder was given.
      if(optionsLayout == null)
         return;
      if(reminder == null)
         return;
      // The reminder must be a LabeledNote. Its label is kept as originalText, which isChangedFrom
      // compares against in mode 2.
      originalText = ((LabeledNote)reminder).label;
      noteEditText.setText(originalText);
      if(!restored){
         if(noteLoader != null){
            // When a loader is pending, its saved item replaces the reminder as the source for the
            // text and flags.
            reminder = (ListItem)noteLoader.item;
         }
         if(prefixLength >= 0){
            // Subtracts the label length plus one separator. For example, a prefixLength of 20
            // with the label "Home" leaves 15, so the first 15 characters of the text go to
            // noteText2.
            prefixLength -= originalText.length() + 1;
            noteText2.setText(reminder.text.substring(0, prefixLength));
         }
         // bits 28-30: delay selection + 1, only used for reminder states 31 and 32
         if((reminder.flags & 0x70000000L) != 0 && (reminder.type == 31 || reminder.type == 32)){
            // Despite its name, color holds the delay spinner position: the 3-bit field minus one,
            // so a stored 3 selects index 2.
            final int color = (int)((reminder.flags & 0x70000000L) >> 28) - 1;
            intervalCheck.setChecked(true);
            // Type 32 keeps the delay checked but hides its spinner.
            intervalSpinner.setVisibility(reminder.type == 32 ? View.GONE : View.VISIBLE);
            intervalSpinner.setSelection(color);
         }else{
            intervalCheck.setChecked(false);
            intervalSpinner.setVisibility(View.GONE);
         }
         // Bits 4-7 hold the duration position and bits 12-15 the interval position. For example,
         // flags 0x3050 select duration 5 and interval 3.
         durationSpinner.setSelection((int)((reminder.flags & 0xf0L) >> 4));
         intervalSpinner2.setSelection((int)((reminder.flags & 0xf000L) >> 12));
         if(noteLoader != null){
            // values[1] holds the unsaved note text from saveState. It is consumed once and then
            // nulled, and the loader is dropped so it cannot reapply.
            String[] values = (String[])noteLoader.values;
            if(values.length > 1 && values[1] != null){
               noteEditText.setText(values[1]);
               noteEditText.markUserEdit();
               ((String[])noteLoader.values)[1] = null;
            }
            noteLoader = null;
         }
      }
   }
   @Override public void resetText(boolean hard){
      super.resetText(hard);
      // Clears the change flag on every reset; a hard reset also empties the note.
      noteEditText.hasChanged = false;
      if(hard){
         noteEditText.setText("");
      }
   }

   @Override public ListItem buildReminder(){
      ListItem wui = super.buildReminder();
      if(wui==null)return null;
      // Type 19 becomes 32 and any other type becomes 31, which are the two types whose delay bits
      // bindNote decodes.
      wui.type = wui.type==19?32:31;
      wui.flags &= ~0x70000000L;
      if(intervalCheck.isChecked()){
         // The + binds before the <<, so the stored value is the position plus one, and zero still
         // means no delay. Position 0 stores 0x10000000.
         wui.flags |= (long)(intervalSpinner.getSelectedItemPosition() +1<< 28);
      }
      // Each field is cleared before it is ORed, so stale bits from an earlier selection cannot
      // mix into the new value.
      wui.flags &= ~0xf0L;
      wui.flags |= durationSpinner.getSelectedItemPosition()<< 4;
      wui.flags &= ~0xf000L;
      wui.flags |= intervalSpinner2.getSelectedItemPosition() << 12;
      return wui;
   }

   @Override public int getLayoutId(){
      // A popupCloseCount of 1 selects record_edit3, 2 selects record_edit4, and any other value
      // selects record_edit2.
      int idx = ReminderActivity.popupCloseCount;
      return idx==1?R.layout.record_edit3:idx==2?R.layout.record_edit4:R.layout.record_edit2;
   }
   @Override public StateHolder saveState(StateHolder holder){
      // Ignores the incoming holder and builds a new one. values[1] gets the note text only when
      // it was edited, otherwise null, and bindNote reads that slot later.
      StateHolder state = new StateHolder(8, false);
      String[] values = new String[2];
      state.values = values;
      MonitoringEditText text = noteEditText;
      if(text.hasChanged){
         values[1] = text.getText().toString();
      }else{
         values[1] = null;
      }
      StateHolder result = super.saveState(state);
      // After the base fills in the item, the activity's adjustNote may replace it.
      result.item = ((ReminderActivity)getActivity()).adjustNote((ListItem)result.item);
      return result;
   }
   @Override public boolean isChangedFrom(ListItem src){
      // In mode 2 a change means the note differs from originalText; in other modes any non-empty
      // note counts. Both unit fields being zero shows a toast and marks the item with type -1,
      // and a failed parse also sets -1. The method still returns true in those cases.
      if((ReminderActivity.mode == 2 ? !originalText.equals(noteEditText.getText().toString()) : noteEditText.length() > 0) || super.isChangedFrom(src)){
         Context context = getActivity();
         if((src.flags & 0xf0L) == 0 && (src.flags & 0xf000L) == 0){
            AppUtils.showToastAndLog(context, context.getString(R.string.msg_reminder_unspecified_period));
            src.type = -1;
         }else{
            String body = validateText(getActivity(), noteEditText.getText().toString());
            if(body.length() > 0){
               // The parsed name goes first, followed by a space and the old text, so "Park" and
               // "walk" give "Park walk".
               src.text = src.text.length() > 0 ? SqlFormatter.startWith(body, " ").append(src.text).toString() : body;
            }else{
               src.type = -1;
            }
         }
         return true;
      }
      return false;
   }
   /**
    * Returns the parsed name when the parse found points. Otherwise it shows the failure message
    * with the result's label and returns "", which isChangedFrom treats as invalid.
    */
   public static String validateText(FragmentActivity activity, String text){
      DisplayTextResult result = LocationTracker.parseGeoUri(text, true);
      if(result.points != null){
         return (String)result.name;
      }
      AppUtils.showToastAndLog(activity, String.format(
            activity.getString(R.string.msg_reminder_failed), (String)result.label));
      return "";
   }
   /**
    * Uses the long labels, which include the resource text as a prefix.
    */
   public static ArrayAdapter createUnitAdapter(FragmentActivity activity, int unitsId){
      String[] values = buildUnitLabels(activity, unitsId, false);
      final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, values);
      spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      return spinnerAdapter;
   }
   /**
    * Builds labels only for the two known unit arrays and returns null for any other id. Index 0
    * always keeps its resource text unchanged.
    */
   public static String[] buildUnitLabels(FragmentActivity activity, int unitsId, boolean shortVersion){
      if(unitsId == R.array.reminder_interval_unit2){
         final String[] zones = activity.getResources().getStringArray(R.array.reminder_interval_unit2);
         final String[] labels = new String[zones.length];
         for(int zone = 0; zone < zones.length; ++zone){
            final int valueM;
            if(zone < 8){
               // The first 8 entries come from distanceTiersM; later entries use
               // Integer.MAX_VALUE.
               valueM = MWMListenerService.distanceTiersM[zone];
            }else{
               int count = MWMListenerService.alertCount;
               valueM = Integer.MAX_VALUE;
            }
            final String prefix = shortVersion ? "" : SqlFormatter.concat(new StringBuilder(), zones[zone], " ");
            if(zone > 0){
               // Values of 1000 m and above are shown as whole kilometres by integer division, so
               // 2500 gives 2 followed by the km unit. Values below that stay in metres, so 500
               // gives 500 followed by the m unit.
               labels[zone] = SqlFormatter.startWith(prefix)
                     .append(valueM >= 1000 ? valueM / 1000 : valueM)
                     .append(activity.getString(valueM >= 1000
                           ? R.string.text_unit_km
                           : R.string.text_unit_m))
                     .toString();
            }else{
               labels[zone] = zones[zone];
            }
         }
         return labels;
      }else
      if(unitsId == R.array.reminder_period_unit){
         final String[] zones = activity.getResources().getStringArray(R.array.reminder_period_unit);
         final String[] labels = new String[zones.length];
         for(int zone = 0; zone < zones.length; ++zone){
            final int valueMs;
            // The first 12 entries come from delayTiersMs; later entries use Integer.MAX_VALUE.
            if(zone < 12){
               valueMs = MWMListenerService.delayTiersMs[zone];
            }else{
               int count = MWMListenerService.alertCount;
               valueMs = Integer.MAX_VALUE;
            }
            if(zone > 1){
               final String prefix = shortVersion ? "" : SqlFormatter.concat(new StringBuilder(), zones[zone], " ");
               // Values of 60000 ms and above are shown in whole minutes, so 90000 gives 1
               // followed by the min unit. Values below that are shown in seconds, so 5000 gives 5
               // followed by the sec unit.
               labels[zone] = SqlFormatter.startWith(prefix)
                     .append(valueMs >= 60000 ? valueMs / 60000 : valueMs / 1000)
                     .append(activity.getString(valueMs >= 60000
                           ? R.string.text_unit_min
                           : R.string.text_unit_sec))
                     .toString();
            }else
            if(zone == 1){
               // Index 1 is shown in tenths of a second after a "0." prefix, so 500 ms gives 0.5
               // followed by the sec unit.
               final String prefix = shortVersion ? "" : SqlFormatter.concat(new StringBuilder(), zones[zone], " 0.");
               labels[zone] = SqlFormatter.startWith(shortVersion ? "0." : prefix)
                     .append(valueMs / 100)
                     .append(activity.getString(R.string.text_unit_sec))
                     .toString();
            }else{
               labels[zone] = zones[zone];
            }
         }
         return labels;
      }else{
         return null;
      }
   }
   /**
    * Passing true hides the four extra views and false shows them; the base call handles its own
    * views.
    */
   @Override public void setRepeatOptionsVisible(boolean hide){
      super.setRepeatOptionsVisible(hide);
      if(!hide){
         durationSpinner.setVisibility(View.VISIBLE);
         durationLabel.setVisibility(View.VISIBLE);
         intervalSpinner2.setVisibility(View.VISIBLE);
         intervalLabel.setVisibility(View.VISIBLE);
      }else{
         durationSpinner.setVisibility(View.GONE);
         durationLabel.setVisibility(View.GONE);
         intervalSpinner2.setVisibility(View.GONE);
         intervalLabel.setVisibility(View.GONE);
      }
   }
}
