package com.gartedex.aclient.documents.request;

import android.content.ContentValues;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.MeasureUnit;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A product line of the product choice grid: the request values being edited and the cells drawn
 * for the visible columns. The row container's tag is the row position, which the cell listeners
 * read.
 */
class ProductRow implements ListItem {
	final ProductChoiceActivity activity;
	String productId;
	String requestDataId;
	String priceTypeId;
	String urlicoId;
	String name;
	double count;
	// the series amounts of the line, which its totals include
	double bySeries;
	double rest;
	double inPack;
	double price;
	double basePrice;
	double costPrice;
	double profit;
	double weight;
	double minCount;
	float seriesCount;
	float storageCount;
	float restOnDate;
	float shipped;
	int days;
	int position;
	// the request line's own values: customer price, discount percent (kept when discountLocked),
	// promotion, "from base price" flag, comment, unit of measure and an edited price
	double priceClient;
	double discount;
	boolean discountLocked;
	String discountId;
	boolean selected;
	boolean priceEdited;
	String comment;
	String description;
	String measureCode;
	MeasureUnit measureUnit;
	List<CellValue> cells = new ArrayList<CellValue>();

	ProductRow(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	final CellValue findCell(String field) {
		for (CellValue cell : cells) {
			if (cell.column != null && field.equals(cell.column.field)) {
				return cell;
			}
		}
		return null;
	}

	final void setCellText(String field, String text) {
		CellValue cell = findCell(field);
		if (cell != null) {
			cell.text = text;
		}
	}

	/** The shown text of a column, "" when the column is not shown. */
	final String getFieldValue(String field) {
		CellValue cell = findCell(field);
		return cell == null || cell.text == null ? "" : cell.text;
	}

	final double getWeight() {
		return measureUnit != null ? measureUnit.weight : weight;
	}

	final double getTotalWeight() {
		return getWeight() * (count + bySeries);
	}

	final double getDiscountPrice() {
		return price * (100 - discount) / 100;
	}

	final double getTotalPrice() {
		return price * (count + bySeries);
	}

	final double getDiscountTotal() {
		return getDiscountPrice() * (count + bySeries);
	}

	final double getMarkup() {
		return costPrice > 0.0 ? price - costPrice : 0.0;
	}

	final double getSumProfit() {
		return getMarkup() * profit / 100.0;
	}

	final double getTotalProfit() {
		return getSumProfit() * (count + bySeries);
	}

	/** Fills the computed cells from the row's values again and redraws the row. */
	final void recalculate() {
		String format = activity.priceFormat;
		setCellText("price_discount", discount != 0 ? String.format(Locale.US, format, getDiscountPrice()) : "");
		setCellText("total_price_d", discount != 0 ? String.format(Locale.US, format, getDiscountTotal()) : "");
		setCellText("total_price", String.format(Locale.US, format, getTotalPrice()));
		setCellText("markup", String.format(Locale.US, format, getMarkup()));
		setCellText("sumProfit", String.format(Locale.US, format, getSumProfit()));
		setCellText("totalProfit", String.format(Locale.US, format, getTotalProfit()));
		setCellText("action", activity.discountName(discountId));
		refresh();
	}

	/**
	 * Draws the row's cells again after its values changed: the list binds its shown rows anew (a
	 * holder kept here may be one the list only measured and never shows).
	 */
	final void refresh() {
		activity.refreshList();
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new RowHolder();
	}

	@Override
	public void bindHolder(ListItemHolder listItemHolder) {
		LinearLayout row = ((RowHolder) listItemHolder).row;
		row.removeAllViews();
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setTag(Integer.valueOf(position));
		row.setBackgroundColor(count > 0 ? DocumentLabels.highlightColor : 0);
		for (CellValue cell : cells) {
			if ("of_base".equals(cell.column.field)) {
				// the "from base price" flag is a check box whose tag is the row position
				View box = cell.column.addCheckBoxCell(false, selected, row);
				box.setTag(Integer.valueOf(position));
				box.setOnClickListener(cell.clickListener);
				continue;
			}
			TextView text = cell.column.addTextCell(cell.text, row, cell.maxLines, cell.gravity);
			text.setId(cell.viewId);
			if (cell.textColor != 0) {
				text.setTextColor(cell.textColor);
			}
			if (cell.clickListener != null) {
				((View) text.getParent()).setOnClickListener(cell.clickListener);
			}
		}
	}

	@Override
	public void release() {
	}

	@Override
	public void fillValues(ContentValues values) {
	}

	@Override
	public long getId() {
		return position;
	}

	@Override
	public int getLayoutId() {
		return R.layout.product_choice_item;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		// a view type of its own, so rows come back only as product grid rows
		return 75;
	}

	static class RowHolder extends ListItemHolder {
		LinearLayout row;

		@Override
		public int getLayoutId() {
			return R.layout.product_choice_item;
		}

		@Override
		public void bind(View view) {
			row = (LinearLayout) view.findViewById(R.id.layoutProduct);
		}
	}
}
