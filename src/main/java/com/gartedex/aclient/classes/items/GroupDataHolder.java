/*
 * Caches the child views of a groupdata_item row. bind looks each one up by id once and keeps it
 * in a field, and GroupDataItem.bindHolder and release() then read those fields directly. The
 * adapter passed to the constructor is not kept.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class GroupDataHolder extends ListItemHolder
{
    protected View itemView;
    protected TextView typeView;
    protected TextView dateView;
    protected TextView statusView;
    protected TextView addressView;
    protected TextView clientView;
    protected ImageView statusIconView;
    protected ImageView warningIconView;

    public GroupDataHolder(BaseAdapter adapter)
    {
    }

    @Override
    public int getLayoutId()
    {
            return R.layout.groupdata_item;
        }

    @Override
    public void bind(View itemView)
    {
        // The row view is kept so callers can reach its Context and set its background.
        // findViewById gives null for any id missing from the inflated layout.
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
