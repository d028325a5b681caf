/*
 * Starts the screen for a tapped new-document entry. It builds an intent from the item's
 * description, adds the customer, address and visit-plan context, and launches the screen for a
 * result. Request documents are refused with a toast when the customer or address is blocked.
 */
package com.gartedex.aclient.documents;

import com.gartedex.aclient.StringHelper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.NewDocumentItem;
import com.gartedex.aclient.R;

import java.util.Calendar;

class DocumentItemClickListener implements AdapterView.OnItemClickListener {

    final DocumentsActivity activity;

    DocumentItemClickListener(DocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the activity reports it is busy.
        if (activity.isBusy()) {
            return;
        }

        NewDocumentItem item = (NewDocumentItem) parent.getItemAtPosition(position);
        Intent intent = DocumentsActivity.createDocumentIntent(activity, item.description);
        int code = 0;
        String key = item.description;

        // A null intent means createDocumentIntent has no screen for this description, so the tap
        // does nothing.
        if (intent == null) {
            return;
        }

        // Only requests use result code 100 and check the block flags that DocumentsLoaderTask
        // sets. Every other type keeps code 0.
        if ("request".equals(key)) {
            code = 100;

            if (activity.clientBlocked) {
                Toast.makeText(activity, AppUtils.getMessage(activity, R.array.clientBlocked), Toast.LENGTH_SHORT).show();
                return;
            }

            if (activity.addressBlocked) {
                Toast.makeText(activity, R.string.address_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if ("tasks".equals(key)) {
            // Task lists get the tap moment, in epoch milliseconds, as their starting date.
            intent.putExtra("date", Calendar.getInstance().getTimeInMillis());
        }

        StringHelper.appendAndLog(new StringBuilder().append(code).append(" New document "), item.title, "DocumentsActivity");

        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("customerName", activity.customerName);
        intent.putExtra("addressName", activity.addressName);
        intent.putExtra("id_visitplan", activity.visitPlanId);

        // data_value is added only when the item carries a non-empty extra, so the started screen
        // sees it as missing otherwise.
        if (!TextUtils.isEmpty(item.extra)) {
            intent.putExtra("data_value", item.extra);
        }

        activity.startActivityForResult(intent, code);
        ((AClientApp) activity.getApplication()).getSession().markActive();
    }

}
