/*
 * One product row in the stock list. loadFromCursor reads a product's fields from a database
 * cursor, and bindHolder pushes them into a ProductRestHolder. Binding loads a local picture
 * through Universal Image Loader or shows a placeholder, then applies the text-size preference and
 * the product color. It also builds a price block that highlights in orange the base price and
 * each option amount. Numbers use the precision passed to the constructor, and the stored picture
 * name may carry a background color for the row after a colon.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.TitledAmount;


import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ProductRestItem implements ListItem
{
	Activity activity;
	String productId;
	double weight;
	double price;
	String name;
	double inPack;
	String description;
	double stock;
	int color;
	String pictureName;
	String pictureSuffix = "";
	boolean showImage = true;
	public List options;
	boolean hidePrice = false;
	/**
	 * Number of fraction digits used by formatPattern.
	 */
	private int decimals;

	public ProductRestItem(Activity activity, int productPrecision)
	{
		this.activity = activity;
		this.decimals = productPrecision;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter)
	{
		return new ProductRestHolder(adapter);
	}

	@Override
	public void release()
	{

	}

	@Override
	public void fillValues(ContentValues values)
	{

	}

	private String formatPattern()
	{
		// Builds a pattern such as %2.3f when decimals is 3. The 2 is only a minimum width, so
		// 1234.5 prints as 1234.500.
		return StringHelper.builder("%2.").append(decimals).append("f").toString();
	}

	public void loadFromCursor(Cursor cursor)
	{
		productId = cursor.getString(cursor.getColumnIndex("id_product"));
		name = cursor.getString(cursor.getColumnIndex("name"));

		pictureName = cursor.getString(cursor.getColumnIndex("picture_name"));
		// A value such as photo.jpg:#FF8800 is split into the file name and a color suffix used
		// later for the row background.
		if (pictureName != null && pictureName.contains(":"))
		{
			try
			{
				// The suffix is read first because pictureName is overwritten next. A name ending
				// in ':' makes split return one element, so the index throws and both fields keep
				// their loaded values.
				pictureSuffix = pictureName.split(":")[1];
				pictureName = pictureName.split(":")[0];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		weight = cursor.getDouble(cursor.getColumnIndex("weight"));
		price = cursor.getDouble(cursor.getColumnIndex("price"));
		inPack = cursor.getDouble(cursor.getColumnIndex("in_pack"));
		description = cursor.getString(cursor.getColumnIndex("description"));

		int counts = cursor.getColumnIndex("storage_count");
		if (counts > -1)
		{
			// A NULL storage_count counts as 0. Without that column, product_count must exist.
			// Either value is read as a double.
			stock = cursor.isNull(counts) ? 0 : cursor.getDouble(counts);
		}
		else
		{
			counts = cursor.getColumnIndex("product_count");
			stock = cursor.getDouble(counts);
		}

		color = cursor.getInt(cursor.getColumnIndex("color"));
	}

	@Override
	public void bindHolder(ListItemHolder holder)
	{
		final ProductRestHolder h = (ProductRestHolder) holder;

		if (showImage)
		{
			// Any pending image load into this icon is cancelled, so an earlier request cannot
			// overwrite the picture being set now.
			ImageLoader.getInstance().cancelDisplayTask(h.icon);
			h.icon.setOnClickListener(null);
			boolean success = false;
			if (pictureName != null && pictureName.length() > 0)
			{
				String filename = AppUtils.getFilePath(StringHelper.builder("products_pics/").append(pictureName).toString(), activity);

				if (new File(filename).exists())
				{
					h.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ImageLoader.getInstance().displayImage(StringHelper.concat("file:///", filename), h.icon);
					success = true;
				}
			}
			if (!success)
			{
				h.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				h.icon.setImageResource(R.drawable.ic_image_none);
			}
			h.icon.setOnClickListener(imageClickListener);
		}
		else
		{
			h.icon.setVisibility(View.GONE);
		}

		// textLarge keeps the layout's own text size. textMedium switches to Medium, and any other
		// value switches to Small.
		String preferences = AppPreferences.from(activity).getString("prefTextSize", "textLarge");
		if (!preferences.equals("textLarge"))
		{
			if (preferences.equals("textMedium"))
			{
				h.name.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			}
			else
			{
				h.name.setTextAppearance(activity, android.R.style.TextAppearance_Small);
			}
		}

		h.name.setText(name);

		if (this.color != 0)
		{
			// A color with no alpha byte, such as 0x00FF0000, becomes opaque 0xFFFF0000 through
			// the XOR. Negative values already have the top bit set and are used as they are, and
			// 0 falls back to black.
			h.name.setTextColor(this.color >= 0 ? this.color ^ 0xFF000000 : this.color);
		}
		else
		{
			h.name.setTextColor(Color.BLACK);
		}

		String price1 = String.format(formatPattern(), price);

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

		if (!hidePrice)
		{
			stringBuilder.append("Цена: ").append(price1);

			// The span starts at 6, the length of the "Цена: " label, and covers only the
			// formatted price.
			stringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.ab_orange)), 6, 6 + price1.length(), 0);
		}

		if (options != null)
		{
			// options is a raw List whose elements are cast to TitledAmount. Each option adds a
			// line "name: amount" with only the amount colored.
			Iterator<TitledAmount> i = options.iterator();
			while (i.hasNext())
			{
				TitledAmount option = i.next();
				String optionText = String.format(formatPattern(), option.getAmount());
				stringBuilder.append("\n").append(option.getName()).append(": ");
				int priceStart = stringBuilder.length();
				stringBuilder.append(optionText);
				stringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.ab_orange)), priceStart, priceStart + optionText.length(), 0);
			}
		}
		h.price.setText(stringBuilder);

		h.weight.setText(String.format(formatPattern(), weight));
		h.count.setText(String.format(formatPattern(), stock));
		h.inPackCount.setText(String.format(formatPattern(), inPack));

		// The listener is cleared first, so a row without a description does not keep one set by
		// an earlier bind.
		h.descriptionButton.setOnClickListener(null);
		if (!TextUtils.isEmpty(description))
		{
			h.descriptionButton.setOnClickListener(descriptionClickListener);
		}

		// The suffix is parsed by Color.parseColor. An unparsable value is logged and leaves the
		// container transparent, the same as an empty suffix.
		if (!pictureSuffix.isEmpty())
		{
			try
			{
				int clr = Color.parseColor(pictureSuffix);
				h.container.setBackgroundColor(clr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				h.container.setBackgroundColor(0);
			}
		}
		else
		{
			h.container.setBackgroundColor(0);
		}
	}

	@Override
	public long getId()
	{
		// Every product reports id 0.
		return 0;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.product_rest_item;
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public int getViewType()
	{
		return 1;
	}

	/**
	 * Both listeners are created once per item and receive this item.
	 */
	View.OnClickListener imageClickListener = new ProductImageClickListener2(this);
	View.OnClickListener descriptionClickListener = new DescriptionClickListener(this);

}
