/*
 * Lists products for a request document, lets the user change quantities and prices, and stores
 * the changes in temp_request_data. onCreate reads the request, customer, category, price type and
 * storage ids from the launching intent. initViews then builds the layout, wires the listeners,
 * loads column definitions and customer profit, and starts an asynchronous load through
 * DataLoader. Edited items come back through onActivityResult, which updates the in-memory item,
 * adjusts the running total, writes changed items with saveData and redraws the totals line. Each
 * method here that queries the database opens its own DatabaseHelper under a lock on
 * DatabaseHelper.class and closes it in finally.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.BaseColumns;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;
import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ProductListActivity extends Activity {

	/**
	 * Registered with the application's bluetooth scanner in onResume and removed in onPause, so
	 * it is attached only while the activity is in the foreground.
	 */
	final Handler handler = new ScannerMessageHandler(this);
	/**
	 * Taken from the "view" extra; 1 selects the gallery layout, adapter and gallery detail
	 * screen, and any other value selects the list.
	 */
	int viewMode;
	View progressBar;
	String requestId;
	String urlicoId;
	String categoryId;
	String priceTypeId;
	String storageId;
	String addressId;
	String customerId;
	String similarId;
	boolean isMatrix = false;
	String matrixId = null;
	
	int productType; // 0 - обычный, 1 - по серийным номерам
	
	/**
	 * The most recent load; loadData cancels it before starting another, so at most one
	 * ProductListLoadTask started here is left uncancelled.
	 */
	LoadTask loadTask;
	
	AClientApp app;
	AdapterView productList;
	List products = new ArrayList(); // CommonClasses.ProductItem
	List columns = new ArrayList(); // TableColumn
	TextView totalSumView;
	TextView uniquePositionsView;
	
	View recentSalesButton;
	View discountsButton;
	View searchLayout;
	EditText searchEdit;
	CountDownTimer searchDelayTimer;
	View useFilterButton;
	
	HashSet selectedKeys = new HashSet();
	/**
	 * Replaced in onCreate by the "filter" extra, which may be null, and later by
	 * FilterResult.toString; it is forwarded to the gallery screen.
	 */
	String filter = "";
	ProductFilter listHelper = null;

	SortOrder sortHelper;
	TextView sortLabel;

	/**
	 * Sum of temp_count * price_discount over this request's rows; updateTotals(true) recomputes
	 * it, and onActivityResult adjusts it by the difference for a single edited line.
	 */
	float totalSum = 0;
	double customerProfit = 0;
	/**
	 * Zero means no minimum, and then no minimum suffix is shown; updateTotals resolves it from
	 * several sources in turn.
	 */
	float minAmount = 0;
	
	boolean showShipment = false;
	boolean allSelected = false;
	
	/**
	 * Position of the last product opened, or -1; onActivityResult uses it to find the item an
	 * edit applies to.
	 */
	int selectedIndex = -1;
	boolean showRecentSales = false;
	boolean recentSalesByDocuments = true;
	/** Only products with a customer price or discount are listed. */
	boolean onlyCustomerPrices = false;
	
	/**
	 * With requery false only the cached totalSum and minAmount are re-rendered, but
	 * updateNewPositionsCount still runs and queries the database.
	 */
	protected void updateTotals(boolean requery) {
		AppPreferences prefs = AppPreferences.from(this);
		final int decimalCount = prefs.getIntPreference("prefDecimalCount", 2);
		final String currency = prefs.getCurrencyLong();
		if (requery) {
			DatabaseHelper dbh = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					dbh.openDefault();
					Cursor c = dbh.database.query("temp_request_data", 
							new String[] {"SUM(temp_count * price_discount)"}, "id_request=?", new String[] {this.requestId}, 
							null, null, null);
					if(c.moveToFirst()){
						this.totalSum = c.getFloat(0);
					}
					c.close();
					c = dbh.database.query("categories", new String[] {"minAmount"}, "id_category=?", new String[] {categoryId}, null, null, null);
					if(c.moveToFirst()){
						int mi = c.getColumnIndex("minAmount"); 
						this.minAmount = c.getFloat(mi);
					}
					c.close();
					// Fallback chain: the category value first, then the customer's own value,
					// then the customer's client category, then the stored parameter. For example,
					// category 0 and customer 500 gives 500, and the later lookups are skipped.
					if(this.minAmount == 0){
						c = dbh.database.query("customers", new String[] {"minAmount", "id_category"}, "id_customer=?", new String[] {customerId}, null, null, null);
						String id_category = null;
						if(c.moveToFirst()){
							int mi = c.getColumnIndex("minAmount");
							this.minAmount = c.getFloat(mi);
							mi = c.getColumnIndex("id_category"); 
							id_category = c.getString(mi);
						}
						c.close();
						// The client category is consulted only when the customer row names one; a
						// null or empty id skips it.
						if(this.minAmount == 0 && !TextUtils.isEmpty(id_category)){
							c = dbh.database.query("client_categories", new String[] {"minAmount"}, "id_category=?", new String[] {id_category}, null, null, null, "1");
							if(c.moveToFirst()){
								int mi = c.getColumnIndex("minAmount"); 
								this.minAmount = c.getFloat(mi);
							}
							c.close();
						}
					}
					if(this.minAmount == 0){
						// The current value, always 0 here, is passed as the default, so a missing
						// parameter leaves no minimum.
						this.minAmount = DatabaseHelper.readParam(dbh, "prefMinimumAmount", this.minAmount, Float.class);
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} finally {
					dbh.close();
				}
			}
		}
		String minAmountStr = "";
		if(this.minAmount > 0){
			// Locale.US fixes the decimal separator as a point whatever the device locale.
			minAmountStr = new StringBuilder(" (мин. ").append(String.format(Locale.US, AppUtils.decimalFormat(decimalCount), this.minAmount)).append(")").toString(); 
		}
		this.totalSumView.setText(new StringBuilder("Сумма: ").append(String.format(Locale.US, AppUtils.decimalFormat(decimalCount), this.totalSum)).append(" ")
				.append(currency).append(minAmountStr).toString());

		updateNewPositionsCount();
	}

	/**
	 * showFilter and selectIndex are only handed to the task; the progress bar is made visible
	 * before the task starts.
	 */
	protected void loadData(boolean showFilter, int selectIndex) {
		progressBar.setVisibility(View.VISIBLE);
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel();
		}
		DataLoader loader = DataLoader.getInstance();
		ProductListLoadTask task = new ProductListLoadTask(this, selectIndex, showFilter);
		loader.loadInContext(this, task);
		loadTask = task;
	}

	protected void loadColumns() {
		// Cleared first so that calling this again does not duplicate columns; on an exception the
		// list may hold only the rows read so far.
		columns.clear();
		BaseDatabase dbh = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				Cursor c = dbh.database.query(
						"columns",
						new String[] { "id_column", "col_label", "col_order",
								"col_field", "sort_flag", "col_visibility",
								"col_width", "data_type"}, null, null, null, null, "col_order");
				while (c.moveToNext()) {
					TableColumn column = new TableColumn(this, c); 
					columns.add(column);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
	}

	/**
	 * A first pass looks for any changed item; if there is none the result is RESULT_OK and the
	 * database is never opened.
	 */
	protected void saveData() {
		boolean save = false;
		for (int i=0; i < this.products.size(); i++) {
			CommonClasses.ProductItem item = (CommonClasses.ProductItem) this.products.get(i);
			if (item != null && item.changed) {
				save = true;
				break;
			}
		}
		if (!save) {
			setResult(RESULT_OK, getIntent());
			return;
		}
		// The result code 101 is set before writing, so the caller receives it even if the
		// transaction below fails.
		setResult(101, getIntent());
		BaseDatabase dbh = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				// All changed items share one transaction; commitTransaction is reached only if
				// every row succeeds, and endTransaction runs in finally either way.
				dbh.beginTransaction();
				ContentValues values = new ContentValues();
				for (int i = 0; i < this.products.size(); i++) {
					CommonClasses.ProductItem item = (CommonClasses.ProductItem) this.products.get(i);
					if (item == null || !item.changed)
						continue;
					// Matches only the product's row without a series, so rows with a nonzero
					// id_series are never touched here.
					String where = "id_product" + "=? AND " + "id_request" + "=? AND (id_series IS NULL OR id_series = 0)";
					String[] whereArgs = new String[] {item.getString("id_product"), requestId};
					// The row is deleted only when count, rest and by_series are all zero or less.
					// For example, count 0, rest 0 and by_series 2 keeps the row, which is then
					// updated.
					if(item.getFloat("temp_count") <= 0 && item.getFloat("temp_rest") <= 0 && item.getFloat("by_series") <= 0){
						dbh.database.delete("temp_request_data", 
								where, whereArgs);
					} else {
						// Clearing matters because the insert branch adds the key columns; without
						// it they would carry over into the next item's update.
						values.clear();
						values.put("temp_count", item.getString("temp_count"));
						// A rest that is not positive is stored as "0", so negative rests are
						// never written.
						values.put("temp_rest", (item.getFloat("temp_rest") > 0) ? item.getString("temp_rest") : "0");
						values.put("id_pt", item.getString("id_pt"));
						values.put("temp_price", item.getString("price"));
						values.put("price_edited", item.getInt("price_edited") > 0 ? 1 : 0);
						values.put("discount", item.getFloat("discount"));
						values.put("price_client", item.getFloat("price_client"));
						values.put("price_discount", item.getFloat("price_discount"));
						values.put("comment", item.getString("comment"));
						values.put("id_measure", item.getString("id_measure"));
						// The existence check picks the update or the insert; only an insert sets
						// id_request, id_product and id_urlico.
						Cursor c = dbh.database.query("temp_request_data", 
								new String[] { BaseColumns._ID }, where, whereArgs, null, null, null);
						if (c.moveToFirst()) {
							dbh.database.update(
									"temp_request_data",
									values, where, whereArgs);
						} else {
							values.put("id_request", requestId);
							values.put("id_product", item.getString("id_product"));
							values.put("id_urlico", urlicoId);
							// An insert failure throws, which skips commitTransaction for every
							// item in this pass.
							dbh.database.insertOrThrow("temp_request_data",
									null, values);
						}
						c.close();
					}
				}
				dbh.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				AppUtils.logError("Error: ProductListActivity.saveData() :" + e.getMessage());
				e.printStackTrace();
			} finally {
				dbh.endTransaction();
				dbh.close();
			}
		}
	}

	protected void reloadProducts() {
		loadData(false, -1);
	}

	protected void refreshList() {
		((AbsListView)productList).invalidateViews();
	}

	/**
	 * Saves first so that edits survive the reload. Closing the search clears the filter and
	 * reloads, while opening it only shows the field and the keyboard.
	 */
	final void toggleSearch() {
		saveData();
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			this.filter = null;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			reloadProducts();
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	protected void loadCustomerProfit() {
		BaseDatabase dbh = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				Cursor c = dbh.database.query(
						"customers", new String[] {"profit"}, 
						"id_customer=?", new String[] {customerId}, 
						null, null, null);
				// A NULL profit, or no customer row, leaves customerProfit at its previous value,
				// initially 0.
				if (c.moveToFirst()) {
					if(!c.isNull(0))
						customerProfit = c.getDouble(0);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
	}

	/**
	 * Counts products whose barcode contains the code through LIKE '%code%'. On any match it
	 * builds a barcode FilterResult and routes it through onActivityResult as RESULT_FILTERED,
	 * which sets the filter and reloads. The toast is shown even when the count is 0.
	 */
	private void findProductByCode(String barcode){
		Log.v("ProductListActivity", "findProductByCode " + barcode);
		BaseDatabase dbh = new DatabaseHelper(this);
		int count = 0;
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				Cursor c = dbh.database.query(
						"products", new String[] {"COUNT(id_product)"}, 
						"barcode like ?", new String[] {"%" + barcode + "%"}, 
						null, null, null);
				if (c.moveToFirst()) {
					count = c.getInt(0);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
		if(count > 0){
			Intent data = new Intent();
			data.putExtra("filter", new CommonClasses.FilterResult("products", new String[] {"barcode"}, barcode.toLowerCase(Locale.getDefault()), barcode, true));
			onActivityResult(0, RESULT_FILTERED, data);
		}
		Toast.makeText(this, "Найдено: "+count+" позиций", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Static entry that forwards a barcode to findProductByCode on the given activity.
	 */
	static void access$4000(ProductListActivity activity, String barcode) {
		activity.findProductByCode(barcode);
	}
	
	/**
	 * Returns the first column whose field matches, or null when none does.
	 */
	final TableColumn findColumnByField(String field) {
		for (TableColumn column : (List<TableColumn>) this.columns) {
			if (field.equals(column.field)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Yields 1 for a visible column and 0 for a hidden or absent one, so updateAdapter can add the
	 * results up.
	 */
	private int getColumnFlag(String field) {
		for (TableColumn column : (List<TableColumn>) this.columns) {
			if (field.equals(column.field)) {
				return column.visible ? 1 : 0;
			}
		}
		return 0;
	}

	protected void updateAdapter() {
		ArrayAdapter adapter = null;
		TableColumn seriesColumn = findColumnByField("series_count");
		if (this.viewMode == 1) {
			adapter = new ProductGalleryAdapter(this, this, this.products, (seriesColumn != null) && seriesColumn.visible);
		} else {
			int layoutResId = R.layout.product_compact_item;
			// The wide layout is used when at least three of these seven columns are visible. For
			// example, price, weight and markup visible gives 3, so product_item is used; with
			// only two, product_compact_item is kept.
			if (getColumnFlag("price") + getColumnFlag("weight") + getColumnFlag("series_count") + getColumnFlag("storage_count")
							+ getColumnFlag("markup") + getColumnFlag("sumProfit") + getColumnFlag("price_discount") >= 3) {
				layoutResId = R.layout.product_item;
			}
			adapter = new ProductListAdapter(this, this, layoutResId, this.products, this.columns);
		}
		productList.setAdapter(adapter);
	}

	protected void openProductItem(CommonClasses.ProductItem item) {
		int type = item.getInt("product_type");
		// product_type 1 opens the serial-number screen. Its result returns under request code 0,
		// and a 1000 result updates the item at selectedIndex.
		Intent intent = new Intent(this, type == 1 ? SerialsSellActivity.class : ProductItemActivity.class);
		intent.putExtra("view", this.viewMode);
		intent.putExtra(CommonClasses.ProductItem.class.getCanonicalName(), item);
		intent.putExtra("id_storage", this.storageId);
		intent.putExtra("id_customer", this.customerId);
		intent.putExtra("id_address", this.addressId);
        intent.putExtra("id_urlico", this.urlicoId);
        intent.putExtra("id_pt", this.priceTypeId);
        intent.putExtra("id_request", requestId);
		ProductListActivity.this.startActivityForResult(intent, 0);		
	}

	/**
	 * selectedIndex is recorded before either screen opens, so onActivityResult can find the item.
	 */
	protected void openProductAt(final int index) {
		this.selectedIndex = index;
		CommonClasses.ProductItem item = (CommonClasses.ProductItem) this.products.get(index);
		if (this.viewMode == 1) {
			// In gallery mode the whole list goes through LargeDataTransfer rather than the
			// intent, and the position travels as "_id".
			LargeDataTransfer.setData(this.products);
			Intent intent = new Intent(this, ProductListGalleryActivity.class);
			intent.putExtra("_id", index);
			intent.putExtra("id_category", this.categoryId);
			intent.putExtra("id_record", this.requestId);
			intent.putExtra("id_address", this.addressId);
			intent.putExtra("id_urlico", this.urlicoId);
			intent.putExtra("id_customer", this.customerId);
			intent.putExtra("filter", this.filter);
			intent.putExtra("id_pt", this.priceTypeId);
			intent.putExtra("id_storage", this.storageId);
			intent.putExtra("isMatrix", this.isMatrix);
			intent.putExtra("matrixID", this.matrixId);
			startActivityForResult(intent, 101);
		} else {
			openProductItem(item);
		}
	}

	/**
	 * Counts this request's products that were not sold to this customer and address since the
	 * start of the current month. The source is either request documents or sales_history,
	 * depending on recentSalesByDocuments; the count stays 0 while recent sales are off.
	 */
	protected void updateNewPositionsCount() {
		BaseDatabase dbh = new DatabaseHelper(this);
		int count = 0;
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				// the count is only shown while recent sales are enabled
				if(showRecentSales){
					String query;
					if(recentSalesByDocuments){
						query = 
								"SELECT COUNT(*) FROM temp_request_data WHERE temp_request_data.id_request=? AND temp_request_data.id_product NOT IN " +
								"(SELECT request_data.id_product FROM request_data "+
								"LEFT JOIN requests ON requests.id_request = request_data.id_request " +
								"WHERE requests.req_datetime>=? AND id_customer=? AND (id_address=? OR id_address ISNULL OR id_address='') AND "+
								String.format("(%s = '%s' OR %s NOT IN('%s', '%s'))", 
										"status", "(Отправлен)", 
										"status", "(В работе)", "(На отправку)") +" )";
					} else {
						query = 
							"SELECT COUNT(*) FROM temp_request_data WHERE temp_request_data.id_request=? AND temp_request_data.id_product NOT IN " +
							"(SELECT sales_history.id_product FROM sales_history WHERE sales_history.date>=? AND id_customer=? AND (id_address=? OR id_address ISNULL OR id_address=''))";
					}
					// Moves to the first day of the current month at 00:00:00; milliseconds are
					// not reset. For example, the 17th at 15:42 becomes the 1st at 00:00:00.
					Calendar cl = Calendar.getInstance();
					cl.set(Calendar.DAY_OF_MONTH, 1);
					cl.set(Calendar.HOUR_OF_DAY, 0);
					cl.set(Calendar.MINUTE, 0);
					cl.set(Calendar.SECOND, 0);
					// The arguments follow the placeholder order in both queries: request, date,
					// customer, address.
					Cursor c = dbh.database.rawQuery(query, new String[] {requestId, AppUtils.formatDate(cl), customerId, addressId});
					if(c.moveToFirst()){
						count = c.getInt(0);
					}
					c.close();
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
		uniquePositionsView.setText(String.format(Locale.US, "Кол-во новых позиций: %d", count));
	}

	protected void initViews() {
		this.viewMode = getIntent().getIntExtra("view", 0);
		// The layout must be set before any findViewById below, and viewMode chooses which layout
		// that is.
		setContentView(this.viewMode == 1 ? R.layout.product_gallery_list : R.layout.product_list);
		progressBar = findViewById(R.id.progressBar);
		productList = (AbsListView) findViewById(R.id.lvProductList);
		View backButton = findViewById(R.id.btnBack);
		View editFilterButton = findViewById(R.id.btnEditFilter);
		useFilterButton = findViewById(R.id.btnUseFilter);
		View searchButton = findViewById(R.id.ibSearch);
		recentSalesButton = findViewById(R.id.btnRecentSales);
		discountsButton = findViewById(R.id.btnDescounts);
		totalSumView = (TextView) findViewById(R.id.tvTotalSum);
		sortLabel = (TextView) findViewById(R.id.tvSortAttribute);
		totalSumView.setSelected(true);

		searchLayout = findViewById(R.id.layoutSearch);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.edSearch);
		View speechButton = findViewById(R.id.btnSpeechSearch);
		View searchClear = findViewById(R.id.btnClearSearch);
		
		uniquePositionsView = (TextView) findViewById(R.id.tvUniqPositions);

		boolean showFilter = getIntent().getBooleanExtra("filter_first", false);

		final int showShippment = DatabaseHelper.getParam(this, "prefShowProductShippment", 0, Integer.class);
		// Shipment is shown only for parameter values 1 or 3 outside gallery mode; for example, 2
		// gives false.
		this.showShipment = (showShippment == 1 || showShippment == 3) && this.viewMode != 1;

		productList.setOnItemClickListener(new ProductItemClickListener2(this));
		productList.setOnItemLongClickListener(new ProductLongClickListener(this));
		backButton.setOnClickListener(new ProductBackClickListener(this));
		backButton.setOnLongClickListener(new ProductLongClickBackListener(this));
		searchButton.setOnClickListener(new ProductListRefreshListener(this));
		recentSalesButton.setOnClickListener(new ProductListFilterToggleListener(this));
		recentSalesButton.setOnLongClickListener(new ProductListPastSalesHintListener(this));
		recentSalesButton.setSelected(showRecentSales);
		discountsButton.setOnClickListener(new ProductListSortToggleListener(this));
		discountsButton.setOnLongClickListener(new DiscountOnlyLongClickListener(this));
		// Relies on app having been assigned in onCreate before initViews runs.
		discountsButton.setVisibility(app.hasCustomerPrices() ? View.VISIBLE : View.GONE);

		this.listHelper = new ProductFilter();
		this.listHelper.load(this);
		this.useFilterButton.setSelected(this.listHelper.filterActive);
		this.useFilterButton.setOnClickListener(new SelectAllClickListener2(this));
		this.useFilterButton.setOnLongClickListener(new FilterHintLongClickListener(this));
		editFilterButton.setOnClickListener(new FilterDialogOpenListener(this));
		editFilterButton.setOnLongClickListener(new EditFilterLongClickListener(this));

		this.sortHelper = new SortOrder(3);
		this.sortHelper.load(this);
		this.sortHelper.updateLabel(this.sortLabel);
		sortLabel.setOnClickListener(new ProductListSortClickListener(this));
		sortLabel.setOnLongClickListener(new SortingLongClickListener2(this));

		this.searchDelayTimer = new SearchDelayTimer(this, 300L, 300L);
		searchEdit.addTextChangedListener(new ProductSearchTextWatcher(this));
		searchEdit.clearFocus();
		speechButton.setOnClickListener( new SpeechSearchClickListener(this));
		searchClear.setOnClickListener( new ClearSearchClickListener(this));
		uniquePositionsView.setVisibility(showRecentSales ? View.VISIBLE : View.GONE);

		// Columns and customer profit load synchronously on the main thread before the
		// asynchronous product load starts.
		loadColumns();
		loadCustomerProfit();

		loadData(showFilter, -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (AClientApp) getApplication();
		this.requestId = getIntent().getStringExtra("id_record");
		this.urlicoId = getIntent().getStringExtra("id_urlico");
		this.categoryId = getIntent().getStringExtra("id_category");
		this.filter = getIntent().getStringExtra("filter");
		this.priceTypeId = getIntent().getStringExtra("id_pt");
		this.storageId = getIntent().getStringExtra("id_storage");
		this.isMatrix = getIntent().getBooleanExtra("isMatrix", false);
		this.matrixId = getIntent().getStringExtra("matrixID");
		this.addressId = getIntent().getStringExtra("id_address");
		this.customerId = getIntent().getStringExtra("id_customer");
		this.similarId = getIntent().getStringExtra("id_similar");
		productType = getIntent().getIntExtra("product_type", 0);
		recentSalesByDocuments = AppPreferences.from(this).getBoolean("prefRecentSalesByDocuments", recentSalesByDocuments);
		// Read from a stored database parameter; onBackPressed writes it back when the screen
		// closes.
		showRecentSales = DatabaseHelper.getParam(this, "req_showRecentSales", false, Boolean.class);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getActionBar() != null) {
			getActionBar().setTitle("Подбор");
		}
		getMenuInflater().inflate(R.menu.productlist_menu, menu);
		return true;
	}

	/**
	 * Used both for filter results and for matches from findProductByCode.
	 */
	private static final int RESULT_FILTERED = 105;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("ProductListActivity", "onActivityResult requestCode "+requestCode+" resultCode "+resultCode+" data "+data);		
		
		if(requestCode == 300 && resultCode == RESULT_OK && data != null){
			ArrayList matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(matches != null && matches.size() > 0 && this.searchEdit != null){
				Log.v("ProductListActivity", "EXTRA_RESULTS " + (String)matches.get(0));
				this.searchEdit.setText((CharSequence) matches.get(0));
			}
			return;
		}
		if (resultCode == 1003 && data != null) {
			this.selectedIndex = data.getIntExtra("index", this.selectedIndex);
			if( data.getBooleanExtra("needSave", false)){
				loadData(false, this.selectedIndex);
			} else {
				this.productList.setSelection(this.selectedIndex);
			}
		}
		if (resultCode == 1000 && data != null){
			// A missing or out-of-range index means the edit can no longer be matched, so it is
			// dropped.
			if (this.selectedIndex == -1 || this.products.size() <= this.selectedIndex) {
				return;
			}
			CommonClasses.ProductItem item2 = (CommonClasses.ProductItem) data.getParcelableExtra(CommonClasses.ProductItem.class.getCanonicalName());
			CommonClasses.ProductItem item = (CommonClasses.ProductItem) this.products.get(this.selectedIndex);
			// The old line sum is taken before copyFrom overwrites temp_count and the price. For
			// example, 2 to 5 at a discounted price of 10 adds 30 to the total without a SUM query.
			float oldSum = item.getFloat("temp_count") * item.getFloat("price_discount");
			item.copyFrom(item2);
			item.recalculate();
			item.changed = true;
			refreshList();
			this.totalSum += item.getFloat("temp_count") * item.getFloat("price_discount") - oldSum;
			// Writes the changed item at once; updateTotals(false) then re-renders the adjusted
			// total without re-summing.
			saveData();
			updateTotals(false);
		}
		if (resultCode == RESULT_FILTERED && data != null) {
			CommonClasses.FilterResult result = data.getParcelableExtra("filter");
			this.filter = result.toString();
			// filterFirst from the result is passed on as the showFilter flag.
			loadData(result.filterFirst, -1);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only hides the search field, keeping the filter and the list. The
		// next one saves the items, the filter, the sort order and the recent-sales flag, then
		// finishes.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		} else {
			saveData();
			this.listHelper.save(this);
			this.sortHelper.save(this);
			DatabaseHelper.putParam(this, "req_showRecentSales", showRecentSales, Boolean.class);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itProductListSearch:
			toggleSearch();
			return false;
		// Cancel finishes without calling saveData, although edits returned earlier have already
		// been written in onActivityResult.
		case R.id.itProductListCancel:
			finish();
			return true;
		case R.id.itProductListSave:
			saveData();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		((AClientApp)getApplication()).bluetoothScanner.removeListener(this.handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((AClientApp)getApplication()).bluetoothScanner.addListener(this.handler);
		super.onResume();
	}

	
}
