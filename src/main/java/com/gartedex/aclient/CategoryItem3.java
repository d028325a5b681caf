/*
 * Shows a product as a picture row with its name, weight and price. loadFromCursor fills the
 * fields from a cursor. bindHolder fills a ProductImageHolder, loading the product picture from
 * local storage through the shared ImageLoader or falling back to a placeholder icon. Text size
 * and the short currency label are read from AppPreferences on each bind.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.ListItem;

import java.io.File;
import java.util.Locale;

public class CategoryItem3 implements ListItem {

	Activity activity;
	String id;
	String name;
	String pictureName;
	int color;
	ImageLoader imageLoader;
	double weight;
	double price;

	public CategoryItem3(Activity activity) {
		this.activity = activity;
		// ImageLoader.getInstance returns a process-wide singleton, so all items share its cache
		// and task queue.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new ProductImageHolder(adapter);
	}

	@Override
	public void release() {

	}

	@Override
	public void fillValues(ContentValues values) {

	}

	public void loadFromCursor(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex("id_product"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		weight = cursor.getDouble(cursor.getColumnIndex("weight"));
		price = cursor.getDouble(cursor.getColumnIndex("price"));
		pictureName = cursor.getString(cursor.getColumnIndex("picture_name"));
		color = cursor.getInt(cursor.getColumnIndex("color"));
	}

	@Override
	public void bindHolder(ListItemHolder itemHolder) {
		ProductImageHolder holder = (ProductImageHolder) itemHolder;
		AppPreferences settings = AppPreferences.from(activity);
		String textSize = settings.getString("prefTextSize", "textLarge");
		String currency = settings.getCurrencyShort();
		// Rows are recycled, so any pending load aimed at this ImageView is cancelled first;
		// otherwise an older product's picture could arrive here later.
		imageLoader.cancelDisplayTask(holder.icon);
		boolean picExists = false;
		// A picture is used only when a name is set and the file exists under products_pics;
		// otherwise the placeholder is shown centered without being scaled up.
		if (pictureName != null && pictureName.length() > 0) {
			String path = AppUtils.getFilePath("products_pics/" + pictureName, activity);
			File picFile = new File(path);
			if (picFile.exists()) {
				holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageLoader.displayImage("file:///" + path, holder.icon);
				picExists = true;
			}
		}
		if (!picExists) {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.icon.setImageResource(R.drawable.ic_image_none);
		}
		if (!textSize.equals("textLarge")) {
			if (textSize.equals("textMedium")) {
				holder.nameView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			} else {
				holder.nameView.setTextAppearance(activity, android.R.style.TextAppearance_Small);
			}
		}
		holder.nameView.setText(name);
		if (color != 0) {
			// colors stored without alpha get it forced to opaque
			holder.nameView.setTextColor(color >= 0 ? color ^ 0xFF000000 : color);
		} else {
			holder.nameView.setTextColor(Color.BLACK);
		}
		holder.weightView.setText(String.format(Locale.US, "%2.2f кг.", weight));
		// The currency label is appended to the format pattern, so a price of 12.5 with label X
		// shows as "12.50 X".
		holder.priceView.setText(String.format(Locale.US, "%2.2f " + currency, price));
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.product_item_image;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 14;
	}

}
