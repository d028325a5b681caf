/*
 * Loads the sales report on a background thread and hands the rows to the owning activity.
 * loadData picks one customer query, one item query and one category query from dataMethod,
 * viewMethod and documentType. It then either runs the item and category queries per customer or
 * runs them once for everything. loadSalesRows merges product rows, collects their category chain
 * and orders each product under its category before appending to activity.items. The task shares
 * items, itemCount, pageCount, cancelled and taskFinished with the activity. onPreExecute resets
 * the screen, doInBackground runs loadData, and onPostExecute shows the totals and builds the
 * filtered list adapter.
 */
package com.gartedex.aclient.reports;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.SalesReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

class SalesDataTask extends AsyncTask<Boolean, Integer, Boolean> {

	final SalesReportActivity activity;

	/**
	 * Grand totals summed from every product row read in loadSalesRows: line sums, weights and
	 * counts. They are zeroed in onPreExecute and shown in onPostExecute.
	 */
	double totalPrice = 0, totalWeight = 0, totalCount = 0;
	Context context;

	SalesDataTask(SalesReportActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Clears the activity's items and builds three queries: customers with their document count in
	 * the period, product lines, and the categories of those products. dataMethod 0 reads
	 * requests/request_data, and any other value reads realization/realization_data. The queries
	 * then run while the DatabaseHelper.class lock is held.
	 */
	private void loadData() {
		activity.items.clear();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Holds the lock on DatabaseHelper.class from open through close, so other code
		// locking on that class waits for the whole load.
		synchronized (DatabaseHelper.class) {
			Cursor cursor = null;
			try {
				dbHelper.open();
				String SQL, SQL2, SQL3;

				Log.v("SalesReportActivity", "SalesData loadData start");
				Log.v("SalesReportActivity", "dataMode " + activity.dataMethod);
				Log.v("SalesReportActivity", "viewMode " + activity.viewMethod);

				String[] selectionArgs;

				if (activity.dataMethod == 0) {
					SQL = "SELECT customers.id_customer AS _id, customers.name AS name, "
							+ "(SELECT COUNT(requests.id_customer) FROM requests WHERE requests.id_customer=customers.id_customer AND requests.req_datetime BETWEEN ? AND ?) AS count "
							+ "FROM customers ";
					// A null or all-zero id leaves the customer list unfiltered with two
					// arguments. Any other id adds a WHERE clause and a third argument, matching
					// the placeholder order start, end, customer.
					if ((activity.customerId != null) && !"00000000-0000-0000-0000-000000000000".equals(activity.customerId)) {
						SQL += "WHERE customers.id_customer=? ";
						selectionArgs = new String[] { activity.periodStart,
								activity.periodEnd, activity.customerId };
					} else
						selectionArgs = new String[] { activity.periodStart,
								activity.periodEnd };
					SQL += "ORDER BY customers.name_lower";

					// Items
					SQL2 = (activity.viewMethod == 0 ? ("SELECT request_data.id_product AS _id, "
							+ "products.id_category AS id_category, "
							+ "products.name AS name, "
							+ "(request_data.count * request_data.price) AS price, "
							+ "request_data.count AS count, "
							+ "(request_data.count * products.weight) AS weight "
							+ "FROM request_data "
							+ "LEFT JOIN requests ON requests.id_request = request_data.id_request "
							+ "LEFT JOIN products ON products.id_product = request_data.id_product "
							+ "WHERE requests.req_datetime BETWEEN ? AND ? "
							+ "AND requests.id_customer=? ") : ("SELECT request_data.id_product AS _id, "
							+ "products.id_category AS id_category, "
							+ "products.name AS name, "
							+ "(request_data.count * request_data.price) AS price, "
							+ "request_data.count AS count, "
							+ "(request_data.count * products.weight) AS weight "
							+ "FROM request_data "
							+ "LEFT JOIN requests ON requests.id_request = request_data.id_request "
							+ "LEFT JOIN products ON products.id_product = request_data.id_product "
							+ "WHERE requests.req_datetime BETWEEN ? AND ? "))
							+ "ORDER BY products.name_lower DESC";

					// Categories
					SQL3 = (activity.viewMethod == 0 ? ("SELECT products.id_category AS _id, "
							+ "categories.id_parent AS id_parent, "
							+ "categories.name AS name "
							+ "FROM request_data "
							+ "LEFT JOIN requests ON requests.id_request = request_data.id_request "
							+ "LEFT JOIN products ON products.id_product = request_data.id_product "
							+ "LEFT JOIN categories ON categories.id_category = products.id_category "
							+ "WHERE requests.req_datetime BETWEEN ? AND ? "
							+ "AND requests.id_customer=? ") : ("SELECT products.id_category AS _id, "
							+ "categories.id_parent AS id_parent, "
							+ "categories.name AS name FROM request_data "
							+ "LEFT JOIN requests ON requests.id_request = request_data.id_request "
							+ "LEFT JOIN products ON products.id_product = request_data.id_product "
							+ "LEFT JOIN categories ON categories.id_category = products.id_category "
							+ "WHERE requests.req_datetime BETWEEN ? AND ? "))
							+ "GROUP BY products.id_category";

				} else {
					SQL = "SELECT customers.id_customer AS _id, customers.name AS name, "
							+ "(SELECT COUNT(realization.id_customer) FROM realization WHERE realization.id_customer=customers.id_customer AND realization.date BETWEEN ? AND ?) AS count "
							+ "FROM customers ";
					if ((activity.customerId != null) && !"00000000-0000-0000-0000-000000000000".equals(activity.customerId)) {
						SQL += "WHERE customers.id_customer=? ";
						selectionArgs = new String[] { activity.periodStart,
								activity.periodEnd, activity.customerId };
					} else
						selectionArgs = new String[] { activity.periodStart,
								activity.periodEnd };
					SQL += "ORDER BY customers.name_lower";

					// Items
					SQL2 = (activity.viewMethod == 0 ? ("SELECT realization_data.id_product AS _id, "
							+ "products.id_category AS id_category, "
							+ "products.name AS name, "
							+ "(realization_data.count * realization_data.price) AS price, "
							+ "realization_data.count AS count, "
							+ "(realization_data.count * products.weight) AS weight "
							+ "FROM realization_data "
							+ "LEFT JOIN realization ON realization._id = realization_data.id_record "
							+ "LEFT JOIN products ON products.id_product = realization_data.id_product "
							+ "WHERE realization.date BETWEEN ? AND ? "
							+ "AND realization.id_customer=? ") : ("SELECT realization_data.id_product AS _id, "
							+ "products.id_category AS id_category, "
							+ "products.name AS name, "
							+ "(realization_data.count * realization_data.price) AS price, "
							+ "realization_data.count AS count, "
							+ "(realization_data.count * products.weight) AS weight "
							+ "FROM realization_data "
							+ "LEFT JOIN realization ON realization._id = realization_data.id_record "
							+ "LEFT JOIN products ON products.id_product = realization_data.id_product "
							+ "WHERE realization.date BETWEEN ? AND ? "))
							+ "ORDER BY products.name_lower DESC";

					// Categories
					SQL3 = (activity.viewMethod == 0 ? ("SELECT products.id_category AS _id, "
							+ "categories.id_parent AS id_parent, "
							+ "categories.name AS name "
							+ "FROM realization_data "
							+ "LEFT JOIN realization ON realization._id = realization_data.id_record "
							+ "LEFT JOIN products ON products.id_product = realization_data.id_product "
							+ "LEFT JOIN categories ON categories.id_category = products.id_category "
							+ "WHERE realization.date BETWEEN ? AND ? "
							+ "AND realization.id_customer=? ") : ("SELECT products.id_category AS _id, "
							+ "categories.id_parent AS id_parent, "
							+ "categories.name AS name FROM realization_data "
							+ "LEFT JOIN realization ON realization._id = realization_data.id_record "
							+ "LEFT JOIN products ON products.id_product = realization_data.id_product "
							+ "LEFT JOIN categories ON categories.id_category = products.id_category "
							+ "WHERE realization.date BETWEEN ? AND ? "))
							+ "GROUP BY products.id_category";

				}

				// For sales_history both the item and category queries are replaced whatever
				// dataMethod is. They filter by customer and address, and also accept rows whose
				// date is empty. The items are sorted ascending only when viewMethod is 2.
				if ("sales_history".equals(activity.documentType)) {
					// Items
					SQL2 = "SELECT sales_history.id_product AS _id, "
							+ "products.id_category AS id_category, "
							+ "products.name AS name, "
							+ "sales_history.req_sum AS price, "
							+ "sales_history.count AS count, "
							+ "sales_history.weight AS weight "
							+ "FROM sales_history "
							+ "LEFT JOIN products ON products.id_product = sales_history.id_product "
							+ "WHERE (sales_history.date BETWEEN ? AND ? "
							+ "OR sales_history.date='') "
							+ "AND sales_history.id_customer=? "
							+ "AND sales_history.id_address=? "
							+ "ORDER BY products.name_lower " + (activity.viewMethod == 2 ? "" : "DESC ");

					// Categories
					SQL3 = "SELECT products.id_category AS _id, "
							+ "categories.id_parent AS id_parent, "
							+ "categories.name AS name FROM sales_history "
							+ "LEFT JOIN products ON products.id_product = sales_history.id_product "
							+ "LEFT JOIN categories ON categories.id_category = products.id_category "
							+ "WHERE (sales_history.date BETWEEN ? AND ? OR "
							+ "sales_history.date='') "
							+ "AND sales_history.id_customer=? "
							+ "AND sales_history.id_address=? "
							+ "GROUP BY products.id_category ";
				}
				activity.itemCount = 0;
				// Publishes 0 so the progress text starts at 0% for this run.
				publishProgress(activity.itemCount);

				if (activity.viewMethod == 0) {
					// View by recipient
					cursor = dbHelper.db.rawQuery(SQL, selectionArgs);
					// In per-customer mode, progress is measured against the number of customers.
					activity.pageCount = cursor.getCount();

					while (cursor.moveToNext()) {
						SalesReportItem item = new SalesReportItem(
								activity.numberFormat);
						item.readFrom(cursor);
						int count = cursor.getInt(cursor
								.getColumnIndex("count"));
						activity.items.add(item);
						// Only customers with documents in the period get their product and
						// category rows. Because the customer row is added first, its children
						// follow it in items.
						if (count > 0)
							loadSalesRows(dbHelper, SQL2, SQL3, item);
						// The value is published before the increment, so the first customer
						// reports 0.
						publishProgress(activity.itemCount++);
						// Cancellation is cooperative: the flag is checked only after each
						// customer finishes.
						if (activity.cancelled)
							break;
					}
					cursor.close();
				} else {
					// View all
					loadSalesRows(dbHelper, SQL2, SQL3, null);
				}

			} catch (Exception e) {
				Crashlytics.logException(e);
				Log.v("SalesReportActivity",
						"SalesData error: " + e.getMessage());
				AppUtils.writeLog(
						"SalesData error: " + e.getMessage());
				e.printStackTrace();

			} finally {
				// Closes the customer cursor if an exception left it open. The helper is closed on
				// every path while the lock is still held.
				if ((cursor != null) && !cursor.isClosed())
					cursor.close();
				dbHelper.close();
			}
		}

		Log.v("SalesReportActivity", "SalesData loadData finish");
		// Set after errors and cancellation too, since it runs after the catch.
		activity.taskFinished = true;
	}

	/**
	 * SQL is the item query and SQL2 the category query here, which is not the caller's naming.
	 * The method runs in three phases: read and merge product rows, load categories plus their
	 * missing ancestors, then reorder so each entry sits right after its category and link
	 * parents. A null parent means the view-all mode.
	 */
	private void loadSalesRows(DatabaseHelper dbHelper, String SQL,
			String SQL2, SalesReportItem parent) {
		// Collect items
		Cursor cursor;
		Hashtable<String, SalesReportItem> rootCategories = new Hashtable<String, SalesReportItem>();
		ArrayList<SalesReportItem> localItems = new ArrayList<SalesReportItem>();

		boolean hasParent = (parent != null), gotData;
		String[] selectionArgs;

		// The argument count must match the query chosen in loadData: two without a customer,
		// three with parent.id as the customer.
		if (!hasParent)
			selectionArgs = new String[] { activity.periodStart,
					activity.periodEnd };
		else
			selectionArgs = new String[] { activity.periodStart,
					activity.periodEnd, parent.id };

		// sales_history binds customer and address from the activity and clears hasParent. Its
		// rows are therefore not added to the customer's totals, and the method sets pageCount and
		// publishes progress itself.
		if ("sales_history".equals(activity.documentType)) {
			selectionArgs = new String[] { activity.periodStart,
					activity.periodEnd, activity.customerId, activity.addressId };
			hasParent = false;
		}

		cursor = dbHelper.db.rawQuery(SQL, selectionArgs);
		if (!hasParent)
			activity.pageCount = 2 * cursor.getCount();
		while (cursor.moveToNext()) {
			SalesReportItem item = new SalesReportItem(activity.numberFormat);
			item.readFrom(cursor);

			// Level 1 marks a product row and title carries the customer id. label temporarily
			// holds the category id that the attach phase looks up.
			item.level = 1;
			item.title = hasParent ? parent.id : null;
			item.label = cursor.getString(cursor.getColumnIndex("id_category"));
			double price = cursor.getDouble(cursor.getColumnIndex("price"));
			double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
			double count = cursor.getDouble(cursor.getColumnIndex("count"));
			// The line sum goes to totalSum, the weight to totalQuantity and the count to
			// totalCost. Each value is also added to the parent customer and to the task totals.
			item.totalSum = price;
			if (hasParent)
				parent.totalSum += price;
			totalPrice += price;
			item.totalQuantity = weight;
			if (hasParent)
				parent.totalQuantity += weight;
			totalWeight += weight;
			item.totalCost = count;
			if (hasParent)
				parent.totalCost += count;
			totalCount += count;

			gotData = false;
			// Rows with the same product id are merged into the first one. For example, two lines
			// for one product with sums 10 and 15 become a single row of 25. The scan is linear
			// for each row.
			for (SalesReportItem currItem : localItems) {
				if ((item.id != null) && item.id.equals(currItem.id)) {
					currItem.totalSum += item.totalSum;
					currItem.totalQuantity += item.totalQuantity;
					currItem.totalCost += item.totalCost;
					gotData = true;
					break;
				}
				if (activity.cancelled)
					break;
			}
			if (!gotData)
				localItems.add(item);

			if (!hasParent)
				publishProgress(activity.itemCount++);
			if (activity.cancelled)
				break;
		}
		cursor.close();
		if (activity.cancelled)
			return;

		// Categories are built only when there are products and viewMethod is not 2. viewMethod 2
		// leaves a flat product list.
		if ((localItems.size() > 0) && (activity.viewMethod != 2)) {
			// Load categories
			cursor = dbHelper.db.rawQuery(SQL2, selectionArgs);
			while (cursor.moveToNext()) {
				SalesReportItem item = new SalesReportItem(activity.numberFormat);
				item.readFrom(cursor);
				// Level 2 marks a category. Its label holds the parent category id, and null
				// becomes "" so the key concatenation and the equals checks below work.
				item.level = 2;
				item.title = hasParent ? parent.id : null;
				item.label = cursor.getString(cursor
						.getColumnIndex("id_parent"));
				if (item.label == null)
					item.label = "";

				// Keyed by id plus parent id, so the ancestor walk can tell which categories are
				// already known.
				rootCategories.put(item.id + item.label, item);

				// Walk up the category tree, collecting missing ancestors
				String id = item.label;
				// Climbs the categories table one parent at a time until an empty or all-zero id,
				// a category already in the map, or a missing row. For example, category C under B
				// under A (parent "") adds B and A, then stops at "".
				while (!"00000000-0000-0000-0000-000000000000".equals(id) && !id.equals("")) {
					Cursor gCursor = dbHelper.db.query(
							"categories",
							new String[] { "id_category AS _id",
									"id_parent",
									"name" },
							"id_category=?", new String[] { id },
							null, null, null);
					if (gCursor.moveToFirst()) {
						String idd = gCursor.getString(0);
						String idp = gCursor.getString(1);
						if (idp == null)
							idp = "";
						// A known ancestor means the rest of the chain is already collected, so
						// the walk ends without further queries.
						if (!rootCategories.containsKey(idd + idp)) {
							SalesReportItem root = new SalesReportItem(activity.numberFormat);
							root.readFrom(gCursor);
							root.level = 2;
							root.title = hasParent ? parent.id : null;
							root.label = idp;
							rootCategories.put(idd + idp, root);
							id = idp;
						} else {
							gCursor.close();
							break;
						}
					} else {
						// Parent category is missing; stop walking up
						gCursor.close();
						break;
					}
					gCursor.close();
					if (activity.cancelled)
						break;
				}
				if (activity.cancelled)
					break;
			}
			cursor.close();
			if (activity.cancelled)
				return;

			// Attach items to their parent categories
			if (!hasParent) {
				activity.pageCount = 2 * (localItems.size() + rootCategories
						.size());
				// Progress is recounted over products plus categories, and itemCount starts at
				// half so the attach phase reports from 50% upward.
				activity.itemCount = activity.pageCount / 2;
			}
			// Each pass links the next unattached entry to a level-2 entry with a matching id
			// placed before it, moving the entry right after that category. If no category is
			// found, the category is inserted from the map and the scan restarts. Inserted
			// categories carry their own parent in label, so they are linked in later passes and
			// the tree is built bottom-up. The loop ends after a pass that inserts nothing.
			do {
				gotData = false;
				for (int i = 0; i < localItems.size(); i++) {
					SalesReportItem item = localItems.get(i);
					if ("00000000-0000-0000-0000-000000000000".equals(item.label)
							|| item.label.equals("") || (item.parent != null)) {
						continue;
					}
					boolean found = false;
					for (int j = 0; j < i; j++) {
						SalesReportItem root = localItems.get(j);
						if ((root.level == 2) && (root.id != null)
								&& root.id.equals(item.label)) {
							// Since j < i, removing first and inserting at j+1 keeps the
							// category's index valid and leaves the item directly beneath it.
							localItems.remove(i);
							localItems.add(j + 1, item);
							found = true;
							if (item.parent == null) {
								item.parent = root;
								// The item's totals are added to its category, so category rows
								// show the sum of what was attached beneath them.
								root.addToSum(item.totalSum);
								root.addToQuantity(item.totalQuantity);
								root.addToCost(item.totalCost);
								item.getDepth();
								if (!hasParent)
									publishProgress(activity.itemCount++);
							}
							break;
						}
						if (activity.cancelled)
							break;
					}
					if (!found) {
						// Insert the parent category and start over
						for (SalesReportItem root : rootCategories.values()) {
							if ((root.id != null)
									&& root.id.equals(item.label)) {
								// Placing the category at position i puts it before the item, so
								// the restarted scan finds it with j < i.
								localItems.add(i, root);
								gotData = true;
								break;
							}
							if (activity.cancelled)
								break;
						}
					}
					// The scan continues after a link or when nothing was inserted. An insertion
					// or a cancellation breaks out of it, and an insertion restarts the pass.
					if (found || !gotData) {
						if (!activity.cancelled)
							continue;
					}
					break;
				}
				if (activity.cancelled)
					break;
			} while (gotData);

			// Attach top-level entries to the given parent
			for (int k = 0; k < localItems.size(); k++) {
				SalesReportItem item = localItems.get(k);
				if ("00000000-0000-0000-0000-000000000000".equals(item.label) || item.label.equals(""))
					item.parent = parent;
				if (activity.cancelled)
					break;
			}
		} else if (localItems.size() <= 0)
			return;

		// Add to final lists
		activity.items.addAll(localItems);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before loading. The adapter is detached because items is cleared
		// and refilled from the background thread.
		totalPrice = 0;
		totalWeight = 0;
		totalCount = 0;
		activity.totalValue1.setText(String.format(Locale.US, activity.numberFormat, totalPrice));
		activity.totalValue2.setText(String.format(Locale.US, activity.numberFormat, totalWeight));
		activity.totalValue3.setText(String.format(Locale.US, activity.numberFormat, totalCount));
		activity.itemsList.setAdapter(null);
		activity.loadingBar.setVisibility(View.VISIBLE);
		activity.loadingInfo.setVisibility(View.VISIBLE);
		activity.expandButton.setEnabled(false);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		// Resetting here clears any cancel flag left from an earlier run before loading starts.
		activity.cancelled = false;
		activity.taskFinished = false;
		loadData();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.totalValue1.setText(String.format(Locale.US, activity.numberFormat, totalPrice));
		activity.totalValue2.setText(String.format(Locale.US, activity.numberFormat, totalWeight));
		activity.totalValue3.setText(String.format(Locale.US, activity.numberFormat, totalCount));
		activity.loadingBar.setVisibility(View.GONE);
		activity.loadingInfo.setVisibility(View.GONE);
		activity.expandButton.setEnabled(true);

		// When itemsLoaded is set, every row is forced visible and expanded. Top-level rows are
		// always kept, and the rest only if isVisibleInTree says so.
		activity.filteredItems.clear();
		for (ListItem item : activity.items) {
			SalesReportItem loaded = (SalesReportItem) item;
			if (activity.itemsLoaded) {
				loaded.visible = true;
				loaded.expanded = true;
			}
			if (loaded.isVisibleInTree() || (loaded.parent == null))
				activity.filteredItems.add(item);
		}

		ItemListAdapter adapter = new ItemListAdapter(context,
				activity.filteredItems);
		activity.itemsList.setAdapter(adapter);

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The percentage is value*100/pageCount; for example, 25 of 80 prints as "(31%)". A
		// pageCount of 0 shows "(0%)" instead of dividing by zero.
		if (activity.pageCount > 0) {
			activity.loadingInfo.setText("("
					+ String.format(Locale.US, "%2.0f",
							(double) values[0] * 100 / activity.pageCount)
					+ "%)");
		} else {
			activity.loadingInfo.setText("(0%)");
		}
	}

}
