/*
 * Shows a product category tree and, depending on the integer "mode" extra, either lists the
 * products of a category on this screen (modes 0 and 4) or opens a per-mode product activity for
 * that category and waits for its result. Navigation keeps a stack of CategoryItem entries:
 * openCategoryItem pushes an entry and opens either its products or its subcategories, while
 * goBack and onResume pop the top entry and reopen its parent through a DataLoader task. Filter
 * and barcode results arrive in onActivityResult with result code 105, which resets the stack to
 * one new CategoryItem and then reloads the list or forwards the filter. In mode 0 the screen also
 * reads storage, remains, image and price-type settings from the database in onCreate and writes
 * them back in onDestroy. Each method here that creates its own DatabaseHelper opens it inside a
 * lock on DatabaseHelper.class and closes it in finally.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.classes.BaseProductItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.TitledAmount;
import com.gartedex.aclient.documents.product_groups_data.GroupProductListActivity;
import com.gartedex.aclient.documents.refund.RefundListActivity;
import com.gartedex.aclient.documents.reg_form.RegFromListActivity;
import com.gartedex.aclient.documents.remains.RemainsListActivity;
import com.gartedex.aclient.documents.request.ProductChoiceActivity;
import com.gartedex.aclient.documents.request.ProductListActivity;
import com.gartedex.aclient.documents.supply.SupplyListActivity;
import com.gartedex.aclient.documents.writeoff.WriteOffListActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class CatergoryTreeActivity extends Activity {
	AClientApp app;
	/**
	 * Registered with the app's bluetooth scanner in onResume and removed in onPause, so it only
	 * gets scanner events while the screen is in the foreground.
	 */
	final Handler handler = new CatergoryScannerHandler (this);

	/**
	 * Held as AdapterView so the same adapter and click-listener calls work for whichever
	 * AbsListView the chosen layout provides.
	 */
	AdapterView listView;
	TextView totalLabel = null;
	TextView titleLabel = null;
	TextView storageLabel = null;
	View progressBar;
	View viewModeButton;
	
	/**
	 * Taken from the "view" extra; 1 selects the gallery layout in onCreate and, in mode 1, sends
	 * the user to ProductListActivity instead of ProductChoiceActivity.
	 */
	int viewMode;
	String recordId;
	String addressId;
	String customerId;
	String storageId;
	/**
	 * Taken from the "mode" extra; it decides which toolbar is built, which activity a category
	 * opens, and how back navigation and filter results are handled.
	 */
	int mode;
	
	/**
	 * The category whose contents are currently shown; the zero id adds no id_category condition
	 * to the product queries, so they cover all products.
	 */
	String currentCategoryId = "00000000-0000-0000-0000-000000000000";
	CategoryItem currentCategory = null;

	/**
	 * Storage used for the extra storage_count column and for calculated prices; while it is the
	 * zero id, no storage column is added and the label reads "Все склады".
	 */
	String filterStorageId = "00000000-0000-0000-0000-000000000000";
	boolean hideNullRemains = false;
	boolean viewWithImages = true;
	boolean filterEnabled = false;
	String filterText = null;
	boolean navigating = false;
	/**
	 * The last result code returned by a child activity, handed back to this screen's caller
	 * through setResult when the screen closes.
	 */
	int storedResultCode = 0;
	/**
	 * Persisted price-type selection; loadPriceTypes marks a price type as checked when its id
	 * occurs anywhere in this string.
	 */
	String checkedPriceTypeIds = "";
	/**
	 * Filter received with result code 105; when no mode branch consumes it, it is used to reopen
	 * a search screen and then cleared.
	 */
	CommonClasses.FilterResult pendingFilter = null;
		
	/**
	 * When it holds exactly one checked item, that item's category and matrix data are sent to the
	 * product list instead of the zero category id.
	 */
	List<CategoryItem> selectedItems = new ArrayList<CategoryItem> ();
	Hashtable<String, CategoryRecord> categoryCache = new Hashtable<String, CategoryRecord> ();
	/**
	 * Navigation stack; the top entry is the category that onResume and goBack pop and reopen.
	 */
	List<CategoryItem> categoryStack = new ArrayList<CategoryItem> ();
	/**
	 * Filled by loadPriceTypes; each checked entry adds one calculated price line to every row of
	 * the stock list.
	 */
	List<CategoryItem4> priceTypes = new ArrayList<CategoryItem4> ();
	
	/**
	 * Cleared by openByMode before a child activity starts, so onResume knows the tree has to be
	 * reloaded on return; set again once a list is shown.
	 */
	boolean listLoaded = false;
	boolean modernInterface = false;

	/**
	 * Number of decimals used for price formatting in the totals label and in each stock row.
	 */
	private int decimalCount = 2;
	
	boolean firstRun = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        // The layout depends on the view mode, so the extra must be read before setContentView and
        // before any findViewById call.
        viewMode = getIntent().getIntExtra("view", 0);
        setContentView(viewMode == 1 ? R.layout.category_gallery_list : R.layout.category_list);

        app = (AClientApp) getApplication();
        
        recordId = getIntent().getStringExtra("id_record");
        addressId = getIntent().getStringExtra("id_address");
        customerId = getIntent().getStringExtra("id_customer");
        storageId = getIntent().getStringExtra("id_storage");
        mode = getIntent().getIntExtra("mode", 0);
        
		progressBar = findViewById(R.id.progressBar);
        // Both layouts are expected to contain lvCategory; the rest of the class only uses it
        // through the AdapterView interface.
        listView = (AbsListView)findViewById(R.id.lvCategory);
        
        ImageButton findButton = (ImageButton)findViewById(R.id.btnSearchProduct);
        ImageButton levelUpButton = (ImageButton)findViewById(R.id.btnLevelUp);
        totalLabel = (TextView)findViewById(R.id.tvTotalSum);
        totalLabel.setSelected(true);
        titleLabel = (TextView)findViewById(R.id.tvCurrentCategory);
        titleLabel.setSelected(true);
        
        findButton.setOnClickListener(new ProductSearchClickListener(this));
        
		// Modern interface only matters in mode 1, where it selects ProductListActivity; decimal
		// count defaults to 2.
		AppPreferences prefs = AppPreferences.from(this);
        modernInterface = prefs.getBoolean("prefUseModernInterface", false);
		decimalCount = prefs.getIntPreference("prefDecimalCount", 2);

	    levelUpButton.setOnClickListener(new CategoryClickListener(this));
	    levelUpButton.setOnLongClickListener(new CategoryTreeLongClickListener (this));
        // In mode 0 the totals label is hidden and a stock toolbar is inflated into linearLayout1
        // instead. The toolbar views must be found before loadPreferences, which writes into
        // viewModeButton and storageLabel. loadPriceTypes must run after loadPreferences, because
        // the checked state comes from the loaded checkedPriceTypeIds.
        if (mode == 0) {
        	totalLabel.setVisibility(View.GONE);
        	
        	LinearLayout resLayout = (LinearLayout)findViewById(R.id.linearLayout1);
        	View toolbarView = LayoutInflater.from(this)
        			.inflate(R.layout.rest_toolbar_layout, resLayout, true);
        	View configBtn = toolbarView.findViewById(R.id.ibEditFilter);
        	configBtn.setOnClickListener(new CategoryTreeClickListener(this));
        	viewModeButton= toolbarView.findViewById(R.id.ibListViewMode);
        	viewModeButton.setOnClickListener(new CategoryToggleListener(this));
        	View storageFilterBtn = toolbarView.findViewById(R.id.ibStorageFilter);
        	storageFilterBtn.setOnClickListener(new CategoryTreeClickListener2(this));
        	View storagePriceBtn = toolbarView.findViewById(R.id.ibPriceType);
        	storagePriceBtn.setOnClickListener(new PriceTypesClickListener(this));
        	storageLabel = (TextView)toolbarView.findViewById(R.id.tvSelectedStorage);
        	
            loadPreferences ();
            loadPriceTypes();
            // The filter button shows as selected while zero-stock rows are hidden.
            configBtn.setSelected(hideNullRemains);
        }
        
    	// Only mode 1 shows a running order sum, so only mode 1 computes it at start.
    	if (mode == 1)
    		updateTotals ();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.v("CatergoryTreeActivity", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + "" );
		// Kept for every result so that whichever path closes this screen later returns the
		// child's last code.
		storedResultCode = resultCode;
		// A child can change the working storage, and the new id is passed on to later children
		// and back to the caller.
		if (data != null && data.hasExtra("id_storage"))
			storageId = data.getStringExtra("id_storage");
    	
    	// A child may have changed the request lines, so the mode 1 sum is recomputed after every
    	// return.
    	if (mode == 1)
    		updateTotals ();
    	
    	// RESULT_OK from request 0 (the search screen) reloads the stock list with the stored
    	// filter state; request 4 does the same for the plain product list.
    	if (resultCode == RESULT_OK && requestCode == 0) {
    		loadProductsRest (currentCategoryId, filterEnabled, filterText);
    	}
    	else if (resultCode == RESULT_OK && requestCode == 4) {
    		loadProducts (currentCategoryId, filterEnabled, filterText);
    	}
    	else if (resultCode != 101 && resultCode != 102) {
        	// Result code 105 carries a FilterResult; its toString output is used directly as the
        	// SQL condition.
        	if (resultCode == 105 && data != null) {
        		navigating = true;
        		pendingFilter = (CommonClasses.FilterResult) data.getParcelableExtra("filter");
        		boolean firstFilter = pendingFilter.filterFirst;
        		String filterSql = pendingFilter.toString();
        		// Modes 0 and 4 show the filtered products here: the stack is reset to a single
        		// new CategoryItem and the whole product table is queried with the filter.
        		if (mode == 0) {
	        		listLoaded = true;
	        		categoryStack.clear();
	        		categoryStack.add (new CategoryItem (viewMode));
	        		currentCategoryId = "00000000-0000-0000-0000-000000000000";
        			loadProductsRest ("00000000-0000-0000-0000-000000000000", true, filterSql);
        			return;
        		}
        		else if (mode == 4) {
	        		listLoaded = true;
	        		categoryStack.clear();
	        		categoryStack.add (new CategoryItem (viewMode));
	        		currentCategoryId = "00000000-0000-0000-0000-000000000000";
	    	        loadProducts ("00000000-0000-0000-0000-000000000000", true, filterSql);
	    	        return;
	    		}
        		else if (mode == 1) 
	    		{
		    		Intent list = null;
		    		
		    		// Mode 1 forwards the filter to the product activity with the zero category
		    		// id, unless a single checked category is selected.
		    		if (modernInterface || viewMode == 1) {
		    			list = new Intent(this, ProductListActivity.class);
	        		}
	        		else {
		    			list = new Intent(this, ProductChoiceActivity.class);
	        		}
		    		
		        	list.putExtra("view", viewMode);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("filter", filterSql);
		        	list.putExtra("filter_first", firstFilter);
		        	list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));
					list.putExtra("id_storage", storageId);
					list.putExtra("product_type", getIntent().getIntExtra("product_type", 0));

		        	if (selectedItems.size() == 1 && selectedItems.get(0).checked) {
		        		CategoryItem selCat = selectedItems.get(0);
				    	list.putExtra("id_category", selCat.categoryId);
		            	list.putExtra("isMatrix", selCat.isMatrix);
		            	list.putExtra("matrixID", selCat.matrixId);
		        	}

		        	// Every forwarding branch uses request code 101 and returns, so the
		        	// search-screen code below is skipped.
		        	startActivityForResult(list, 101);
		        	return;
	    		}
	        	else if (mode == 2) 
	    		{
		    		Intent list = new Intent(this, RemainsListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("filter", filterSql);

		        	startActivityForResult(list, 101);
		        	return;
	    		}
	        	else if (mode == 3) {
	        		Intent list = new Intent(this, WriteOffListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
	        		list.putExtra("id_storage", storageId);
		        	list.putExtra("filter", filterSql);

		        	startActivityForResult(list, 101);
		        	return;
	    		}
	        	else if (mode == 5) {
	        		Intent list = new Intent(this, RefundListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("type", getIntent().getStringExtra("type"));
		        	list.putExtra("filter", filterSql);

		        	startActivityForResult(list, 101);
		        	return;
	    		}
	    		else if (mode == 6) 
	    		{
		    		Intent list = new Intent(this, SupplyListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));
		        	list.putExtra("filter", filterSql);

		        	startActivityForResult(list, 101);
		        	return;
	    		}
	        	else if (mode == 7) 
	    		{
		    		Intent list = new Intent(this, RegFromListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));
		        	list.putExtra("filter", filterSql);

		        	startActivityForResult(list, 101);
		        	return;
	    		}
	        	else if (mode == 8 || mode == 9) 
	    		{
		    		Intent list = new Intent(this, GroupProductListActivity.class);
		        	list.putExtra("id_category", "00000000-0000-0000-0000-000000000000");
		        	list.putExtra("id_record", recordId);
		        	list.putExtra("id_group", getIntent().getStringExtra("id_group"));
		        	list.putExtra("id_address", addressId);
		        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
		        	list.putExtra("id_customer", customerId);
		        	list.putExtra("filter", filterSql);
		        	list.putExtra("mode", mode);

		        	if (mode == 8 && selectedItems.size() == 1 && selectedItems.get(0).checked) {
		        		CategoryItem selCat = selectedItems.get(0);
				    	list.putExtra("id_category", selCat.categoryId);
		            	list.putExtra("isMatrix", selCat.isMatrix);
		            	list.putExtra("matrixID", selCat.matrixId);
		        	}
			    	
		        	startActivityForResult(list, 101);
		        	return;
	    		}
        	}
        	
        	// A child can ask the whole chain to close; the storage id goes back with the stored
        	// result code.
        	if (data != null && data.getBooleanExtra("forceClose", false)) {
	    		setResult(storedResultCode, new Intent().putExtra("id_storage", storageId));
	    		finish ();
        	}
        	
        	// Only reached with a filter still pending when the mode matched none of the branches
        	// above; the search screen is opened with the filter text.
        	if (pendingFilter != null) {
    			Intent searchIntent = null;
	        	// Modes 6 and 7 search serial numbers for the customer instead of the product
	        	// table.
	        	if (mode != 7 && mode != 6) {
	    			searchIntent = new Intent(this, SearchActivity.class);
	        	    searchIntent.putExtra("search_table", "products");
	        	    searchIntent.putExtra("filter_field", new String[]{"name_lower", "barcode"});
	        	    searchIntent.putExtra("result_field", "name");
	        	    searchIntent.putExtra("id_field", "id_product");
	        	    searchIntent.putExtra("filter", pendingFilter.text);
	        	} 
	    		else {
	    			searchIntent = new Intent(this, SearchSerialsActivity.class);
	        	    searchIntent.putExtra("id_customer", customerId);
	        	    searchIntent.putExtra("filter", pendingFilter.text);
	    		}
	        	
	        	// Request code 0 makes the RESULT_OK branch above reload the stock list when the
	        	// search returns.
	        	startActivityForResult (searchIntent, 0);
	        	pendingFilter = null;
        	}
    	}   			
    	else {
    		// Result codes 101 and 102 pass the stored result and storage id up but finish only
    		// when forceClose is set, so by default the user stays on the tree.
    		setResult(storedResultCode, new Intent().putExtra("id_storage", storageId));
    		if (data != null && data.getBooleanExtra("forceClose", false)) {
    			finish ();
    		}
    	}
    }
   
    /** Возвращает имя категории с заданным кодом. */
    final String getCategoryName (String categoryId)
    {
		// The zero id gets an empty name without a database query; an unknown id or a failed query
		// also yields the empty string.
		if ("00000000-0000-0000-0000-000000000000".equals(categoryId)) {
			return "";
		}
		else {
    		String categoryName = "";
    		DatabaseHelper dbHelper = new DatabaseHelper(this);
    		synchronized (DatabaseHelper.class) {
	            try
	            {
	            	dbHelper.openDefault();
		            Cursor cursor = null;
		        	String idField = "id_category";
		        	String[] columns = { "name" };
		        	cursor = dbHelper.database.query("categories", columns, idField + "=?",
		        			new String[] { categoryId }, null, null, null);

		            if (cursor.moveToFirst())
		            {
		            	categoryName = cursor.getString(0);
		    		}
		            cursor.close ();
	            }
	            catch (Exception e) {
	            	Crashlytics.logException (e);
	            	e.printStackTrace();
				}
		    	finally {
					dbHelper.close();
				}
    		}
       		return categoryName;
		}    	
	}
    
    /**
     * Sums totalPrice over all temp_request_data lines of recordId, then finds a minimum order
     * amount in three steps: the customer's minAmount, then the client category's minAmount, then
     * the prefMinimumAmount parameter. For example, a customer with minAmount 0 in a client
     * category with minAmount 1500 gets a "(мин. …)" suffix for 1500. The result is written into
     * totalLabel as "Сумма: … currency".
     */
    private void updateTotals () {
    	float mainTotal = 0;
    	float minTotal = 0;
        String minimumSum = "";

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
	        try
	        {
		        dbHelper.openDefault();
		        Cursor cursor = null;
		
		        String[] filterValues = { recordId };
		        
		        // LEFT JOIN keeps request lines whose product row is missing; their net price
		        // column is then null.
		        String sql = "select products.id_product AS id_product, products.profit AS profit, products.price AS price, " +
		        	"temp_request_data.temp_count AS temp_count, temp_request_data.temp_price AS temp_price, temp_request_data.discount AS discount, " +
		        	"temp_request_data.of_base AS of_base, temp_request_data.price_client AS price_client " +
		        	"FROM temp_request_data LEFT JOIN products ON products.id_product = temp_request_data.id_product " +
		        	"WHERE temp_request_data.id_request=? ";
		
		        cursor = dbHelper.database.rawQuery(sql, filterValues);
		        while (cursor.moveToNext()) {
		        	BaseProductItem temp = new CommonClasses.ProductChoiceItem (this);
		        	temp.productId = cursor.getString(cursor.getColumnIndex("id_product"));
		        	temp.quantity = cursor.getFloat(cursor.getColumnIndex("temp_count"));
		        	temp.discount = cursor.getFloat(cursor.getColumnIndex("discount"));
		        	temp.price = cursor.getDouble(cursor.getColumnIndex("temp_price"));
		        	temp.listPrice = cursor.getFloat(cursor.getColumnIndex("price_client"));
		        	// A null of_base counts as true, so lines without the flag use the net price.
		        	temp.useNet = !cursor.isNull(cursor.getColumnIndex("of_base")) ? cursor.getInt(cursor.getColumnIndex("of_base")) == 1 : true;
		        	temp.netPrice = cursor.getDouble(cursor.getColumnIndex("price"));
		        	
		        	mainTotal += temp.totalPrice ();
		        }
		        
		        cursor.close();

		        String clientCategoryId = "";
		        // читаем сумму минимального заказа
		        cursor = dbHelper.database.query("customers", new String[]{"minAmount", "id_category"}, "id_customer=?",
		                new String[]{customerId}, null, null, null);
		        // With no customer row, minTotal stays 0 and the category id stays empty, so the
		        // client-category lookup is skipped and the setting is used.
		        if(cursor.moveToFirst())
		        {
		        	minTotal = cursor.getFloat(cursor.getColumnIndex("minAmount"));
		        	clientCategoryId = cursor.getString(cursor.getColumnIndex("id_category"));
		        }
		        cursor.close();
	        	
		        // если у клиента минимальная сумма не указана то ищем по категории 
		        if(minTotal == 0 && !TextUtils.isEmpty(clientCategoryId))
		        {
		            cursor = dbHelper.database.query("client_categories", new String[]{"minAmount"}, "id_category=?",
		                    new String[]{clientCategoryId}, null, null, null, "1");
		            if(cursor.moveToFirst())
		            	minTotal = cursor.getFloat(cursor.getColumnIndex("minAmount"));
		            cursor.close();
		        }

		        // если все равно не нашли берем сумму из настроек
		    	if (minTotal == 0)
		    		minTotal = DatabaseHelper.readParam (dbHelper, "prefMinimumAmount", minTotal, Float.class);
	        } catch (Exception e) {
	        	Crashlytics.logException(e);
	        	e.printStackTrace();
			}
	        finally {
	        	dbHelper.close();
	        }
        }
		
        AppPreferences prefs = AppPreferences.from(this);
        String currency = prefs.getCurrencyShort (); 
        
        // The minimum suffix appears only for a positive minimum; 0 from all three sources shows
        // just the sum.
        if(minTotal > 0)
            minimumSum = " (мин. " + String.format(Locale.US, AppUtils.getPricePattern (decimalCount), minTotal) + ")";    	

        totalLabel.setText("Сумма: " + String.format(Locale.US, AppUtils.getPricePattern (decimalCount), mainTotal) + " " + currency + minimumSum);    	
    }
    
    /**
     * Builds and runs the stock query for one category, turns each row into a ProductRestItem and
     * puts the rows into the list. The condition is the filter (only when isFilter) plus
     * id_category=? for any non-zero category. For example, category X with filter F gives "WHERE
     * F and id_category=?" bound to X; the zero category without a filter gives no WHERE at all.
     */
    final void loadProductsRest(String categoryId, boolean isFilter,
			String filterSql) {
		
		StringBuilder sqlBuilder = new StringBuilder();

		// The arguments are saved before filterSql is cleared, so a later reload from
		// onActivityResult repeats the same filter state.
		filterEnabled = isFilter; 
		filterText = filterSql;
    	List<Object> results = new ArrayList<Object> ();
    	String[] filterValues = null;
        if (!isFilter)
        	filterSql = null;
        if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
        	filterSql = (filterSql != null ? filterSql + " and " : "") + "id_category=?";
        	filterValues = new String[] {categoryId};
		}

        sqlBuilder.append("SELECT ");
        sqlBuilder.append("products.id_product AS id_product, ");
        sqlBuilder.append("products.name AS name, ");
        sqlBuilder.append("products.name_lower AS name_lower, ");
        sqlBuilder.append("products_temp.picture_name AS picture_name, ");
        sqlBuilder.append("products.weight AS weight, ");
        sqlBuilder.append("products.price AS price, ");
        sqlBuilder.append("products.color AS color, ");
        sqlBuilder.append("products.in_pack AS in_pack, ");
        sqlBuilder.append("products.description AS description, ");

        // series_count counts the joined series rows, while product_count sums counts in a
        // subquery, so the total stays correct even though the join repeats products.
        sqlBuilder.append("COUNT(series.count) AS series_count, ");
        sqlBuilder.append("(SELECT SUM(series.count) FROM series WHERE series.id_product=products.id_product) AS product_count, ");
        // The per-storage column exists only when a storage filter is set; ProductRestItem reads
        // whatever columns the row has.
        if (!"00000000-0000-0000-0000-000000000000".equals(filterStorageId)) {
        	sqlBuilder.append("(SELECT SUM(series.count) FROM series WHERE series.id_storage=");
        	sqlBuilder.append("'");
        	sqlBuilder.append(filterStorageId);
        	sqlBuilder.append("' AND series.id_product=products.id_product) AS storage_count, ");
		}
        sqlBuilder.append("products.id_category AS id_category ");

        sqlBuilder.append("FROM products ");
        sqlBuilder.append("LEFT JOIN series ON series.id_product = products.id_product ");
        sqlBuilder.append("LEFT JOIN products_temp ON products_temp.id_product=products.id_product ");
        sqlBuilder.append(filterSql != null ? "WHERE " + filterSql + " " : "");
        // GROUP BY folds the rows the series join repeats back into one row per product.
        sqlBuilder.append("GROUP BY products.id_product ORDER BY products.name_lower");        
        
        String sql = sqlBuilder.toString();

        
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
			try
			{
				Cursor cursor = null;
				
				dbHelper.openDefault();
				// Read once per load and applied to every row.
				boolean hidePrice = DatabaseHelper.readParam (dbHelper, "prefHidePriceRestTab", false, Boolean.class);
				cursor = dbHelper.database.rawQuery(sql, filterValues);
				while (cursor.moveToNext()) {
					ProductRestItem elem = new ProductRestItem (this, decimalCount);
					elem.showImage = viewWithImages;
					elem.hidePrice = hidePrice;
					elem.loadFromCursor(cursor);
	            	List<TitledAmount> opts = new ArrayList<TitledAmount> ();
		        	// Prices are calculated for the filter storage, once for each checked price
		        	// type and for every row, before the zero-stock check below.
		        	for (CategoryItem4 type : priceTypes) {
						if (type.isChecked()) {
		            		opts.add(new TitledAmount (type.getText(),
		            				app.calculatePrice(type.key, elem.productId, filterStorageId)));
						}
					}
		        	elem.options = opts;
		        	
		        	// With the remains filter on, rows whose loaded stock is 0 are left out of the
		        	// list.
		        	if (hideNullRemains && elem.stock == 0) continue;
					
					results.add (elem);
				}
				
				cursor.close ();
			}
			catch (Exception e) {
				Crashlytics.logException (e);
				e.printStackTrace();
			}
	    	finally {
				dbHelper.close ();
			}
		}

        // A new adapter replaces the old list, even when the query failed and the results are
        // empty.
        ItemListAdapter adapter = new ItemListAdapter (this, results);
        listView.setAdapter (adapter);
        listView.setOnItemClickListener(new RestItemClickListener(this));
        listLoaded = true;
	}
    
    /**
     * Appends one CategoryItem4 per price_type row and marks it checked by a substring test
     * against checkedPriceTypeIds. The list is not cleared first, so it is only called once, from
     * onCreate.
     */
    private void loadPriceTypes () {
    	DatabaseHelper dbHelper = new DatabaseHelper(this);
    	synchronized(DatabaseHelper.class) {
	        try {
		    	dbHelper.openDefault();
		    	
		    	Cursor cursor = dbHelper.database.query("price_type", 
		    			new String[] {"id_pt", "pt_name"}, null, null, null, null, null);
		    	
		    	while (cursor.moveToNext()) {
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					boolean checked = checkedPriceTypeIds.contains(key);
					priceTypes.add(new CategoryItem4 (this, key, value, checked));
		    	}
		    	
		    	cursor.close();
	        } catch (Exception e) {
	        	Crashlytics.logException(e);
				e.printStackTrace();
			}
	    	finally {
	        	dbHelper.close();
	    	}
    	}
	}

    private void loadPreferences () {
    	DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized(DatabaseHelper.class) {
	        try {
	            dbHelper.openDefault();
	            
	        	// Each setting is read with the field's current value as its default, so a missing
	        	// parameter keeps the initial value.
	        	filterStorageId = DatabaseHelper.readParam (dbHelper, "rest_filterData", filterStorageId, String.class);
	            hideNullRemains = DatabaseHelper.readParam (dbHelper, "rest_hideNullRemains", hideNullRemains, Boolean.class);
	            viewWithImages = DatabaseHelper.readParam (dbHelper, "rest_viewWithImg", viewWithImages, Boolean.class);
	            checkedPriceTypeIds = DatabaseHelper.readParam (dbHelper, "rest_checkedPriceType", checkedPriceTypeIds, String.class);

	            
	            viewModeButton.setSelected (viewWithImages);
	            
		    	// The zero id shows "Все склады"; for any other id the name comes from the storage
		    	// table, and if no row matches, the label keeps its layout text.
		    	if ("00000000-0000-0000-0000-000000000000".equals(filterStorageId))
		    		storageLabel.setText("Все склады");
		    	else {
		        	Cursor c = dbHelper.database.query("storage", new String[] { "name" }, "id_storage=?", 
		        			new String[] { filterStorageId }, null, null, null);
		        	if (c.moveToFirst()) {
		        		String storageName =  c.getString(c.getColumnIndex("name"));
		        		storageLabel.setText(storageName);
		        	}
		        	c.close();
		    	}

	        } catch (Exception e) {
	        	Crashlytics.logException(e);
				e.printStackTrace();
			}
	    	finally {
	        	dbHelper.close();
	    	}
        }
	}

    /**
     * Builds a single-choice list whose first entry is the zero id as "Все склады", followed by
     * every visible storage. Rows with visibility 0 are skipped and do not count. selectedIndex is
     * storageCount + 1 because of the leading entry: with visible storages A and B and B as the
     * filter, B is preselected at index 2. Master storages are shown bold with an asterisk.
     */
    final void showStorageFilter () {
    	ArrayList<CharSequence> storageNames = new ArrayList<CharSequence>();
    	ArrayList<String> storageIds = new ArrayList<String>();
    	storageIds.add("00000000-0000-0000-0000-000000000000");
    	storageNames.add("Все склады");
    	int selectedIndex = 0;
    	int storageCount = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				Cursor cursor = dbHelper.database.query("storage", new String[]{"*"}, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String guid = cursor.getString(cursor.getColumnIndex("id_storage"));
					CharSequence name = cursor.getString(cursor.getColumnIndex("name"));
					int master = cursor.getInt(cursor.getColumnIndex("master"));
					int visible = cursor.getInt(cursor.getColumnIndex("visibility"));
					
					if(visible == 0) continue;
					
					if (guid.equals(filterStorageId))
						selectedIndex = storageCount + 1;
					if(master == 1)
						name = Html.fromHtml("<b>* " + name + "</b>");
					storageIds.add(guid);
					storageNames.add(name);
					storageCount++;
			    }
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			finally {
				dbHelper.close ();
			}
        }
    	
    	if (storageNames.size() == 0) {
    		Toast.makeText(this, "Склады не заданы!", Toast.LENGTH_SHORT).show();
    		return;
    	}

    	storageNames.trimToSize ();
    	// Names and ids are parallel lists; the same index in both refers to one storage, and the
    	// listener receives both lists.
    	CharSequence[] displayNames = storageNames.toArray (new CharSequence[storageNames.size()]);
		
    	AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
        dialog.setTitle("Фильтр по складам");
        
        dialog.setSingleChoiceItems(displayNames, selectedIndex,
        		new CategoryChoiceListener2 (this, storageIds, storageNames));
        dialog.show();
	}

    /**
     * Reuses the product-choice filter layout but hides its null-price checkbox, so only the
     * remains option is offered; the checkbox starts at the current hideNullRemains.
     */
    private void showFilterDialog (View button) {
        View textEntryView = View.inflate(this, R.layout.product_choice_filter, null);
        final CheckBox cb1 = (CheckBox)textEntryView.findViewById(R.id.cbHideNullRemains);
        textEntryView.findViewById(R.id.cbHideNullPrices).setVisibility(View.GONE);
        
        cb1.setChecked(hideNullRemains);
        
    	AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.AB_Dialog));
    	dialog.setTitle("Фильтр остатков");

    	dialog.setView(textEntryView);
    	// The apply listener gets the checkbox and the toolbar button, so it can read the new
    	// choice and update the button state.
    	dialog.setPositiveButton("Применить", new CheckBoxDialogListener (this, cb1, button));
    	dialog.setNegativeButton("Отмена", null);
    	dialog.show();
    }

	/**
	 * Counts products whose barcode contains the code anywhere. When at least one matches, it
	 * builds a barcode FilterResult and passes it to onActivityResult as if a child had returned
	 * result code 105. The count toast is shown in both cases, including "0".
	 */
	private void findProductByCode (String filter) {
		Log.v("CatergoryTreeActivity", "findProductByCode " + filter );

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		int resultCount = 0;
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				Cursor cursor = dbHelper.database.query("products", new String[] { "COUNT(id_product)" },
						"barcode like ?", new String[] { "%" + filter + "%" }, null, null, null);
				if (cursor.moveToFirst()) {
					resultCount =  cursor.getInt(0);
				}
				cursor.close ();
			}
			catch (Exception e) {
				Crashlytics.logException (e);
				e.printStackTrace();
			}
	    	finally {
	    		dbHelper.close();
			}
		}
			
		if (resultCount > 0) {
			Intent intent = new Intent ();
			intent.putExtra("filter", new CommonClasses.FilterResult ("products", new String[] { "barcode" },
					filter.toLowerCase (Locale.getDefault()), filter, true));
			// Request code 0 with result code 105 matches neither RESULT_OK branch, so the call
			// goes into the 105 filter handling for the current mode.
			onActivityResult(0, 105, intent);
		}

		Toast.makeText(this, "Найдено: " + resultCount + " позиций", Toast.LENGTH_SHORT).show();
	}

	@Override
    public void onResume() {
		// Nothing is reloaded while the app reports busy. Otherwise, when openByMode cleared
		// listLoaded, the top stack entry is popped and its parentId reopened. For example,
		// openCategoryItem pushes item C before starting a child, and on return C is popped and
		// C.parentId is shown with C as the current category.
		if (!app.isBusy ()) {
			if (!listLoaded) {
				CategoryItem cat = popCategory ();
				openCategory(cat.parentId, cat);
			}
		}
		
    	app.bluetoothScanner.addListener(handler);
        super.onResume();
    }
    
    @Override
    protected void onPause(){
    	app.bluetoothScanner.removeListener(handler);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// The image loader's memory cache is cleared when the screen goes away; only mode 0 saves
    	// settings, under the same keys loadPreferences reads.
    	ImageLoader.getInstance().clearMemoryCache();
    	if (mode == 0) {
    		DatabaseHelper.putParam(this, "rest_filterData", filterStorageId, String.class);
    		DatabaseHelper.putParam(this, "rest_hideNullRemains", hideNullRemains, Boolean.class);
    		DatabaseHelper.putParam(this, "rest_viewWithImg", viewWithImages, Boolean.class);
    		DatabaseHelper.putParam(this, "rest_checkedPriceType", checkedPriceTypeIds, String.class);
    	}
    	super.onDestroy();
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (getActionBar() != null) {
	    	getActionBar().setTitle("Каталог");
    	}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public void onBackPressed() {
		// Mode 1 always closes with the stored result, whatever the stack depth; modes 0 and 2–9
		// step back through goBack, and any other mode ignores the back key.
		switch (mode) {
			case 1: {
				setResult(storedResultCode, new Intent().putExtra("id_storage", storageId));
				finish ();

				break;
			}
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 5: {
				goBack ();

				break;
			}
			case 0: {
				goBack ();

				break;
			}
			case 4: {
				goBack ();

				break;
			}
		}	
	}
    
	/**
	 * Opens the products of one category according to mode: modes 0 and 4 reload the list here,
	 * and every other handled mode starts its list activity with request code 101. Clearing
	 * listLoaded first makes onResume reopen the tree when the child returns. Matrix data is
	 * passed only in modes 1 and 8.
	 */
	public void openByMode (String categoryId, boolean isMatrix, String matrixId) {
		listLoaded = false;
		navigating = true;
    	currentCategoryId = categoryId;
		Intent list;
		switch (mode) {
			case 1: 
			{
	    		if (modernInterface || viewMode == 1) {
	    			list = new Intent(this, ProductListActivity.class);
        		}
        		else {
	    			list = new Intent(this, ProductChoiceActivity.class);
        		}
	    		
	        	list.putExtra("view", viewMode);
	        	list.putExtra("id_category", categoryId);
	        	list.putExtra("id_record", recordId);
	        	list.putExtra("id_address", addressId);
	        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
	        	list.putExtra("id_customer", customerId);
	        	list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));
	        	list.putExtra("id_storage", storageId);
	        	list.putExtra("product_type", getIntent().getIntExtra("product_type", 0));

	        	list.putExtra("isMatrix", isMatrix);
            	list.putExtra("matrixID", matrixId);

	        	startActivityForResult(list, 101);
	        	break;
			}
			case 2: 
			{
	    		list = new Intent(this, RemainsListActivity.class);
	        	list.putExtra("id_category", categoryId);
	        	list.putExtra("id_record", recordId);
	        	list.putExtra("id_address", addressId);
	        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
	        	list.putExtra("id_customer", customerId);

	        	startActivityForResult(list, 101);
	        	break;
			}
			case 3: {
	    		list = new Intent(this, WriteOffListActivity.class);
	        	list.putExtra("id_category", categoryId);
	        	list.putExtra("id_record", recordId);
	        	list.putExtra("id_address", addressId);
	        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
	        	list.putExtra("id_customer", customerId);
	        	list.putExtra("id_storage", storageId);

	        	startActivityForResult(list, 101);
				break;
			}
			case 5: {
	    		list = new Intent(this, RefundListActivity.class);
	        	list.putExtra("id_category", categoryId);
	        	list.putExtra("id_record", recordId);
	        	list.putExtra("id_address", addressId);
	        	list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
	        	list.putExtra("id_customer", customerId);
	        	list.putExtra("type", getIntent().getStringExtra("type"));

	        	startActivityForResult(list, 101);
				break;
			}
			case 6: {
				list = new Intent(this, SupplyListActivity.class);
				list.putExtra("id_category", categoryId);
				list.putExtra("id_record", recordId);
				list.putExtra("id_address", addressId);
				list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
				list.putExtra("id_customer", customerId);
				list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));

				startActivityForResult(list, 101);
				break;
			}
			case 7: {
				list = new Intent(this, RegFromListActivity.class);
				list.putExtra("id_category", categoryId);
				list.putExtra("id_record", recordId);
				list.putExtra("id_address", addressId);
				list.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
				list.putExtra("id_customer", customerId);
				list.putExtra("id_pt", getIntent().getStringExtra("id_pt"));

				startActivityForResult(list, 101);
				break;
			}
			case 4: {
				loadProducts (categoryId, false, null);
				break;
			}
			case 0: {
				loadProductsRest (categoryId, false, null);
				break;
			}
			case 8:
			case 9: {
				Intent i = new Intent (this, GroupProductListActivity.class);
	        	i.putExtra("id_category", categoryId);
	        	i.putExtra("id_record", recordId);
	        	i.putExtra("id_group", getIntent().getStringExtra("id_group"));
	        	i.putExtra("id_address", addressId);
	        	i.putExtra("id_urlico", getIntent().getStringExtra("id_urlico"));
	        	i.putExtra("id_customer", customerId);

	        	i.putExtra("mode", mode);
	        	if (mode == 8) {
	        		i.putExtra("isMatrix", isMatrix);
	        		i.putExtra("matrixID", matrixId);
	        	}

	        	startActivityForResult(i, 101);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Runs the same category and filter condition as loadProductsRest against products alone and
	 * shows one CategoryItem3 per product. It has no stock columns, price types or zero-stock
	 * skipping, and a different click listener.
	 */
	private void loadProducts (String categoryId, boolean isFilter, String filterSql)
	{
		filterEnabled = isFilter; 
		filterText = filterSql;
    	List<Object> results = new ArrayList<Object> ();
    	String[] filterValues = null;
        if (!isFilter)
        	filterSql = null;
        if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
        	filterSql = (filterSql != null ? filterSql + " and " : "") + "id_category=?";
        	filterValues = new String[] {categoryId};
		}

        String sql = "SELECT products.id_product, products.name, products.weight, products.price, products.color, products_temp.picture_name " +
        		"FROM products LEFT JOIN products_temp ON products_temp.id_product=products.id_product " +
        		(filterSql != null ? "WHERE " + filterSql + " " : "") +		
        		"GROUP BY products.id_product ORDER BY products.name_lower";
        
        
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
	        try {
	        	dbHelper.openDefault();
		        Cursor cursor = null;
		        
		    	cursor = dbHelper.database.rawQuery(sql, filterValues);
		        while (cursor.moveToNext()) {
		        	CategoryItem3 elem = new CategoryItem3 (this);
		        	elem.loadFromCursor(cursor);
		        	results.add(elem);
		        }
		        
		        cursor.close ();
	        } catch (Exception e) {
	        	Crashlytics.logException(e);
	        	e.printStackTrace();
			}
        	finally {
	        	dbHelper.close();
			}
        }

        ItemListAdapter adapter = new ItemListAdapter (this, results);
        listView.setAdapter (adapter);
        listView.setOnItemClickListener(new CategoryItemClickListener3(this));
    }

	/**
	 * Returns a synthetic "<текущая>" entry for a category that has subcategories and also
	 * products of its own, so those products can be reached next to the subcategories. Its
	 * parentId equals its own id and productCount is the product count. It returns null for the
	 * zero id, for a category without children, or when the count is 0. It uses the caller's open
	 * helper and takes no lock itself.
	 */
	final CategoryItem findCategory (DatabaseHelper dbHelper, String categoryId, boolean isMatrix, String matrixId) {
		boolean hasChild = false;
		CategoryItem temp = null;

		if ("00000000-0000-0000-0000-000000000000".equals(categoryId)) 
			{ return null; }

		Cursor cursor = dbHelper.database.rawQuery("SELECT COUNT(*) AS category_count FROM categories WHERE id_parent=?",
				new String[] { categoryId });

		if (cursor.moveToFirst()) {
			hasChild = cursor.getInt(0) > 0;
		}

		cursor.close();
		cursor = null;

		if (hasChild) {
			String query = "";
			String[] params;
			if (isMatrix) {
				params = new String[]{matrixId, categoryId};
				// For a matrix, only products of this category listed in matrix_data under
				// matrixId are counted, not every product of the category.
				query = "SELECT COUNT(*) FROM " + "matrix_data" + " LEFT JOIN " + "products" + " ON " +
					"products" + ".id_product=" + "matrix_data" + ".id_product WHERE " +
					"matrix_data" + ".id_record=? AND " + "products" + ".id_category=? ";
			}
			else {
				params = new String[]{categoryId};	
				query = "SELECT COUNT(*) AS product_count FROM products WHERE id_category=?";
			}

			cursor = dbHelper.database.rawQuery(query, params);		
			if (cursor.moveToFirst() && cursor.getInt(0) > 0)	 {
				temp = new CategoryItem(viewMode);
				temp.categoryId = categoryId;
				temp.parentId = categoryId;
				temp.name = "<текущая>";
				temp.productCount = cursor.getInt(0);
			} 
			cursor.close();
			cursor = null;
		}

		if (temp != null) {
			temp.isMatrix = isMatrix;
			temp.matrixId = matrixId;
		}
		return temp;
	}

	/**
	 * With an empty stack, every mode except 0 closes with the stored result, and mode 0 stays
	 * open. Otherwise the filter state is dropped, so the previous level loads without it, and the
	 * top entry is popped and its parent reopened.
	 */
	public void goBack () {
		if (categoryStack.size() == 0) {
			switch (mode) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 8: {
					setResult(storedResultCode, new Intent().putExtra("id_storage", storageId));
					finish ();

					break;
				}
				case 0: {
					
					break;
				}
			}
		}
		else {
			navigating = false;
			filterEnabled = false;
			filterText = null;
			CategoryItem prevCategory = popCategory ();
			openCategory (prevCategory.parentId, prevCategory);
		}
	}

	/** Снимает с вершины стека последнюю открытую категорию, при пустом стеке возвращает корневую. */
	public CategoryItem popCategory () {
		if (categoryStack.size() > 0) {
			int last = categoryStack.size() - 1;
			CategoryItem category = categoryStack.get(last);
			categoryStack.remove(last);
			return category;
		}
		return new CategoryItem (viewMode);
	}

	/**
	 * currentCategoryId and currentCategory must be set before the task starts, because
	 * CategoryLoadTask receives only the activity.
	 */
	public void openCategory (String categoryId, CategoryItem category) {
		progressBar.setVisibility(View.VISIBLE);
		currentCategoryId = categoryId;
		currentCategory = category;
		DataLoader.getInstance().loadInContext(this, new CategoryLoadTask(this));
	}

	// Entry points used by the listener and loader classes of this screen.
	static CategoryItem findCurrentCategory (CatergoryTreeActivity activity, DatabaseHelper dbHelper, String categoryId) {
		// Looks up the "<текущая>" entry without a matrix restriction.
		return activity.findCategory(dbHelper, categoryId, false, null);
	}

	/**
	 * Shows the item's name as the title and always pushes the item before opening it, so the next
	 * pop in onResume or goBack returns to it. For example, categoryCount 0 and productCount 12
	 * goes through openByMode, while categoryCount 3 reloads the tree at that category.
	 */
	static void openCategoryItem (CatergoryTreeActivity activity, CategoryItem item) {
		activity.titleLabel.setText(item.name);
		// a category without subcategories but with products opens the product list directly
		if (item.categoryCount <= 0 && item.productCount != 0) {
			activity.categoryStack.add(item);
			activity.openByMode(item.categoryId, item.isMatrix, item.matrixId);
		}
		else {
			activity.categoryStack.add(item);
			activity.openCategory(item.categoryId, item);
		}
	}

	static void openFilterDialog (CatergoryTreeActivity activity, View button) {
		// Lets other classes of this screen open the private remains dialog for the toolbar
		// button.
		activity.showFilterDialog(button);
	}

	static void searchByBarcode (CatergoryTreeActivity activity, String code) {
		// Lets the scanner handler run the private barcode search with a scanned code.
		activity.findProductByCode(code);
	}
}
