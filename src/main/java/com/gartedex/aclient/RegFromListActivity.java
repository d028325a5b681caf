/*
 * Shows a product list for one request so the user can set per-product counts, then saves those
 * counts to the temp_reg_form_data table when going back. onCreate reads the intent extras and the
 * saved sort mode, then loadProducts builds the list from a products/temp_reg_form_data join.
 * onActivityResult either updates the selected item's count or applies a new filter and reloads.
 * findProductByCode routes a barcode match through that same filter path, and onBackPressed saves
 * the sort mode and writes each changed item.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

public class RegFromListActivity extends Activity {

	/**
	 * Stays -1 until set elsewhere; a 1000 result indexes products with it, so one must be set
	 * first.
	 */
	int selectedIndex = -1;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	String categoryId;
	String requestId;
	String customerId;
	String addressId;
	String productTypeId;
	String filter;

	ListView productList;
	ToggleButton sortToggle;
	ArrayList products = new ArrayList();

	SortOrder sortSettings;

	/**
	 * Registered with the app's bluetooth scanner only between onResume and onPause.
	 */
	final Handler handler = new ActivityHandler(this);

	// Counts products whose barcode contains the code and, if any, applies them as a filter
	static void findProductByCode(RegFromListActivity activity, String code) {
		Log.v("RegFromListActivity", "findProductByCode " + code);
		DatabaseHelper dh = new DatabaseHelper(activity);
		dh.open();
		int found;
		try {
			// The code is wrapped in % on both sides, so a barcode containing it anywhere counts
			// as a match.
			Cursor c = dh.db.query("products", new String[] { "COUNT(id_product)" }, "barcode like ?",
					new String[] { "%" + code + "%" }, null, null, null);
			if (c.moveToFirst()) {
				found = c.getInt(0);
			} else {
				found = 0;
			}
			c.close();
		} finally {
			dh.close();
		}
		if (found > 0) {
			Intent data = new Intent();
			data.putExtra("filter", new CommonClasses.FilterResult("products", new String[] { "barcode" },
					code.toLowerCase(Locale.getDefault())));
			// Passes result code 105 straight to onActivityResult so a barcode hit reloads the
			// list the same way a returned filter does.
			activity.onActivityResult(0, 105, data);
		}
		// Shown even when nothing matched, in which case the list is left as it was.
		Toast.makeText(activity, "Найдено: " + found + " позиций", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1000) {
			float count = data.getFloatExtra("count", 0);
			// Replaces the count on the item at selectedIndex and redraws it in place, with no
			// reload.
			ProductItem pi = (ProductItem)products.get(selectedIndex);
			pi.count = count;
			pi.refresh();
		}

		if (resultCode == 105) {
			final CommonClasses.FilterResult fpi = data.getParcelableExtra("filter");
			// The filter's string form is later spliced into the WHERE clause as raw SQL.
			filter = fpi.toString();
			// Matching the value loadProducts compares against drops the category clause, so the
			// filter applies across all categories.
			categoryId = "00000000-0000-0000-0000-000000000000";
			loadProducts(categoryId, (filter != null), filter);
		}
	}

	@Override
	public void onBackPressed() {
		// Each changed item is written in its own transaction with its own helper. A failure is
		// only printed, and that item's write is rolled back because it was never marked
		// successful.
		sortSettings.save(this);
		for (Object o : products) {
			ProductItem pi = (ProductItem)o;
			if (pi.isChanged()) {
				setResult(101);
				ContentValues cv = new ContentValues();
				cv.put("count", pi.count);
				DatabaseHelper dh = new DatabaseHelper(this);
				dh.open();
				dh.db.beginTransaction();
				try {
					// A count of -1 deletes the stored row. A savedCount of -1 means no row exists
					// yet, so one is inserted. Any other case updates the existing row.
					if (pi.count == -1) {
						dh.db.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[] { requestId, pi.productId });
					} else if (pi.savedCount == -1) {
						cv.put("id_product", pi.productId);
						cv.put("id_record", requestId);
						dh.db.insert("temp_reg_form_data", null, cv);
					} else {
						dh.db.update("temp_reg_form_data", cv, "id_record=? AND id_product=?", new String[] { requestId, pi.productId });
					}
					dh.db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dh.db.endTransaction();
					dh.close();
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sortSettings must be loaded before loadProducts, whose ORDER BY uses it. categoryID must
		// be present because loadProducts calls equals on it.
		setContentView(R.layout.remains_list);

		productList = findViewById(R.id.lvProductList);
		ImageButton btnBack = findViewById(R.id.btnBack);
		ImageButton ibSearch = findViewById(R.id.ibSearch);
		sortToggle = findViewById(R.id.tbSort);

		requestId = getIntent().getStringExtra("requestID");
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("addressID");
		categoryId = getIntent().getStringExtra("categoryID");
		urlicoId = getIntent().getStringExtra("id_urlico");
		filter = getIntent().getStringExtra("filter");
		productTypeId = getIntent().getStringExtra("id_pt");

		btnBack.setOnClickListener(new BackClickListener(this));
		ibSearch.setOnClickListener(new SearchClickListener(this));
		productList.setOnItemClickListener(new ItemClickListener2(this));

		sortSettings = new SortOrder();
		sortSettings.load(this);
		updateSortToggle(sortSettings.sortMode);
		sortToggle.setOnClickListener(new SortClickListener(this));

		loadProducts(categoryId, (filter != null), filter);
	}

	@Override
	protected void onPause() {
		((AClientApp)getApplication()).bluetoothScanner.removeListener(handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((AClientApp)getApplication()).bluetoothScanner.addListener(handler);
		super.onResume();
	}

	final void updateSortToggle(int index) {
		// Mode 1 keeps the current on-text. Mode 2 sets the text before checking so the new label
		// shows. Any other mode is unchecked.
		if (index == 1) {
			sortToggle.setChecked(true);
		} else if (index == 2) {
			sortToggle.setTextOn("Я-А");
			sortToggle.setChecked(true);
		} else {
			sortToggle.setTextOn("А-Я");
			sortToggle.setChecked(false);
		}
	}

	final void loadProducts(String categoryId, boolean hasFilter, String filter) {
		products.clear();
		if (hasFilter == false) {
			filter = null;
		}
		String[] args = null;
		// For filter F and category X this yields "WHERE F AND id_category=?" with args [X]. The
		// filter alone binds no args.
		if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
			if (filter != null) {
				filter += " AND id_category=?";
			} else {
				filter = "id_category=?";
			}
			args = new String[] { categoryId};
		}
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		try {
			String sql = "SELECT products.id_product, products.name, products.name_lower, products.color as color, products.product_type as product_type, temp_reg_form_data.count FROM products LEFT JOIN temp_reg_form_data ON products.id_product = temp_reg_form_data.id_product ";
			if (filter != null) {
				sql += "WHERE " + filter;
			}
			// Products that already have a count come first, since SQLite sorts NULL counts last
			// in DESC. The saved sort mode then breaks ties.
			sql += " ORDER BY temp_reg_form_data.count DESC";
			String sOrder = sortSettings.toString();
			if (sOrder.length() > 0) {
				sql += ", " + sOrder;
			}
			Cursor c = dh.db.rawQuery(sql, args);
			while (c.moveToNext()) {
				ProductItem pi = new ProductItem(this);
				pi.load(c);
				products.add(pi);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}

		// A new adapter replaces the old one on every load.
		RemainsAdapter ra = new RemainsAdapter(this, products);
		productList.setAdapter(ra);
	}
}
