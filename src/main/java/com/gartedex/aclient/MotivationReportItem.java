/*
 * One row of the motivation report tree. Each node holds debt, payment and balance totals, and the
 * add methods push every amount up through all ancestors, so group rows sum their children.
 * bindHolder styles the row by kind and prints the three totals with the given format. getDepth
 * and isVisibleWithParents walk the parent chain, so parent links must be set before either is
 * called.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;


import java.util.Locale;

public class MotivationReportItem implements ListItem
{
	public String rowId;
	String name;
	/**
	 * In bindHolder, 2 is a collapsible group row, 1 is a detail row prefixed with " - ", and any
	 * other value is a bold total row on a green background.
	 */
	public int kind = 0;
	public String code;
	public String note;
	public MotivationReportItem parent;
	/**
	 * Cached by getDepth. A root keeps 0.
	 */
	int depth = 0;
	public double totalDebt = 0;
	public double totalPayment = 0;
	public double totalBalance = 0;
	public boolean visible = true;
	public boolean expanded = true;
	/**
	 * A String.format pattern applied to each total in Locale.US, so decimals always print with a
	 * dot.
	 */
	String format;

	/**
	 * New items start hidden and collapsed, overriding the field defaults of true.
	 */
	public MotivationReportItem(String format)
	{
		this.format = format;
		this.visible = false;
		this.expanded = false;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter)
	{
		return new MotivationReportHolder(adapter);
	}

	@Override
	public void release()
	{

	}

	/**
	 * Adds value here and recursively to each ancestor. For example, adding 5 to a leaf under a
	 * group under a root raises all three balances by 5.
	 */
	public void addBalance(double value)
	{
		totalBalance += value;

		if (parent != null)
		{
			parent.addBalance(value);
		}
	}

	@Override
	public void fillValues(ContentValues values)
	{

	}

	public void loadFromCursor(Cursor cursor)
	{
		rowId = cursor.getString(cursor.getColumnIndex("_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
	}


	@Override
	public void bindHolder(ListItemHolder holder)
	{

		final MotivationReportHolder h = (MotivationReportHolder) holder;
		Context view = h.itemView.getContext();

		if (kind == 2)
		{
			h.reportLabel.setText(name);
			h.navigationIcon.setVisibility(View.VISIBLE);
			h.navigationIcon.setImageResource(expanded == true ? R.drawable.ic_navigation_expand : R.drawable.ic_navigation_expand2);
			// Indent is 12 pixels per level below the first: depth 1 gives 0, depth 3 gives 24.
			h.navigationIcon.setPadding((depth - 1) * 12, 0, 0, 0);
			h.itemView.setBackgroundResource(R.drawable.cell_light_grey_selector);
		}
		else if (kind == 1)
		{
			h.reportLabel.setText(StringHelper.builder(" - ").append(name).toString());
			h.navigationIcon.setVisibility(View.GONE);
			// 0x00FFFFFF has zero alpha, so the row background is fully transparent.
			h.itemView.setBackgroundColor(0x00FFFFFF);
		}
		else
		{
			h.reportLabel.setText(name);
			h.navigationIcon.setVisibility(View.GONE);
			h.itemView.setBackgroundColor(view.getResources().getColor(R.color.ab_light_green));
			h.reportLabel.setTextAppearance(view, android.R.style.TextAppearance_Medium);
			h.value1.setTextAppearance(view, android.R.style.TextAppearance_Medium);
			h.value2.setTextAppearance(view, android.R.style.TextAppearance_Medium);
			h.value3.setTextAppearance(view, android.R.style.TextAppearance_Medium);
			h.reportLabel.setTypeface(Typeface.DEFAULT_BOLD);
			h.value1.setTypeface(Typeface.DEFAULT_BOLD);
			h.value2.setTypeface(Typeface.DEFAULT_BOLD);
			h.value3.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// group and detail rows use the small plain style, totals keep the bold one
		if (kind == 2 || kind == 1)
		{
			h.reportLabel.setTextAppearance(view, android.R.style.TextAppearance_Small);
			h.value1.setTextAppearance(view, android.R.style.TextAppearance_Small);
			h.value2.setTextAppearance(view, android.R.style.TextAppearance_Small);
			h.value3.setTextAppearance(view, android.R.style.TextAppearance_Small);
			h.reportLabel.setTypeface(Typeface.DEFAULT);
			h.value1.setTypeface(Typeface.DEFAULT);
			h.value2.setTypeface(Typeface.DEFAULT);
			h.value3.setTypeface(Typeface.DEFAULT);
		}

		h.value1.setText(String.format(Locale.US, format, totalDebt));
		h.value2.setText(String.format(Locale.US, format, totalPayment));
		h.value3.setText(String.format(Locale.US, format, totalBalance));
	}

	@Override
	public long getId()
	{
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.motivationreport_item;
	}

	/**
	 * Same upward propagation as addBalance, applied to the debt column; addPayment does the same
	 * for payments.
	 */
	public void addDebt(double value)
	{
		totalDebt += value;
		if (parent != null)
		{
			parent.addDebt(value);
		}
	}

	public void addPayment(double value)
	{
		totalPayment += value;
		if (parent != null)
		{
			parent.addPayment(value);
		}
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public int getViewType()
	{
		return 41;
	}

	public int getDepth()
	{
		if (parent != null)
		{
			// Recomputes from the root on every call and stores the result. A chain root, group,
			// leaf yields 0, 1, 2.
			depth = parent.getDepth() + 1;
		}
		return depth;
	}

	/**
	 * An item counts as visible only when it and every ancestor have visible set, so one hidden
	 * ancestor hides its whole subtree.
	 */
	public boolean isVisibleWithParents()
	{
		if (!visible)
		{
			return false;
		}
		if (parent != null)
		{
			return visible && parent.isVisibleWithParents();
		}
		else if (parent == null)
		{
			return true;
		}

		return visible;
	}
}
