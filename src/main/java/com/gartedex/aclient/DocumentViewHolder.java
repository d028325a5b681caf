/*
 * Holds the icon, name and value views of one document row inflated from new_document_item. bind
 * looks the three views up by id in the row, and the fields stay null until it has run.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class DocumentViewHolder extends ListItemHolder {
    protected ImageView icon;
    protected TextView nameView;
    protected TextView valueView;

    public DocumentViewHolder(BaseAdapter adapter) {
    }

    public int getLayoutId() {
        return R.layout.new_document_item;
    }

    public void bind(View view) {
        this.icon = (ImageView) view.findViewById(R.id.ivDocumentIcon);
        this.nameView = (TextView) view.findViewById(R.id.tvDocumentName);
        this.valueView = (TextView) view.findViewById(R.id.tvDocumentValue);
    }
}
