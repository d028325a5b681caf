/*
 * Reads a remains record from a database row and shows it with view type 7 and the remains_item
 * layout. readCursor maps the row's columns to inherited fields and derives timeMillis last from
 * the parsed datetime. bindHolder stores the RemainsHolder and labels the row through getName(),
 * so subclasses can relabel it. It fills the texts, warning and background and ends in release(),
 * which colours the status on the stored holder.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.StringHelper;

public class RemainsItem extends BaseRecord {

    /**
     * bindHolder sets this and release() dereferences it, so release() needs a prior bind.
     */
    private RemainsHolder holder;

    @Override
    public String getName() {
        return "remains";
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        return R.layout.remains_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RemainsHolder(adapter);
    }

    @Override
    public void release() {
        // Exact literals select green, blue or orange with their icons. All other strings and null
        // use ab_custom.
        if (status != null) {
            holder.statusView.setText(status);
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_ok);
            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_inwork);
            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Each named column must be present in the cursor. These names differ from
        // RegistryEncashmentItem's id_record and record_datetime.
        recordId = cursor.getString(cursor.getColumnIndex("id_remain"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("rem_datetime"));
        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        locationId = cursor.getString(cursor.getColumnIndex("id_location"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        color = cursor.getInt(cursor.getColumnIndex("color"));
        // This must follow the recordDatetime assignment, which it parses. Dividing by 1000 keeps
        // whole seconds, so 90500 ms is stored as 90.
        timeMillis = AppUtils.parseDateTime(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (RemainsHolder) holder;

        // Using getName() rather than a literal lets RemainsReportItem change this label while
        // reusing everything else.
        this.holder.typeView.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), getName(), true));
        this.holder.addressView.setText(recordAddress);
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        this.holder.addressView.setSelected(true);
        this.holder.dateView.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.statusView.setText(status);

        // The warning shows for a null or empty locationId.
        if (locationId == null || locationId.equals(""))
            this.holder.warningIconView.setVisibility(View.VISIBLE);
        else
            this.holder.warningIconView.setVisibility(View.GONE);

        // 0 and -1 clear the background. Example: 0x10336699 becomes 0x6F336699, and
        // negative values pass unchanged.
        if (color != 0 && color != -1) {
            // The copy keeps color raw, so every rebind gives the same result.
            int tempColor = color;
            // colors with the top alpha bit clear get their alpha flipped by 0x7f
            if (tempColor >= 0)
                tempColor ^= 0x7f000000;
            this.holder.itemView.setBackgroundColor(tempColor);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        // When hidden is set, GONE collapses the address so it takes no space.
        this.holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        // This is called last, after the holder field is set, because release() needs that field.
        release();
    }
}
