/*
 * Holds one message read from a query row: id, text, file name, formatted date, read flag and flag
 * value. The date, read state and flag columns are optional; when a column is missing, the field
 * keeps its default.
 */
package com.gartedex.aclient;

import android.database.Cursor;

import java.util.Date;

class MessageItem {
    String idMessage;
    String text;
    String fileName;
    String dateTime;
    boolean read = false;
    int flag = 0;

    MessageItem(MessagesActivity messagesActivity) {
    }

    public void readFromCursor(Cursor cursor) {
        idMessage = cursor.getString(cursor.getColumnIndex("id_message"));
        if (cursor.getColumnIndex("message_datetime") > -1) {
            dateTime = cursor.getString(cursor.getColumnIndex("message_datetime"));
            // Only a date with a dash is parsed and reformatted; any other text is kept as stored.
            if (dateTime.contains("-")) {
                Date date = AppUtils.parseDate(dateTime).getTime();
                dateTime = AppUtils.formatDate(date);
            }
        }
        text = cursor.getString(cursor.getColumnIndex("message_text"));
        fileName = cursor.getString(cursor.getColumnIndex("filename"));
        if (cursor.getColumnIndex("is_read") > -1)
            read = (cursor.getInt(cursor.getColumnIndex("is_read")) == 1 ? true : false);
        if (cursor.getColumnIndex("flag") > -1)
            flag = cursor.getInt(cursor.getColumnIndex("flag"));
    }
}
