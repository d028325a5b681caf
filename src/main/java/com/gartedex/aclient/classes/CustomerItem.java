/*
 * A selectable customer row read from a cursor and shown with a CompetitorViewHolder.
 * loadFromCursor marks the row selected when id_record_data is non-null and builds a lower-case
 * sort key. bindHolder then sizes the label from the prefTextSize preference, shows a checked or
 * unchecked box and highlights selected rows. release asks the holder's adapter to redraw, so
 * bindHolder has to run first.
 */
package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.DocumentLabels;

import java.util.Locale;

public class CustomerItem implements ListItem {

    public String name;
    public String idCustomer;
    public boolean selected = false;
    public String sortKey;
    private CompetitorViewHolder holder;
    private Context context;

    public CustomerItem(Context context) {

        this.context = context;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {

        return new CompetitorViewHolder(adapter);
    }

    @Override
    public void release() {

        // holder is assigned only in bindHolder, so calling release on an item that was never
        // bound throws a NullPointerException.
        holder.adapter.notifyDataSetChanged();
    }

    @Override
    public long getId() {

        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    public void loadFromCursor(Cursor cursor) {

        // Selection comes from whether id_record_data is null: null means unselected and any value
        // means selected.
        selected = !cursor.isNull(cursor.getColumnIndex("id_record_data"));
        idCustomer = cursor.getString(cursor.getColumnIndex("id_customer"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        // Lower-casing follows the device locale's case rules; a null name would throw here.
        sortKey = name.toLowerCase(Locale.getDefault());
    }

    @Override
    public void bindHolder(ListItemHolder holder) {

        this.holder = (CompetitorViewHolder) holder;
        String textSize = AppPreferences.from(context).getString("prefTextSize", "textLarge");
        // textLarge keeps the layout's default appearance; textMedium switches to Medium and any
        // other value to Small.
        if (!textSize.equals("textLarge")) {
            if (textSize.equals("textMedium"))
                this.holder.labelView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            else
                this.holder.labelView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        }
        this.holder.labelView.setCompoundDrawablesWithIntrinsicBounds(
                selected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked, 0, 0, 0);
        this.holder.labelView.setText(name);
        // The colour is set in both branches, so the row never keeps a highlight from an earlier
        // bind.
        if (selected)
            this.holder.rowView.setBackgroundColor(DocumentLabels.highlightColor);
        else
            this.holder.rowView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public int getLayoutId() {

        return R.layout.competitors_item;
    }

    @Override
    public boolean isSelectable() {

        return true;
    }

    @Override
    public int getViewType() {

        return 68;
    }
}
