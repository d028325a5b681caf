/*
 * A list row for one work entry with name, subtitle, count, sum and unit. bindHolder remembers the
 * holder it binds, shows "subtitle, sum unit" and "count unit" with the item's format in US
 * locale, and shows a change button unless hideButton is set. release asks the adapter of the last
 * bound holder to refresh. fillValues writes name as id_view, along with count.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class WorksDataItem implements ListItem {

    public String name;
    public String subtitle;
    public Double count;

    public Double sum;
    public String unit;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new WorksDataHolder(adapter);
    }

    public int position;

    public View.OnClickListener clickListener;
    WorksDataHolder holder;
    /**
     * The constructor replaces this default. With "%2.2f", a sum of 3.5 prints as 3.50.
     */
    String format = "%2.2f";

    boolean hideButton = false;

    /**
     * The Context argument is not stored.
     */
    public WorksDataItem(Context context, String format, boolean hideButton) {
        this.format = format;
        this.hideButton = hideButton;
    }

    @Override
    public void release() {
        // Nothing happens if the item was never bound.
        if (holder != null) holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void fillValues(ContentValues values) {
        values.put("id_view", name);
        values.put("count", count);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (WorksDataHolder) holder;

        this.holder.label.setText(subtitle + ", " + String.format(Locale.US, format, sum) + " " + unit);
        this.holder.count.setText((String.format(Locale.US, format, count)) + " " + unit);

        if (!hideButton) {
            this.holder.changeButton.setVisibility(View.VISIBLE);
            // The button's tag holds position, so the clickListener it calls can read from the
            // clicked view which row it came from.
            this.holder.changeButton.setTag(position);
            this.holder.changeButton.setOnClickListener(clickListener);
        } else {
            // A hidden button keeps whatever tag and listener an earlier bind gave it.
            this.holder.changeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.works_data;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 52;
    }
}
