/*
 * Result of the password check for switching off GPS tracking. A wrong password shows a toast and
 * sets the toggle back on. A correct one stops tracking when a service is present and turns the
 * toggle off.
 */
package com.gartedex.aclient;

import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

class GpsLoginCallback implements DataListener {
   final GPSTrackerActivity activity;

   GpsLoginCallback(GPSTrackerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDataChanged() {
      Toast.makeText(this.activity, "Неверный пароль!", Toast.LENGTH_SHORT).show();
      this.activity.toggleButton.setChecked(true);
   }

   @Override
   public void onDataLoaded() {
      if(this.activity.service != null) {
         this.activity.service.stopTracking();
      }

      this.activity.toggleButton.setChecked(false);
   }
}
