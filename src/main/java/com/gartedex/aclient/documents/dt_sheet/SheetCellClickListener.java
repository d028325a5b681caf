package com.gartedex.aclient.documents.dt_sheet;

import android.view.View;

import com.gartedex.aclient.EmployeesSheetItem;

/**
 * A tap on the name, hours, calculation or shift cell of a row: selects the row (its position is
 * the tag of the row's cell strip) and lets the activity edit that cell.
 */
class SheetCellClickListener implements View.OnClickListener {
	final DailyTimeSheetActivity activity;
	final String key;

	SheetCellClickListener(DailyTimeSheetActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) ((View) v.getParent()).getTag();
		activity.selectedPosition = position;
		activity.selectedItem = (EmployeesSheetItem) activity.items.get(position);
		activity.editCell(key);
	}
}
