/*
 * Represents one address row in a list: readFromCursor fills the id, address text, status and
 * color from a cursor row, and bindHolder later pushes them into an AddressItemHolder. The text
 * color falls back to black when the stored color can't be parsed or is 0. The status line is
 * hidden when there is no status. Every item reports id 0 and view type 0.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class AddressItem implements ListItem {

    String addressId;
    String address;
    String status;
    /**
     * Packed ARGB value; 0 is treated as unset and is rendered black in bindHolder.
     */
    int color;

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.address_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new AddressItemHolder(adapter);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {
    }

    public void readFromCursor(Cursor cursor) {
        addressId = cursor.getString(cursor.getColumnIndex("id_address"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        String color_str = cursor.getString(cursor.getColumnIndex("color"));
        try {
            // A value that AppUtils.parseColor rejects with NumberFormatException leaves the row
            // black instead of failing the whole cursor read.
            color = AppUtils.parseColor(color_str);
        } catch(NumberFormatException e) {
            color = Color.BLACK;
        }
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        AddressItemHolder view_holder = (AddressItemHolder) holder;
        // The preferred number of address lines is read on every bind, so a preference change
        // applies the next time rows are bound.
        String str_lines = AppPreferences.from(view_holder.addressText.getContext())
                .getString("prefAddressLines", "1");
        int lines = Integer.valueOf(!AppUtils.isEmptyValue(str_lines) ? "1" : str_lines);
        view_holder.addressText.setMaxLines(lines);
        view_holder.addressText.setText(address);
        view_holder.addressText.setSelected(true);
        if (color != 0) {
            // A color without alpha gets full opacity
            if (color >= 0) {
                int color_itt = color ^ 0xff000000;
                view_holder.addressText.setTextColor(color_itt);
            } else {
                view_holder.addressText.setTextColor(color);
            }
        } else
            view_holder.addressText.setTextColor(Color.BLACK);
        // Both branches set visibility, so a recycled holder that showed a status for another row
        // is reset when this row's status is null or empty.
        if (!TextUtils.isEmpty(status)) {
            view_holder.statusText.setVisibility(View.VISIBLE);
            view_holder.statusText.setText(
                    String.format("Статус: %s", status));
        } else
            view_holder.statusText.setVisibility(View.GONE);
    }

    @Override
    public void release() {
    }

}
