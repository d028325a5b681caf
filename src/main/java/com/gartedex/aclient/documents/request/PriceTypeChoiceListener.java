package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.List;

/**
 * A price type picked in the request's price type dialog reprices every line.
 */
class PriceTypeChoiceListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final List<String> priceTypeIds;

    PriceTypeChoiceListener(RequestActivity activity, List<String> priceTypeIds) {
        this.activity = activity;
        this.priceTypeIds = priceTypeIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String id = priceTypeIds.get(which);
        if (!id.equals(activity.priceTypeId)) {
            activity.requestModified = true;
            activity.priceTypeId = id;
            RequestActivity.applyPriceType(activity, id);
            activity.reloadProducts();
        }
    }
}
