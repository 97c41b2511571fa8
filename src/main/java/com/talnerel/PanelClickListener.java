/*
 * Click handler for a PracticeDialog's two buttons, picked by action. Action 0 stops a running
 * search when the details area is visible, setting the current mode's selection to 2 and showing
 * the counts; otherwise it resets and dismisses the dialog. Any other action opens the details
 * area, sets the mode's selection to 1 and starts a SearchWorker on its own thread with the
 * dialog's two databases. It stores the worker in PracticeDialog.pendingAction so a later click
 * can stop it.
 */
package com.talnerel;

import android.content.Context;
import android.view.View;

import cache.FileCache;
import com.braladex.AbstractDatabase;
import app.base.AppUtils;

public final class PanelClickListener implements View.OnClickListener {
   public final int action;
   public final PracticeDialog panel;

   public PanelClickListener(PracticeDialog panel, int action) {
      this.action = action;
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      PracticeDialog panel = this.panel;
      switch(this.action) {
      case 0:
         // Visibility 0 is View.VISIBLE; stopping needs both the open details area and a recorded
         // worker.
         if(panel.detailsLayout.getVisibility() == 0 && PracticeDialog.pendingAction != null) {
            Context host = panel.host;
            AppUtils.showToastAndLog(host, host.getString(2131821368));
            int mode = panel.mode;
            if(mode == 19) {
               PracticeDialog.selection19 = 2;
            } else if(mode == 20) {
               PracticeDialog.selection20 = 2;
            } else if(mode == 21) {
               PracticeDialog.selection21 = 2;
            } else if(mode == 22) {
               PracticeDialog.selection22 = 2;
            }

            panel.messageView.setText(panel.host.getString(2131821524, Integer.valueOf(PracticeDialog.totalCount), Integer.valueOf(PracticeDialog.shownCount)));
            // The worker's loop checks stopped before each query, so it ends after its current
            // round; the thread is not interrupted.
            PracticeDialog.pendingAction.stopped = true;
         } else {
            panel.resetAndDismiss();
         }
         return;
      default:
         // Only a click while the details area is hidden starts work; while it stays visible this
         // branch does nothing.
         if(panel.detailsLayout.getVisibility() != 0) {
            panel.detailsLayout.setVisibility(View.VISIBLE);
            int mode = panel.mode;
            int listId = -1;
            int messageId = mode == 19 ? 2131821525
                  : mode == 20 ? 2131821527 : mode == 21 ? 2131821526 : mode == 22 ? 2131821528 : -1;
            panel.messageView.setText(panel.host.getString(messageId, Integer.valueOf(PracticeDialog.totalCount), Integer.valueOf(PracticeDialog.shownCount)));
            int currentMode = panel.mode;
            if(currentMode == 19) {
               PracticeDialog.selection19 = 1;
            } else if(currentMode == 20) {
               PracticeDialog.selection20 = 1;
            } else if(currentMode == 21) {
               PracticeDialog.selection21 = 1;
            } else if(currentMode == 22) {
               PracticeDialog.selection22 = 1;
               // Only mode 22 limits the search to the current page's parent id; the other modes
               // keep listId at -1.
               listId = panel.host.getCurrentPage().parentId;
            }

            AbstractDatabase currentDb = panel.currentDb;
            AbstractDatabase otherDb = panel.otherDb;
            ParsedField params = new ParsedField();
            // SearchWorker reads kind as the list id, result as the first database and value as
            // the second.
            params.kind = listId;
            params.result = currentDb;
            params.value = otherDb;
            FileCache handler = PracticeDialog.messageHandler;
            SearchWorker worker = PracticeDialog.pendingAction;
            // start a new worker only when none is running
            if(worker == null || worker.thread == null) {
               SearchWorker newWorker = new SearchWorker();
               newWorker.stopped = false;
               newWorker.params = params;
               newWorker.handler = handler;
               // A fresh worker has no thread yet, so this always starts it.
               if(newWorker.thread == null) {
                  (newWorker.thread = new Thread(null, newWorker, "MWMAsyncTaskMS")).start();
                  newWorker.stopped = false;
                  PracticeDialog.pendingAction = newWorker;
               }
            }
         }
         return;
      }
   }
}
