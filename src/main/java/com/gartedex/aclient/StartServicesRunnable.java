/*
 * Starts the exchange service and then the GPS tracker as foreground services, holding the
 * DatabaseHelper class lock so the two calls do not interleave with other code locked on that
 * class. ContextCompat falls back to startService on older platforms.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.support.v4.content.ContextCompat;

class StartServicesRunnable implements java.lang.Runnable {
    final MainActivity mainActivity;

    StartServicesRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        synchronized(DatabaseHelper.class) {
            Intent exchangeIntent = new Intent(mainActivity, ExchangeService.class);
            ContextCompat.startForegroundService(mainActivity, exchangeIntent);
            Intent gpsIntent = new Intent(mainActivity, GPSTracker.class);
            ContextCompat.startForegroundService(mainActivity, gpsIntent);
        }
    }
}
