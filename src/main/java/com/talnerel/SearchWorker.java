/*
 * Runs a repeated database query on its own thread for PracticeDialog. It builds a command from
 * the dialog's static settings and the two databases in params, and adds each reply's first two
 * columns to PracticeDialog's totals. While the third column is 0 it sends a progress message
 * through handler and polls again two seconds later. When the loop ends it clears thread and sends
 * a final message whose code depends on whether it was stopped.
 */
package com.talnerel;

import android.os.Handler;
import android.os.Message;

import cache.FileCache;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

public final class SearchWorker implements Runnable {
   public ParsedField params;
   public Thread thread;
   public FileCache handler;
   public boolean stopped;

   @Override
   public final void run() {
      ParsedField params = this.params;
      int result;
      if(params.result != null) {
         // Example: selectedOption 3 with both flags on gives 3|256|512 = 771, so queryFlags is
         // 771|0x80 = 899.
         int flags = PracticeDialog.selectedOption | (PracticeDialog.flagEnabled?256:0) | (PracticeDialog.otherFlagEnabled?512:0);
         int queryFlags = flags | 0x80;
         if(AbstractPagerActivity.filterMode == 2) {
            // filterMode 2 adds bit 0x400 alongside 0x80.
            queryFlags = flags | 0x480;
         }

         int typeId = PracticeDialog.otherTypeId;
         int option = PracticeDialog.selectedOption;
         // Options 6 and 7 send -1 in place of the other type id.
         if(option == 7 || option == 6) {
            typeId = -1;
         }

         result = -1;

         while(!this.stopped) {
            // Rebuilt each round so the 0x80 bit cleared at the loop's end takes effect.
            String format = PracticeDialog.currentTypeId + "," + typeId + ",%s,%s," + params.kind + "," + queryFlags;
            AbstractDatabase first = (AbstractDatabase)params.result;
            String firstName = first.getFileName();
            AbstractDatabase second = (AbstractDatabase)params.value;
            String secondName = second.getFileName();
            MemDatabase database = (MemDatabase)second;
            String command = database.formatCommandWithArgs(32, format, firstName, secondName);
            first.getFileName();
            second.getFileName();
            RSetCursor cursor = database.queryCursor(command);
            if(cursor != null) {
               if(cursor.rset.fieldCount > 0) {
                  cursor.moveToFirst();
                  int added = cursor.getInt(0);
                  PracticeDialog.totalCount += added;
                  int extra = cursor.getInt(1);
                  PracticeDialog.extraCount += extra;
                  result = cursor.getInt(2);
               }

               cursor.close();
            }

            // Result 1 means done and calls processFlags(1) on the second database; 0 polls again;
            // anything else ends the loop, including -1 when the first query returns no row.
            if(result == 1) {
               second.processFlags(1);
               break;
            }

            if(result != 0) {
               break;
            }

            // wait before polling again
            try {
               Thread.sleep(2000L);
            } catch (Exception e) {
            }

            Handler progressHandler = this.handler;
            progressHandler.sendMessage(progressHandler.obtainMessage(PracticeDialog.altTypes[PracticeDialog.selectedOption]));
            // Only the first query carries 0x80.
            queryFlags &= ~0x80;
         }
      } else {
         result = -1;
      }

      IntPair2 outcome = new IntPair2();
      outcome.first = result;
      outcome.second = -1;
      Handler resultHandler = this.handler;
      Message message = resultHandler.obtainMessage(this.stopped ? PracticeDialog.primaryTypes[PracticeDialog.selectedOption] : PracticeDialog.secondaryTypes[PracticeDialog.selectedOption]);
      message.obj = outcome;
      // Cleared before sending so PanelClickListener can start a new worker as soon as the result
      // arrives.
      this.thread = null;
      resultHandler.sendMessage(message);
   }
}
