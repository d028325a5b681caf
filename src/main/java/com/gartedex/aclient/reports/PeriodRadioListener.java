package com.gartedex.aclient.reports;

import android.widget.RadioGroup;

import com.gartedex.aclient.R;

/**
 * Maps the selected radio button of the sales history to its view method.
 */
class PeriodRadioListener implements RadioGroup.OnCheckedChangeListener { PeriodRadioListener(SalesReportActivity activity) {
      this.activity = activity;
  }

  public void onCheckedChanged(RadioGroup group, int checkedId) {
      // radio0 gives 3; any other id gives 2.
      activity.viewMethod = checkedId == R.id.radio0 ? 3 : 2;
      activity.reload(false);
  }

  private SalesReportActivity activity;
}
