/*
 * Binder that carries the GPSTracker instance given at construction.
 */
package com.gartedex.aclient;

import android.os.Binder;

public class GpsTrackerBinder extends Binder {

    final GPSTracker tracker;

    public GpsTrackerBinder(GPSTracker gpstracker) {
        tracker = gpstracker;
    }
}
