/*
 * Shows a multipayment list entry. readCursor fills the fields from one database row, bindHolder
 * writes them into a MultipaymentHolder, and release then colours the status line. Unlike the
 * other records here, it reads its own columns instead of calling super.readCursor, and its client
 * line shows the total rather than a name. bindHolder must run before release, because release
 * uses the holder that bindHolder stores.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class MultipaymentItem extends BaseRecord
{
    private MultipaymentHolder holder;
    /**
     * Value of the total_price column, shown on the client line.
     */
    private double total;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new MultipaymentHolder(adapter);
    }

    /**
     * Maps each of the three known status strings to its own colour and icon. Any other text, or
     * no status at all, gets the custom colour and icon; for a null status the text set by
     * bindHolder is left as is.
     */
    @Override
    public void release() {

        if(status != null)
        {
            holder.statusView.setText(status);

            if(status.equals("(Отправлен)"))
            {
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.ab_green_icon));
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            }
            else
            if(status.equals("(В работе)"))
            {
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.ab_blue));
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            }
            else
            if(status.equals("(На отправку)"))
            {
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.ab_orange));
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            }
            else
            {
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.ab_custom));
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else
        {
            holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.ab_custom));
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    /**
     * Reads id, datetime, status and total straight from the row; the base class reader is not
     * called, so no other base field is filled here.
     */
    @Override
    public void readCursor(Cursor c) {
        recordId = c.getString(c.getColumnIndex("id_record"));
        recordDatetime = c.getString(c.getColumnIndex("record_datetime"));
        status = c.getString(c.getColumnIndex("status"));
        total = c.getDouble(c.getColumnIndex("total_price"));
        // The parsed calendar's milliseconds are divided by 1000 and stored as whole seconds, e.g.
        // 1700000000123 becomes 1700000000.
        timeMillis = AppUtils.parseDatetime(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {

        holder = (MultipaymentHolder)baseHolder;

        holder.typeView.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "multipayment", true));
        // Locale.US keeps a dot as the decimal separator on any device, and %2.2f always prints
        // two decimals, so 1234.5 shows as 1234.50.
        holder.clientView.setText(String.format(Locale.US, "Сумма: %2.2f", total));

        // Selected state is what lets a TextView with marquee ellipsizing scroll long text.
        holder.clientView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatDatetime(timeMillis));
        holder.statusView.setText(status);

        // Runs last so the status colour and icon match this record on a reused holder.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.multipayment_item;
    }

    @Override
    public int getViewType() {
        // Returned as this record's view type; records sharing it must also share the holder
        // class, since bindHolder casts to it.
        return 27;
    }

    @Override
    public String getName() {
        return "multipayment";
    }
}
