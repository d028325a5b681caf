/*
 * Applies a request line picked from a list dialog to the activity. It then dismisses the dialog
 * and, when a cancel listener was given, calls it with the same dialog so the caller's after-close
 * handling also runs.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

class ItemSelectListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final List items;
    final int position;
    final DialogInterface.OnCancelListener cancelListener;

    ItemSelectListener(RequestActivity activity, List items, int position, DialogInterface.OnCancelListener cancelListener) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes items, so the list must match the dialog's entries one to one; each entry
        // is cast to RequestLine.
        activity.selectedLine = (RequestLine) items.get(which);
        activity.lineId = activity.selectedLine.id;
        activity.updateLine();
        // For position -1 or 0, a non-empty relatedId replaces the activity's value and is applied
        // as the price type, while an empty or null one changes nothing. Only position 0 also
        // reloads the products.
        if ((position == -1) || (position == 0)) {
            if (!TextUtils.isEmpty(activity.selectedLine.relatedId)) {
                activity.relatedId = activity.selectedLine.relatedId;
                RequestActivity.applyPriceType(activity, activity.relatedId);
            }

        }

        if (position == 0) {
            activity.reloadProducts();
        }

        dialog.dismiss();

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }

    }
}
