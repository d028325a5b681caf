/*
 * Writes the quantities edited in the product list to the temp_supply_data table and then closes
 * the activity. execute saves the filter state first, then visits each product whose count differs
 * from initialCount. A value of -1 in either field stands for an absent row, so each change
 * becomes a delete, an insert or an update. onFinished finishes the activity whatever the outcome.
 */
package com.gartedex.aclient.documents.supply;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductItem;
import com.gartedex.aclient.Toggleable;

import java.util.ArrayList;

class SupplyListSaveTask implements Toggleable {
    final SupplyListActivity activity;

    SupplyListSaveTask(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean execute() {
        activity.filterState.save(activity.getBaseContext());
        for (ProductItem product : activity.items) {
            boolean changed = product.count != product.initialCount;
            if (!changed) {
                continue;
            }
            // Result code 101 is set as soon as any product has changed, even if its write then
            // fails.
            activity.setResult(101, activity.getIntent());
            ContentValues values = new ContentValues();
            values.put("count", product.count);
            values.put("price", product.price);
            values.put("req_sum", product.reqSum);
            BaseDatabase helper = new DatabaseHelper(activity.getBaseContext());
            // Each changed product gets its own helper, lock and transaction; holding the
            // DatabaseHelper class lock keeps other code that locks on it from using the database
            // at the same time.
            synchronized (DatabaseHelper.class) {
                try {
                    helper.openDefault();
                    helper.beginTransaction();
                    // Example: initialCount 3 and count -1 deletes the row; initialCount -1 and
                    // count 2 inserts it with the record and product ids; 3 to 5 updates count,
                    // price and req_sum.
                    if (product.count == -1) {
                        helper.database.delete(
                                "temp_supply_data",
                                "id_record=? AND id_product=?",
                                new String[]{activity.recordId, product.productId});
                    } else if (product.initialCount == -1) {
                        values.put("id_product", product.productId);
                        values.put("id_record", activity.recordId);
                        helper.database.insert("temp_supply_data", null, values);
                    } else {
                        helper.database.update(
                                "temp_supply_data", values,
                                "id_record=? AND id_product=?",
                                new String[]{activity.recordId, product.productId});
                    }
                    helper.commitTransaction();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                } finally {
                    helper.endTransaction();
                    helper.close();
                }
            }
        }
        // Reports success even when one of the writes failed.
        return true;
    }

    @Override
    public void onFinished(boolean succeeded) {
        activity.finish();
    }
}
