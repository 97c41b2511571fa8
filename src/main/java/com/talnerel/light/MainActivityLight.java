/*
 * Provides the main screen of the light build on top of AbstractPagerActivity. It supplies drawer
 * rows for three states (no open database, view modes 1 or 2, and all others) and submenu rows for
 * items 9 and 6, then routes menu ids either to its own dialogs and activities or to the base
 * class. It builds dialogs 2, 3 and 13 once and refreshes 3 and 13 on every show, with dialog 13's
 * text coming from a Bundle through setLocalizedText. On a fresh start where the sample database
 * is the only database file, it shows dialog 11.
 */
package com.talnerel.light;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import viewutils.CheckBoxChangeListener;
import viewutils.RadioCheckListener;
import app.viewutils.ViewUtils;

import com.talnerel.AbstractPagerActivity;
import com.talnerel.DismissClickListener;
import com.talnerel.MainActivityClickListener;
import com.talnerel.SettingsStore;

import com.talnerel.ListenerHolder;

import java.io.File;
import java.util.Locale;

public class MainActivityLight extends AbstractPagerActivity {
   /**
    * Set when dialog 3 is first created, together with radioGroup, and reused by later shows.
    */
   public AlertDialog	radioDialog = null;
   public RadioGroup   radioGroup;
   /**
    * Set when dialog 13 is created and filled with new text in onPrepareDialog.
    */
   public TextView     infoText;
   /**
    * Set to false while onPrepareDialog clears the radio group and back to true afterwards.
    */
   public boolean		suppressRadioEvents = false;

   @Override
   public final int[][] getGridLayout()
   {
      // Each row is {menu id, title string, icon, fourth value}; the ids are the ones
      // handleMenuAction receives.
      int[][] reqData0 = new int[][] {
            {1, 2131821137, 2131230921, 0},
            {2, 2131821075, 2131230920, 0},
            {3, 2131821090, 2131231014, 0},
            {12, 2131821085, 2131230960, 0},
            {4, 2131821678, 2131231028, 0},
            {5, 2131821141, 2131230926, 0},
            {6, 2131821651, 2131231024, 1},
            {8, 2131821152, 2131230925, 1},
            {9, 2131821054, 2131230949, 0},
            {11, R.string.combo_full_version_title, 2131231105, 0},
            {10, R.string.submenu_about_title, 2131230878, 0}
      };
      int[][] reqData1 = new int[][] {
            {13, 2131820615, 2131230888, 0},
            {17, 2131821037, 2131230888, 0},
            {14, 2131820613, 2131230996, 0},
            {15, 2131820614, 2131231039, 0},
            {4, 2131821678, 2131231028, 1},
            {8, 2131821152, 2131230925, 1},
            {9, 2131821054, 2131230949, 0},
            {11, R.string.combo_full_version_title, 2131231105, 0},
            {10, R.string.submenu_about_title, 2131230878, 0}
      };
      int[][] reqData2 = new int[][] {
            {1, 2131821137, 2131230921, 1},
            {8, 2131821152, 2131230925, 1},
            {9, 2131821054, 2131230949, 0},
            {11, R.string.combo_full_version_title, 2131231105, 0},
            {10, R.string.submenu_about_title, 2131230878, 0}
      };
      // A currentDb handle of 0 gets the short list, before viewMode is checked at all.
      if (currentDb.handle == 0) {
         return reqData2;
      } else {
         int mode = viewMode;
         if (mode == 1 || mode == 2) return reqData1;
      }
      return reqData0;
   }

   @Override
   public final int[][] getGridLayoutFor(int kind)
   {
      int[][] reqData0 = new int[][] {
            {102, 2131821055, 2131230949, 2},
            {103, 2131821053, 2131230949, 2},
            {104, 2131821058, 2131230949, 2},
            {105, 2131821057, 2131230949, 2},
            {108, 2131821056, 2131230949, 2}
      };
      int[][] reqData1 = new int[][] {
            {106, 2131820851, 2131231024, 2},
            {107, 2131820603, 2131231024, 2}
      };
		
      // Only kinds 9 and 6 have submenus; any other kind gets null.
      if (kind == 9) return reqData0;
      else {
         if (kind == 6) return reqData1;
      }
      return null;		
   }
	
   @Override
   public final void handleMenuAction(long oid)
   {		
      // Ids 106, 11, 5 and 10 are handled here; 13, 17, 14 and 15 go to the base class. Both
      // groups then close the drawer, while any other id goes to the base class and returns with
      // the drawer left as it is.
      if (oid == 106) {
         showDialog(2);
      } else if (oid == 11) {			
         Intent target = new Intent(this, FullVersionActivity.class);
         startActivity(target);
      } else if (oid == 5) {
         showDialog(9);
      } else if (oid == 10) {
         Intent about_intent = new Intent(this, AboutActivityLight.class);
         startActivity(about_intent);
      } else {
         if (oid == 13 || oid == 17) {
            super.handleMenuAction(oid);
         } else {
            if (oid == 14) {
               super.handleMenuAction(oid);
            } else {
               if (oid != 15) {
                  // other actions leave the drawer as it is
                  super.handleMenuAction(oid);
                  return;
               }
               super.handleMenuAction(oid);
            }
         }
      }
      drawerLayout.closeDrawer(drawerList);
   }
   
   /**
    * "Text" is a string resource id, and "Var1" and "Var2" are optional format arguments, where -1
    * means absent; Var2 is read only when Var1 is set. For example, Var1 3 without Var2 gives
    * getString(Text, 3).
    */
   public static void setLocalizedText(ListenerHolder owner, TextView text, Bundle params)
   {
      String prop;
      int val1 = params.getInt("Var1", -1);
      int val2;

      if (val1 == -1) {
         prop = owner.getString(params.getInt("Text"));
      } else {
         val2 = params.getInt("Var2", -1);
         if (val2 == -1) {
            prop = owner.getString(params.getInt("Text"), val1);
         } else {
            prop = owner.getString(params.getInt("Text"), val1, val2);
         }
      }
      text.setText(prop);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Runs only on a fresh start, not on a restore, so dialog 11 is not shown again after
      // rotation.
      if (savedInstanceState == null) {
         ViewUtils utils = ViewUtils.getInstance();
         utils.loadConfig();

         if (!sSyncing) {
            String sample = currentDb.getFileName();
            // Matches the sample database name in both forms that parseDeepLink uses.
            if (sample.equals("sample") || sample.equals("\u043e\u0431\u0440\u0430\u0437\u0435\u0446")) {
               File dbDir = new File(SettingsStore.dbPath);
               // A count of 1 means the sample is the only database file in the folder.
               int count = countDbFiles(this, dbDir, null, false, null);
               if (count == 1) {
                  showDialog(11);
               }
            }
         }
      }
   }

   @Override
   public final Dialog onCreateDialog(int id, Bundle savedInstanceState)
   {
      TextView text;
      View view;
      switch (id) {
      // The pref and premium boxes start from settings 4 and 6 of currentDb (nonzero means
      // checked), clip and free start as the layout has them, and each box gets listener index 0
      // to 3.
      case 2:
         AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131821095).create();
         view = dialog.getLayoutInflater().inflate(2131492974, null);
         dialog.setView(view);
			
         CheckBox clip = (CheckBox)view.findViewById(2131297134);
         CheckBox free = (CheckBox)view.findViewById(2131296549);
         CheckBox pref = (CheckBox)view.findViewById(2131296548);
         CheckBox premium = (CheckBox)view.findViewById(2131296547);
			
         pref.setChecked(SettingsStore.getIntFrom(4, 0, currentDb) != 0);
         premium.setChecked(SettingsStore.getIntFrom(6, 0, currentDb) != 0);
			
         pref.setOnCheckedChangeListener(new CheckBoxChangeListener(this, 0));
         premium.setOnCheckedChangeListener(new CheckBoxChangeListener(this, 1));
         clip.setOnCheckedChangeListener(new CheckBoxChangeListener(this, 2));
         free.setOnCheckedChangeListener(new CheckBoxChangeListener(this, 3));
			
         return dialog;
      case 3:
         // Kept in fields so onPrepareDialog can reset the group on each show.
         radioDialog = new AlertDialog.Builder(this).setTitle(2131821074).create();
         view = radioDialog.getLayoutInflater().inflate(2131492961, null);
         radioDialog.setView(view);
         radioGroup = (RadioGroup)view.findViewById(2131296984);
         radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
         return radioDialog;
      case 13:
         // Needs the Bundle given to showDialog, as onOptionsItemSelected supplies, for its
         // "Title" entry.
         AlertDialog alert = new AlertDialog.Builder(this).setTitle(savedInstanceState.getInt("Title"))
               .setPositiveButton(android.R.string.ok, new DismissClickListener(10)).create();
         view = alert.getLayoutInflater().inflate(2131492959, null);
         infoText = (TextView)view.findViewById(2131296611);
         // Only a Russian default locale shows this extra link.
         if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            text = (TextView)view.findViewById(2131296609);
            text.setText(Html.fromHtml("<a href=\"http:\">" + text.getText().toString() + "</a>"));
            text.setVisibility(View.VISIBLE);
            text.setOnClickListener(new MainActivityClickListener(this, 3));
         }
         text = (TextView)view.findViewById(R.id.fullPrice);
         text.setText(Html.fromHtml("<a href=\"http:\">" + text.getText().toString() + "</a>"));
         text.setOnClickListener(new MainActivityClickListener(this, 4));
         alert.setView(view);
         return alert;
      default:
      }
      return super.onCreateDialog(id, savedInstanceState);
   }
	
   @Override
   public final void onPrepareDialog(int id, Dialog dialog, Bundle bundle)
   {			
      switch (id) {
      case 3:
         // clearCheck can report a change to the group's listener, and the flag is false during
         // that call and true once it ends.
         suppressRadioEvents = false;
         radioGroup.clearCheck();
         suppressRadioEvents = true;
         break;
      case 13:
         // Managed dialogs are created once and reused, so the title and text are reset on each
         // show from the current Bundle.
         dialog.setTitle(bundle.getInt("Title"));
         setLocalizedText(this, infoText, bundle);
         break;
      }
      super.onPrepareDialog(id, dialog, bundle);
   }
   
   @Override
   public final boolean onOptionsItemSelected(MenuItem item)
   {
      // The base class gets the first chance, and only items it leaves unhandled reach the check
      // below.
      if (super.onOptionsItemSelected(item)) {
         return true;
      }
      boolean result = false;
      int id = item.getItemId();
	
      // This item opens dialog 13 without Var1, so its text is the plain string.
      if (id == 2131296751) {
         Bundle params = new Bundle();
         params.putInt("Title", 2131820970);
         params.putInt("Text", 2131820969);
			
         showDialog(13, params);
         result = true;
      }
       return result;
   }
}
