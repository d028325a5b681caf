package com.gartedex.aclient;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import com.gartedex.aclient.classes.BaseProductItem;
import com.gartedex.aclient.classes.TableColumn;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the nested ProductItem and FilterResult classes.
 */
public final class CommonClasses {

	public static class ProductItem implements Parcelable {
		boolean selected = false;
		public String requestDataId = null; // request_data id
		Hashtable values = new Hashtable();	// field values by name
	
		public ProductViewHolder holder; // view holder
		/** Edited in a picker and not yet written to temp_request_data. */
		public boolean changed = false;
		/** Colours of a product with a customer price or discount. */
		public int discountBgColor;
		public int discountFontColor;
		/** The last shipments to the customer, oldest first. */
		public ArrayList shipments = new ArrayList();
		Activity activity;	// parent activity for resources
	
		View.OnClickListener clickListener = new ProductClickListener(this);

		public ProductItem(Activity a) {
			activity = a;
		}

		/**
		 * Reads every non-null column of the cursor row under its name, then the grid columns and
		 * the fixed fields as loadExtraColumns does.
		 */
		public final void fill(Cursor cursor, List columns) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				int type = cursor.getType(i);
				if (type == Cursor.FIELD_TYPE_INTEGER) {
					values.put(cursor.getColumnName(i), cursor.getInt(i));
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					values.put(cursor.getColumnName(i), cursor.getFloat(i));
				} else if (type == Cursor.FIELD_TYPE_STRING) {
					values.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			loadExtraColumns(cursor, new ArrayList(columns));
		}

		/** Takes over the values of the same product edited elsewhere (its card). */
		public final void copyFrom(ProductItem item) {
			values.putAll(item.values);
			if (item.requestDataId != null) {
				requestDataId = item.requestDataId;
			}
		}

		/** The discounted price again from price and discount percent. */
		public final void recalculate() {
			values.put("price_discount", Float.valueOf(getFloat("price") * (100.0f - getFloat("discount")) / 100.0f));
		}

		/** Draws the item into the list or gallery row that holder belongs to. */
		public final void updateView() {
			if (holder == null) {
				return;
			}
			String measure = getString("measure");
			if (measure == null || measure.length() == 0) {
				measure = "шт.";
			}
			float inPack = getFloat("in_pack");
			boolean customerPrice = getFloat("customer_price") != 0 || getFloat("customer_discount") != 0;
			setText(holder.name, getDisplayString("name"));
			setText(holder.price, String.format(Locale.US, "%2.2f", getFloat("price_discount") > 0 ? getFloat("price_discount") : getFloat("price")));
			setText(holder.weight, getDisplayString("weight"));
			setText(holder.count, getFloat("temp_count") > 0 ? getDisplayString("temp_count") : "");
			setText(holder.packs, inPack > 0 && getFloat("temp_count") > 0 ? String.format(Locale.US, "%2.2f", getFloat("temp_count") / inPack) : "");
			setText(holder.rest, getDisplayString("series_count"));
			setText(holder.storageRest, getDisplayString("storage_count"));
			setText(holder.markup, getDisplayString("markup"));
			setText(holder.profit, getDisplayString("sumProfit"));
			setText(holder.measure, measure);
			if (holder.onPoint != null) {
				holder.onPoint.setVisibility(getInt("recently") > 0 ? View.VISIBLE : View.GONE);
			}
			if (holder.serialIcon != null) {
				holder.serialIcon.setVisibility(getInt("product_type") == 1 ? View.VISIBLE : View.GONE);
			}
			if (holder.productImage != null) {
				holder.productImage.setVisibility(getString("picture_name") != null && getString("picture_name").length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			if (holder.priceCustomerLayout != null) {
				holder.priceCustomerLayout.setVisibility(customerPrice ? View.VISIBLE : View.GONE);
			}
			setText(holder.priceCustomer, customerPrice ? String.format(Locale.US, "%2.2f (%2.2f%%)", getFloat("customer_price"), getFloat("customer_discount")) : "");
			if (holder.price != null) {
				holder.price.setTextColor(customerPrice ? discountFontColor : Color.BLACK);
			}
			if (holder.view != null) {
				holder.view.setBackgroundColor(customerPrice ? discountBgColor : (getFloat("temp_count") > 0 ? DocumentLabels.highlightColor : Color.TRANSPARENT));
			}
			if (holder.shipmentLayout != null) {
				holder.shipmentLayout.setVisibility(shipments.isEmpty() ? View.GONE : View.VISIBLE);
				TextView[] shipmentViews = {holder.shipment1, holder.shipment2, holder.shipment3, holder.shipment4, holder.shipment5};
				// shipments is oldest first, so the newest fills the first slot
				for (int i = 0; i < shipmentViews.length; i++) {
					int index = shipments.size() - 1 - i;
					setText(shipmentViews[i], index >= 0 ? ((LabeledValue) shipments.get(index)).formatWithSuffix(measure) : "");
				}
			}
		}

		private static void setText(TextView view, String text) {
			if (view != null) {
				view.setText(text);
			}
		}

		/** The activity whose resources the item uses, after it came in through a parcel. */
		public final void setContext(Activity a) {
			activity = a;
		}
	
		/**
		 * Must mirror writeToParcel field for field. product_type is stored as an Integer and the
		 * numbers as Floats. The whole value table follows, so the line's own values (unit, discount,
		 * comment, ids) come back from the card as well.
		 */
		public ProductItem(Parcel source) {
			putIfNotNull("id_product", source.readString());
			requestDataId = source.readString();
			putIfNotNull("name", source.readString());
			values.put("price", source.readFloat());
			values.put("weight", source.readFloat());
			values.put("in_pack", source.readFloat());
			values.put("series_count", source.readFloat());
			values.put("storage_count", source.readFloat());
			values.put("temp_count", source.readFloat());
			values.put("temp_rest", source.readFloat());
			putIfNotNull("picture_name", source.readString());
			putIfNotNull("picture_datetime", source.readString());
			values.put("product_type", source.readInt());
			values.put("min_count", source.readFloat());
			values.put("markup", source.readFloat());
			values.put("sumProfit", source.readFloat());
			source.readMap(values, getClass().getClassLoader());
		}
	
		private void putIfNotNull(String key, Object value) {
			if (value != null) {
				values.put(key, value);
			}
		}

		private Object getValue(String fieldName) {
			return values.get(fieldName);
		}

		/**
		 * A missing key gives 0. The stored value's text must be a plain integer, so a Float such as
		 * 2.0 fails to parse.
		 */
		public final int getInt(String fieldName) {
			Object o = values.get(fieldName);
			String value = "0";
			if ( o != null) {
				value = values.get(fieldName).toString();
			}
			return Integer.parseInt(value);
		}
	
		public final void bindView() {
			AClientApp clientApp = (AClientApp)activity.getApplication();
			String sizeCode = clientApp.getStringPreference("prefTextSize", "textLarge");
			// textLarge keeps the layout's own text appearance.
			if (sizeCode.equals("textLarge")) {
				// Do nothing
			} else {
				if (sizeCode.equals("textMedium")) {
					holder.name.setTextAppearance(activity, android.R.style.TextAppearance_Medium);	
				} else {
					holder.name.setTextAppearance(activity, android.R.style.TextAppearance_Small);
				}
			}
			holder.name.setText(getDisplayString("name"));
			Resources r = activity.getResources();
			int textColorValue = r.getColor(R.color.ab_orange);
		
			holder.price.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("price") + "</font> р."));
		
			holder.weight.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("weight") + "</font> кг."));
		
			holder.seriesCount.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("series_count") + "</font> шт."));

			holder.storageCount.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("storage_count") + "</font> шт."));
		
			holder.markup.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("markup") + "</font> р."));

			holder.sumProfit.setText(Html.fromHtml(
					"<font color='" + textColorValue + "'>" + getDisplayString("sumProfit") + "</font> р."));
		
			float temp_count = getFloat("in_pack");
			float packCount = 0;
			// packCount is temp_count divided by in_pack and stays 0 when in_pack is not positive.
			// E.g. 12 ordered with 5 per pack shows "2.40".
			if (temp_count > 0) {
				packCount = getFloat("temp_count") / temp_count;
			}

			holder.tempCount.setText(getDisplayString("temp_count"));
		
			holder.tempRate.setText(String.format(Locale.US, "%2.2f", packCount));

			updateStockViews();
			holder.quantityInput.clearFocus();
			// The input is not focusable, so a tap runs clickListener instead of taking focus.
			holder.quantityInput.setFocusable(false);
			holder.quantityInput.setOnClickListener(clickListener);
		
			int itemColor = getInt("color");
			if (itemColor != 0) {
				// flip the alpha bits of non-negative stored colors
				if (itemColor >= 0) {
					itemColor = itemColor ^ 0xff000000; 
				}
				holder.name.setTextColor(itemColor);
			} else {
				// A color of 0, including a missing one, means black.
				holder.name.setTextColor(Color.BLACK);
			}
		
			if (getInt("product_type") == 1) {
				holder.typeBadge.setVisibility(View.VISIBLE);
			} else {
				holder.typeBadge.setVisibility(View.GONE);
			}
		}
	
		/**
		 * id_product, id_request_data, id_urlico, id_series, id_pt, name and the count columns must
		 * exist in the cursor. Only product_type and min_count may be absent; they fall back to 0.
		 */
		public final void loadFromCursor(Cursor c) {
			int idx;
			// Read the default fields
			idx = c.getColumnIndex("id_product");
			values.put("id_product", c.getString(idx));
			idx = c.getColumnIndex("id_request_data");
			if (!c.isNull(idx)) {
				requestDataId = c.getString(idx);
			}
			idx = c.getColumnIndex("id_urlico");
			if (!c.isNull(idx))
				values.put("id_urlico", c.getString(idx));
			idx = c.getColumnIndex("id_series");
			if (!c.isNull(idx))
				values.put("id_series", c.getString(idx));
			idx = c.getColumnIndex("id_pt");
			if (!c.isNull(idx))
				values.put("id_pt", c.getString(idx));
			values.put("name", c.getString(c.getColumnIndex("name")));
			values.put("price", c.getFloat(c.getColumnIndex("price")));
			values.put("weight", c.getFloat(c.getColumnIndex("weight")));
			values.put("in_pack", c.getFloat(c.getColumnIndex("in_pack")));
			values.put("series_count", c.getFloat(c.getColumnIndex("series_count")));
			values.put("storage_count", c.getFloat(c.getColumnIndex("storage_count")));
			values.put("temp_count", c.getFloat(c.getColumnIndex("temp_count")));
			values.put("temp_rest", c.getFloat(c.getColumnIndex("temp_rest")));
			int idxPictureName = c.getColumnIndex("picture_name");
			values.put("picture_name", (c.isNull(idxPictureName)) ? "" : c.getString(idxPictureName));
			int idxPictureDateTime = c.getColumnIndex("picture_datetime");
			values.put("picture_datetime", (c.isNull(idxPictureDateTime)) ? "" : c.getString(idxPictureDateTime));
			int idxProductType = c.getColumnIndex("product_type");
			values.put("product_type", (idxProductType == -1 || c.isNull(idxProductType)) ? 0 : c.getInt(idxProductType));
			int idxMinCount = c.getColumnIndex("min_count");
			values.put("min_count", (idxMinCount == -1 || c.isNull(idxMinCount)) ? 0f : c.getFloat(idxMinCount));
		}
	
		public final void loadExtraColumns(Cursor cursor, ArrayList columns) {
			// A null or closed cursor leaves the item unchanged.
			if (cursor == null || cursor.isClosed())
				return;
		
			Iterator i = columns.iterator();
		
			while (i.hasNext()) {
				TableColumn ci = (TableColumn)i.next();
				int columnIndex;
				columnIndex = cursor.getColumnIndex(ci.field);

				if (columnIndex >= 0) {
					// Column exists. Set the data
					Object o = null;
					// Only int, string and float data types are copied; other types and absent columns
					// are skipped.
					if (ci.dataType.equals("int")) {
						o = cursor.getInt(columnIndex);
					}

					if (ci.dataType.equals("string")) {
						o = cursor.getString(columnIndex);
					}

					if (ci.dataType.equals("float")) {
						o = cursor.getFloat(columnIndex);
					}
				
					if (o != null) {
						values.put(ci.field, o);
					}
				}
			}
			// The fixed fields below are written after the extra columns, so they override any extra
			// column with the same name.
			int columnIndex;
			columnIndex = cursor.getColumnIndex("id_product");
			values.put("id_product", cursor.getString(columnIndex));
		
			columnIndex = cursor.getColumnIndex("id_request_data");
			if (!cursor.isNull(columnIndex)) {
				requestDataId = cursor.getString(columnIndex);
			}

			// Copy picture info fields
			columnIndex = cursor.getColumnIndex("picture_name");
			values.put("picture_name", (cursor.isNull(columnIndex)) ? "" : cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex("picture_datetime");
			values.put("picture_datetime", (cursor.isNull(columnIndex)) ? "" : cursor.getString(columnIndex));
		
			// Read stored color for a product
			columnIndex = cursor.getColumnIndex("color");
			values.put("color", (cursor.isNull(columnIndex)) ? 0 : cursor.getInt(columnIndex));

			if (cursor.isNull(cursor.getColumnIndex("temp_count"))) {
				values.put("temp_count", 0);
			}
			if (cursor.isNull(cursor.getColumnIndex("temp_rest"))) {
				// -1 marks an unknown rest; updateStockViews shows it as blank.
				values.put("temp_rest", -1);
			}
		
			columnIndex = cursor.getColumnIndex("product_type");
			int productType = (columnIndex == -1 || cursor.isNull(columnIndex)) ? 0 : cursor.getInt(columnIndex);
			values.put("product_type", productType);
		
			// This must run after product_type is stored above. For type 1, serial_count replaces
			// temp_count.
			columnIndex = cursor.getColumnIndex("serial_count");
			if (!cursor.isNull(columnIndex) && getInt("product_type") == 1) {
				values.put("temp_count", cursor.getInt(columnIndex));
			}
		}
	
		public final void copyTempStock(ProductItem item) {
			// Both fields must be present in item, because Hashtable rejects null values.
			values.put("temp_count", item.getValue("temp_count"));
			values.put("temp_rest", item.getValue("temp_rest"));
		}
	
		public final void put(String key, Object value) {
			values.put(key, value);
		}
	
		public final float getFloat(String fieldName) {
			Object o = values.get(fieldName);
			String value = "0";
			if ( o != null) {
				value = values.get(fieldName).toString();
			}
			return Float.parseFloat(value);
		}
	
		public final void updateStockViews() {
			Float tempRest = getFloat("temp_rest");
			// -1 is the sentinel for an unknown rest and shows as an empty field.
			if (tempRest == -1) {
				holder.tempRest.setText("");
			} else {
				holder.tempRest.setText(getDisplayString("temp_rest"));
			}		

			float orderCount = getFloat("temp_count");
			if (orderCount > 0) { 
				holder.container.setBackgroundResource(R.drawable.address_selector);
			} else {
				// The background is reset explicitly because the same holder can be bound again.
				holder.container.setBackgroundColor(0);
			}
		}
	
		public final String getString(String fieldName) {
			Object o = values.get(fieldName);
			return (o != null) ? o.toString() : null;
		}
	
		/**
		 * Strings are returned as they are and Integers as text. Floats get two decimals with a dot,
		 * e.g. 3.5 shows as "3.50". Missing values give "".
		 */
		public final String getDisplayString(String fieldName) {
			Object o = getValue(fieldName);
			if (o instanceof String) {
				return (String)o;
			} else if (o instanceof Integer) {
				return o.toString();
			} else if (o instanceof Float) {
				return String.format(Locale.US, "%2.2f", Float.parseFloat(o.toString()));
			} else {
				return "";
			}
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Missing numbers are written as 0 and missing strings as null. The order must match the
			// Parcel constructor.
			dest.writeString(getString("id_product"));
			dest.writeString(requestDataId);
			dest.writeString(getString("name"));
			dest.writeFloat(getFloat("price"));
			dest.writeFloat(getFloat("weight"));
			dest.writeFloat(getFloat("in_pack"));
			dest.writeFloat(getFloat("series_count"));
			dest.writeFloat(getFloat("storage_count"));
			dest.writeFloat(getFloat("temp_count"));
			dest.writeFloat(getFloat("temp_rest"));
			dest.writeString(getString("picture_name"));
			dest.writeString(getString("picture_datetime"));
			dest.writeInt(getInt("product_type"));
			dest.writeFloat(getFloat("min_count"));
			dest.writeFloat(getFloat("markup"));
			dest.writeFloat(getFloat("sumProfit"));
			dest.writeMap(values);
		}

		public static final Parcelable.Creator CREATOR = new ProductItemCreator();
	}

	/**
	 * A product of the request as the category tree totals it: count, prices and discounts of its
	 * temp_request_data line.
	 */
	public static class ProductChoiceItem extends BaseProductItem {
		public ProductChoiceItem(Context context) {
		}
	}

	public static class FilterResult implements Parcelable {
		String 		table;
		String[]	fields;
		String		query;
		boolean		exact = false;
		/** The text as the user typed it, and whether the found products go first. */
		public String	text;
		public boolean	filterFirst = false;
	
		/**
		 * Reads must follow the order of writeToParcel exactly: table, field count, field array,
		 * query, text, filterFirst. exact is not read, so it stays false.
		 */
		public FilterResult(Parcel source) {
			table = source.readString();
			fields = new String[source.readInt()];
			source.readStringArray(fields);
			query = source.readString();
			text = source.readString();
			filterFirst = source.readInt() == 1;
		}

		public FilterResult(String t, String[] f, String q, String text) {
			this(t, f, q);
			this.text = text;
		}

		public FilterResult(String t, String[] f, String q, String text, boolean filterFirst) {
			this(t, f, q, text);
			this.filterFirst = filterFirst;
		}
	
		public FilterResult(String t, String[] f, String q) {
			table = t;
			fields = f;
			query = q;
		}


		/**
		 * The byte only selects this overload; its value is ignored and exact is always true.
		 */
		public FilterResult(String t, String[] f, String q, byte e) {
			this(t, f ,q);
			exact = true;
		}
	
		/**
		 * Each field gets a contains-match on its lowercased value, joined by OR. The query is used as
		 * given, and an empty fields array yields "".
		 */
		public static String buildLikeClause(String table, String[] fields, String query) {
			String likeClause = "";
			for (int i = 0; i < fields.length; i++) {
				// single quotes are doubled so the pattern stays inside the SQL string literal
				likeClause += String.format("lower(%s.%s) like '%s'", table, fields[i], ("%" + query + "%").replace("'", "''"));
				if (i < fields.length - 1) {
					likeClause += " OR ";
				}
			}
		
			return likeClause;
		}
	
		@Override
		public String toString() {

			// Spaces become wildcards, so words match in order with anything between. E.g. "milk 1l"
			// on p.name gives lower(p.name) like '%milk%1l%'.
			String likeClause = buildLikeClause(table, fields, query.trim().replace(' ', '%'));
			return likeClause;
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(table);
			dest.writeInt(fields.length);
			dest.writeStringArray(fields);
			dest.writeString(query);
			dest.writeString(text);
			dest.writeInt(filterFirst ? 1 : 0);
		}

		public static final Parcelable.Creator CREATOR = new FilterResultCreator();
	}
}
