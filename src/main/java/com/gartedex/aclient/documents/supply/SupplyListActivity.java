/*
 * Lists products with any supply quantities already entered, sends a tapped item to the editor and
 * writes the returned values back into the list. Rows come from products LEFT JOINed with
 * temp_supply_data, optionally narrowed by category and a filter clause, ordered by entered count
 * and then the saved sort order. A barcode search reuses the filter path by calling
 * onActivityResult itself with code 105. Back sets RESULT_OK and runs SupplyListSaveTask.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SupplyListActivity extends AbstractBaseActivity {

	ListView listView;
	
	String categoryId;
	String recordId;
	String customerId;
	String filterText;
	
	ToggleButton sortToggle;
	SortOrder filterState;
	
	/**
	 * Position in items of the row being edited, kept across recreation under selected_index so an
	 * editor result still finds its row.
	 */
	int selectedIndex = -1;
	
	ArrayList<ProductItem> items = new ArrayList<ProductItem>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ProductItem item;
		
		// Only a positive count is written back; an editor result with count 0 leaves the row
		// unchanged.
		if (resultCode == 1000) {
			float count = data.getFloatExtra("count", 0.0f);
			if (count > 0) {
				float price = data.getFloatExtra("price", 0.0f);
				float reqSum = data.getFloatExtra("req_sum", 0.0f);
				// selectedIndex must still point at the edited row; the item is updated in place
				// and release() is called on it.
				item = items.get(selectedIndex);
				item.count = count;
				item.price = price;
				item.reqSum = reqSum;
				item.release();
			}
		}

		// Code 105 carries a FilterResult whose toString() becomes the SQL filter clause; the list
		// is then reloaded with it.
		if (resultCode == 105) {
			CommonClasses.FilterResult result = data.getParcelableExtra("filter");
			filterText = result.toString();
			categoryId = "00000000-0000-0000-0000-000000000000";
			loadProducts(categoryId, filterText != null, filterText);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called here, so the screen stays open while
		// SupplyListSaveTask runs.
		setResult(RESULT_OK, this.getIntent());

		runTask(new SupplyListSaveTask(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the edited row position after the activity is recreated; -1 when none was
		// saved.
		if (savedInstanceState != null) {
			selectedIndex = savedInstanceState.getInt("selected_index", -1);
		}

		setContentView(R.layout.remains_list);

		listView = (ListView) findViewById(R.id.lvProductList);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		ImageButton btnSearch = (ImageButton) findViewById(R.id.ibSearch);
		sortToggle = (ToggleButton) findViewById(R.id.tbSort);
		
		View btnUseFilter = findViewById(R.id.btnUseFilter);
		View btnEditFilter = findViewById(R.id.btnEditFilter);

		recordId = getIntent().getStringExtra("id_record");
		customerId = getIntent().getStringExtra("id_customer");
		getIntent().getStringExtra("id_address");
		categoryId = getIntent().getStringExtra("id_category");
		getIntent().getStringExtra("id_urlico");
		filterText = getIntent().getStringExtra("filter");
		getIntent().getStringExtra("id_pt");
		
		// The shared remains_list layout's filter buttons are hidden on this screen.
		btnUseFilter.setVisibility(View.GONE);
		btnEditFilter.setVisibility(View.GONE);		

		btnBack.setOnClickListener(new ListBackClickListener(this));
		btnBack.setOnLongClickListener(new SupplyListCloseListener(this));
		btnSearch.setOnClickListener(new SupplyListSearchListener(this));

		listView.setOnItemClickListener(new SupplyListItemClickListener(this));

		// The stored sort order is loaded and shown on the toggle before the first query reads
		// filterState.
		filterState = new SortOrder(2);
		filterState.load(this);
		setSortMode(filterState.sortRule);

		sortToggle.setOnClickListener(new SupplyListRefreshListener(this));
		sortToggle.setOnLongClickListener(new SupplyListSortLongClickListener(this));

		// fromFilter is true only when the intent carried a filter extra.
		loadProducts(categoryId, filterText != null, filterText);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_index", selectedIndex);
	}

	/**
	 * Single handler instance, so the same object is added to and removed from the scanner's
	 * listeners.
	 */
	final Handler handler = new SupplyListMessageHandler(this);

	/**
	 * The scanner listener is registered only while the screen is in front and removed again in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		((AClientApp) getApplication()).bluetoothScanner.addListener(handler);
	
		super.onResume();
	}

	@Override
	protected void onPause() {
		((AClientApp) getApplication()).bluetoothScanner.removeListener(handler);
		super.onPause();
	}

	/**
	 * Clears items and rebuilds them from the database, then sets a new adapter; with fromFilter
	 * false the passed filter text is dropped.
	 */
	final void loadProducts(String categoryId, boolean fromFilter, String filterText) {
		items.clear();

		String whereData = null;
		String[] whereArgs = null;
		String sql = "SELECT products.id_product, products.name, products.name_lower, products.product_type AS product_type, products.color as color, temp_supply_data.count, temp_supply_data.price, temp_supply_data.req_sum FROM products "
			+ "LEFT JOIN temp_supply_data ON products.id_product = temp_supply_data.id_product ";
		String orderBy = " ORDER BY ";

		if (!fromFilter) {
			filterText = null;
		}

		// the empty GUID means no category restriction
		if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {

			// Category and filter combine with AND; e.g. filter F plus a category gives WHERE F
			// AND id_category=?, with the id as the only bound argument.
			if (filterText != null) {
				whereData = filterText + " AND id_category=?";
			} else {
				whereData = "id_category=?";
			}

			whereArgs = new String[1];
			whereArgs[0] = categoryId;
		} else {
			if (filterText != null) {
				whereData = filterText;
			}
		}

		if (whereData != null) {
			sql = sql + "WHERE " + whereData;
		}

		// Rows with an entered count come first; NULL counts from the LEFT JOIN sort after them
		// under SQLite's DESC ordering.
		orderBy += "temp_supply_data.count DESC";

		// An empty sort string adds nothing, leaving the order by count alone.
		String order = filterState.toString();
		if (order.length() > 0) {
			orderBy = orderBy + ", " + order;
		}

		sql = sql + orderBy;

		BaseDatabase db = new DatabaseHelper(this);

		// The lock on DatabaseHelper.class serialises this with other code using the same lock; a
		// failure is logged, leaves items holding only the rows read so far, and db.close() still
		// runs in finally.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();				
				Cursor cursor = db.database.rawQuery(sql, whereArgs);

				while (cursor.moveToNext()) {
					ProductItem item = new ProductItem(this);

					item.loadFromCursor(cursor);

					items.add(item);
				}

				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		// The adapter is replaced even after a failure, showing whatever rows were read.
		ItemListAdapter adapter = new ItemListAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/**
	 * Counts products whose barcode contains query, e.g. query 123 matches barcode LIKE %123%.
	 */
	void findProductByCode(String query) {
		Log.v("SupplyListActivity", "findProductByCode " + query);
		BaseDatabase db = new DatabaseHelper(this);
		int count = 0;
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				String whereData = "barcode like ?";

				Cursor cursor = db.database.query("products", new String[] { "COUNT(id_product)" }, whereData, new String[] { "%" + query + "%" }, null, null, null);
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}

		}
		// On any match a barcode filter is built and run through the 105 branch of
		// onActivityResult, so the list shows the matches.
		if (count > 0) {
			Intent intent = new Intent();
			intent.putExtra("filter", new CommonClasses.FilterResult("products", new String[] { "barcode" }, query.toLowerCase(Locale.getDefault()), query));
			onActivityResult(0, 105, intent);
		}
		// The toast reports the count in every case, including 0.
		Toast.makeText(this, "Найдено: " + count + " позиций", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rule 1 checks the toggle and keeps its current on text, rule 2 checks it with the Я-А label,
	 * and any other rule unchecks it with the А-Я label.
	 */
	void setSortMode(int rule) {
		
		boolean checked = true;
		
		switch (rule) {
		case 1:
			break;
		case 2:
			sortToggle.setTextOn("Я-А");
			break;
		default:
			sortToggle.setTextOn("А-Я");
			checked = false;
			break;
		}
		sortToggle.setChecked(checked);
	}
}
