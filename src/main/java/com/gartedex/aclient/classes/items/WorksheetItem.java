/*
 * Turns a worksheet database row into a list row. readCursor fills the id, time, type name,
 * address, name, status and location id. bindHolder writes them into a WorksheetHolder, builds the
 * header from the type name and shows a location warning when no location id was read. It then
 * calls release to colour the row and pick an icon by status. bindHolder must run before release,
 * because release uses the holder it stores.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Calendar;

public class WorksheetItem extends BaseRecord {

    private WorksheetHolder holder;

    /**
     * Read from the type_name column; it decides the header label in bindHolder.
     */
    private String typeName;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new WorksheetHolder(adapter);
    }

    @Override
    public void release() {

        if (status != null) {
            holder.statusText.setText(status);

            // Only exact string matches select the sent, in-work and pending styles; everything
            // else gets the custom style.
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
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));

        Calendar calendar = AppUtils.parseDateTime(recordDatetime);
        // The value is stored in seconds because of the integer division by 1000.
        timeMillis = calendar.getTimeInMillis() / 1000;

        typeName = cursor.getString(cursor.getColumnIndex("type_name"));
        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        // A null or empty value here makes bindHolder show the location warning.
        locationId = cursor.getString(cursor.getColumnIndex("id_location"));
    }

    @Override
    public void bindHolder(ListItemHolder listHolder) {
        holder = (WorksheetHolder) listHolder;
        // TextUtils.isEmpty treats null and "" alike, so either gives the fixed label. A type name
        // such as Retail gives "Анкета: Retail".
        holder.itemType.setText(TextUtils.isEmpty(typeName) ? "Анкетирование" : StringHelper.builder("Анкета: ").append(typeName).toString());

        holder.address.setText(recordAddress);
        holder.clientName.setText(recordName);

        holder.clientName.setSelected(true);
        holder.address.setSelected(true);

        holder.requestDatetime.setText(AppUtils.formatTime(timeMillis));
        holder.statusText.setText(status);

        // Both branches set the visibility, so the warning always reflects this record's location
        // id.
        if (locationId == null || locationId.equals("")) {
            holder.locationWarning.setVisibility(View.VISIBLE);
        } else {
            holder.locationWarning.setVisibility(View.GONE);
        }

        // Unlike the photo-report and works items, no highlight colour is applied before the
        // address visibility and release.
        holder.address.setVisibility(!hidden ? View.VISIBLE : View.GONE);
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.worksheet_item;
    }

    @Override
    public int getViewType() {
        // This is the fixed view type 44. It differs from the other items' values here.
        return 44;
    }

    @Override
    public String getName() {
        return "worksheet";
    }
}
