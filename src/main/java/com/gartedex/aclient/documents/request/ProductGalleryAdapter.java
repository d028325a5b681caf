/*
 * Array adapter that shows product items in the gallery layout using the view-holder pattern. A
 * row view is inflated only when the list offers none to reuse, and its child views are looked up
 * once into a ProductViewHolder kept in the view's tag. Each call then binds the item by pointing
 * its holder at that view and letting the item draw itself through updateView.
 */
package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.ProductViewHolder;
import com.gartedex.aclient.R;

import java.util.List;

class ProductGalleryAdapter extends ArrayAdapter<CommonClasses.ProductItem> {
	boolean showRest;
	LayoutInflater inflater;

	ProductGalleryAdapter(ProductListActivity activity, Context context,
						  List<CommonClasses.ProductItem> items, boolean showRest) {
		super(context, R.layout.product_gallery_item, items);
		inflater = LayoutInflater.from(context);
		this.showRest = showRest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = inflater;

			convertView = li.inflate(R.layout.product_gallery_item, null);
			ProductViewHolder vh = new ProductViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.tvProdName);
			vh.price = (TextView) convertView.findViewById(R.id.tvPrice);
			vh.count = (TextView) convertView.findViewById(R.id.tvCount);
			vh.packs = (TextView) convertView.findViewById(R.id.tvPacks);
			vh.onPoint = (TextView) convertView.findViewById(R.id.tvOnPoint);
			vh.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			vh.measure = (TextView) convertView.findViewById(R.id.tvMeasure);
			vh.rest = (TextView) convertView.findViewById(R.id.tvRest);
			vh.priceCustomer = (TextView) convertView.findViewById(R.id.tvPriceCustomer);
			// Applied only at inflation, so showRest is read once per created view and later
			// changes to it do not reach recycled views.
			if (!showRest)
				vh.rest.setVisibility(View.GONE);
			convertView.setTag(vh);
			vh.view = convertView;
		}
		ProductViewHolder vh = (ProductViewHolder) convertView.getTag();

		CommonClasses.ProductItem item = getItem(position);
		if (item != null) {
			// The item keeps this holder, so updateView writes into the row shown at this
			// position.
			item.holder = vh;
			item.updateView();
		}

		return convertView;
	}
}
