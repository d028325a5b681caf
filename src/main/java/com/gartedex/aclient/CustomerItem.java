/*
 * List row for one customer, read from a cursor row and shown in the platform's two-line list
 * layout through SimpleItemViewHolder. fromCursor must run before bindHolder, because bindHolder
 * reads the fields that fromCursor fills. The name becomes the title, coloured by the stored
 * colour, and a non-empty status becomes the subtitle.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class CustomerItem implements ListItem {
    String customerId;
    String name;
    String nameLower;
    String status;
    /**
     * 0 means no colour, and bindHolder then draws the name in opaque black.
     */
    int color = 0;

    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SimpleItemViewHolder(adapter);
    }

    public void release() {

    }

    public void fillValues(ContentValues contentValues) {
    }

    public void fromCursor(Cursor cursor) {
        this.customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.nameLower = cursor.getString(cursor.getColumnIndex("name_lower"));
        this.status = cursor.getString(cursor.getColumnIndex("status"));
        // The colour column is read as text and parsed. A non-numeric value, or a null one
        // (parseInt throws NumberFormatException on null), falls back to -16777216, which is
        // 0xFF000000, opaque black.
        String colorStr = cursor.getString(cursor.getColumnIndex("color"));
        try {
            this.color = Integer.parseInt(colorStr);
        } catch (NumberFormatException e) {
            this.color = -16777216;
            e.printStackTrace();
        }
    }

    public void bindHolder(ListItemHolder simpleItemViewHolder) {
        SimpleItemViewHolder holder = (SimpleItemViewHolder) simpleItemViewHolder;
        holder.title.setText(this.name);
        if (this.color != 0) {
            int color = this.color;
            // colours stored without an alpha channel get a fully opaque one
            if (this.color >= 0) {
                // For example, 16711680 (0xFF0000) XOR 0xFF000000 gives 0xFFFF0000. Negative
                // values keep their own top byte.
                color ^= -16777216;
            }
            holder.title.setTextColor(color);
        } else {
            holder.title.setTextColor(-16777216);
        }
        // A null or empty status sets the subtitle to empty text rather than leaving it untouched.
        if (this.status == null || this.status.length() <= 0) {
            holder.subtitle.setText("");
        } else {
            holder.subtitle.setText(String.format("Статус: %s", new Object[]{this.status}));
        }
    }

    /**
     * Every customer item reports id 0, whatever its customerId.
     */
    public long getId() {
        return 0;
    }

    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    public boolean isSelectable() {
        return true;
    }

    public int getViewType() {
        return 23;
    }
}
