/*
 * Handles a tap on a row's check box in ExpiredDebtReportActivity. The tapped row becomes the
 * activity's selected position and item, the item's checked flag is set from the box, and the
 * activity's document button is then refreshed.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.CompoundButton;

import com.gartedex.aclient.StringHelper;

import com.gartedex.aclient.classes.SalesPlanItem;

/**
 * Copies a row's check box state to its item and updates the document button.
 */
class CheckedColumnClickListener implements View.OnClickListener { 
	ExpiredDebtReportActivity activity;
	CheckedColumnClickListener(ExpiredDebtReportActivity activity) {
      this.activity = activity;
  }

  public void onClick(View v) {
	  // The tag must hold an Integer row position; a null tag throws when it is unboxed to int.
	  int pos = (int)v.getTag();
	  StringHelper.logValue("onCheckedColClick ",pos,"ExDebtReportActivity");
      activity.selectedPosition = pos;
      activity.selectedItem = (SalesPlanItem)activity.items.get(pos);
      activity.selectedItem.checked = ((CompoundButton)v).isChecked();
      activity.selectedItem.release();
		
		// Called only after the item's flag has been written and release() has run on it.
		ExpiredDebtReportActivity.updateDocumentButton(activity);
	}
}
