/*
 * Turns a photo-report database row into a list row. readCursor fills the record fields from
 * columns. bindHolder writes them into a PhotoReportHolder, shows a warning icon when no location
 * id was read and applies any highlight colour. It then calls release to colour the row and pick
 * an icon by status. bindHolder must run before release, because release uses the holder that
 * bindHolder stores.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Calendar;

public class PhotoReportItem extends BaseRecord {

    private PhotoReportHolder holder;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new PhotoReportHolder(adapter);
    }

    @Override
    public void release() {

        if (status != null) {
            holder.statusText.setText(status);

            // Only exact matches pick the sent, in-work or pending styles; any other text gets the
            // custom colour and icon.
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);

            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);

            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);

            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            // A null status gets the custom style and leaves the status text as bindHolder set it.
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusText);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Here the record id comes from the id_report column and the time from pr_datetime, not
        // from id_record or record_datetime.
        recordId = cursor.getString(cursor.getColumnIndex("id_report"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("pr_datetime"));
        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        locationId = cursor.getString(cursor.getColumnIndex("id_location"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        // A stored colour of 0 or -1 means bindHolder leaves the row background unchanged.
        color = cursor.getInt(cursor.getColumnIndex("color"));

        Calendar calendar = AppUtils.parseDateTime(recordDatetime);
        // Seconds, not milliseconds, because of the integer division by 1000.
        timeMillis = calendar.getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder listHolder) {
        holder = (PhotoReportHolder) listHolder;
        holder.itemType.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "photoreport", true));

        holder.address.setText(recordAddress);
        holder.clientName.setText(recordName);

        holder.clientName.setSelected(true);
        holder.address.setSelected(true);

        holder.requestDatetime.setText(AppUtils.formatTime(timeMillis));
        holder.statusText.setText(status);

        // A null or empty location id shows the warning and any other value hides it. Both
        // branches set the visibility, so the icon always matches this record.
        if (locationId == null || locationId.equals("")) {
            holder.locationWarning.setVisibility(View.VISIBLE);
        } else {
            holder.locationWarning.setVisibility(View.GONE);
        }

        // 0x10FF0000 becomes 0x6FFF0000, while negative colours (alpha 0x80 and above) are used
        // unchanged.
        if (color != Color.TRANSPARENT && color != -1) {
            // invert the alpha of colors whose top alpha bit is not set
            int hltColor = (color >= 0) ? (color ^ 0x7F000000) : color;
            holder.itemView.setBackgroundColor(hltColor);
        }

        // The address is shown only when hidden is false.
        holder.address.setVisibility(!hidden ? View.VISIBLE : View.GONE);
        release();
    }


    @Override
    public int getLayoutId() {
        return R.layout.photoreport_item;
    }

    @Override
    public int getViewType() {
        // This is the fixed view type 9. It differs from the other items' values here.
        return 9;
    }

    @Override
    public String getName() {
        return "photoreport";
    }
}
