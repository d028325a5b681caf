/*
 * Loads all stored messages into the activity's list and then attaches the list adapter. load
 * reads the messages table with unread rows first and newest first, appends each row to
 * activity.messages and remembers the position of the activity's selected message. onError then
 * builds the adapter from that list and scrolls to the remembered position.
 */
package com.gartedex.aclient;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.LoadTask;

class MessagesLoadTask extends LoadTask {
    final MessagesActivity activity;

    /**
     * Stays -1 when no loaded message matches selectedMessageId, and then no row is selected.
     */
    int selectedIndex = -1;

    MessagesLoadTask(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void load() {
        BaseDatabase helper = new DatabaseHelper(getContext());

        try {
            helper.openDefault();

            // Sorting by is_read first puts rows with the lower is_read value first, then the
            // newest message_datetime within each group.
            Cursor cursor = helper.database.query("messages", new String[]{"*"}, null, null, null, null, "is_read,message_datetime DESC");

            for (int i = 0; cursor.moveToNext(); ++i) {
                // Called before each row is turned into an item.
                interruptIfInactive();

                MessageItem item = new MessageItem(activity);
                item.readFromCursor(cursor);

                if (item.idMessage.equals(activity.selectedMessageId)) {
                    selectedIndex = i;
                }
                activity.messages.add(item);
            }

            cursor.close();

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            AppUtils.writeLog("MessagesActivity : loadData(): " + ex.getMessage());

        } finally {
            helper.close();
        }
    }

    @Override
    public void onError(Exception error) {
        // The adapter uses activity.messages, the same list that load filled.
        MessagesAdapter adapter = new MessagesAdapter(activity, getContext(), activity.messages);
        activity.listView.setAdapter(adapter);

        if (selectedIndex > -1) {
            activity.listView.setSelection(selectedIndex);
        }
    }
}
