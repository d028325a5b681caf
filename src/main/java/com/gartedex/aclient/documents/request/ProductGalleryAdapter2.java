/*
 * Pages through a list of products, one page per product, each showing the product name and its
 * locally stored picture in a zoomable ImageViewTouch. Both the name label and the image are
 * tagged with the page position. Tapping the name, or tapping the image without changing its zoom,
 * calls openProductItem on ProductListGalleryActivity with that position. One adapter serves every
 * page, so the touch-state fields are shared by all pages.
 */
package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.CustomClasses.ImageViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;
import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

import java.io.File;
import java.util.List;

/** Adapter for ProductListGalleryActivity gallery **/
class ProductGalleryAdapter2 extends PagerAdapter implements View.OnTouchListener, View.OnClickListener {
	final ProductListGalleryActivity activity;
	/**
	 * Time and zoom scale are captured on ACTION_DOWN and compared on ACTION_UP to tell a tap from
	 * a zoom gesture.
	 */
	long lastTouchTime = 0;
	float lastScale = 1.0f;
	
	List<CommonClasses.ProductItem> products;
	LayoutInflater inflater;

	public ProductGalleryAdapter2(ProductListGalleryActivity activity, Context context, List<CommonClasses.ProductItem> products) {
		this.activity = activity;
		this.products = products;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	/**
	 * Returns null instead of throwing when position is past the end of the list.
	 */
	public CommonClasses.ProductItem getItem(int position) {
		if (products.size() > position)
			return products.get(position);
		else
			return null;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		CommonClasses.ProductItem item = getItem(position);
		View imageLayout = inflater.inflate(R.layout.product_image_item, view, false);

		TextView title = (TextView) imageLayout.findViewById(R.id.tvName);
		ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.imageView);
		final View fakeImageView = imageLayout.findViewById(R.id.ivNone);
		final View pbImageLoad = imageLayout.findViewById(R.id.pbImageLoad);
		title.setText(item.getDisplayString("name"));
		title.setTag(position);
		title.setOnClickListener(this);

		CommonClasses.ProductItem pitem = getItem(position);

		String imgUrl = null;
		if (pitem != null) {
			String img_name = pitem.getString("picture_name");
			if (!TextUtils.isEmpty(img_name)) {
				String imgPath = AppUtils.getDataPath("products_pics/" + img_name);
				if (new File(imgPath).exists()) {
					imgUrl = StringHelper.concat("file:///", imgPath);
				}
			}
		}

		// The loader draws into the hidden fakeImageView. ProductImageLoadingListener also
		// receives the progress bar, the touch view and the placeholder.
		if (imgUrl != null) {
			ImageView image = (ImageView) imageLayout.findViewById(R.id.fakeImageView);
			ImageLoader.getInstance().displayImage(imgUrl, image,
					new ProductImageLoadingListener(this, pbImageLoad, imageView, fakeImageView));
		} else {
			// With no local file, the placeholder is shown, the progress bar is hidden and the
			// touch view is cleared.
			fakeImageView.setVisibility(View.VISIBLE);
			pbImageLoad.setVisibility(View.GONE);
			imageView.clear();
		}

		imageView.setClickable(true);
		imageView.setOnTouchListener(this);
		imageView.setTag(position);
		// The inflated page itself is returned as the page key, which is why isViewFromObject can
		// compare it directly and destroyItem can remove it by cast.
		view.addView(imageLayout, 0);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void onClick(View v) {
		activity.openProductItem((Integer) v.getTag());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchTime = System.currentTimeMillis();
			lastScale = ((ImageViewTouch)v).getScale();
			break;
		case MotionEvent.ACTION_UP:
			long now = System.currentTimeMillis();
			// Example: a press at 1000 ms released at 1150 ms with unchanged scale gives delta 150
			// and opens the product. A release after 60 ms does nothing, and so does any release
			// whose scale differs from the one saved on press.
			long delta = now - lastTouchTime;
			// a tap without zooming opens the product
			if (lastScale == ((ImageViewTouch)v).getScale()) {
				if (delta > 100) {
					activity.openProductItem((Integer) v.getTag());
				}
			}
		}
		
		// Returning false leaves the event unconsumed, so the ImageViewTouch still processes the
		// gesture itself.
		return false;
	}
}
