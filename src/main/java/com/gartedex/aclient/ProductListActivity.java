/*
 * Shows the products that can be added to one request, reading them from the local database with
 * their price, stock, serial count and the quantity already entered, and lets the user open an
 * item, search, filter, sort and scan barcodes. onCreate reads the intent extras, the column
 * layout, the filter and sort settings and the customer's profit, then calls loadProducts, which
 * fills the shared productItems list and binds it to the ListView. Items changed in the item
 * screens come back through onActivityResult and are flagged as selected. saveData then writes
 * only the flagged items into temp_request_data in one transaction, before search, on back and on
 * the save menu item.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;
import com.gartedex.aclient.documents.request.SerialsSellActivity;

public class ProductListActivity extends Activity {
	/**
	 * Static, so every instance of this screen shares one list; loadProducts clears and refills
	 * it, and positions passed to openItem index into it.
	 */
	static final ArrayList<CommonClasses.ProductItem> productItems = new ArrayList<CommonClasses.ProductItem>();

	ListView productList;

	String requestId, urlicoId, categoryId, priceTypeId, storageId;
	String addressId;
	ImageButton useFilterButton;
	ToggleButton sortToggle;
	TextView totalSumView;
	SortOrder sortOrder;
	String matrixId = null;
	boolean matrixMode = false;
	String customerId;
	/**
	 * Filled from the columns table in col_order order; loadProducts passes it to each item and to
	 * the adapter, and the in-stock filter reads column visibility from it.
	 */
	ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	
	String filterText = "";
	FilterSettings filterSettings = null;

	/**
	 * Running sum of count times price for the request; loadProducts reloads it from the database,
	 * and onActivityResult adjusts it by the change in one item.
	 */
	float totalSum = 0;
	/**
	 * Profit percent from the customers table; when above zero it replaces each product's own
	 * profit value in loadProducts.
	 */
	double customerProfit = 0.0;

	/**
	 * Set by openItem so that the result code 1000 handled in onActivityResult can find the row
	 * that was edited.
	 */
	int selectedPosition = -1;

	final Handler refreshHandler = new RefreshHandler(this);

	private ColumnInfo findColumn(String fieldName) {
		for (ColumnInfo column : columns) {
			if (fieldName.equals(column.fieldName)) {
				return column;
			}
		}
		return null;
	}

	final void loadProducts() {
		String whereCondition = "";
		final ArrayList<String> queryArgs = new ArrayList<String>();
		// Arguments must follow the order of the placeholders in the query text: the serial-count
		// subquery's request, the storage-count subquery's storage, then the request and urlico of
		// the temp_request_data join, and only then the where arguments added below.
		queryArgs.add(requestId);
		queryArgs.add(storageId);
		queryArgs.add(requestId);
		queryArgs.add(urlicoId);
		// A non-empty filter text takes priority over both the matrix and category conditions.
		if ((filterText != null) && !filterText.equals("")) {
			whereCondition = "where " + filterText;
		} else {
			if (matrixMode) {
				if (matrixId != null) {
					whereCondition = " where matrix_data.id_record = ? AND products.id_category = ?";
					queryArgs.add(matrixId);
					queryArgs.add(String.valueOf(categoryId));
				} else {
					whereCondition = " where matrix_data.id_record = ?";
					queryArgs.add(String.valueOf(categoryId));
				}
			} else {
				if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
					whereCondition = " where products.id_category = ?";
					queryArgs.add(categoryId);
				}
			}
		}

		// Rows already holding a quantity always come first through temp_count desc; the user's
		// sort order, if any, is appended as a secondary key.
		String orderString = sortOrder.toString();
		if (orderString.length() > 0) {
			orderString = ", " + orderString;
		}
		final String query = 
				"select products.id_product as id_product, "+
			    "products.id_category as id_category, "+
			    "products.name as name, "+
			    "products.name_lower as name_lower, "+ 
			    "products.price as price, "+ 
			    "products.weight as weight, "+
			    "products.in_pack as in_pack, "+
			    "products_temp.picture_name as picture_name, "+
			    "products.picture_datetime as picture_datetime," +
			    (matrixMode 
			    	? " matrix_data.color as color,"
			    	: " products.color as color,") +
			    " products.product_type as product_type, "+
			    "products.min_count as min_count, "+
			    "products.id_pt_Cost as id_pt_Cost, " +
			    "products.profit as profit, " +
			    "(SELECT COUNT(temp_serial_sold_data.id_serial) FROM temp_serial_sold_data WHERE temp_serial_sold_data.id_request=? AND temp_serial_sold_data.id_product=products.id_product) as serial_count, " + 
			    "temp_request_data._id as id_request_data, "+
			    "temp_request_data.temp_count as temp_count, "+
			    "temp_request_data.temp_rest as temp_rest,"+
			    "(SELECT SUM(count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) as storage_count, "+
			    "(SELECT SUM(count) FROM series WHERE series.id_product=products.id_product) as series_count "+
			    " from products " +
			    (matrixMode 
			    	? " LEFT JOIN matrix_data ON matrix_data.id_product = products.id_product "
			    	: "") +
			    " left join temp_request_data on products.id_product = temp_request_data.id_product and temp_request_data.id_request =? and temp_request_data.id_urlico =? "+
			    " left join series on series.id_product = products.id_product "+
			    " LEFT JOIN products_temp ON products_temp.id_product=products.id_product " + 
			    whereCondition +
			    " GROUP BY id_product"+
			    " ORDER BY temp_count desc " + orderString;
		DatabaseHelper helper = new DatabaseHelper(this);
		helper.open();
		Cursor c;
		Log.v("ProductListActivity", "Start opening cursor");
		c = helper.db.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		Log.v("ProductListActivity", "Cursor opened");
		productItems.clear();
		try {
			while (c.moveToNext()) {
				CommonClasses.ProductItem pi = new CommonClasses.ProductItem(this);
				pi.loadExtraColumns(c, columns);
				String idCategory = c.getString(c.getColumnIndex("id_category"));
				// A price found for the chosen price type replaces the price from the products row
				// only when it is positive, while its price type id is kept even when the price is
				// zero.
				PriceInfo priceInfo = ((AClientApp) getApplication()).getPriceInfo(priceTypeId, pi.getString("id_product"), idCategory);
				if (priceInfo != null) {
					pi.put("id_pt", priceInfo.getPriceTypeId());
					if (priceInfo.getPrice() > 0) {
						pi.put("price", (float) priceInfo.getPrice());
					}
				}
				
				// Markup is the current price minus the price under the product's cost price type,
				// and sumProfit is that markup times the profit percent: price 120, cost 100 and
				// profit 15 give markup 20 and sumProfit 20 * 15 / 100 = 3.0.
				double markup = 0;
				String idPtCost = c.getString(c.getColumnIndex("id_pt_Cost"));
				if ((idPtCost != null) && !idPtCost.equals("")) {
					markup = pi.getFloat("price") - ((AClientApp) getApplication()).getProductPrice(idPtCost, pi.getString("id_product"));
				}
				double rowProfit = customerProfit > 0.0 ? customerProfit : c.getDouble(c.getColumnIndex("profit"));
				pi.put("markup", (float) markup);
				pi.put("sumProfit", (float) (markup * rowProfit / 100.0));
				
				if (filterSettings.enabled) {
					if (filterSettings.onlyInStock) {
						ColumnInfo columnSC = findColumn("series_count");
						ColumnInfo columnST = findColumn("storage_count");
						// A row is dropped only when each stock count is zero or its column is
						// hidden; series_count 0 with a visible storage_count of 4 keeps the row.
						if ((pi.getFloat("series_count") == 0 || !columnSC.visible) && (pi.getFloat("storage_count") == 0 || !columnST.visible)) {
							continue;
						}
					}
					if (filterSettings.onlyWithPrice && pi.getFloat("price") == 0) {
						continue;
					}
				}
				
				productItems.add(pi);
			}
		} catch (Exception ex) {
			Log.v("ProductListActivity", "ERROR ProductListActivity " + ex.getMessage());
			AppUtils.writeLog("ERROR: ProductListActivity.setListView(): " + ex.getMessage());
		} finally {
			Log.v("ProductListActivity", "Cursor closed");
			c.close();
			helper.close();
		}
		// Reloads the total from the database, since items may have been saved since the last
		// load.
		refreshTotalSum(true);
		final ProductListAdapter adapter = new ProductListAdapter(this, this,
				productItems, columns);
		productList.setAdapter(adapter);
	}

	/*
	 * Открыть товар
	 */
	private void openItem(int position) {
		// Stored before starting the child screen so the returned item can be copied back into
		// this row.
		selectedPosition = position;
		CommonClasses.ProductItem pi = productItems.get(position);
		Intent intent;
		// Products of type 1 open the serials screen; all other types open the ordinary item
		// screen, both receiving the item, storage and request.
		if (pi.getInt("product_type") == 1) {
			intent = new Intent(ProductListActivity.this, SerialsSellActivity.class);
		} else {
			intent = new Intent(ProductListActivity.this, ProductItemActivity.class);
		}

		intent.putExtra(CommonClasses.ProductItem.class.getCanonicalName(), pi);
		intent.putExtra("id_storage", storageId);
		intent.putExtra("id_request", requestId);
		startActivityForResult(intent, 0);
	}

	/*
	 * Поиск товара по штрихкоду
	 */
	private void findProductByCode(String code) {
		Log.v("ProductListActivity", "findProductByCode " + code);
		DatabaseHelper helper = new DatabaseHelper(this);
		helper.open();
		int count;
		try {
			// Counts products whose barcode contains the code anywhere, so a partial code can
			// match several products.
			Cursor c = helper.db.query("products", new String[] { "COUNT(id_product)" }, "barcode like ?",
					new String[] { "%" + code + "%" }, null, null, null);
			if (c.moveToFirst()) {
				count = c.getInt(0);
			} else {
				count = 0;
			}
			c.close();
		} finally {
			helper.close();
		}
		if (count > 0) {
			Intent intent = new Intent();
			intent.putExtra("filter", new CommonClasses.FilterResult("products", new String[] { "barcode" },
					code.toLowerCase(Locale.getDefault()), (byte) 0));
			// Reuses the filter path of onActivityResult with result code 105, so the list reloads
			// showing only matching barcodes; openIfSingle is left off by the zero flag only if
			// FilterResult maps it that way, so no item opens here.
			onActivityResult(0, 105, intent);
		}
		// The toast shows the count even when it is zero and the list was left unchanged.
		Toast.makeText(this, "Найдено: " + count + " позиций", Toast.LENGTH_SHORT).show();
	}

	/**
	 * With getData false only the cached totalSum is formatted, which lets onActivityResult update
	 * the label without a query.
	 */
	private void refreshTotalSum(boolean getData) {
		int decimalCount = ((AClientApp) getApplication()).getIntPreference("prefDecimalCount", 2);
		if (getData) {
			DatabaseHelper helper = new DatabaseHelper(this);
			helper.open();
			try {
				Cursor c = helper.db.query("temp_request_data", new String[] {"SUM(temp_count * temp_price)"},
						"id_request=?", new String[] { requestId }, null, null, null);
				if (c.moveToFirst()) {
					// If the query returns no row the previous total is kept.
					totalSum = c.getFloat(0);
				}
				c.close();
			} finally {
				helper.close();
			}
		}
		totalSumView.setText("Сумма: " + String.format(Locale.US, AppUtils.decimalFormat(decimalCount), totalSum) + " р.");
	}

	/*
	 * Сохранить изменения в средней таблице
	 */
	final void saveData() {
		boolean hasData = false;
		// Nothing is written and no result is set unless at least one item was changed.
		for (int iData=0; iData < productItems.size(); iData++) {
			CommonClasses.ProductItem pi = productItems.get(iData);
			if (pi.selected) {
				hasData = true;
				break;
			}
		}
		if (!hasData) {
			return;
		}
		// Tells the calling screen that request data changed.
		setResult(101);

		DatabaseHelper helper = new DatabaseHelper(this);
		helper.open();
		helper.db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			for (int iData=0; iData < productItems.size(); iData++) {
				CommonClasses.ProductItem pi = productItems.get(iData);
				if (pi.selected) {
					final String whereCondition = "id_product".concat("=? and ").concat("_id").concat("=?");
					final String[] whereArgs = new String[] { pi.getString("id_product"), pi.requestDataId };
					// An existing row whose count and rest are both zero or below is deleted
					// rather than updated.
					if (pi.getFloat("temp_count") <= 0
							&& pi.getFloat("temp_rest") <= 0 && (pi.requestDataId != null)) {
						helper.db.delete("temp_request_data", whereCondition, whereArgs);
					} else {
						cv.clear();
						cv.put("temp_count", pi.getString("temp_count"));
						cv.put("temp_price", pi.getString("price"));
						// Negative or zero rest is stored as zero.
						cv.put("temp_rest", pi.getFloat("temp_rest") > 0 ? pi.getString("temp_rest") : "0");
						cv.put("id_pt", pi.getString("id_pt"));
						// Items without a request-data row get a new one carrying the request,
						// product and urlico; others are updated by product and row id.
						if (pi.requestDataId == null) {
							cv.put("id_request", requestId);
							cv.put("id_product", pi.getString("id_product"));
							cv.put("id_urlico", urlicoId);
							helper.db.insertOrThrow("temp_request_data", null, cv);
						} else {
							helper.db.update("temp_request_data", cv,
									whereCondition,
									whereArgs);
						}
					}
				}
			}
			// Reached only when every write succeeded; after any exception endTransaction rolls
			// all of them back, so a save is all or nothing.
			helper.db.setTransactionSuccessful();
		} catch(Exception e) {
			AppUtils.writeLog("Error: ProductListActivity.saveData() :" + e.getMessage());
			e.printStackTrace();
		} finally {
			helper.db.endTransaction();
			helper.close();
		}
	}

	final void setSortMode(int sortType) {
		// Type 1 checks the toggle but keeps its current on-label; type 2 sets the on-label to
		// Я-А; any other type shows А-Я unchecked.
		if (sortType == 1) {
			sortToggle.setChecked(true);
		} else if (sortType == 2) {
			sortToggle.setTextOn("Я-А");
			sortToggle.setChecked(true);
		} else {
			sortToggle.setTextOn("А-Я");
			sortToggle.setChecked(false);
		}
	}

	/*
	 * Поиск товара
	 */
	final void openSearch() {
		// Changes are saved first because the search result reloads the list and would discard
		// unsaved flags.
		saveData();
		Intent intent = new Intent(ProductListActivity.this, SearchActivity.class);
		intent.putExtra("search_table", "products");
		intent.putExtra("filter_field", new String[] { "name_lower", "barcode" });
		intent.putExtra("result_field", "name");
		intent.putExtra("id_field", "id_product");
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent extras) {
		// Result 1000 carries the edited item; only its temporary stock fields are copied into the
		// row in the list, and the row is flagged for saving.
		if (resultCode == 1000) {
			CommonClasses.ProductItem pi = extras.getParcelableExtra(CommonClasses.ProductItem.class.getCanonicalName());
			CommonClasses.ProductItem originalItem = productItems.get(selectedPosition);
			float countDifference = pi.getFloat("temp_count") - originalItem.getFloat("temp_count");
			originalItem.copyTempStock(pi);
			originalItem.updateStockViews();
			originalItem.selected = true;
			productList.invalidateViews();

			// The total moves by price times the change in count: price 50 with count going from 2
			// to 5 adds 150.
			totalSum += originalItem.getFloat("price") * countDifference;
			refreshTotalSum(false);
		}

		if (resultCode == 105) {
			CommonClasses.FilterResult result = extras.getParcelableExtra("filter");
			// The filter text becomes the where clause of the next load and stays in effect until
			// replaced.
			filterText = result.toString();
			loadProducts();
			if (result.openIfSingle && productItems.size() == 1) {
				openItem(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Saves request data and persists the filter and sort settings before closing.
		saveData();
		filterSettings.save();
		sortOrder.save(this);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		productList = (ListView) findViewById(R.id.lvProductList);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		ImageButton btnEditFilter = (ImageButton) findViewById(R.id.btnEditFilter);
		useFilterButton = (ImageButton) findViewById(R.id.btnUseFilter);
		sortToggle = (ToggleButton) findViewById(R.id.tbSort);
		ImageButton searchButton = (ImageButton) findViewById(R.id.ibSearch);
		
		totalSumView = (TextView) findViewById(R.id.tvTotalSum);
		totalSumView.setSelected(true);

		requestId = getIntent().getStringExtra("requestID");
		urlicoId = getIntent().getStringExtra("id_urlico");
		categoryId = getIntent().getStringExtra("categoryID");
		// A filter passed in by the caller is applied by the first loadProducts.
		filterText = getIntent().getStringExtra("filter");
		boolean filterFist = getIntent().getBooleanExtra("filter_first", false);
		priceTypeId = getIntent().getStringExtra("id_pt");
		storageId = getIntent().getStringExtra("id_storage");
		matrixMode = getIntent().getBooleanExtra("isMatrix", false);
		matrixId = getIntent().getStringExtra("matrixID");
		addressId = getIntent().getStringExtra("addressID");
		customerId = getIntent().getStringExtra("id_customer");

		productList.setOnItemClickListener(new ItemClickListener(this));
		btnBack.setOnClickListener(new BackClickListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));

		// Filter settings, sort order, columns and customer profit must all be ready before
		// loadProducts, which reads each of them.
		filterSettings = new FilterSettings(this);
		filterSettings.load();
		useFilterButton.setSelected(filterSettings.enabled);
		useFilterButton.setOnClickListener(new UseFilterClickListener(this));
		btnEditFilter.setOnClickListener(new EditFilterClickListener(this));

		sortOrder = new SortOrder();
		sortOrder.load(this);
		setSortMode(sortOrder.sortType);
		sortToggle.setOnClickListener(new SortClickListener(this));

		columns.clear();
		DatabaseHelper helper = new DatabaseHelper(this);
		helper.open();
		Cursor c;
		try {
			c = helper.db.query("columns", new String[] { "id_column", "col_label", "col_order", "col_field",
							"sort_flag", "col_visibility", "col_width", "data_type" },
							null, null, null, null, "col_order");
			while (c.moveToNext()) {
				columns.add(new ColumnInfo(c, 15, 1.0));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}

		helper = new DatabaseHelper(this);
		helper.open();
		try {
			c = helper.db.query("customers", new String[] { "profit" },
					"id_customer=?", new String[] { customerId }, null, null, null);
			// A missing customer row or a null profit leaves customerProfit at zero, so each
			// product's own profit is used.
			if (c.moveToFirst() && (c.isNull(0) == false)) {
				customerProfit = c.getDouble(0);
			}
			c.close();
		} finally {
			helper.close();
		}

		loadProducts();

		// With filter_first set, a list of exactly one product opens that product at once.
		if (filterFist && productItems.size() == 1) {
			openItem(0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.productlist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.itProductListSave:
				// Save writes changes then closes; Cancel closes without writing, so unsaved
				// changes are lost.
				saveData();
				finish();
				break;
				
			case R.id.itProductListCancel:
				finish();
				break;
				
			case R.id.itProductListSearch:
				openSearch();
				// Returns false after starting the search, unlike the other handled items.
				return false;
			
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		((AClientApp) getApplication()).bluetoothScanner.removeListener(refreshHandler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((AClientApp) getApplication()).bluetoothScanner.addListener(refreshHandler);
		super.onResume();
	}
	
	@Override
	public void startManagingCursor(Cursor c) {
		// On API level 11 and later the call is ignored and cursors are not managed by the
		// activity.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}
	}

}
