/*
 * Moves from the splash screen to the main screen and finishes the splash, so Back does not return
 * to it.
 */
package com.gartedex.aclient;

import android.content.Intent;

class SplashNavigateRunnable implements Runnable {
    final SplashActivity activity;

    SplashNavigateRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity.getBaseContext(), MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
