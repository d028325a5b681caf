/*
 * Describes one row offering a new document: title, description, an optional icon resource, a
 * caption and an extra string. It creates a DocumentViewHolder for the row, and bindHolder fills
 * that holder with the icon, the title and the caption.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class NewDocumentItem implements ListItem {
    public String title;
    public String description;
    int iconRes;

    public String caption;
    public String extra;

    public NewDocumentItem(String title, String description, int iconRes, String extra) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.extra = extra;
    }

    /**
     * Leaves extra and caption null.
     */
    public NewDocumentItem(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new DocumentViewHolder(adapter);
    }

    @Override
    public void release() {

    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public void bindHolder(ListItemHolder holder) {

        DocumentViewHolder viewHolder = (DocumentViewHolder) holder;

        // A positive iconRes is set as the image and the icon is shown. Zero or a negative value
        // hides the icon view instead.
        if (iconRes > 0) {
            viewHolder.icon.setImageResource(iconRes);
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(title);
        // A null caption is shown as empty text.
        viewHolder.valueView.setText(caption != null ? caption : "");


    }

    @Override
    public long getId() {
        // Every instance reports id 0.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_document_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 8;
    }
}
