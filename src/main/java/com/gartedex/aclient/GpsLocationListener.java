/*
 * Receives location updates for the GPSTracker service and stores qualifying fixes in the gps_data
 * table. Each fix first updates tracker.lastLocation. When tracking is enabled, the fix is
 * filtered by accuracy and by the configured record type and then inserted in a transaction. If
 * AppUtils.isLocationChanged reported a change from the previous location, the newest row id is
 * saved and a broadcast is sent. Provider on and off events update the tracker's flags, and
 * changes to any provider other than network are also announced by a local broadcast.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Date;

public class GpsLocationListener implements LocationListener {
    final GPSTracker tracker;

    public GpsLocationListener(GPSTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;

        // This check must run before lastLocation is overwritten, because it compares the new fix
        // with the previous one.
        boolean sendBroadcast = AppUtils.isLocationChanged(location, tracker.lastLocation);

        // lastLocation is updated even when tracking is disabled and nothing is stored.
        tracker.lastLocation = location;

        if (((AClientApp) tracker.getApplication()).isTrackingDisabled())
            return;

        BaseDatabase db = null;

        // If the helper cannot be created, the error is logged and the fix is dropped.
        try {
            db = new GpsDatabaseHelper(tracker);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        if (db == null)
            return;

        // Locking on the helper class makes writes from different threads of this process run one
        // at a time.
        synchronized (GpsDatabaseHelper.class) {
            try {
                db.openDefault();
                // only accurate fixes, or fixes from the network provider, are recorded
                if (location.hasAccuracy() && (location.getAccuracy() <= GPSTracker.minAccuracyMeters || "network".equals(location.getProvider()))) {
                    // A non-empty recordType other than "all" keeps only fixes from that provider;
                    // for example, recordType "gps" drops a "network" fix. This return still runs
                    // the finally block, so the database is closed.
                    if (!TextUtils.isEmpty(GPSTracker.recordType) && !location.getProvider().equals(GPSTracker.recordType) && !"all".equals(GPSTracker.recordType))
                        return;

                    Calendar date = Calendar.getInstance();
                    // gps_datetime comes from the fix's own time and record_datetime is the time
                    // of storing; both use the dd.MM.yyyy HH:mm:ss pattern.
                    date.setTime(new Date(location.getTime()));

                    String accDate = AppUtils.formatDate(date, "dd.MM.yyyy HH:mm:ss");
                    ContentValues values = new ContentValues();
                    values.put("longitude", location.getLongitude());
                    values.put("latitude", location.getLatitude());
                    values.put("accuracy", location.getAccuracy());
                    values.put("gps_datetime", accDate);
                    values.put("provider", location.getProvider());
                    values.put("record_datetime", AppUtils.formatDate(Calendar.getInstance(), "dd.MM.yyyy HH:mm:ss"));
                    db.beginTransaction();
                    try {
                        db.database.insert("gps_data", null, values);
                        db.commitTransaction();
                    } finally {
                        // endTransaction runs even if the insert throws, so the transaction is
                        // always ended.
                        db.endTransaction();
                    }
                    if (sendBroadcast) {
                        // MAX(id_gps) is read after the insert and kept in tracker.lastGpsId
                        // before the broadcast is sent.
                        Cursor cur = db.database.query("gps_data", new String[]{"MAX(id_gps)"}, null, null, null, null, null);
                        if (cur.moveToFirst())
                            tracker.lastGpsId = cur.getInt(0);
                        cur.close();

                        tracker.sendLocationBroadcast();
                    }
                }
            } catch (Exception ex) {
                // Any failure is logged to Crashlytics, logcat and the app log, and the fix is
                // lost; the database is still closed.
                Crashlytics.logException(ex);
                Log.e("GPSTracker", ex.toString());
                ex.printStackTrace();
                AppUtils.writeLog("ERROR ошибка записи позиции: " + ex.getMessage());
            } finally {
                db.close();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        GPSTracker.onProviderChange();
        Log.i("GPSTracker", "onProviderDisabled: " + provider);
        // Only the network provider is handled separately; every other provider name counts as GPS
        // and also sends a local broadcast with event 1.
        if ("network".equals(provider)) {
            tracker.networkEnabled = false;
        } else {
            tracker.gpsEnabled = false;
            Intent intent = new Intent("com.gartedex.aclient");
            intent.putExtra("event", 1);
            LocalBroadcastManager.getInstance(tracker.getBaseContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        GPSTracker.onProviderChange();
        Log.i("GPSTracker", "onProviderEnabled: " + provider);
        if ("network".equals(provider)) {
            tracker.networkEnabled = true;
        } else {
            tracker.gpsEnabled = true;
            Intent intent = new Intent("com.gartedex.aclient");
            // Event 2 marks GPS as enabled, matching event 1 for disabled.
            intent.putExtra("event", 2);
            LocalBroadcastManager.getInstance(tracker.getBaseContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onStatusChanged(String name, int status, Bundle extras) {
        int def = tracker.startCount;
        // The latest status code from whichever provider reported is stored in startCount and
        // replaces the previous one.
        tracker.startCount = status;
    }
}
