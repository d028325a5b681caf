/*
 * A serial-number row whose checkbox shows whether a record exists for that serial. readCursor
 * takes the initial state from the query and keeps a copy, so isChanged can report a toggle.
 * bindHolder shows the serial and either attaches a ToggleClickListener or hides the checkbox for
 * read-only rows. It then calls release, which syncs the checkbox with hasRecord.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class SerialItem implements ListItem {
	SerialItemHolder holder;

	public String serialId;

	public boolean hasRecord = false;
	public boolean originalHasRecord = false;

	public boolean readOnly = false;

	public boolean flagged = false;

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new SerialItemHolder(adapter);
	}

	@Override
	public void release() {
		holder.checkBox.setChecked(hasRecord);
	}

	@Override
	public int getLayoutId() {
		return R.layout.serial_item;
	}

	@Override
	public void fillValues(ContentValues cv) {

	}

	public void readCursor(Cursor cursor) {
		serialId = cursor.getString(cursor.getColumnIndex("id_serial"));
		// A non-NULL _id column means a record already exists for this serial.
		hasRecord = !cursor.isNull(cursor.getColumnIndex("_id"));
		// A snapshot of the loaded state, compared by isChanged.
		originalHasRecord = hasRecord;

		int i = cursor.getColumnIndex("flag");
		// A missing flag column leaves the item unflagged; only a value above 0 sets it.
		flagged = i > -1 && cursor.getInt(cursor.getColumnIndex("flag")) > 0;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void bindHolder(ListItemHolder h) {
		holder = (SerialItemHolder) h;

		holder.serialNameView.setText(serialId);

		if (!readOnly)
			holder.checkBox.setOnClickListener(new ToggleClickListener(this));
		else
			holder.checkBox.setVisibility(View.GONE);

		// Sets the checkbox from hasRecord, so a recycled holder does not keep the previous row's
		// tick.
		release();
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 31;
	}

	public boolean isChanged() {
		// Toggling twice returns to the original state and counts as unchanged.
		return hasRecord != originalHasRecord;
	}
}
