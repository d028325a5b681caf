/*
 * Saves the refund list: execute first saves sort state, then writes each changed RefundItem to
 * temp_refunds_data, one transaction per item under a lock on DatabaseHelper.class. A row whose
 * count is back at unsetValue is deleted by recordDataId, one whose originalCount is unsetValue is
 * inserted, and any other changed row is updated. A failed item is logged and the loop goes on
 * with the rest. onFinished closes the activity only when passed true.
 */
package com.gartedex.aclient.documents.refund;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.RefundItem;
import com.gartedex.aclient.Toggleable;

import java.util.Iterator;

class RefundSaveCallback implements Toggleable {
    final RefundListActivity activity;

    RefundSaveCallback(RefundListActivity refundlistactivity) {
        activity = refundlistactivity;
    }

    @Override
    public void onFinished(boolean flag) {
        // Anything but true leaves the activity open.
        if(flag)
            activity.finish();
    }

    @Override
    public boolean execute() {
        // Sort state is saved before the items, even when none changed.
        activity.sortHelper.save(activity.getBaseContext());
        Iterator iterator = activity.items.iterator();
        boolean saved = true;
        do {
            if(!iterator.hasNext())
                break;
            RefundItem refunditem = (RefundItem)iterator.next();
            // With no changed items no result code is set and execute returns true.
            if(!refunditem.isChanged())
                continue;
            // Result code 101 is set again for each changed item; the later calls set the same
            // value.
            activity.setResult(101, activity.getIntent());
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("count", Double.valueOf(refunditem.count));
            contentvalues.put("data_type", refunditem.dataType);
            contentvalues.put("filename", refunditem.fileName);
            contentvalues.put("comment", refunditem.comment);
            contentvalues.put("record_datetime", refunditem.recordDate);
            contentvalues.put("r_type", refunditem.refundType);
            // A new helper is opened and closed for each item.
            BaseDatabase databasemanager = new DatabaseHelper(activity.getBaseContext());
            // Locking the class object serializes these writes with any other code that locks
            // DatabaseHelper.class.
            synchronized(DatabaseHelper.class) {
                try {
                    databasemanager.openDefault();
                    databasemanager.beginTransaction();
                    // Back at the base count: drop the row; new rows are inserted, edited rows updated
                    if(refunditem.count == (double)refunditem.unsetValue)
                        databasemanager.database.delete("temp_refunds_data", "id_record_data=?", new String[] {
                            refunditem.recordDataId
                        });
                    else
                    if(refunditem.originalCount == refunditem.unsetValue)
                    {
                        // Only inserts carry the product and record ids; updates leave them as
                        // stored. Trace: a blank row set to count 2 is inserted, and a later
                        // return to unsetValue deletes it.
                        contentvalues.put("id_product", refunditem.productId);
                        contentvalues.put("id_record", activity.recordId);
                        databasemanager.database.insert("temp_refunds_data", null, contentvalues);
                    } else
                    {
                        databasemanager.database.update("temp_refunds_data", contentvalues, "id_record_data=?", new String[] {
                            refunditem.recordDataId
                        });
                    }
                    // If anything before this throws, the finally block still ends the transaction
                    // and closes the helper without this commit.
                    databasemanager.commitTransaction();
                }
                catch(Exception exception)
                {
                    Crashlytics.logException(exception);
                    exception.printStackTrace();
                    // The failure is remembered for the return value, but the remaining items are
                    // still written.
                    saved = false;
                }
                finally
                {
                    databasemanager.endTransaction();
                    databasemanager.close();
                }
            }
        } while(true);
        // This returns false if any write threw.
        return saved;
    }
}
