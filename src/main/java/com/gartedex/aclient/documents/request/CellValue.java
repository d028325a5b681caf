package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

/**
 * One cell of a product grid row: its text, line count and gravity, colour, whether the keypad
 * edits it, and the listener its cell takes. viewId finds the drawn text again.
 */
class CellValue {
	String text;
	int maxLines;
	int gravity;
	int textColor = 0;
	boolean editable = false;
	View.OnClickListener clickListener;
	int viewId;
	TableColumn column;

	CellValue(String text, int maxLines, int gravity) {
		this.text = text;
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
