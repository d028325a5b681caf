/*
 * View holder for a series row. getLayoutId names the row layout to inflate, and bind looks up its
 * four text views once, so later updates can set them without searching the view tree again.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SeriesViewHolder extends ListItemHolder {

    protected TextView nameView;
    protected TextView countView;
    protected TextView storageView;
    protected TextView storageNameView;

    public SeriesViewHolder(BaseAdapter ownerAdapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.series_item;
    }

    @Override
    public void bind(View view) {
        nameView= (TextView)view.findViewById(R.id.tvSeriesName);
        countView = (TextView) view.findViewById(R.id.tvProdCount);
        storageView = (TextView) view.findViewById(R.id.tvSeriesStorage);
        storageNameView = (TextView) view.findViewById(R.id.tvStorageName);
    }

}
