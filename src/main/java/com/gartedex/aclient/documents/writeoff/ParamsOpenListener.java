/*
 * Dialog button that saves pending item edits, clears the confirmed flag and opens
 * WriteOffParamsActivity for the same record with request code 2. It passes readOnly, so the
 * parameters screen hides its save and cancel buttons when editing is not allowed.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;
import android.content.Intent;

class ParamsOpenListener implements DialogInterface.OnClickListener {

    final WriteOffActivity activity;

    ParamsOpenListener(WriteOffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveItemChanges();
        activity.confirmed = false;
        Intent i = new Intent(activity.getBaseContext(), WriteOffParamsActivity.class);
        i.putExtra("id_record", activity.recordId);
        i.putExtra("readOnly", activity.readOnly);
        activity.startActivityForResult(i, 2);
    }
}
