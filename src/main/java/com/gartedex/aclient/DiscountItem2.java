/*
 * A discount row with a checkbox. readCursor loads the id and name, plus optional description and
 * begin and end dates, storing the dates as epoch seconds. bindHolder shows them in a
 * DiscountItemHolder2 and sets the checkbox from the public checked flag.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class DiscountItem2 implements ListItem {
	public String discountId;
	String description;

	long beginDate = 0;
	long endDate = 0;

	public String name;

	public boolean checked = false;

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new DiscountItemHolder2(adapter);
	}

	@Override
	public void release() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.discount_item2;
	}

	@Override
	public void fillValues(ContentValues cv) {

	}

	/**
	 * Any exception is logged and swallowed. Fields read before the failure keep their new values,
	 * and the rest keep their defaults.
	 */
	public void readCursor(Cursor cursor) {
		try {
			discountId = cursor.getString(cursor.getColumnIndex("id_discount"));
			name = cursor.getString(cursor.getColumnIndex("name"));

			int i;

			i = cursor.getColumnIndex("description");
			// A missing description column gives an empty description rather than null.
			description = i > -1 ? cursor.getString(i) : "";

			i = cursor.getColumnIndex("begin_date");
			if (i > -1)
				beginDate = AppUtils.parseDateTime(cursor.getString(i))
						.getTimeInMillis() / 1000;

			i = cursor.getColumnIndex("end_date");
			if (i > -1)
				endDate = AppUtils.parseDateTime(cursor.getString(i))
						.getTimeInMillis() / 1000;

		} catch (Exception e) {
			Crashlytics.logException(e);
			AppUtils.logError(DiscountItem2.class.getName() + " : " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		DiscountItemHolder2 hld = (DiscountItemHolder2) holder;

		// The checkbox always reflects the checked field, so a recycled holder shows this item's
		// state, not the previous one's.
		hld.checkBox.setChecked(checked);

		hld.labelView.setText(name);
		hld.dateBeginView.setText(AppUtils.formatDate(beginDate));
		hld.dateEndView.setText(AppUtils.formatDate(endDate));
		hld.descriptionView.setText(description);
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 46;
	}
}
