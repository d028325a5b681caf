/*
 * Smoothly scrolls the sales report list by the stored distance, over 1000 milliseconds, each time
 * it runs.
 */
package com.gartedex.aclient.reports;

class SalesScrollRunnable implements Runnable {

    final SalesReportActivity activity;
    int distance;

    SalesScrollRunnable(SalesReportActivity activity, int distance) {
        this.activity = activity;
        this.distance = distance;
    }

    @Override
    public void run() {
        activity.itemsList.smoothScrollBy(distance, 1000);
    }

}
