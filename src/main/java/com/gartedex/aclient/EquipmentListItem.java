/*
 * Shows one equipment record as a single-line list row. loadFromCursor reads the id, the name and
 * two integer flags. bindHolder writes the name into the SimpleListHolder's text view, in bold
 * when the record is available, and highlights the row background when flag is set.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.ListItem;

public class EquipmentListItem implements ListItem {

	Activity activity;
	public String id;
	public String name;
	public boolean flag;
	boolean available;

	public EquipmentListItem(Activity activity) {
		this.activity = activity;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new SimpleListHolder(adapter);
	}

	@Override
	public void release() {

	}

	@Override
	public void fillValues(ContentValues values) {

	}

	public void loadFromCursor(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex("id_equipment"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		// Only the value 1 counts as true; 0, 2 or any other number reads as false.
		flag = cursor.getInt(cursor.getColumnIndex("flag")) == 1;
		available = cursor.getInt(cursor.getColumnIndex("available")) == 1;
	}

	@Override
	public void bindHolder(ListItemHolder itemHolder) {
		SimpleListHolder holder = (SimpleListHolder) itemHolder;
		AppPreferences settings = AppPreferences.from(activity);
		String textSize = settings.getString("prefTextSize", "textLarge");
		if (!textSize.equals("textLarge")) {
			if (textSize.equals("textMedium")) {
				holder.text.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			} else {
				holder.text.setTextAppearance(activity, android.R.style.TextAppearance_Small);
			}
		}
		// Bold comes from HTML markup parsed by Html.fromHtml, while unavailable items get the
		// plain name.
		String htmlName = name;
		if (available) {
			htmlName = "<b>" + name + "</b>";
			holder.text.setText(Html.fromHtml(htmlName));
		} else {
			holder.text.setText(htmlName);
		}
		// Set on every bind for both cases, so a recycled row never keeps a previous item's
		// highlight.
		holder.view.setBackgroundColor(flag ? DocumentLabels.highlightColor : Color.TRANSPARENT);
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return android.R.layout.simple_list_item_1;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 21;
	}

}
