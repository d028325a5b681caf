package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.TextView;

import com.gartedex.aclient.ReportCell;

/**
 * One cell of a product grid row: a ReportCell (text, colour, listener, column, viewId that finds
 * the drawn text again) with its line count and gravity and whether the keypad edits it.
 */
class CellValue extends ReportCell {
	int maxLines;
	int gravity;
	boolean editable = false;

	CellValue(String text, int maxLines, int gravity) {
		super(text, 0, 0);
		this.maxLines = maxLines;
		this.gravity = gravity;
	}

	/**
	 * Shows the text again in the drawn cell; cellParent is any cell container of the row.
	 */
	final void updateView(View cellParent) {
		View row = (View) cellParent.getParent();
		TextView view = row == null ? null : (TextView) row.findViewById(viewId);
		if (view != null) {
			view.setText(text);
			if (textColor != 0) {
				view.setTextColor(textColor);
			}
		}
	}
}
