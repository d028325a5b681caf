/*
 * Handles a tap on a timesheet row's begin cell. The row index comes from the Integer tag on the
 * tapped view's parent, and the matching item is stored on the activity before a picker opens. The
 * picker type follows useOldDatePicker, and its listeners receive this object so they can reach
 * that selection.
 */
package com.gartedex.aclient.documents.dt_sheet;

import android.view.View;

import com.gartedex.aclient.StringHelper;

import com.external.CustomClasses.DateTimeDialog;
import com.gartedex.aclient.EmployeesSheetItem;
import com.gartedex.aclient.R;

class BeginColumnClickListener implements View.OnClickListener {
	final DailyTimeSheetActivity activity;
	
	@Override
	public void onClick(View v) {
		int position = (Integer) ((View) v.getParent()).getTag();
		StringHelper.logValue("onBeginColClick ", position, "DailyTimeSheetActivity");
		activity.selectedPosition = position;
		activity.selectedItem = (EmployeesSheetItem) activity.items.get(position);
		if (!activity.useOldDatePicker) {
			new BeginDateSlider(this, v.getContext(), R.layout.dateandtimeslider, 
					new BeginDateSetListener(this),
					activity.selectedItem.beginDate, 5).show();
		} else {
			new DateTimeDialog(v.getContext(), new CustomBeginDateListener(this), activity.selectedItem.beginDate, 3).show();
		}
	}

	BeginColumnClickListener(DailyTimeSheetActivity activity) {
		this.activity = activity;
	}
}
