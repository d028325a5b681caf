/*
 * Opens the tapped message in MessageActivity after marking its item as read and storing its id on
 * the activity.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

class MessageClickListener implements AdapterView.OnItemClickListener {
    final MessagesActivity activity;
    MessageClickListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
// получаем ListItem
	    MessageItem mi = (MessageItem) l.getItemAtPosition(position);
// редактируем ListItem
		mi.read = true;
	    activity.selectedMessageId = mi.idMessage;
        Intent intent = new Intent(v.getContext(), MessageActivity.class);
        intent.putExtra("id_message", activity.selectedMessageId);

        activity.startActivity(intent);
// передаем редактирование адаптеру
        ((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
    }
}
