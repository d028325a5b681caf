/*
 * Shows one record as a list row with a display name, request time and status. readCursor reads
 * its own set of columns, and bindHolder writes them into a ProductPicturesHolder before calling
 * release. release maps the status text to a color and icon, with three known statuses and a
 * shared fallback for any other text or null. It can run again on its own to refresh the status
 * styling, but only after bindHolder has stored the holder.
 */
package com.gartedex.aclient.classes.items;

import com.gartedex.aclient.StringHelper;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class AddingImageRecord extends BaseRecord {
    private String displayName;
    private ProductPicturesHolder holder;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new ProductPicturesHolder(adapter);
    }

    @Override
    public void release() {
        // A null status skips setting the text and gets the fallback color and icon.
        if(status!=null) {
            holder.statusText.setText(status);
            if(status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon,holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            } else if(status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue,holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            } else if(status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange,holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom,holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom,holder.statusText);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor cursor) {
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        // Reads req_datetime rather than the base class's record_datetime, and does not call the
        // base readCursor, so address, location, message and color stay unset.
        recordDatetime = cursor.getString(cursor.getColumnIndex("req_datetime"));
        displayName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        // Milliseconds divided by 1000, so the value is in seconds; getId returns it as the list
        // id.
        timeMillis = AppUtils.parseDate(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (ProductPicturesHolder)holder;
        this.holder.productName.setText(displayName);
        this.holder.productName.setSelected(true);
        this.holder.requestDatetime.setText(AppUtils.formatTimestamp(timeMillis));
        this.holder.statusText.setText(status);
        // Applies the status color and icon to the views just filled.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_pictures_item;
    }

    @Override
    public int getViewType() {
        return 30;
    }

    @Override
    public String getName() {
        return "adding_image";
    }
}
