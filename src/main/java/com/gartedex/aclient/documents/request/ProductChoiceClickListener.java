package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    ProductChoiceClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        if ((this.activity.selectedItem != null) && (this.activity.countView != null))
            this.activity.setCountText(String.valueOf(this.activity.selectedItem.count));
    }
}
