/*
 * Caches the child views of an inventory_item row. bind finds each one by id and stores it, and
 * InventoryItem.bindHolder and release() then use these fields without any further lookups. The
 * constructor ignores its adapter argument.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class InventoryHolder extends ListItemHolder
{
    protected View itemView;
    protected TextView typeView;
    protected TextView dateView;
    protected TextView statusView;
    protected TextView addressView;
    protected TextView clientView;
    protected ImageView statusIconView;
    protected ImageView warningIconView;

    public InventoryHolder(BaseAdapter adapter)
    {
    }

    @Override
    public int getLayoutId()
    {
            return R.layout.inventory_item;
        }

    @Override
    public void bind(View itemView)
    {
        // The row is kept for its Context and background. findViewById gives null for any id the
        // inflated layout lacks, so every field depends on the layout having that id.
        this.itemView = itemView;
        typeView = itemView.findViewById(R.id.tvItemType);
        addressView = itemView.findViewById(R.id.tvAddress);
        clientView = itemView.findViewById(R.id.tvClient);
        dateView = itemView.findViewById(R.id.tvReqDatetime);
        statusView = itemView.findViewById(R.id.tvStatus);
        statusIconView = itemView.findViewById(R.id.ivStatusIcon);
        warningIconView = itemView.findViewById(R.id.imgLocationWarning);
    }
}
