/*
 * Models one outgoing request record. A new instance gets a random id, the current time and a
 * close date one day ahead, and fillValues and readCursor copy its fields to and from a database
 * row under matching column names. createHolder supplies the PdzRequestHolder that bindHolder
 * casts, stores and fills. bindHolder ends by calling release, which colours the row and picks an
 * icon by status. release reads the stored holder, so calling it before any bindHolder throws a
 * NullPointerException.
 */
package com.gartedex.aclient.classes.items;

import android.content.ContentValues;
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
import java.util.UUID;

public class PdzRequestItem extends BaseRecord {

    public String idAddress;
    public String idCustomer;
    public double requestLimit;
    /**
     * fillValues stores these flags as 1 or 0, and readCursor turns only a stored 1 back into
     * true.
     */
    public boolean requestBlock;
    public boolean requestDays;
    public String closeDate;
    public String commentText;

    private PdzRequestHolder holder;

    public PdzRequestItem() {

        // A random UUID gives a new request its id before it is first saved; readCursor replaces
        // it with the stored id.
        recordId = UUID.randomUUID().toString();

        requestLimit = 0;
        requestBlock = false;
        requestDays = false;
        Calendar calendar = Calendar.getInstance();
        recordDatetime = AppUtils.formatDateTime(calendar);
        // Holds seconds, not milliseconds, because the millisecond count is divided by 1000 with
        // truncation: 90,500 ms gives 90.
        timeMillis = calendar.getTimeInMillis() / 1000;

        Calendar closeCalendar = Calendar.getInstance();
        // Calendar.add normalises the date, so adding one day at the end of a month or year rolls
        // over into the next one.
        closeCalendar.add(Calendar.DAY_OF_YEAR, 1);

        closeDate = AppUtils.formatDate(closeCalendar, "dd.MM.yyyy");
        commentText = "";

        // New requests start in the status that release colours orange with the go icon.
        status = "(На отправку)";
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new PdzRequestHolder(adapter);
    }

    @Override
    public void release() {

        // A null status gets the same custom colour and icon as an unrecognised one, but no text
        // is written here, so the status view keeps whatever bindHolder set.
        if (status != null) {
            holder.statusView.setText(status);

            // Matching uses equals on the exact string, so any other text, including a variant in
            // case or spacing, falls through to the custom branch.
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
    public void fillValues(ContentValues values) {

        // These keys must stay identical to the ones readCursor reads, or a saved request will not
        // load back with the same values.
        values.put("pdz_request_limit", requestLimit);
        values.put("pdz_request_block", requestBlock ? 1 : 0);
        values.put("pdz_request_days", requestDays ? 1 : 0);
        values.put("pdz_close_date", closeDate);
        values.put("pdz_comment_ta", commentText);

        values.put("id_record", recordId);
        values.put("id_address", idAddress);
        values.put("id_customer", idCustomer);

        values.put("address", recordAddress);
        values.put("name", recordName);

        values.put("status", status);
        values.put("record_datetime", recordDatetime);
    }

    @Override
    public void readCursor(Cursor cursor) {

        // Because of the == 1 comparison, any stored value other than 1 reads as false.
        requestLimit = cursor.getDouble(cursor.getColumnIndex("pdz_request_limit"));
        requestBlock = cursor.getInt(cursor.getColumnIndex("pdz_request_block")) == 1;
        requestDays = cursor.getInt(cursor.getColumnIndex("pdz_request_days")) == 1;
        closeDate = cursor.getString(cursor.getColumnIndex("pdz_close_date"));
        commentText = cursor.getString(cursor.getColumnIndex("pdz_comment_ta"));

        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        idAddress = cursor.getString(cursor.getColumnIndex("id_address"));
        idCustomer = cursor.getString(cursor.getColumnIndex("id_customer"));

        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));

        status = cursor.getString(cursor.getColumnIndex("status"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));

        // timeMillis is not a column; it is rebuilt from record_datetime, again in seconds.
        Calendar calendar = AppUtils.parseDateTime(recordDatetime);
        timeMillis = calendar.getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder listHolder) {
        holder = (PdzRequestHolder) listHolder;
        holder.typeView.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "pdz_request", true));

        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);

        // Selecting the text views lets a marquee ellipsize scroll, if the layout sets one.
        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);

        holder.dateView.setText(AppUtils.formatTime(timeMillis));
        holder.statusView.setText(status);

        // The totals area is hidden for every request row.
        holder.totalInfo.setVisibility(View.GONE);

        // Colour 0 (Color.TRANSPARENT) and -1 (opaque white) leave the background as it is.
        // Otherwise 0x00FF0000 becomes 0x7FFF0000 and 0x20FF0000 becomes 0x5FFF0000, while a
        // negative colour such as 0x80FF0000 is used unchanged.
        if (color != Color.TRANSPARENT && color != -1) {
            // invert the alpha of colors whose top alpha bit is not set
            int hltColor = (color >= 0) ? (color ^ 0x7F000000) : color;
            holder.itemView.setBackgroundColor(hltColor);
        }

        // The address is shown only when hidden is false.
        holder.addressView.setVisibility(!hidden ? View.VISIBLE : View.GONE);
        // release runs last, after holder is assigned and the texts are set, so the status colour
        // and icon are applied on top.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pdz_request_item;
    }

    @Override
    public int getViewType() {
        // Each item class here returns a fixed view type, and the four differ: 74, 9, 53 and 44.
        return 74;
    }

    @Override
    public String getName() {
        return "pdz_request";
    }
}
