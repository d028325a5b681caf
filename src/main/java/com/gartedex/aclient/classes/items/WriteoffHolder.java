/*
 * Caches the views of one row with an address and a location warning icon. bind keeps the inflated
 * view as rootView and looks up the type, address, client, time and status texts plus both icons
 * by id, from the layout that getLayoutId names.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class WriteoffHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView clientView;
    protected TextView addressView;
    protected TextView requestDatetime;
    protected TextView statusView;
    protected ImageView statusIcon;
    protected ImageView locationWarning;
    protected View rootView;

    public WriteoffHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.writeoff_item;
    }

    @Override
    public void bind(View v) {
        rootView = v;
        itemType = (TextView)v.findViewById(R.id.tvItemType);
        addressView = (TextView)v.findViewById(R.id.tvAddress);
        clientView = (TextView)v.findViewById(R.id.tvClient);
        requestDatetime = (TextView)v.findViewById(R.id.tvReqDatetime);
        statusView = (TextView)v.findViewById(R.id.tvStatus);
        statusIcon = (ImageView)v.findViewById(R.id.ivStatusIcon);
        // WriteoffRecord.bindHolder toggles this icon's visibility; an id absent from the layout
        // leaves the field null.
        locationWarning = (ImageView)v.findViewById(R.id.imgLocationWarning);
    }
}
