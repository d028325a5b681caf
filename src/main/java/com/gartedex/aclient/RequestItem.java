/*
 * Represents one document in a customer's history list as an expandable group. load fills the
 * header fields from a cursor row and bindHolder shows them in a HistoryRequestViewHolder.
 * loadChildren reads the document's product lines from the table that matches requestType. Each
 * product line becomes an OrderLineItem child.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

class RequestItem extends ListGroup implements ListItem {

	final CustomersCardActivity activity;
	/**
	 * Selects both the icon and label in bindHolder and the line table in loadChildren.
	 */
	private String requestType;

	String recordId;
	/**
	 * Holds seconds, not milliseconds: load divides the parsed time by 1000. The same value is
	 * returned by getId.
	 */
	long timeMillis = 0;
	String reqDatetime;
	String status;
	String comment;
	/**
	 * A value of -1 marks a row without any sum column, and bindHolder then hides the sum line.
	 */
	double sum;

	RequestItem(CustomersCardActivity customersCardActivity, Context context, String requestType) {
		super(context);
		this.activity = customersCardActivity;
		this.requestType = requestType;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		ListItemHolder holder = new HistoryRequestViewHolder(activity, adapter);
		return holder;
	}

	@Override
	public void release() {
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		HistoryRequestViewHolder h = (HistoryRequestViewHolder)holder;
		h.iconView.setImageResource(DocumentLabels.getDocumentIcon(requestType));
		h.typeView.setText(DocumentLabels.getDocumentName(context, requestType, true));
		h.dateView.setText(AppUtils.formatTimestamp(timeMillis, "dd.MM.yyyy, HH:mm"));
		h.statusView.setText(status);
		// A null status leaves the previous color and icon on a reused holder. Otherwise the label
		// text picks green for sent, blue for in progress and orange for to-be-sent, with a custom
		// color for any other status.
		if (status != null) {
			if (status.equals("(Отправлен)")) {
				h.statusView.setTextColor(context.getResources().getColor(R.color.ab_green_icon));
				h.statusIconView.setImageResource(R.drawable.ic_ok);
			} else if (status.equals("(В работе)")) {
				h.statusView.setTextColor(context.getResources().getColor(R.color.ab_blue));
				h.statusIconView.setImageResource(R.drawable.ic_inwork);
			} else if (status.equals("(На отправку)")) {
				h.statusView.setTextColor(context.getResources().getColor(R.color.ab_orange));
				h.statusIconView.setImageResource(R.drawable.ic_go_orange);
			} else {
				h.statusView.setTextColor(context.getResources().getColor(R.color.ab_custom));
				h.statusIconView.setImageResource(R.drawable.ic_custom_status);
			}
		}
		// Any sum of zero or more is shown with two decimals: 1234.5 is displayed as "Сумма:
		// 1234.50" with the number in bold.
		if (sum > -1) {
			h.value1View.setVisibility(View.VISIBLE);
			h.value1View.setText(Html.fromHtml("Сумма: <b>" + String.format(Locale.US, "%2.2f", sum) + "</b>"));
		} else {
			h.value1View.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(comment)) {
			h.value2View.setVisibility(View.VISIBLE);
			h.value2View.setText(comment);
		} else {
			h.value2View.setVisibility(View.GONE);
		}
	}

	@Override
	public void fillValues(ContentValues values) {
	}
	
	@Override
	public ListItemHolder createHolder() {
		// Builds the holder without an adapter, passing null in its place.
		ListItemHolder holder = new HistoryRequestViewHolder(activity, null);
		return holder;
	}

	public void load(Cursor cursor) {
		recordId = cursor.getString(cursor.getColumnIndex("id_record"));
		reqDatetime = cursor.getString(cursor.getColumnIndex("req_datetime"));
		// The date string is parsed to a Calendar and converted to epoch seconds, so a request at
		// 12:00:00.900 and one at 12:00:00.100 get the same value.
		timeMillis = AppUtils.parseDate(reqDatetime).getTimeInMillis() / 1000;
		status = cursor.getString(cursor.getColumnIndex("status"));
		// The sum comes from req_sum when that column exists, otherwise from payment. With neither
		// column, -1 is stored.
		int fieldIndex = cursor.getColumnIndex("req_sum");
		if (fieldIndex > -1) {
			sum = cursor.getDouble(fieldIndex);
		} else {
			fieldIndex = cursor.getColumnIndex("payment");
			sum = fieldIndex > -1 ? cursor.getDouble(fieldIndex) : -1;
		}
		// The comment is optional: a cursor without that column gives null, which hides the
		// comment line.
		fieldIndex = cursor.getColumnIndex("comment");
		comment = fieldIndex > -1 ? cursor.getString(fieldIndex) : null;
	}
	
	@Override
	public void loadChildren() {
		// The child list is created only on first use; this method never clears the existing
		// children.
		if (children == null)
			children = new ArrayList<ListItem>();
		BaseDatabase db = new DatabaseHelper(context);
		// Uses the same class-wide lock as the realizations loader to keep database access one at
		// a time.
		synchronized (DatabaseHelper.class) {
		Cursor cursor = null;
		try {
			db.openDefault();
			// Each supported type joins its line table to products by recordId. Only request and
			// supply lines select a price. Any other type runs no query and adds no children.
			if ("request".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, request_data.count AS count, request_data.price AS price" +
					" FROM request_data, products" +
					" WHERE request_data.id_request=?" +
					" AND products.id_product=request_data.id_product ", new String[] { recordId });
			else if ("supply".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, supply_data.count AS count, supply_data.price AS price" +
					" FROM supply_data, products" +
					" WHERE supply_data.id_record=?" +
					" AND products.id_product=supply_data.id_product ", new String[] { recordId });
			else if ("remains".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, remain_data.count AS count" +
					" FROM remain_data, products" +
					" WHERE remain_data.id_remain=?" +
					" AND products.id_product=remain_data.id_product ", new String[] { recordId });
			else if ("writeoff".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, writeoff_data.count AS count" +
					" FROM writeoff_data, products" +
					" WHERE writeoff_data.id_record=?" +
					" AND products.id_product=writeoff_data.id_product ", new String[] { recordId });
			else if ("refund".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, refunds_data.count AS count" +
					" FROM refunds_data, products" +
					" WHERE refunds_data.id_record=?" +
					" AND products.id_product=refunds_data.id_product ", new String[] { recordId });
			else if ("reg_form".equals(requestType))
				cursor = db.database.rawQuery(
					"SELECT products.name AS name, reg_form_data.count AS count" +
					" FROM reg_form_data, products" +
					" WHERE reg_form_data.id_record=?" +
					" AND products.id_product=reg_form_data.id_product ", new String[] { recordId });
			// The null check covers unknown request types, where no query was run.
			if (cursor != null) { 
				while (cursor.moveToNext()) {
					OrderLineItem lineItem = new OrderLineItem(activity, null);
					lineItem.loadFromCursor(cursor);
					children.add(lineItem);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			// The database is closed even after a failed query; exceptions are logged and leave
			// the children loaded so far.
			db.close();
		}
		}
	}
	
	@Override
	public long getId() {
		return timeMillis;
	}
	
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
}
