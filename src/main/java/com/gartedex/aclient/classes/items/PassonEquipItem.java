/*
 * Shows an equipment hand-over or return entry. readCursor takes the common fields from the base
 * record plus a type flag. bindHolder fills a PassonItemHolder with label, address, client, time,
 * status, location warning, background and address visibility, then release sets the status colour
 * and icon. A colour of 0 or 0xFFFFFFFF clears the background, a negative colour is used
 * unchanged, and a non-negative one has its alpha bits XORed, e.g. 0x0033AA00 becomes 0x7F33AA00.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.classes.ListItemHolder;

public class PassonEquipItem extends BaseRecord
{
    private PassonItemHolder holder;
    /**
     * Read from the type column; 1 selects the hand-over caption, and any other value selects the
     * return caption.
     */
    public int type;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new PassonItemHolder(adapter);
    }

    /**
     * Same status mapping as the other records: three known strings get their own colour and icon,
     * and anything else, including null, gets the custom pair. Needs bindHolder first for the
     * holder.
     */
    @Override
    public void release() {

        if(status != null)
        {
            holder.statusView.setText(status);

            if(status.equals("(Отправлен)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_green_icon));
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            }
            else
            if(status.equals("(В работе)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_blue));
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            }
            else
            if(status.equals("(На отправку)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_orange));
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            }
            else
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_custom));
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else
        {
            holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_custom));
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor c) {
        // The base record reads the shared columns first; only the type column is added here.
        super.readCursor(c);

        type = c.getInt(c.getColumnIndex("type"));
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        holder = (PassonItemHolder)baseHolder;

        String name = DocumentLabels.getDocumentName(holder.root.getContext(), "passon_eqip", true);
        holder.typeView.setText(name);
        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);

        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatDatetime(timeMillis));
        holder.statusView.setText(status);

        // The warning icon shows when the record has no location id, whether null or empty.
        if(locationId != null && !locationId.equals(""))
            holder.warningIcon.setVisibility(View.GONE);
        else
            holder.warningIcon.setVisibility(View.VISIBLE);

        // Both branches overwrite the label set from DocumentLabels above, so that name never
        // stays visible.
        if(type == 1)
            holder.typeView.setText("Передача оборудования");
        else
            holder.typeView.setText("Возврат оборудования");

        // flip the alpha bits of colours whose top alpha bit is clear
        if(color != 0 && color != 0xFFFFFFFF)
            holder.root.setBackgroundColor(color >= 0 ? color ^ 0x7f000000 : color);
        else
            holder.root.setBackgroundColor(0);

        // hidden removes the address line from the layout rather than leaving a blank gap.
        holder.addressView.setVisibility((hidden == true) ? View.GONE : View.VISIBLE);

        // Runs last so the status colour and icon match this record on a reused holder.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.passon_item;
    }

    @Override
    public int getViewType() {
        // View type of this record; the adapter's holder for it must be a PassonItemHolder, since
        // bindHolder casts.
        return 20;
    }

    @Override
    public String getName() {
        return "passon_eqip";
    }
}
