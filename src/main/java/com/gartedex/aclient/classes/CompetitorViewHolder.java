/*
 * Keeps the adapter, the row view and its label TextView for one competitors_item row. bind
 * captures the row and the label so items can restyle them, and the kept adapter lets an item ask
 * for a redraw later.
 */
package com.gartedex.aclient.classes;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.R;

public class CompetitorViewHolder extends ListItemHolder {

    protected BaseAdapter adapter;
    protected TextView labelView;
    protected View rowView;

    public CompetitorViewHolder(BaseAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {

        return R.layout.competitors_item;
    }

    @Override
    public void bind(View rowView) {

        // The whole row view is kept so an item can change the row background, not just the label.
        this.rowView = rowView;
        labelView = (TextView) rowView.findViewById(R.id.tvLabel);
    }
}
