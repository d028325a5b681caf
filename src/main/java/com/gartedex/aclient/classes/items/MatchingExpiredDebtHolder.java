/*
 * Caches the views of a matching_expired_debt_item row: type, date, status, status icon and
 * location warning. Unlike the other holders it has no address or client fields. bind must run
 * before anything reads these fields, and the constructor ignores its adapter.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class MatchingExpiredDebtHolder extends ListItemHolder
{
    protected View itemView;
    protected TextView typeView;
    protected TextView dateView;
    protected TextView statusView;
    protected ImageView statusIconView;
    protected ImageView warningIconView;

    public MatchingExpiredDebtHolder(BaseAdapter adapter)
    {
    }

    @Override
    public int getLayoutId()
    {
            return R.layout.matching_expired_debt_item;
        }

    @Override
    public void bind(View itemView)
    {
        // findViewById gives null for any id absent from this layout, so each field needs a
        // matching id in the row.
        this.itemView = itemView;
        typeView = itemView.findViewById(R.id.tvItemType);
        dateView = itemView.findViewById(R.id.tvReqDatetime);
        statusView = itemView.findViewById(R.id.tvStatus);
        statusIconView = itemView.findViewById(R.id.ivStatusIcon);
        warningIconView = itemView.findViewById(R.id.imgLocationWarning);
    }
}
