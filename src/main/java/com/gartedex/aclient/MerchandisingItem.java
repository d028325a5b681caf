/*
 * A list row for one product with two counts, filled from a cursor and drawn through a
 * MerchandisingViewHolder. loadFromCursor reads the product id, name, color and both counts.
 * bindHolder keeps the holder, applies the text size and color, and writes the counts; unless
 * readOnly is set, it also attaches the click listeners tagged with position. release() refreshes
 * the holder's adapter, so bindHolder must have run first.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class MerchandisingItem implements ListItem {

	public String productId;
	public String productName;
	public double countFirst;
	public double countSecond;
	public View.OnClickListener firstClickListener;
	public View.OnClickListener secondClickListener;
	/**
	 * Stored as the tag of both count layouts, so the shared click listeners receive the row
	 * index.
	 */
	public int position;
	public int type;
	/**
	 * When true, bindHolder sets no listeners or tags and clears the backgrounds of the count
	 * layouts.
	 */
	public boolean readOnly = false;
	
	MerchandisingViewHolder holder;
	/**
	 * A value of 0 makes bindHolder draw the name in black.
	 */
	int color;
	Context context;
	
	public MerchandisingItem(Context context) {
		this.context = context;
	}
	
	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new MerchandisingViewHolder(adapter);
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 56;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.merchandising_edit;
	}

	@Override
	public void release() {
        holder.adapter.notifyDataSetChanged();
	}

	@Override
	public void fillValues(ContentValues values) {
	}

	public void loadFromCursor(Cursor cursor) {
		int i = cursor.getColumnIndex("id_product");
		productId = cursor.getString(i);
		i = cursor.getColumnIndex("name");		
		productName = cursor.getString(i);
		i = cursor.getColumnIndex("color");		
		color = cursor.getInt(i);
		i = cursor.getColumnIndex("count_first");
		// A NULL count reads as 0, which bindHolder shows as an empty field.
		countFirst = cursor.isNull(i) ? 0 : cursor.getDouble(i);
		i = cursor.getColumnIndex("count_second");
		countSecond = cursor.isNull(i) ? 0 : cursor.getDouble(i);
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		this.holder = (MerchandisingViewHolder)holder;		

        SharedPreferences prefs = AppPreferences.from(context);
		// Any prefTextSize other than textLarge or textMedium gets the small style, and textLarge
		// keeps the layout's own style.
		String s = prefs.getString("prefTextSize", "textLarge");
		if (!s.equals("textLarge"))
			if (s.equals("textMedium"))
				this.holder.nameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			else
				this.holder.nameView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		
		this.holder.nameView.setText(productName);
		if (color != 0 ) {
			// colors without an alpha channel get a fully opaque one
			int c = color >= 0 ? color^0xff000000 : color;
			this.holder.nameView.setTextColor(c);
		} else
			this.holder.nameView.setTextColor(Color.BLACK);

		// Example: 3.5 prints as 3.50, and a count of zero or below shows as empty.
		this.holder.countFirstView.setText(countFirst > 0 ? String.format(Locale.US, "%2.2f", countFirst) : "");
		this.holder.countSecondView.setText(countSecond > 0 ? String.format(Locale.US, "%2.2f", countSecond) : "");
		
		if (!readOnly) {
			this.holder.countFirstLayout.setOnClickListener(firstClickListener);
			this.holder.countSecondLayout.setOnClickListener(secondClickListener);
			this.holder.countFirstLayout.setTag(position);
			this.holder.countSecondLayout.setTag(position);
			// The row is highlighted when either count is positive; otherwise its background is
			// cleared to 0.
			this.holder.rootView.setBackgroundColor(countFirst > 0 || countSecond > 0 ? DocumentLabels.highlightColor : 0);
		} else {
			this.holder.countFirstLayout.setBackgroundDrawable(null);
			this.holder.countSecondLayout.setBackgroundDrawable(null);
		}
	}
}
