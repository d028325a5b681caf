/*
 * Opens the document whose RecordInfo is stored as the long-pressed view's tag, through the
 * loader's owner.
 */
package com.gartedex.aclient;

import android.view.View;

import com.gartedex.aclient.classes.RecordInfo;

class ItemLongClickListener implements View.OnLongClickListener {
    final DocumentsCalendarLoader holder;

    ItemLongClickListener(DocumentsCalendarLoader holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        RecordInfo meta = (RecordInfo) v.getTag();
        // Without a tag the press is not consumed; returning true tells Android the long click was
        // handled.
        if (meta == null)
            return false;

        holder.owner.openDocument(meta);
        return true;
    }
}
