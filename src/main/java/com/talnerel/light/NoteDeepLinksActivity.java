/*
 * Opens a note from a link. parseDeepLink takes a link id from the DeferredDLMWMID extra, else
 * from the last mwm= value in the URI query, else from a fixed last path segment, and returns a
 * BitmapInfo for ids 1 to 4 and null for anything else. onCreate copies the result into the launch
 * intent's extras before the inherited onCreate runs and tracks event 806 or 807; with no
 * recognised link it finishes at once. FullVersionActivity uses the same parser.
 */
package com.talnerel.light;

import config.DisplayTextResult;

import model.BitmapInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.viewutils.ViewUtils;

import com.talnerel.AbstractPagerActivity;
import com.talnerel.SettingsStore;

public class NoteDeepLinksActivity extends ComplexNoteActivityLight {
   public static final int defaultMode = 0;
	
   public static BitmapInfo parseDeepLink(Intent target, DisplayTextResult localeName)
   {
      String cmp;
      int oid;
      if (target != null) {
         // The extra wins, and the URI is read only when the extra is absent or -1.
         oid = target.getIntExtra("DeferredDLMWMID", -1);
         if (oid == -1) {
            Uri data = target.getData();
            if (data != null) {
               String query = data.getQuery();
               if (query != null) {
                  // lastIndexOf makes the later value win. For "a=b&mwm=3&c=d", the rest is
                  // "3&c=d", the & is at 1, and "3" is parsed.
                  int mpos = query.lastIndexOf("mwm=");
                  if (mpos >= 0) {
                     String mwm = query.substring(mpos + 4);
                     if (!mwm.isEmpty()) {
                        mpos = mwm.indexOf("&");
                        // A value that begins with & is not cut, because only a position above 0
                        // trims it.
                        if (mpos > 0) {
                           mwm = mwm.substring(0, mpos);
                        }
                        oid = SettingsStore.parseIntOr(-1, mwm);
                     }
                  }
               }
               // The path is checked only when the query gave no id.
               if (oid == -1) {
                  // known link paths map to fixed link ids
                  cmp = data.getLastPathSegment();
                  if (cmp != null) {
                     if (cmp.equals("420")) {
                        oid = 1;
                     } else
                        if (cmp.equals("426")) {
                           oid = 2;
                        } else
                           if (cmp.equals("440")) {
                              oid = 3;
                           } else
                              if (cmp.equals("437")) {
                                 oid = 4;
                              }
                  }
               }
            }
         }
         // Ids 1 and 2 choose the database name from the locale's asset prefix, where "ru/" gets
         // the other form of the sample name; an id outside 1 to 4 falls through to null.
         if (oid == 1 || oid == 2) {
            cmp = (String)localeName.assetPrefix;
            if (cmp.equals("ru/")) {
               return BitmapInfo.create(oid, 2188, 17, "\u043e\u0431\u0440\u0430\u0437\u0435\u0446");
            } else {
               return BitmapInfo.create(oid, 2216, 17, "sample");
            }
         } else
            if (oid == 3) {
               return BitmapInfo.create(oid, 583, 18, "plan");
            } else
               if (oid == 4) {
                  return BitmapInfo.create(oid, -1, -1, "");
               }
      }
      return null;
   }
	
   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      Intent target = getIntent();
      // A link can be the app's first start: the first-run copies run as the main screen runs them.
      DisplayTextResult.firstRun = savedInstanceState == null && null == AbstractPagerActivity.pendingDb;
      // loaderState must be set before parsing, because parseDeepLink reads its asset prefix for
      // ids 1 and 2.
      loaderState = AbstractPagerActivity.initLocaleSettings(this, null);
      BitmapInfo blk = parseDeepLink(target, loaderState);
		
      if (blk != null) {
         // These are the same keys buildNoteIntent writes for widgets, so the inherited onCreate
         // reads a link exactly like a widget launch.
         target.putExtra("CompNoteOid", blk.oid);
         target.putExtra("CNDBName", blk.dbName);
         target.putExtra("WCNMode", blk.mode);
			
         super.onCreate(savedInstanceState);
         // Kind 3 tracks 807, and every other kind tracks 806.
         int action = 806;

         if (blk.kind == 3) {
            action = 807;
         }
         ViewUtils utils = ViewUtils.getInstance();
         utils.loadConfig().trackEvent(action);
      } else {
         // Android requires the base onCreate even of an activity that closes at once.
         super.onCreate(savedInstanceState);
         // No note is opened for an unrecognised link, so the activity closes right after
         // creation.
         finish();
      }
   }

}
