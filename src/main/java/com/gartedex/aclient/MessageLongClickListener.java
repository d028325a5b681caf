/*
 * Long-press handler for the message list that records the pressed message's id on the activity,
 * then opens its options.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
    final MessagesActivity activity;

    MessageLongClickListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem item = (MessageItem)parent.getItemAtPosition(position);
        activity.selectedMessageId = item.idMessage;
        activity.showMessageOptions();
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
    }
}
