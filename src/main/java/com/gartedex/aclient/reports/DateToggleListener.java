/*
 * Handles the date filter toggle of SalesReportActivity. Turning it off widens the period to run
 * from 1970-01-01 00:00 up to the current time, and in both cases the report reloads with the new
 * checked state.
 */
package com.gartedex.aclient.reports;

import android.widget.CompoundButton;

import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DateToggleListener implements CompoundButton.OnCheckedChangeListener { DateToggleListener(SalesReportActivity activity) {
      this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // When the toggle is turned on, periodStart and periodEnd keep the values they already had.
      if (!isChecked) {
          activity.periodStart = "1970-01-01 00:00";
          activity.periodEnd = AppUtils.formatDateTime(Calendar.getInstance());
      }
      activity.reload(isChecked);
  }

  private SalesReportActivity activity;
}
