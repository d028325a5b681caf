/*
 * Smoothly scrolls the motivation report list by the stored distance, over 1000 milliseconds, each
 * time it runs.
 */
package com.gartedex.aclient.reports;

class MotivationScrollRunnable implements Runnable {
    final MotivationReportActivity activity;
    int distance;

    public MotivationScrollRunnable(MotivationReportActivity activity, int distance) {
        this.activity = activity;
        this.distance = distance;
    }

    public void run() {
        activity.itemsList.smoothScrollBy(distance, 1000);
    }

}
