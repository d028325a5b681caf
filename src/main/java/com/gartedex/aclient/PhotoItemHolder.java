/*
 * Row holder for a photo list: it names the photo_image layout and caches the row's single image
 * view on bind.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartedex.aclient.classes.ListItemHolder;

public class PhotoItemHolder extends ListItemHolder {
    ImageView imageView;

    public PhotoItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_image;
    }

    @Override
    public void bind(View view) {
        this.imageView = (ImageView) view.findViewById(R.id.ivPrImage);
    }
}
