/*
 * Handles a date picked in a DateSlider: the date is formatted as dd.MM.yyyy, shown on the given
 * button, and SalesReportActivity is reloaded with reload(true).
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DateSetListener2 implements DateSlider.OnDateSetListener { Button button;

  DateSetListener2(SalesReportActivity activity, Button button) {
      this.activity = activity;
      this.button = button;
  }

  /**
   * The calendar's time fields are not part of the button text.
   */
  public void onDateSet(DateSlider dateSlider, Calendar calendar) {
      String dateStr = AppUtils.formatDate(calendar, "dd.MM.yyyy");
      button.setText(dateStr);
      activity.reload(true);
  }

  private SalesReportActivity activity;
}
