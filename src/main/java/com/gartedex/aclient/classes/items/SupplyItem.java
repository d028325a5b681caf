/*
 * Shows a supply entry with a bold total. readCursor takes the common fields from the base record
 * plus the sum, and bindHolder fills a SupplyHolder, then calls release to set the status colour
 * and icon. A colour of 0 or 0xFFFFFFFF makes the background transparent, a negative colour is
 * kept, and a non-negative one has its alpha bits XORed, e.g. 0x00112233 becomes 0x7F112233.
 * release relies on the holder stored by bindHolder.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class SupplyItem extends BaseRecord
{
    private SupplyHolder holder;

    /**
     * Value of the req_sum column, shown bold on the total line.
     */
    private double sum;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SupplyHolder(adapter);
    }

    /**
     * Three known status strings each get their own colour and icon; any other text, or null, gets
     * the custom colour and icon.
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

    @Override
    public void readCursor(Cursor c) {
        // The base record reads the shared columns first; only req_sum is added here.
        super.readCursor(c);

        sum = c.getDouble(c.getColumnIndex("req_sum"));
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {

        holder = (SupplyHolder)baseHolder;

        holder.typeView.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "supply", true));
        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);

        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatDatetime(timeMillis));
        holder.statusView.setText(status);

        // The warning icon shows when no location id is set, whether null or empty.
        if(locationId != null && !locationId.equals(""))
            holder.warningIcon.setVisibility(View.GONE);
        else
            holder.warningIcon.setVisibility(View.VISIBLE);

        // Small HTML so only the amount is bold; Locale.US forces a dot, so a sum of 99.9 shows
        // bold 99.90.
        String htmlTotal = "Сумма: <b>" + String.format(Locale.US, "%2.2f", sum) + "</b>";
        holder.totalInfoView.setText(Html.fromHtml(htmlTotal));

        // flip the alpha bits of colours whose top alpha bit is clear
        if(color != 0 && color != 0xFFFFFFFF)
            holder.itemView.setBackgroundColor(color >= 0 ? color ^ 0x7f000000 : color);
        else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        // hidden removes the address line from the layout instead of leaving blank space.
        holder.addressView.setVisibility((hidden == true) ? View.GONE : View.VISIBLE);

        // Runs last so the status colour and icon match this record on a reused holder.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.supply_item;
    }

    @Override
    public int getViewType() {
        // View type of this record; its holder must be a SupplyHolder, since bindHolder casts.
        return 33;
    }

    @Override
    public String getName() {
        return "supply";
    }

}
