/*
 * Label and code pair whose toString returns label, so adapters show it.
 */
package com.gartedex.aclient.documents.dt_sheet;

class TimeSheetItem {
	String label;
	String code;

	TimeSheetItem(DailyTimeSheetActivity activity) {}
	
	@Override
	public String toString() {
		return label;
	}
}
