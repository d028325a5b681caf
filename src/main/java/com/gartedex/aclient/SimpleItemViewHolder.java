/*
 * Holds the two text views of the platform's simple_list_item_2 row, title from text1 and subtitle
 * from text2. bind must run before either is set, as CustomerItem.bindHolder expects.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SimpleItemViewHolder extends ListItemHolder {
    TextView subtitle;
    TextView title;

    public SimpleItemViewHolder(BaseAdapter adapter) {
    }

    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    public void bind(View view) {
        title = (TextView) view.findViewById(android.R.id.text1);
        subtitle = (TextView) view.findViewById(android.R.id.text2);
    }
}
