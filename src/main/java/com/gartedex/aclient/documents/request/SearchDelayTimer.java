package com.gartedex.aclient.documents.request;

import android.os.CountDownTimer;

/**
 * Runs the search once the countdown ends; ticks are ignored.
 */
class SearchDelayTimer extends CountDownTimer {
    private final ProductListActivity activity;

    SearchDelayTimer(ProductListActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        // Pending edits are saved before the list is reloaded with the search filter.
        activity.saveData();
        activity.reloadProducts();
    }
}
