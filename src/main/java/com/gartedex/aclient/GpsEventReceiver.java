/*
 * Handles broadcasts from the location service, using the integer "event" extra to decide what to
 * do. A location event stores the fix id on the app and, when a provider is included, also stores
 * the coordinates both on the app and in default preferences. Events 1 to 4 show a user message,
 * and 3 and 4 also set gpsServiceEnabled. Events 5 to 7 are only logged.
 */
package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

class GpsEventReceiver extends BroadcastReceiver {
    final AClientApp app;

    GpsEventReceiver(AClientApp app) {
        super();
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which falls to the default branch and is ignored.
        int event = intent.getIntExtra("event", -1);
        String msg = "";
        switch (event) {
            case 0:
                app.gpsId = intent.getIntExtra("id_gps", 0);
                if (intent.hasExtra("provider")) {
                    String provider = intent.getStringExtra("provider");
                    app.latitude = intent.getDoubleExtra("latitude", 0D);
                    app.longitude = intent.getDoubleExtra("longitude", 0D);
                    float accuracy = intent.getFloatExtra("accuracy", 0f);
                    long tm = intent.getLongExtra("gps_datetime", 0);
                    Log.v("AClientApp", new StringBuilder("№:").append(app.gpsId).append(" provider: ").append(provider).append(" lat: ").append(app.latitude).append(" lon: ").append(app.longitude).append(" acc: ").append(accuracy).append(" time: ").append(tm).toString());
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext());
                    // Locale.US forces a dot as the decimal separator whatever the device locale,
                    // so 37.61731 is saved as "37.61731000" and never with a comma.
                    preferences.edit()
                            .putString("prefLongitude", String.format(Locale.US, "%2.8f", app.longitude))
                            .putString("prefLatitude", String.format(Locale.US, "%2.8f", app.latitude))
                            .apply();

                }
                // Location events return here, so they never show a message.
                return;
            case 1:
                msg = "GPS отключен!";
                break;
            case 2:
                msg = "GPS включен!";
                break;
            case 3:
                app.gpsServiceEnabled = false;
                msg = "GPS Service выключен!";
                break;
            case 4:
                app.gpsServiceEnabled = true;
                msg = "GPS Service включен!";
                break;
            case 5:
                msg = "GPS включен приложением";
                Log.e("AClientApp", msg);
                return;
            case 6:
                msg = "GPS выключен приложением";
                Log.e("AClientApp", msg);
                return;
            case 7:
                msg = "GPS перезапущен приложением";
                Log.e("AClientApp", msg);
                return;
            default:
                return;
        }
        // Reached only by events 1 to 4, the cases that break instead of returning.
        AppUtils.showMessage(msg);
    }

}
