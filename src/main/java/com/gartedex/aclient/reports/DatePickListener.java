/*
 * After a date is chosen in a DateTimeDialog, writes it as dd.MM.yyyy text onto the given button
 * and reloads SalesReportActivity with reload(true).
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DatePickListener implements DateTimeSetListener { Button button;

  DatePickListener(SalesReportActivity activity, Button button) {
      this.activity = activity;
      this.button = button;
  }

  @Override
  public void onDateTimeSet(DateTimeDialog dateTimeDialog, Calendar calendar) {
      // Only the date part of the calendar appears in the text; any chosen time is left out.
      String dateStr = AppUtils.formatDate(calendar, "dd.MM.yyyy");
      button.setText(dateStr);
      activity.reload(true);
  }

  private SalesReportActivity activity;
}
