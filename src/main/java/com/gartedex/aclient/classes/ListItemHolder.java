package com.gartedex.aclient.classes;

import android.view.View;

/**
 * Caches the views of one row. The adapter inflates getLayoutId() and calls bind with the new
 * view; the holder then travels with the view as its tag.
 */
public abstract class ListItemHolder {

    public abstract int getLayoutId();

    public abstract void bind(View view);
}
