/*
 * A CategoryItemHolder whose only difference is that it inflates the category_gallery_item layout.
 */
package com.gartedex.aclient;

import android.widget.BaseAdapter;

public class CategoryGalleryItem
    extends CategoryItemHolder
{

    public CategoryGalleryItem( BaseAdapter baseadapter )
    {
        super( baseadapter );
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.category_gallery_item;
    }
}
