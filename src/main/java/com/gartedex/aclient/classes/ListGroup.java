package com.gartedex.aclient.classes;

import android.content.Context;

import java.util.List;

/**
 * A group row of GroupedListAdapter. Its children are loaded by loadChildren on first need and
 * kept in children.
 */
public abstract class ListGroup {

    protected Context context;
    protected List<ListItem> children;

    public ListGroup(Context context) {
        this.context = context;
    }

    public abstract ListItemHolder createHolder();

    public abstract void bindHolder(ListItemHolder holder);

    public abstract int getLayoutId();

    public abstract void loadChildren();

    /**
     * The child at position, or null when there is none.
     */
    public ListItem getItem(int position) {
        if (children == null || position < 0 || position >= children.size())
            return null;
        return children.get(position);
    }

    /**
     * The number of children, loading them first if they were not loaded yet.
     */
    public int getChildCount() {
        if (children == null)
            loadChildren();
        return children == null ? 0 : children.size();
    }
}
