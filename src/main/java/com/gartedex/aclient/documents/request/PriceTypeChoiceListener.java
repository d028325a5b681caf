package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.List;

/**
 * A price type picked in a price type dialog: the request's reprices every line, the product
 * card's reprices its product.
 */
class PriceTypeChoiceListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final ProductItemActivity itemActivity;
    final List<String> priceTypeIds;

    PriceTypeChoiceListener(RequestActivity activity, List<String> priceTypeIds) {
        this.activity = activity;
        this.itemActivity = null;
        this.priceTypeIds = priceTypeIds;
    }

    PriceTypeChoiceListener(ProductItemActivity itemActivity, List<String> priceTypeIds) {
        this.activity = null;
        this.itemActivity = itemActivity;
        this.priceTypeIds = priceTypeIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String id = priceTypeIds.get(which);
        if (itemActivity != null) {
            ProductItemActivity.setPriceType(itemActivity, id);
        } else if (!id.equals(activity.priceTypeId)) {
            activity.requestModified = true;
            activity.priceTypeId = id;
            RequestActivity.applyPriceType(activity, id);
            activity.reloadProducts();
        }
    }
}
