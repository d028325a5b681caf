/*
 * Confirms a number typed into a dialog for a table column and stores it in the column's sortFlag,
 * combined with the arrow image's Boolean tag. The column adapter then refreshes its views.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartedex.aclient.classes.TableColumn;

class DiscountEditDialogListener implements DialogInterface.OnClickListener {
	final ColumnAdapter adapter;
	final EditText text;
	/**
	 * Its tag must already hold a Boolean, or unboxing it throws.
	 */
	final ImageView imageView;
	final int position;

	DiscountEditDialogListener(ColumnAdapter adapter, EditText text,
			int position, ImageView imageView) {
		this.adapter = adapter;
		this.text = text;
		this.position = position;
		this.imageView = imageView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String s = text.getText().toString();

		// position must be the column's index in the adapter.
		TableColumn tc = (TableColumn) adapter.getItem(position);

		int value = -1;

		// Non-numeric input such as "abc" keeps -1. A negative entry such as "-3" also fails the
		// check below. Both clear the flag to 0. "5" with the tag true gives 5001, and with the
		// tag false 5002.
		try {
			value = !TextUtils.isEmpty(s) ? Integer.valueOf(s) : -1;
		} catch (Exception ignored) {
		}

		// Entered number times 1000 plus 1 or 2 for the arrow state; 0 when nothing valid was entered
		tc.sortFlag = value > -1 ? 1000 * value + ((Boolean) imageView.getTag() ? 1 : 2) : 0;

		adapter.notifyDataSetChanged();
	}
}
