package com.gartedex.aclient;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the message list: date and text, unread messages in bold, an attachment marked by its
 * file name.
 */
class MessagesAdapter extends BaseAdapter {
	final MessagesActivity activity;
	private final LayoutInflater inflater;
	private final List items;

	MessagesAdapter(MessagesActivity activity, Context context, List items) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		MessageItem item = (MessageItem) items.get(position);
		TextView dateView = (TextView) view.findViewById(android.R.id.text1);
		TextView textView = (TextView) view.findViewById(android.R.id.text2);
		String date = item.dateTime == null ? "" : item.dateTime;
		dateView.setText(item.fileName == null || item.fileName.length() == 0 ? date : date + "  [" + item.fileName + "]");
		textView.setText(item.text);
		int style = item.read ? Typeface.NORMAL : Typeface.BOLD;
		dateView.setTypeface(null, style);
		textView.setTypeface(null, style);
		return view;
	}
}
