/*
 * Click handler for the GPS tracking toggle. The button's checked state is read after the click
 * has already flipped it. When the button is now checked, tracking starts if the service is
 * connected. When it is now unchecked, the turn-off goes through GpsLoginCallback, after a login
 * prompt if the app is not authorized.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.view.View;

class GpsToggleListener implements View.OnClickListener {
    final GPSTrackerActivity activity;

    GpsToggleListener(GPSTrackerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.v("GPSTrackerActivity", "onClick " + activity.toggleButton.isChecked());
        if (!activity.toggleButton.isChecked()) {
            // turning tracking off requires confirmation unless the app allows it
            activity.toggleButton.setChecked(true);
            // The button is set back to checked first, so it still shows tracking as on while the
            // login or the callback runs.
            GPSTrackerActivity gpsTrackerActivity = activity;
            if (!((AClientApp)gpsTrackerActivity.getApplication()).isAuthorized())
                AppUtils.requestLogin(gpsTrackerActivity, "Выключение GPS", new GpsLoginCallback(gpsTrackerActivity));
            else
                new GpsLoginCallback(gpsTrackerActivity).onDataLoaded();
        } else if (activity.service != null)
            activity.service.startTracking();
    }
}
