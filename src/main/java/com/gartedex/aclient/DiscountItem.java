/*
 * A list row whose only state is a checked flag, shown in a SelectableHolder's checkbox with the
 * discount_empty layout. Its id is always 0, and fillValues and release do nothing.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class DiscountItem implements ListItem {
    boolean checked = false;

    public DiscountItem(boolean z) {
        checked = z;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SelectableHolder(adapter);
    }

    @Override
    public void release() {
    }

    @Override
    public void fillValues(ContentValues contentValues) {
    }

    /**
     * The holder passed in must be the SelectableHolder that createHolder builds.
     */
    @Override
    public void bindHolder(ListItemHolder listItemHolder) {
        ((SelectableHolder) listItemHolder).checkBox.setChecked(checked);
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.discount_empty;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 51;
    }
}
