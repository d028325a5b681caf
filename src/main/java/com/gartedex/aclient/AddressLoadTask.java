/*
 * Loads a customer's addresses from the local database into this list item's children, one
 * AddressItem per row of the address table whose id_customer equals customerId. The owning
 * CustomerSelectActivity can narrow the query with its addressFilter text. The query runs under
 * the DatabaseHelper class lock, the same lock ProductFilter takes for its database work.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

class AddressLoadTask extends CustomerListItem {
    final CustomerSelectActivity customerSelectActivity;

    AddressLoadTask(CustomerSelectActivity customerselectactivity, Context context) {
        super(context);
        customerSelectActivity = customerselectactivity;
    }

    @Override
    public void loadChildren() {
        // Existing children are kept, so each call appends whatever the query returns.
        if (children == null) {
            children = new ArrayList();
        }
        BaseDatabase basedatabase = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                basedatabase.openDefault();
                Cursor cursor;
                // The filter text is appended to the where clause as raw SQL after the bound
                // customer id; a filter F gives "id_customer=? AND F".
                if (!TextUtils.isEmpty(customerSelectActivity.addressFilter)) {
                    cursor = basedatabase.database.query("address", new String[]{
                            "*"
                    }, (new StringBuilder()).append("id_customer=? AND ").append(customerSelectActivity.addressFilter).toString(), new String[]{
                            customerId
                    }, null, null, null);
                } else {
                    cursor = basedatabase.database.query("address", new String[]{
                            "*"
                    }, "id_customer=?", new String[]{
                            customerId
                    }, null, null, null);
                }
                while (cursor.moveToNext()) {
                    AddressItem addressitem = new AddressItem();
                    addressitem.readFromCursor(cursor);
                    children.add(addressitem);
                }
                cursor.close();
            } catch (Exception exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            } finally {
                basedatabase.close();
            }
        }
    }
}
