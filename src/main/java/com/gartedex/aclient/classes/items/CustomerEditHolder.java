/*
 * Caches the views of one customer row. bind keeps the inflated view as rootView and looks up the
 * type, client, time and status texts and the status icon by id, from the layout that getLayoutId
 * names.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class CustomerEditHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView clientView;
    protected TextView requestDatetime;
    protected TextView statusView;
    protected ImageView statusIcon;
    protected View rootView;

    public CustomerEditHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_edit_item;
    }

    /**
     * Must run before a record's bindHolder reads these fields; an id absent from the layout
     * leaves its field null.
     */
    @Override
    public void bind(View v) {
        rootView = v;
        itemType = (TextView)v.findViewById(R.id.tvItemType);
        clientView = (TextView)v.findViewById(R.id.tvClient);
        requestDatetime = (TextView)v.findViewById(R.id.tvReqDatetime);
        statusView = (TextView)v.findViewById(R.id.tvStatus);
        statusIcon = (ImageView)v.findViewById(R.id.ivStatusIcon);
    }
}
