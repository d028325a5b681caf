/*
 * Applies a refund type picked from a list dialog; the chosen index selects an id and a name from
 * two parallel lists given at construction.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

import java.util.ArrayList;

class RefundTypeChoiceListener implements DialogInterface.OnClickListener {

    final RefundActivity activity;
    final ArrayList items;
    final ArrayList names;

    RefundTypeChoiceListener(RefundActivity parentActivity, ArrayList itemIds, ArrayList itemNames) {
        activity = parentActivity;
        items = itemIds;
        names = itemNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String id = (String) items.get(which);

        // Picking the type that is already set changes nothing and leaves modified untouched.
        if (!id.equals(activity.refundType)) {
            activity.refundType = id;

            activity.refundTypeView.setText((CharSequence) names.get(which));

            activity.modified = true;
        }
    }
}
