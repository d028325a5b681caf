/*
 * A node in a sales report tree. Each item may point to a parent, and addToSum, addToCost and
 * addToQuantity add the same amount to the item and then to every ancestor, so a node's totals
 * cover its whole subtree. getDepth and isVisibleInTree walk up the parent chain. bindHolder
 * styles the row by level and prints the three totals with the item's format string in US locale.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class SalesReportItem implements ListItem {

    public String label;
    /**
     * A String.format pattern applied to one double. For example, "%.2f" with a total of 1234.5
     * prints 1234.50.
     */
    String format;

    public String id;
    public String name;

    public String title;
    /**
     * Picks the row style in bindHolder: 2, 1, or any other value.
     */
    public int level = 0;
    public SalesReportItem parent;

    /**
     * Cached result of getDepth. It stays 0 until getDepth runs, and bindHolder reads this field
     * rather than calling getDepth, so getDepth must run first for the icon indent to match.
     */
    int depth = 0;

    public double totalSum = 0;
    public double totalQuantity = 0;
    public double totalCost = 0;

    public boolean visible = true;
    public boolean expanded = true;

    /**
     * Overrides the field defaults so every new item starts hidden and collapsed.
     */
    public SalesReportItem(String format) {
        this.format = format;

        visible = false;
        expanded = false;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SalesReportViewHolder(adapter);
    }

    @Override
    public void release() {

    }

    /**
     * Recomputes on each call by recursing to the root. A root stays 0, its child gets 1 and a
     * grandchild 2.
     */
    public int getDepth() {
        if (parent != null) {
            depth = parent.getDepth() + 1;
        }

        return depth;
    }

    /**
     * True only when this item and each of its ancestors have visible set. A hidden parent hides
     * its whole subtree.
     */
    public boolean isVisibleInTree() {
        if (!visible) return false;

        if (parent != null) {
            return visible && parent.isVisibleInTree();
        } else if (parent == null) {
            return true;
        }

        return visible;
    }

    /**
     * The amount goes up the whole chain. For example, addToSum(10) on a leaf whose parent has a
     * root parent adds 10 to all three totalSum fields. addToCost and addToQuantity work the same
     * way.
     */
    public void addToSum(double value) {

        totalSum += value;

        if (parent != null) {
            parent.addToSum(value);
        }
    }

    public void addToCost(double value) {

        totalCost += value;

        if (parent != null) {
            parent.addToCost(value);
        }
    }

    public void addToQuantity(double value) {

        totalQuantity += value;

        if (parent != null) {
            parent.addToQuantity(value);
        }
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    /**
     * Reads only the _id and name columns; totals, level and parent are left as they are.
     */
    public void readFrom(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        SalesReportViewHolder viewHolder = (SalesReportViewHolder) holder;

        Context context = viewHolder.rootView.getContext();

        // Each branch sets every text appearance, typeface, icon state and background itself, so a
        // row's look depends only on its own fields.
        if (level == 2) {
            viewHolder.label.setText(name);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(expanded ? R.drawable.ic_navigation_expand : R.drawable.ic_navigation_expand2);
            // The indent grows 12 pixels per level beyond the first: depth 1 gives 0 and depth 3
            // gives 24.
            viewHolder.icon.setPadding(12 * (depth - 1), 0, 0, 0);

            viewHolder.rootView.setBackgroundResource(R.drawable.cell_light_grey_selector);

            viewHolder.label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value1.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value2.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value3.setTextAppearance(context, android.R.style.TextAppearance_Medium);

            viewHolder.label.setTypeface(Typeface.DEFAULT);
            viewHolder.value1.setTypeface(Typeface.DEFAULT);
            viewHolder.value2.setTypeface(Typeface.DEFAULT);
            viewHolder.value3.setTypeface(Typeface.DEFAULT);

        } else if (level == 1) {

            viewHolder.label.setText(" - " + name);
            viewHolder.icon.setVisibility(View.GONE);
            // The color int has no alpha byte, so its alpha is zero.
            viewHolder.rootView.setBackgroundColor(0xffffff);

            viewHolder.label.setTextAppearance(context, android.R.style.TextAppearance_Small);
            viewHolder.value1.setTextAppearance(context, android.R.style.TextAppearance_Small);
            viewHolder.value2.setTextAppearance(context, android.R.style.TextAppearance_Small);
            viewHolder.value3.setTextAppearance(context, android.R.style.TextAppearance_Small);

            viewHolder.label.setTypeface(Typeface.DEFAULT);
            viewHolder.value1.setTypeface(Typeface.DEFAULT);
            viewHolder.value2.setTypeface(Typeface.DEFAULT);
            viewHolder.value3.setTypeface(Typeface.DEFAULT);

        } else {

            // Every level other than 1 and 2 uses the light green background and bold medium text.
            viewHolder.label.setText(name);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.ab_light_green));

            viewHolder.label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value1.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value2.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            viewHolder.value3.setTextAppearance(context, android.R.style.TextAppearance_Medium);

            viewHolder.label.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.value1.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.value2.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.value3.setTypeface(Typeface.DEFAULT_BOLD);

        }

        viewHolder.value1.setText(String.format(Locale.US, format, totalSum));
        viewHolder.value2.setText(String.format(Locale.US, format, totalQuantity));
        // Sum and quantity are always formatted. A cost of exactly 0 shows "-" instead of a
        // number.
        viewHolder.value3.setText(totalCost != 0 ? String.format(Locale.US, format, totalCost) : "-");
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.salesreport_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 39;
    }
}
