package com.gartedex.aclient.documents.product_groups_data;

import android.os.CountDownTimer;

/**
 * Debounce for the name search: the text watcher restarts it on every edit, so a load runs only
 * after typing pauses.
 */
class ProductFilterTimer extends CountDownTimer {
    final GroupProductListActivity activity;

    ProductFilterTimer(GroupProductListActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        // loadProducts stops any running load first, so two loads never fill the list together.
        this.activity.loadProducts();
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
    }
}
