/*
 * Shared base for list records read from a cursor. readCursor fills the public fields and converts
 * the datetime string to a timestamp that getId returns. The RecordInfo getters hand those fields
 * out. Subclasses add the row layout, holder and status styling, and may replace readCursor with
 * their own column set.
 */
package com.gartedex.aclient.classes.items;

import android.content.ContentValues;
import android.database.Cursor;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RecordInfo;

public abstract class BaseRecord implements ListItem, RecordInfo {
    public String recordId;
    public String recordDatetime;
    public String recordAddress;
    public String recordName;
    public String status;
    public String locationId;
    public String message;
    protected int color;
    /**
     * Holds seconds since the epoch despite its name, as set by readCursor; it is 0 until then and
     * serves as the list id.
     */
    protected long timeMillis = 0;
    /**
     * When true, WriteoffRecord hides the address line.
     */
    public boolean hidden = false;

    @Override
    public long getId() {
        return timeMillis;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    public void readCursor(Cursor cursor) {
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));
        // The parsed time is turned from milliseconds into seconds, e.g. 1500000 ms becomes 1500.
        timeMillis = AppUtils.parseDate(recordDatetime).getTimeInMillis() / 1000;
        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        locationId = cursor.getString(cursor.getColumnIndex("id_location"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        color = cursor.getInt(cursor.getColumnIndex("color"));
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * The getters return fields whose names differ from theirs: phone is recordId, date is
     * recordName, amount is locationId and code is recordDatetime.
     */
    @Override
    public String getPhone() {
        return recordId;
    }

    @Override
    public String getDate() {
        return recordName;
    }

    @Override
    public String getAmount() {
        return locationId;
    }

    @Override
    public String getCode() {
        return recordDatetime;
    }

    @Override
    public String getAddress() {
        return recordAddress;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }
}
