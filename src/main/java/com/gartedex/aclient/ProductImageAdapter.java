/*
 * Adapter that feeds the product image gallery from the activity's items list. It loads each image
 * from a local file through the activity's image loader and display options. Row views are plain
 * ImageViews, reused through the holder kept in their tag.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;


class ProductImageAdapter extends BaseAdapter {

    private Context context;

    private String baseUrl;

    final ProductImageActivity activity;

    ProductImageAdapter(ProductImageActivity activity, Context context, String baseUrl) {

        this.activity = activity;

        this.context = context;

        this.baseUrl = AppUtils.toDirectoryPath(baseUrl);
    }

    @Override
    public int getCount() {
        // Read live from the activity, so after the list changes, notifyDataSetChanged is enough
        // to update the count.
        return activity.items.size();
    }

    @Override
    public Object getItem(int idx) {
        // Returns the position itself, not the item.
        return idx;
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    @Override
    public View getView(int idx, View convertView, ViewGroup container) {
        View view;
        ProductImageHolder2 holder;

        if (convertView == null) {

            holder = new ProductImageHolder2(activity, null);

            holder.image = new ImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.FIT_END);
            // Fixed size of 100 by 50 pixels, with the image scaled to fit and aligned to the end.
            holder.image.setLayoutParams(new Gallery.LayoutParams(100, 50));

            view = holder.image;
            view.setTag(holder);
        } else {

            view = convertView;
            holder = (ProductImageHolder2)view.getTag();
        }

        activity.imageLoader.displayImage(StringHelper.builder("file://").append(baseUrl)
                .append(((ProductImageItem)activity.items.get(idx)).fileName).toString(), holder.image, activity.displayOptions);

        return view;
    }
}
