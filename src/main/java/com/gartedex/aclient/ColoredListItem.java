/*
 * A document list entry whose date-time text is red when selected and dark otherwise.
 */
package com.gartedex.aclient;

import android.content.Context;

import com.gartedex.aclient.classes.ListItemHolder;

class ColoredListItem extends DocumentListItem {
    boolean selected = false;
    /** For a task: the document it made (tasks_data.idDocument). */
    String documentId;

    ColoredListItem(Context context, String text1) {
        super(context, text1);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        super.bindHolder(holder);
        // The colour is set on every bind, in both cases, because a reused holder would otherwise
        // keep the colour of its previous item.
        viewHolder.datetimeView.setTextColor(selected?0xccff0000:0xcc000000);
    }
}
