/*
 * One customer row of the debt report. readFromCursor loads the id, name, status, colour, delay
 * days and balance, and bindHolder writes them into a DebtReportHolder. The debt cell shows
 * balance or debtAmount according to useBalance, formatted with the caller's format string. The
 * optional columns list adds one bold fixed-width cell per entry. debtAmount, overdueAmount,
 * overdueDays and columns are not read from the cursor, so the caller sets them.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.List;
import java.util.Locale;

public class DebtReportItem implements ListItem {
	Context context;
	String name;
	public String customerId;
	String status, color;
	/**
	 * Defaults of 0 make unset amounts print as zero.
	 */
	public double debtDays, balance, debtAmount = 0, overdueAmount = 0, overdueDays = 0;
	public List columns = null;
	
	String format;
	boolean useBalance;
	
	public DebtReportItem(Context context, String format, boolean useBalance) {
		this.context = context;
		this.format = format;
		this.useBalance = useBalance;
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
		return 36;
	}

	@Override
	public int getLayoutId() {
		return R.layout.debtreport_item;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new DebtReportHolder(adapter);
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		DebtReportHolder itemHolder = (DebtReportHolder) holder;
		
		// The colour is a stored integer; a null or non-numeric value falls back to opaque black.
		int itemColor = Color.BLACK;
		try {
			itemColor = Integer.parseInt(color);
		}
		catch (NumberFormatException e) {
		}
		
		itemHolder.clientView.setText(name);
		// Zero means no colour, so the background is cleared. A non-negative value has XOR applied
		// with 0xC0000000, which flips the top two alpha bits. For example, 0x00FF0000 becomes
		// 0xC0FF0000, red at about 75% opacity. Negative values already carry alpha bits and are
		// used as they are.
		if (itemColor != 0)
			itemHolder.clientView.setBackgroundColor(itemColor >= 0 ? itemColor ^ 0xc0000000 : itemColor);
		else
			itemHolder.clientView.setBackgroundColor(Color.TRANSPARENT);
		
		// %2.0f rounds day counts to whole numbers, padded to at least two characters.
		itemHolder.delayView.setText(String.format(Locale.US, "%2.0f", debtDays));
		itemHolder.debtView.setText(String.format(Locale.US, format, useBalance ? balance : debtAmount));
		itemHolder.overdueView.setText(String.format(Locale.US, format, overdueAmount));
		itemHolder.daysOverdueView.setText(String.format(Locale.US, "%2.0f", overdueDays));
		
		// Views are recycled, so previous columns are removed before any are added.
		itemHolder.columnsLayout.removeAllViews();
		if (columns != null) {
			Resources res = context.getResources(); 
			float scale = res.getDisplayMetrics().density;
			// Density converts dp to pixels. For example, at density 2.0 the padding is 4 px, the
			// right padding 10 px and each cell 300 px wide.
			int padding = (int) (2 * scale);
			int padding2 = (int) (5 * scale);

			int cellWidth = (int) (150 * scale);
			
			for (Object item : columns) {
				final String name = ((ValueItem) item).value;
				TextView view = new TextView(context);
				view.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.setBackgroundResource(R.drawable.cell_shape2);
				view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				view.setPadding(padding, padding, padding2, padding);
				view.setText(name);
				view.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				view.setTypeface(Typeface.DEFAULT_BOLD);
				itemHolder.columnsLayout.addView(view);
			}
		}
	}

	@Override
	public void release() {
	}
	
	@Override
	public void fillValues(ContentValues item) {
	}
	
	public void readFromCursor(Cursor cursor) {
		customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		status = cursor.getString(cursor.getColumnIndex("status"));
		color = cursor.getString(cursor.getColumnIndex("color"));
		debtDays = cursor.getDouble(cursor.getColumnIndex("debt_days"));
		balance = cursor.getDouble(cursor.getColumnIndex("balance"));
	}
	
	@Override
	public String toString() {
		return customerId + " name " + name + " status " + status + " color " + color;
	}
}
