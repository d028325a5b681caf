/*
 * Task run when the list screen closes. execute saves the sort and filter settings, then writes
 * each changed quantity item to the temp_writeoff_data table with one transaction per item, and
 * onFinished finishes the activity. Any changed item sets result code 101 with the activity's
 * intent; unchanged items are skipped completely.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.ContentValues;

import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.QuantityItem;
import com.gartedex.aclient.Toggleable;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;

class SaveRecordsCallback implements Toggleable {
   final WriteOffListActivity activity;

   SaveRecordsCallback(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished(boolean result) {
      this.activity.finish();
   }

   @Override
   public boolean execute() {
      WriteOffListActivity activity = this.activity;
      activity.sortState.save(activity.getBaseContext());
      activity = this.activity;
      activity.filterState.save(activity.getBaseContext());
      Iterator iterator = this.activity.items.iterator();

      while(iterator.hasNext()) {
         QuantityItem item = (QuantityItem)iterator.next();
         if (item.isChanged()) {
            activity = this.activity;
            activity.setResult(101, activity.getIntent());
            ContentValues values = new ContentValues();
            values.put("count", item.count);
            BaseDatabase db = new DatabaseHelper(this.activity.getBaseContext());
            // Database access is serialized across helper instances
            synchronized(DatabaseHelper.class) {
               try {
                  db.openDefault();
                  db.beginTransaction();
                  double count = item.count;
                  int originalCount = item.unsetValue;
                  // There are three cases keyed on unsetValue: a count equal to it deletes the
                  // row, an originalCount equal to it inserts a new row, and anything else updates
                  // the existing row. For example, with unsetValue 0 and originalCount 0, a new
                  // count of 5 inserts a row, and changing the count back to 0 deletes it.
                  if (count == originalCount) {
                     db.database.delete("temp_writeoff_data", "id_record=? AND id_product=?",
                           new String[]{this.activity.recordId, item.productId});
                  } else if (item.originalCount == originalCount) {
                     values.put("id_product", item.productId);
                     values.put("id_record", this.activity.recordId);
                     db.database.insert("temp_writeoff_data", (String)null, values);
                  } else {
                     db.database.update("temp_writeoff_data", values, "id_record=? AND id_product=?",
                           new String[]{this.activity.recordId, item.productId});
                  }

                  // The commit is reached only when no call above throws. A failure is logged to
                  // Crashlytics and the loop goes on to the next item, while endTransaction and
                  // close in the finally block run in every case.
                  db.commitTransaction();
               } catch (Exception e) {
                  Crashlytics.logException(e);
                  e.printStackTrace();
               } finally {
                  db.endTransaction();
                  db.close();
               }
            }
         }
      }

      // Reports true even when one of the writes failed.
      return true;
   }
}
