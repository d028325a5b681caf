/*
 * A photo tile for a report entry. readCursor takes the image file name and comment from a row.
 * bindHolder sizes the holder's ImageView to a square of 150 density-independent pixels. It then
 * loads the file from the app's param_files directory through Universal Image Loader's shared
 * ImageLoader, or shows a placeholder drawable when the file is absent.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.io.File;

public class PhotoItem implements ListItem {
	public int reportId;
	public String image;
	public String comment;
	public boolean selected = false;

    /**
     * Holds the last holder bound, replaced on every bindHolder call.
     */
    PhotoItemHolder holder;

	ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new PhotoItemHolder(adapter);
	}

	@Override
	public void release() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.photo_image;
	}

	@Override
	public void fillValues(ContentValues cv) {

	}

	public void readCursor(Cursor cursor) {
		reportId = cursor.getInt(cursor.getColumnIndex("id_report_data"));
		image = cursor.getString(cursor.getColumnIndex("reportImage"));
		comment = cursor.getString(cursor.getColumnIndex("reportComment"));
	}

	@Override
	public long getId() {
		return 0;
	}

    @Override
	public void bindHolder(ListItemHolder h) {
		holder = (PhotoItemHolder) h;

		// A recycled ImageView may still have a load pending for another item. Cancelling it first
		// keeps that image from landing here after this item is bound.
		imageLoader.cancelDisplayTask(holder.imageView);

        String dirpath = AppUtils.getFilesPath("param_files/", holder.imageView.getContext());
        File file = new File(dirpath + image);

        final float scale = holder.imageView.getContext().getResources().getDisplayMetrics().density;
        // This converts 150 dp to pixels at the screen density, so a density of 2.0 gives a 300 ×
        // 300 pixel view.
        int pixels = (int) (150 * scale);

        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(pixels, pixels));

        // An existing file is loaded asynchronously through a file URI and scaled to fit. A
        // missing file shows ic_image_none centred without upscaling.
        if (file.exists()) {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageLoader.displayImage("file:///" + dirpath + image,
                    holder.imageView);

        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.drawable.ic_image_none);
        }
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 10;
	}
}
