/*
 * Pairs a display label with a code; toString returns label for lists.
 */
package com.gartedex.aclient.documents.dt_sheet;

class TimeSheetEntry {
	String label;
	String code;

	TimeSheetEntry(DailyTimeSheetActivity activity) {}
	
	@Override
	public String toString() {
		return label;
	}
}
