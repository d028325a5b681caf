/*
 * Row holder for a serial-number list: it names the serial_item layout and, on bind, caches the
 * row's check box and serial name text view.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SerialItemHolder extends ListItemHolder {
    CheckBox checkBox;
    TextView serialNameView;

    public SerialItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.serial_item;
    }

    @Override
    public void bind(View view) {
        // The cast requires cbCheckedItem to be a CheckBox in the layout.
        this.checkBox = (CheckBox) view.findViewById(R.id.cbCheckedItem);
        this.serialNameView = (TextView) view.findViewById(R.id.tvSerialName);
    }
}
