/*
 * Holds one vehicle record row read from a cursor and shows it in a VehicleViewHolder. load copies
 * the ids, names, count and time and reformats the date. bindHolder adds the piece and hour
 * suffixes.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class VehicleRecordItem implements ListItem {

	public String recordId;
	public String typeName;
	public String viewName;
	float count;
	float time;
	String date;
	
	@Override
	public long getId() {
		// Every vehicle record reports the same id, 0.
		return 0;
	}

	@Override
	public int getViewType() {
		return 0x30;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.vehicle_item;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		ListItemHolder holder = new VehicleViewHolder(adapter);
		return holder;
	}

	@Override
	public void release() {
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		VehicleViewHolder vh = (VehicleViewHolder)holder;
		vh.typeView.setText(typeName+",");
		vh.viewText.setText(viewName);
		// Floats print in Java's default form, so a count of 3 is shown as "3.0 шт." and a time of
		// 1.5 as "1.5 ч.".
		vh.countView.setText(count + " шт.");
		vh.timeView.setText(time + " ч.");
		vh.dateView.setText(date);
	}
	
	@Override
	public void fillValues(ContentValues values) {
	}

	public void load(Cursor cursor) {
		recordId = cursor.getString(cursor.getColumnIndex("id_record_data"));
		typeName = cursor.getString(cursor.getColumnIndex("type_name"));
		viewName = cursor.getString(cursor.getColumnIndex("view_name"));
		count = cursor.getFloat(cursor.getColumnIndex("count"));
		time = cursor.getFloat(cursor.getColumnIndex("time"));
		// The stored date is parsed and stored already formatted, including the weekday, so
		// bindHolder shows it as is.
		date = AppUtils.formatCalendar(
				AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("date"))), "dd.MM.yyyy, EEEE, HH:mm");
		}

}
