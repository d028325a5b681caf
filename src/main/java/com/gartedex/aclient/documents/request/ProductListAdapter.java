/*
 * Array adapter for the product list that inflates the given item layout and binds each
 * ProductItem through a ProductViewHolder. On first inflation the holder caches the child views
 * and the table column settings relabel or hide column blocks; the holder is kept in the view's
 * tag so recycled views skip both steps. Binding points the item's holder at the view and calls
 * updateView.
 */
package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.ProductViewHolder;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class ProductListAdapter extends ArrayAdapter<CommonClasses.ProductItem> {
	/**
	 * Column settings applied to each newly inflated row; only the price, weight, series_count,
	 * storage_count, markup and sumProfit fields are matched.
	 */
	List<TableColumn> items;
	/**
	 * Layout resource used both for the super constructor and for inflation, so the id lookups
	 * below expect it to carry those ids.
	 */
	int itemLayout;
	LayoutInflater inflater;

	ProductListAdapter(ProductListActivity activity, Context context, int itemLayout,
					   List<CommonClasses.ProductItem> productItems,
					   List<TableColumn> tableColumns) {
		super(context, itemLayout, productItems);
		this.itemLayout = itemLayout;
		this.items = tableColumns;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater li = inflater;
			// Inflated with a null parent, so the root's layout params are not resolved against
			// the list.
			convertView = li.inflate(itemLayout, null);
			ProductViewHolder vh = new ProductViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.tvProdName);
			vh.price = (TextView) convertView.findViewById(R.id.tvPrice);
			vh.weight = (TextView) convertView.findViewById(R.id.tvWeight);
			vh.count = (TextView) convertView.findViewById(R.id.tvCount);
			vh.packs = (TextView) convertView.findViewById(R.id.tvPacks);
			vh.onPoint = (TextView) convertView.findViewById(R.id.tvOnPoint);
			vh.rest = (TextView) convertView.findViewById(R.id.tvRest);
			vh.storageRest = (TextView) convertView.findViewById(R.id.tvStorageRest);
			vh.productImage = (ImageView) convertView.findViewById(R.id.btnProductImage);
			vh.serialIcon = (ImageView) convertView.findViewById(R.id.ivSerialIcon);
			vh.markup = (TextView) convertView.findViewById(R.id.tvMarkup);
			vh.profit = (TextView) convertView.findViewById(R.id.tvProfit);
			vh.measure = (TextView) convertView.findViewById(R.id.tvMeasure);
			// findViewById returns null for ids the chosen item layout lacks, and the holder just
			// stores those nulls.
			vh.priceCustomerLayout = convertView.findViewById(R.id.llPriceCustomer);
			vh.priceCustomer = (TextView) convertView.findViewById(R.id.tvPriceCustomer);
			vh.shipmentLayout = convertView.findViewById(R.id.llShipment);
			vh.shipment1 = (TextView) convertView.findViewById(R.id.tvShipment1);
			vh.shipment2 = (TextView) convertView.findViewById(R.id.tvShipment2);
			vh.shipment3 = (TextView) convertView.findViewById(R.id.tvShipment3);
			vh.shipment4 = (TextView) convertView.findViewById(R.id.tvShipment4);
			vh.shipment5 = (TextView) convertView.findViewById(R.id.tvShipment5);
			// Each matched field sets its label and hides its whole LinearLayout block when not
			// visible; e.g. a price column with visible false removes llPrice. Unknown fields are
			// ignored, and a later duplicate overrides the label but cannot unhide a block.
			for (TableColumn column : items) {
				if ("price".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.textView1)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llPrice)).setVisibility(View.GONE);
					}
				} else if ("weight".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.textView2)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llWeight)).setVisibility(View.GONE);
					}
				} else if ("series_count".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.tvRestLabel)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llRest)).setVisibility(View.GONE);
					}
				} else if ("storage_count".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.tvStorageRestLabel)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llStorageRest)).setVisibility(View.GONE);
					}
				} else if ("markup".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.tvMarkupLabel)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llMarkup)).setVisibility(View.GONE);
					}
				} else if ("sumProfit".equals(column.field)) {
					((TextView) convertView.findViewById(R.id.tvProfitLabel)).setText(column.label);
					if (!column.visible) {
						((LinearLayout) convertView.findViewById(R.id.llProfit)).setVisibility(View.GONE);
					}
				}
			}
			// Tagged only at inflation, so a recycled view keeps the column setup it was created
			// with.
			convertView.setTag(vh);
		}
		ProductViewHolder vh = (ProductViewHolder) convertView.getTag();
		// Set here rather than at inflation, so the holder's view is filled for both new and
		// recycled rows.
		vh.view = convertView;

		CommonClasses.ProductItem item = getItem(position);
		// A null list entry leaves a recycled view showing whatever it last displayed.
		if (item != null) {
			item.holder = vh;
			item.updateView();
		}

		return convertView;
	}
}
