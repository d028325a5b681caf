package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.widget.BaseAdapter;

/**
 * A row of the shared lists. ItemListAdapter asks the item for a holder, inflates the holder's
 * layout once per recycled view and hands the holder back to bindHolder on every show.
 * getViewType tells rows of different kinds apart, so a view is reused only for its own kind.
 */
public interface ListItem {

    ListItemHolder createHolder(BaseAdapter adapter);

    void bindHolder(ListItemHolder holder);

    void release();

    long getId();

    void fillValues(ContentValues values);

    int getLayoutId();

    boolean isSelectable();

    int getViewType();
}
