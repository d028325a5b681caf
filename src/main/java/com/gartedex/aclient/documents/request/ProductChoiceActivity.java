/*
 * Shows the products of one request as a table whose visible columns come from the "columns"
 * table, and lets the user change counts, packs, rests and prices with an on-screen keypad.
 * onCreate reads the request context from the intent and loads price type names, the filter and
 * sort settings, measure units, number precisions and the customer profit. It then calls
 * reloadProducts, which rebuilds the header and starts a ProductLoadTask with the text filter;
 * loadData fills rows with one ProductRow of CellValues per product. selectCell and onTextChanged
 * edit the current row in place and set hasPendingChanges, and saveData writes the rows back
 * before the screen is left.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.MeasureUnit;
import com.gartedex.aclient.ProductAttribute;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.SearchActivity;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.NamedAmount;
import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

/**
 * Holds the state of one product choice session, shared by the static helpers and the listener
 * classes that receive the activity. Result codes 101 and 102 report saved or earlier changes to
 * the caller.
 */
public class ProductChoiceActivity extends Activity {
	// массив описаний колонок
	ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
	// список товаров
	ArrayList rows = new ArrayList();
	// список типов цен
	Map priceTypeNames = new HashMap();

	// идентификатор категории (группы), которая выбрана
	String categoryId;
	// идентификатор заявки, на которую заказываем товар
	String requestId;
	// идентификатор адреса
	String addressId;
	// идентификатор юрлица
	String urlicoId;
	// идентификатор покупателя
	String customerId;
	// идентификатор типа цены
	String priceTypeId;
	// идентификатор склада
	String storageId;
	// фильтр подбора
	String filter;
	// id матричной группы
	String matrixId = null;
	/**
	 * When true, loadData joins matrix_data, takes each row colour from matrix_data instead of
	 * products, and limits rows by the matrix record.
	 */
	boolean isMatrix = false;
	// список товаров
	ListView listView;
	/**
	 * The running load task. It is cancelled on pause, on back and on each reload, and
	 * loadCancelled is set each time so loadData's loops stop early.
	 */
	ProductLoadTask loader;
	/**
	 * Controls whether selectCell paints a non-zero cell orange. Tapping the already selected cell
	 * again turns it off, and onTextChanged also turns it off; hideKeyboard turns it back on.
	 */
	boolean highlightActive = true;
	/**
	 * The cell currently edited with the keypad, or null while the keypad is hidden. Its text ends
	 * with "|" as a cursor, and its tag names the field being edited.
	 */
	TextView selectedCell = null;
	int selectedPosition = -1;
	HorizontalScrollView productsScroll;
	ProgressBar progressBar;
	LinearLayout keyboard;
	LinearLayout columnHeader;
	ImageView scrollDownImage;
	ImageView scrollUpImage;
	/**
	 * Source of the view ids for cells. loadData resets it to 1500 for each row and
	 * pre-increments, so the cells of every row get ids 1501, 1502 and so on in column order.
	 */
	static int cellId = 1500;
	String pendingText = "";
	/**
	 * The row that onTextChanged writes parsed values into. It must point at the row of
	 * selectedCell before any keypad input arrives.
	 */
	ProductRow currentRow = null;
	/**
	 * Header padding in dp. onCreate converts it to pixels once; at density 2.0, 17 becomes
	 * (int)(34 + 0.5) = 34.
	 */
	int headerPadding = 17;
	/**
	 * Format strings for String.format with Locale.US. onCreate replaces them from the precision
	 * preferences and keeps these two-decimal defaults when a preference read fails.
	 */
	String priceFormat = "%2.2f";
	String countFormat = "%2.2f";
	String packFormat  = "%2.2f";
	String restFormat  = "%2.2f";
	/**
	 * Created in onCreate and saved in onPause, so onPause depends on onCreate having run. Its
	 * flags hide rows in loadData and add attribute conditions to the query.
	 */
	ProductFilter filterSettings = null;
	/**
	 * When set, onBackPressed refuses to close, and onTextChanged paints the count red, whenever
	 * the count exceeds the total remains over all series.
	 */
	boolean checkRemains = false;
	/**
	 * This is the same check as above, made against the remains on the request's storage
	 * (storageCount).
	 */
	boolean checkStorageRemains = false;
	/**
	 * The customer's profit percentage from customers.profit. When it is above zero, loadData uses
	 * it in place of each product's own profit.
	 */
	double customerProfit = 0.0;

	/**
	 * The text placed after ORDER BY. Because an ascending sort appends nothing, this default
	 * keeps sorting by ordered count descending until a column with a sort flag replaces it on
	 * reload.
	 */
	String sortColumn = "temp_count desc";
	boolean sortAscending = true;
	// признак того, что что-то поменялось
	boolean hasChanges = false;
	/**
	 * Set by every keypad edit. Leaving for search, the filter or the column editor first runs
	 * saveData, clears the flag and sets result 101.
	 */
	boolean hasPendingChanges = false;
	/**
	 * Read by loadData between rows and between columns, so a cancelled load stops filling rows.
	 */
	boolean loadCancelled = false;
	boolean paused = false;
	// единицы измерения товаров (nomen_units), акции выбранного товара, колонки сортировки
	List measureUnits = new ArrayList();
	ArrayList discountItems = new ArrayList();
	/**
	 * Columns with a non-zero sort_flag, ordered by that flag. The first one sets sortColumn and
	 * sortAscending, and the rest are appended to ORDER BY.
	 */
	List<SortColumn> sortColumns = new ArrayList<SortColumn>();
	// сортировка по свойствам товаров
	SortOrder sortSettings = new SortOrder(0);
	/**
	 * Label of the attribute sort. A click opens the sort dialog and a long click goes to
	 * SortingLongClickListener.
	 */
	TextView sortView;
	/**
	 * Drawn as selected while the saved filter is active.
	 */
	View filterButton;
	// склад заявки и главный склад, между которыми переключается кнопка склада
	String ownStorageId;
	/**
	 * A master storage other than the request's storage. While it is null the storage toggle
	 * button stays hidden.
	 */
	String otherStorageId;
	/**
	 * Read from "prefCanEditPrice" with a default of false. Only when it is true do price cells
	 * become editable with the keypad.
	 */
	boolean canEditPrice = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code, not the request code. 106 only reloads. 105 brings a
		// FilterResult that becomes the text filter and clears the category, so the filter spans
		// all categories. 101 passes 101 on to this screen's caller and reloads.
		switch (resultCode){
			case 106:
				reloadProducts();
				break;
			// результат с фильтром
			case 105:
				// For result 105, data must carry a "filter" parcelable. findProductByCode calls
				// this method directly with such an intent.
				CommonClasses.FilterResult res = (CommonClasses.FilterResult)data.getParcelableExtra("filter");
				filter = res.toString();
				categoryId = null;
				reloadProducts();
				break;
			case 101:
				setResult(101);
				reloadProducts();
				break;
		}
	}

	@Override
	protected void onPause(){
		// Persists the filter and sort settings, stops loading and detaches the scanner handler.
		// onResume attaches it again, so scanned codes reach this screen only while it is in
		// front.
		filterSettings.save(this);
		sortSettings.save(this);
		if (loader != null) { loader.cancel(true); loadCancelled = true; }
		((AClientApp)getApplication()).bluetoothScanner.removeListener(uiHandler);
		super.onPause();
	}

	@Override
	protected void onResume(){
		((AClientApp)getApplication()).bluetoothScanner.addListener(uiHandler);
		super.onResume();
	}

	final TableColumn findColumn(String field) {
		// Linear search over the visible columns by field name. It returns null for a field whose
		// column is hidden, because reloadProducts loads only rows with col_visibility=1.
		TableColumn column, res = null;
		Iterator iterator = columns.iterator();
		while (iterator.hasNext()){
			column = (TableColumn)iterator.next();
			if (field.equals(column.field)) { res = column; break; }
		}
		return res;
	}

	@Override
	public void onBackPressed(){
		// Checks every row before closing and reports at most one problem per row, tested in this
		// order: multiplicity, total remains, storage remains. Messages are numbered by row
		// position starting at 1.
		ArrayList errorMessage = new ArrayList();
		ProductRow product;
		Iterator iterator = rows.iterator();
		boolean canClose = true;
		int idx = 1;
		String name;
		while (iterator.hasNext()){
			product = (ProductRow)iterator.next();
			// Product names longer than 20 characters are cut to 20 and followed by "..." to keep
			// the dialog short.
			name = "(" + (product.name.length() > 20 ? product.name.substring(0, 20) + "..." : product.name) + ")";
			// Rows with a zero count never fail here. With minCount 6, a count of 10 fails because
			// 10 % 6 = 4, while 12 passes.
			if ((product.minCount > 0) && ((product.count % product.minCount) != 0) && (product.count > 0)) {
				errorMessage.add("\u2116:" + idx + " " + name + ": \u0442\u0440\u0435\u0431\u0443\u0435\u043c\u0430\u044f \u043a\u0440\u0430\u0442\u043d\u043e\u0441\u0442\u044c \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u0430 " + String.format(Locale.US, priceFormat, product.minCount));
				canClose = false;
			}
			else if (checkRemains && (product.count > product.seriesCount)) {
				errorMessage.add("\u2116:" + idx + " " + name + ": \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u0441\u0442\u0430\u0442\u043a\u043e\u0432 " + String.format(Locale.US, priceFormat, product.seriesCount));
				canClose = false;
			}
			else if (checkStorageRemains && (product.count > product.storageCount)) {
				errorMessage.add("\u2116:" + idx + " " + name + ": \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u0441\u0442\u0430\u0442\u043a\u043e\u0432 \u043d\u0430 \u0441\u043a\u043b\u0430\u0434\u0435 " + String.format(Locale.US, priceFormat, product.storageCount));
				canClose = false;
			}
			idx += 1;
		}

		if (canClose == false) {
			// ArrayList.toString gives "[a, b]". Removing the brackets and turning ", " into line
			// breaks puts each message on its own line; a ", " inside a product name is split too.
			String message = errorMessage.toString().replace(", ", "\n").replace("[","").replace("]","");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0437\u0430\u044f\u0432\u043a\u0443");
			builder.setMessage(message);
			// The two buttons are handled by the listener classes given here, which receive this
			// activity.
			builder.setPositiveButton("\u041e\u043a", new ProductChoiceDismissListener(ProductChoiceActivity.this));
			builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u043f\u043e\u0434\u0431\u043e\u0440", new ProductChoiceDismissListener2(ProductChoiceActivity.this));
			builder.show();
		}

 		// Closing happens only when every row passed. The loader is cancelled first so it stops
 		// filling rows for a screen that is going away.
 		if (canClose) {
 			if (loader != null) { loader.cancel(true); loadCancelled = true; }
 			// With no unsaved edits the activity closes normally, and returns 102 only if
 			// hasChanges was set. Otherwise the rows are saved and 101 is returned.
 			if (!hasPendingChanges) {
 				if (hasChanges) { setResult(102); };
 	 			super.onBackPressed();
 			}
 			else {
 				hasPendingChanges = true;
 				saveData();
 				setResult(101);
 				this.finish();
 			}
 		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.product_view);
        // The request context comes from intent extras, any of which may be null. id_category
        // selects the products shown, and matrixID is only used when isMatrix is true.
        categoryId = getIntent().getStringExtra("id_category");
        requestId = getIntent().getStringExtra("id_record");
        addressId = getIntent().getStringExtra("id_address");
        customerId = getIntent().getStringExtra("id_customer");
        urlicoId = getIntent().getStringExtra("id_urlico");
		priceTypeId = getIntent().getStringExtra("id_pt");
        storageId = getIntent().getStringExtra("id_storage");
        filter = getIntent().getStringExtra("filter");
		isMatrix = getIntent().getBooleanExtra("isMatrix", false);
        matrixId = getIntent().getStringExtra("matrixID");

        listView = (ListView)findViewById(R.id.lvChoiceProduct);
        productsScroll = (HorizontalScrollView)findViewById(R.id.horSVProducts);
        progressBar = (ProgressBar)findViewById(R.id.pbLoading);
        keyboard = (LinearLayout)findViewById(R.id.rlKeyboard);
        columnHeader = (LinearLayout)findViewById(R.id.llProdColumnHeader);
        scrollDownImage = (ImageView)findViewById(R.id.imgScrollDown);
        scrollUpImage = (ImageView)findViewById(R.id.imgScrollUp);

        Button decimalPointButton = (Button)findViewById(R.id.btnDecimalPoint);
        Button backSpaceButton = (Button)findViewById(R.id.btnBackspace);
        Button okButton = (Button)findViewById(R.id.btnOk);
        // All ten digit buttons share digitListener; the decimal point, backspace, OK and cancel
        // buttons have their own listeners.
        for (int id: new int[]{R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnZero} ){
            Button b = (Button)findViewById(id);
            b.setOnClickListener(digitListener);
        }
        decimalPointButton.setOnClickListener(decimalListener);
        backSpaceButton.setOnClickListener(backspaceListener);
        okButton.setOnClickListener(okListener);
        // The cancel button of the keypad goes to ProductClearClickListener.
        findViewById(R.id.btnCancel).setOnClickListener(new ProductClearClickListener(this));
        sortView = (TextView)findViewById(R.id.tvSortAttribute);
        sortView.setOnClickListener(new SortDialogOpenListener(this));
        sortView.setOnLongClickListener(new SortingLongClickListener(this));
        filterButton = findViewById(R.id.btnUseFilter);
        filterButton.setOnClickListener(new ProductChoiceDialogListener(this));
        filterButton.setOnLongClickListener(new ProductChoiceFilterHintListener(this));
        View discountButton = findViewById(R.id.btnDiscount);
        discountButton.setOnClickListener(new ProductChoiceDialogListener(this));
        discountButton.setOnLongClickListener(new ChangeDiscountLongClickListener(this));
        View storageButton = findViewById(R.id.btnStorage);
        storageButton.setOnClickListener(new StorageToggleListener(this));

        // The progress bar and the keypad stay hidden until a load runs or a cell is selected.
        progressBar.setVisibility(View.GONE);
        keyboard.setVisibility(View.GONE);
        
        scrollDownImage.setOnClickListener(new ScrollDownClickListener(this));

        scrollUpImage.setOnClickListener(new ProductChoiceScrollUpListener(this));
        
        listView.setOnScrollListener(new ProductListScrollListener(this));

        // Converts headerPadding from dp to pixels, rounding to the nearest pixel.
        headerPadding = (int) (getResources().getDisplayMetrics().density * headerPadding + 0.5f);

        // загрузка типов цен
        // необходимо очистить список
        priceTypeNames.clear();

    	DatabaseHelper db = new DatabaseHelper(ProductChoiceActivity.this);
        db.openDefault();
        try {
            // Maps id_pt to pt_name. price_type cells and setPriceType look up the shown names in
            // this map.
            Cursor cursor = db.database.query("price_type", new String[] {"id_pt", "pt_name"}, null, null, null, null, null);

            while (cursor.moveToNext()){
            	priceTypeNames.put(cursor.getString(0), cursor.getString(1));
            }

            cursor.close();
    	} catch (Exception e) {
        	AppUtils.logError("ProductChoiceActivity.loadPrices: " + e.getMessage());
        	e.printStackTrace();
        } finally {
        	db.close();
        }

        // загрузка фильтра
        filterSettings = new ProductFilter();
        filterSettings.load(this);
        filterButton.setSelected(filterSettings.filterActive);
        sortSettings.load(this);
        sortSettings.updateLabel(sortView);
        // Must be known before loadData decides whether price cells are editable.
        canEditPrice = DatabaseHelper.getParam(this, "prefCanEditPrice", false, Boolean.class);
        // Must run before the storage button line that follows, because it sets otherStorageId.
        loadMeasureUnitsAndStorage();
        // The storage button is shown only when another master storage exists, and starts out
        // selected.
        storageButton.setVisibility(otherStorageId == null ? View.GONE : View.VISIBLE);
        storageButton.setSelected(true);

        AClientApp app = (AClientApp)getApplication();

        // загрузка настройки точности вывода цен, количеств и т.д.
        try{
        	// An exception from any read skips the rest of this block, so the format assignments
        	// below never run and the two-decimal defaults stay.
        	int priceDecimalCount  = app.getIntPreference("prefDecimalCount",  2);
        	int countDecimalCount  = app.getIntPreference("prefCountPrecision",  2);
        	int packDecimalCount   = app.getIntPreference("prefPackPrecision",  2);
        	int restsDecimalCount  = app.getIntPreference("prefRestsPrecision",  2);
        	checkRemains = app.getBooleanPreference("prefCheckRemains");
        	checkStorageRemains = app.getBooleanPreference("prefCheckStorageRemains");
        	priceFormat = AppUtils.numberFormat(priceDecimalCount);
        	countFormat = AppUtils.numberFormat(countDecimalCount);
        	packFormat  = AppUtils.numberFormat(packDecimalCount);
        	restFormat  = AppUtils.numberFormat(restsDecimalCount);
        }
        catch (Exception e){
        	Log.v("ProductChoiceActivity", e.getMessage());
        };

        db = new DatabaseHelper(ProductChoiceActivity.this);
    	db.openDefault();
        try{
        	// When the customer has no row or a null profit, customerProfit stays 0.0 and each
        	// product's own profit is used.
        	Cursor cursor = db.database.query("customers", new String[]{"profit"} , "id_customer=?", new String[]{ customerId }, null, null, null);
        	if (cursor.moveToFirst()){
        		if (!cursor.isNull(0)) { customerProfit = cursor.getDouble(0); };
        	}
        	cursor.close();
        }
        finally{
        	db.close();
        };

        // Runs last, because loadData reads the formats, the filter, the sort settings and the
        // measure units set above.
        reloadProducts();
	}
	
	final void saveData(){
	    ProductRow prod;
	    ContentValues values;
		// Writes every row to temp_request_data in one transaction. Any exception skips
		// setTransactionSuccessful, so endTransaction rolls the whole batch back and the error is
		// only logged.
		DatabaseHelper db = new DatabaseHelper(ProductChoiceActivity.this);
        
        db.openDefault();
        db.database.beginTransaction();
        try {    
	        Iterator iterator = rows.iterator();
        	while (iterator.hasNext()){
	        	prod = (ProductRow)iterator.next();
	        	values = new ContentValues();
	        	values.put("temp_count", prod.count);
	        	values.put("temp_rest", prod.rest);
	        	values.put("id_urlico", prod.urlicoId);
				values.put("id_pt", prod.priceTypeId);
	        	values.put("temp_price", prod.price);
	        	values.put("price_client", prod.priceClient);
	        	values.put("discount", prod.discount);
	        	values.put("price_discount", prod.getDiscountPrice());
	        	values.put("price_edited", prod.priceEdited ? 1 : 0);
	        	values.put("of_base", prod.selected ? 1 : 0);
	        	values.put("comment", prod.comment);
	        	values.put("id_discount", prod.discountId);
	        	values.put("id_measure", prod.measureCode);
	        	// A row that has a line id is updated or deleted by product and line id; a null
	        	// line id is handled the same way as the all-zero id, and such a row goes to the
	        	// insert branch.
	        	if ((prod.requestDataId != null) && !"00000000-0000-0000-0000-000000000000".equals(prod.requestDataId)){
		        	String where2 = "id_product" + "=? and " + "_id" + "=?";
		        	String[] whereArgs2= new String[]{prod.productId, prod.requestDataId};
		        	// The line is kept while it has a count, a rest or a by-series quantity, and
		        	// deleted when all three are zero.
		        	if ((prod.count > 0) || (prod.rest > 0) || (prod.bySeries > 0)) db.database.update("temp_request_data", values, where2, whereArgs2);
		        	else db.database.delete("temp_request_data", where2, whereArgs2);
	        	}	
	        	else {
	        		// A product without a line gets one only when a count or rest was entered, so
	        		// untouched products create no lines.
	        		if ((prod.count > 0) || (prod.rest > 0)) {
	        			values.put("id_request", requestId);
	        			values.put("id_product", prod.productId);
	        			// insertOrThrow throws on failure, which rolls back every change of this
	        			// save.
	        			long newId = db.database.insertOrThrow("temp_request_data", null, values);
	        			// Stores the new rowid so that a later save of the same row updates the
	        			// line instead of inserting it again.
	        			prod.requestDataId = String.valueOf(newId);
	        		}	
	        	};
	        };
	        
	        // Marks the transaction as successful only after every row was written.
	        db.database.setTransactionSuccessful();
	    } 
	    catch (Exception e) {
	        // Error in between database transaction 
	    	e.printStackTrace();
        	AppUtils.logError("ProductChoiceActivity.saveData: " + e.getMessage());
	    } 
		finally {
	        db.database.endTransaction();
	        db.close();
		}
	};
	
	/**
	 * Rebuilds the visible columns in col_order, derives the sort order from their sort flags,
	 * redraws the header and restarts the loader.
	 */
	final void reloadProducts(){
		// заполнение колонок
        columns.clear();
        
		DatabaseHelper db = new DatabaseHelper(ProductChoiceActivity.this);
        db.openDefault();
        
        // Only visible columns are loaded, ordered by col_order, so the header, the cells and
        // findColumn all see the same set.
        Cursor cursor = db.database.query("columns", new String[] {"id_column", "col_label", "col_order", "col_field", "sort_flag", "col_visibility", "col_width", "data_type"}, "col_visibility" + "=1", null, null, null, "col_order");

		boolean is7InchDevice = getResources().getDisplayMetrics().widthPixels >= 800;
		int listFontSize  = is7InchDevice ? 18 : 15;
		double listScale = is7InchDevice ? 1.5 : 1.0;

        sortColumns = new ArrayList<SortColumn>();
        while (cursor.moveToNext()){
        	TableColumn column = new TableColumn(this, cursor);
			column.setValueFormat(priceFormat);
        	columns.add(column);
        	if (column.sortFlag > 0) {
        		// sort_flag is position * 1000 + 1 (ascending) or 2 (descending): kept in flag order
        		int k = 0;
        		while (k < sortColumns.size() && findColumn(sortColumns.get(k).columnName).sortFlag < column.sortFlag) k++;
        		// Example: columns with flags 2001 and then 1002 arrive. 2001 is inserted at k=0;
        		// then 1002 stops at k=0 because 1002 is not less than itself, and goes first.
        		// 1002 % 1000 = 2 makes it descending, and 2001 % 1000 = 1 makes it ascending.
        		sortColumns.add(k, new SortColumn(column.field, column.sortFlag % 1000 == 1));
        	};
        };
        
        cursor.close();
        db.close();

        // Without any sort flags the previous sortColumn stays, for example the default
        // "temp_count desc".
        if (sortColumns.size() > 0) {
        	sortColumn = sortColumns.get(0).columnName;
        	sortAscending = sortColumns.get(0).ascending;
        }
        
        // отображение заголовков колонок
        columnHeader.removeAllViewsInLayout();
        int idx = 0;
        TableColumn def;
        TextView sender;
        
        while (idx < columns.size()){
        	def = columns.get(idx);
        	// The returned header cell is tagged with its field, and the click and long click
        	// listeners read that tag.
        	sender = def.addHeaderCell(columnHeader); 
        	sender.setOnClickListener(headerListener);
        	sender.setOnLongClickListener(headerLongListener);
        	// Marks the sorting column with an arrow and bold text. The default "temp_count desc"
        	// equals no tag, so then no header is marked.
        	if (((String)sender.getTag()).equals(sortColumn)){
        		if (sortAscending) sender.append(" v"); 
        		else sender.append(" ^");
        		sender.setTypeface(Typeface.DEFAULT_BOLD);
        	};
        	idx += 1;
        };
        
        // если загрузчик какой-то запущен, остановим его
		if (loader != null) { loadCancelled = true; loader.cancel(true); };
		// запустим загрузчик
		loader = new ProductLoadTask(ProductChoiceActivity.this, this);
		// The new task receives the text filter set by search, by the barcode scanner or by the
		// intent.
		loader.execute(new String[] { filter });
	};

	// текст редактируемой ячейки без курсора
	static String getEditedText(ProductChoiceActivity activity) {
		// Returns the selected cell's text without the "|" cursor, or null when no cell is
		// selected.
		return activity.selectedCell == null ? null : activity.selectedCell.getText().toString().replace("|", "");
	}

	// выбор ячейки для ввода с экранной клавиатуры
	static void selectCell(ProductChoiceActivity activity, View view, String tag, String previousText) {
		// The view passed in is a LinearLayout whose first child is the cell's TextView. The
		// previously selected cell gets back previousText and loses its background.
		TextView cell = (TextView) ((LinearLayout) view).getChildAt(0);
		if (activity.selectedCell != null) {
			activity.selectedCell.setText(previousText);
			activity.selectedCell.setBackgroundColor(0);
			if (cell.equals(activity.selectedCell)) {
				activity.highlightActive = false;
			} else {
				activity.highlightActive = true;
			}
		}
		String text = cell.getText().toString();
		Log.v("ProductChoiceActivity", "getText " + text);
		// A cell that already shows the cursor is already being edited, so selecting it again
		// changes nothing more.
		if (!text.contains("|")) {
			String value = text.replace("|", "");
			// A zero value starts empty so typing replaces it. "0.00" parses to 0, so the cell
			// shows only "|"; "12.50" stays, shows "12.50|" and is painted orange while
			// highlightActive is set.
			if (Float.parseFloat(value.length() <= 0 ? "0" : value) == 0.0F) {
				text = "";
			}
			if (text.length() > 0 && activity.highlightActive) {
				Log.v("ProductChoiceActivity", "textView setBackgroundColor");
				cell.setBackgroundColor(activity.getResources().getColor(R.color.ab_orange));
			} else {
				cell.setBackgroundColor(0);
			}
			cell.setText(text + "|");
			activity.selectedCell = cell;
			// The tag tells onTextChanged which field of currentRow the typed value belongs to.
			activity.selectedCell.setTag(tag);
			activity.keyboard.setVisibility(View.VISIBLE);
		}
	}

	static void setPriceType(ProductChoiceActivity activity, ProductRow row, String priceTypeId) {
		// Nothing changes when the row already has this price type. Otherwise the type name, the
		// price and the total are redrawn.
		if (row.priceTypeId == null || !row.priceTypeId.equals(priceTypeId)) {
			row.priceTypeId = priceTypeId;
			row.setCellText("price_type", (String) activity.priceTypeNames.get(priceTypeId));
			double price = ((AClientApp) activity.getApplication()).calculatePrice(priceTypeId, row.productId, activity.storageId);
			// A computed price of zero falls back to the product's base price. If calculatePrice
			// gives 0 and basePrice is 8.40, the row is priced 8.40.
			row.price = price == 0.0 ? row.basePrice : price;
			row.setCellText("price", String.format(Locale.US, activity.priceFormat, row.price));
			row.setCellText("total_price", String.format(Locale.US, activity.priceFormat, row.getTotalPrice()));
			row.refresh();
		}
	}

	// пересчёт строки после ввода значения в выбранную ячейку
	static void onTextChanged(ProductChoiceActivity activity, String input) {
		// Parses the keypad input, writes it into currentRow under the field named by the selected
		// cell's tag, and redraws the cells that depend on it. It runs on every key press.
		int transparent = 0;
		activity.selectedCell.setBackgroundColor(0);
		activity.highlightActive = false;
		String text = input.trim();
		activity.hasPendingChanges = true;
		if (text.length() == 0) {
			text.concat("0");
		}
		if (text.equals(".")) {
			text = "";
			"".concat("0.");
		}
		try {
			double value;
			// An empty input counts as 0, and a trailing point is dropped before parsing, so "12."
			// gives 12.0.
			if (text.length() == 0) {
				value = 0.0;
			} else if (text.charAt(text.length() - 1) == '.') {
				value = Double.parseDouble(text.subSequence(0, text.length() - 1).toString());
			} else {
				value = Double.parseDouble(text.toString());
			}
			View parent = (View) activity.selectedCell.getParent();
			((View) parent.getParent()).setBackgroundColor(value > 0.0 ? DocumentLabels.highlightColor : transparent);
			ProductRow row = activity.currentRow;
			if ("temp_count".equals(activity.selectedCell.getTag())) {
				Log.v("ProductChoiceActivity", "onTextChanged TEMP_COUNT");
				row.count = value;
				CellValue countCell = row.findCell("temp_count");
				countCell.text = String.format(Locale.US, activity.countFormat, row.count);
				int color = Color.BLACK;
				// The checks run in order and any of them sets red. With minCount 6 a count of 9
				// is red, because 9 % 6 = 3.
				if (row.minCount > 0.0 && row.count % row.minCount != 0.0 && row.count > 0.0) {
					color = Color.RED;
				}
				if (activity.checkRemains && row.count > row.seriesCount) {
					color = Color.RED;
				} else if (activity.checkStorageRemains && row.count > row.storageCount) {
					color = Color.RED;
				}
				TextView cell = activity.selectedCell;
				countCell.textColor = color;
				cell.setTextColor(color);
				CellValue packsCell = row.findCell("packs");
				if (packsCell != null) {
					// Packs follow the count. A count of 24 with 12 in a pack shows 2.00. inPack
					// is never 0, because loadData turns 0 into 1.
					packsCell.text = String.format(Locale.US, activity.packFormat, row.count / row.inPack);
					packsCell.updateView(parent);
				}
			}
			if ("packs".equals(activity.selectedCell.getTag())) {
				Log.v("ProductChoiceActivity", "onTextChanged PACKS");
				row.findCell("packs").text = String.format(Locale.US, activity.packFormat, value);
				CellValue countCell = row.findCell("temp_count");
				if (countCell != null) {
					// The count follows the packs. 3 packs with 12 in a pack give a count of 36.
					row.count = row.inPack * value;
					countCell.text = String.format(Locale.US, activity.countFormat, row.count);
					countCell.updateView(parent);
				}
			}
			if ("price".equals(activity.selectedCell.getTag())) {
				row.price = value;
				// priceEdited makes saveData store the flag, and a later loadData then shows the
				// stored temp_price instead of a computed price.
				row.priceEdited = true;
				row.findCell("price").text = String.format(Locale.US, activity.priceFormat, row.price);
			}
			if ("price_client".equals(activity.selectedCell.getTag())) {
				row.priceClient = value;
				row.findCell("price_client").text = String.format(Locale.US, activity.priceFormat, row.priceClient);
			}
			// Totals, weight, markup, profit and discount cells are redrawn only for count, packs
			// and price edits; an edit of price_client leaves them as they are.
			if ("temp_count".equals(activity.selectedCell.getTag()) || "packs".equals(activity.selectedCell.getTag()) || "price".equals(activity.selectedCell.getTag())) {
				CellValue totalPriceCell = row.findCell("total_price");
				if (totalPriceCell != null) {
					totalPriceCell.text = String.format(Locale.US, activity.priceFormat, row.getTotalPrice());
					totalPriceCell.updateView(parent);
				}
				CellValue totalWeightCell = row.findCell("total_weight");
				if (totalWeightCell != null) {
					totalWeightCell.text = String.format(Locale.US, activity.priceFormat, row.getTotalWeight());
					totalWeightCell.updateView(parent);
				}
				CellValue markupCell = row.findCell("markup");
				if (markupCell != null) {
					markupCell.text = String.format(Locale.US, activity.priceFormat,
							row.costPrice > 0.0 ? row.price - row.costPrice : 0.0);
					markupCell.updateView(parent);
				}
				CellValue profitCell = row.findCell("sumProfit");
				if (profitCell != null) {
					double markup = row.costPrice > 0.0 ? row.price - row.costPrice : 0.0;
					// Profit is markup times the profit percentage. A price of 120 with cost 100
					// and profit 15 gives 20 * 15 / 100 = 3.00.
					profitCell.text = String.format(Locale.US, activity.priceFormat, (float) (markup * row.profit / 100.0));
					profitCell.updateView(parent);
				}
				// the discount and profit cells follow the count and the price
				String[] fields = {"price_discount", "total_price_d", "totalProfit"};
				double[] amounts = {row.getDiscountPrice(), row.getDiscountTotal(), row.getTotalProfit()};
				for (int k = 0; k < fields.length; k++) {
					CellValue other = row.findCell(fields[k]);
					if (other != null) {
						// With no discount, the discount price and the discount total stay empty,
						// while totalProfit is always shown.
						other.text = k < 2 && row.discount == 0 ? "" : String.format(Locale.US, activity.priceFormat, amounts[k]);
						other.updateView(parent);
					}
				}
			}
			// A new rest changes the sales speed, (restOnDate + shipped - rest) / days. With 50,
			// 20 and 10 over 6 days, the quantity 60 gives 10 a day, 70 a week and 300 a month,
			// each cut to a whole number.
			if ("temp_rest".equals(activity.selectedCell.getTag())) {
				Log.v("ProductChoiceActivity", "onTextChanged TEMP_REST");
				row.rest = value;
				row.findCell("temp_rest").text = String.format(Locale.US, activity.priceFormat, row.rest);
				CellValue dayCell = row.findCell("sells_a_day");
				if (dayCell != null) {
					int sold = (int) (row.restOnDate + row.shipped - row.rest) / row.days;
					dayCell.text = String.format(Locale.US, activity.priceFormat, Double.valueOf(sold));
					dayCell.updateView(parent);
				}
				CellValue weekCell = row.findCell("sells_a_week");
				if (weekCell != null) {
					int sold = (int) ((row.restOnDate + row.shipped - row.rest) * 7.0 / row.days);
					weekCell.text = String.format(Locale.US, activity.priceFormat, Double.valueOf(sold));
					weekCell.updateView(parent);
				}
				CellValue monthCell = row.findCell("sells_a_month");
				if (monthCell != null) {
					int sold = (int) ((row.restOnDate + row.shipped - row.rest) * 30.0 / row.days);
					monthCell.text = String.format(Locale.US, activity.priceFormat, Double.valueOf(sold));
					monthCell.updateView(parent);
				}
			}
		} catch (Exception e) {
			// A parse or lookup error leaves the row as it was and is only logged.
			e.printStackTrace();
			AppUtils.logError("ProductChoiceActivity.onTextChanged: " + e.getMessage());
		}
		// The cell always shows the raw input with the cursor, even when the parse failed.
		activity.selectedCell.setText(input + "|");
	}

	static void hideKeyboard(ProductChoiceActivity activity) {
		// Hides the keypad and clears the selection; the next selectCell then highlights again.
		activity.selectedCell = null;
		activity.highlightActive = true;
		activity.keyboard.setVisibility(View.GONE);
	}

	static void findProductByCode(ProductChoiceActivity activity, String code) {
		// Counts the products whose barcode contains the code. If there are any, it applies a
		// barcode filter through result 105, which also clears the category and reloads. The toast
		// with the count is shown in both cases.
		Log.v("ProductChoiceActivity", "findProductByCode " + code);
		DatabaseHelper db = new DatabaseHelper(activity);
		db.openDefault();
		int found;
		try {
			Cursor cursor = db.database.query("products", new String[]{"COUNT(id_product)"}, "barcode like ?",
					new String[]{"%" + code + "%"}, null, null, null);
			if (cursor.moveToFirst()) {
				found = cursor.getInt(0);
			} else {
				found = 0;
			}
			cursor.close();
		} finally {
			db.close();
		}
		if (found > 0) {
			Intent intent = new Intent();
			intent.putExtra("filter",
					new CommonClasses.FilterResult("products", new String[]{"barcode"},
					code.toLowerCase(Locale.getDefault())));
			activity.onActivityResult(0, 105, intent);
		}
		Toast.makeText(activity,
				"\u041d\u0430\u0439\u0434\u0435\u043d\u043e: " + found + " \u043f\u043e\u0437\u0438\u0446\u0438\u0439", Toast.LENGTH_SHORT)
				.show();
	}

	static void loadData(ProductChoiceActivity activity, String where) {
		// Rebuilds rows from a single query of products left-joined to this request's lines. Rows
		// hidden by the filter flags are skipped, and products with a sort attribute are moved to
		// the top.
		activity.rows.clear();
		DatabaseHelper db = new DatabaseHelper(activity);
		db.openDefault();
		try {
			String condition = null;
			ArrayList conditionArgs = new ArrayList();
			// A where clause that is passed in replaces the matrix and category conditions
			// completely.
			if (where != null) {
				condition = where;
			} else if (activity.isMatrix) {
				// With a matrix id, rows are limited to that matrix record and to the category.
				// Without one, categoryId itself is used as the matrix record.
				if (activity.matrixId != null) {
					condition = " matrix_data.id_record = ? AND products.id_category = ?";
					conditionArgs.add(activity.matrixId);
					conditionArgs.add(String.valueOf(activity.categoryId));
				} else {
					condition = " matrix_data.id_record = ?";
					conditionArgs.add(String.valueOf(activity.categoryId));
				}
			} else if (activity.categoryId != null && !activity.categoryId.equals("00000000-0000-0000-0000-000000000000")) {
				condition = " products.id_category = ?";
				conditionArgs.add(activity.categoryId);
			}
			String whereClause = condition != null ? " where " + condition : "";
			// свойства товаров включённого фильтра
			boolean byAttributes = activity.filterSettings.filterActive && activity.filterSettings.selectedAttributes.size() > 0;
			if (byAttributes) {
				whereClause = (condition != null ? whereClause : " where 1=1") + activity.filterSettings.buildFilterSql();
			}
			// The left join keeps products that have no line yet, and only lines without a series
			// (id_series null or 0) of this request and legal entity are joined. GROUP BY gives
			// one row per product.
			String query = "select products.id_product as id_product, "
					+ "products.id_category as id_category, "
					+ "products.name as name, "
					+ "products.weight as weight, "
					+ "products.in_pack as in_pack, "
					+ "products.price as price, "
					+ "products.min_count as min_count, "
					+ "products.id_pt_Cost as id_pt_Cost, "
					+ "products.profit as profit, "
					+ (activity.isMatrix ? "matrix_data.color as color, " : "products.color as color, ")
					+ "temp_request_data._id as id_request_data, "
					+ "temp_request_data.id_urlico as id_urlico, "
					+ "temp_request_data.id_series as id_series, "
					+ "temp_request_data.temp_count as temp_count, "
					+ "temp_request_data.temp_rest as temp_rest, "
					+ "temp_request_data.id_request as id_request, "
					+ "temp_request_data.id_pt as id_pt, "
					+ "(temp_request_data.temp_count * products.weight) as total_weight, "
					+ "(temp_request_data.temp_count * products.price) as total_price, "
					+ "(SELECT SUM(count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) as storage_count, "
					+ "(SELECT SUM(count) FROM series WHERE series.id_product=products.id_product) as series_count, "
					+ "(select sum(temp_request_data.temp_count) from temp_request_data where temp_request_data.id_product = products.id_product "
					+ "and (not temp_request_data.id_series is null and temp_request_data.id_series <> 0)) as by_series, "
					+ "temp_request_data.temp_count/products.in_pack as packs, "
					+ "urlico.name as urlico_name, "
					+ "urlico.id_urlico as id_urlico, "
					+ "sellspeed.rest_on_date, "
					+ "sellspeed.in_date, "
					+ "sellspeed.ship, "
					+ "temp_request_data.price_client as price_client, "
					+ "temp_request_data.discount as discount, "
					+ "temp_request_data.comment as comment, "
					+ "temp_request_data.of_base as of_base, "
					+ "temp_request_data.id_discount as id_discount, "
					+ "temp_request_data.id_measure as id_measure, "
					+ "temp_request_data.price_edited as price_edited, "
					+ "temp_request_data.temp_price as temp_price, "
					+ "(select discounts_product.name from discounts_product where discounts_product.id_discount = temp_request_data.id_discount) as action, "
					+ "products.description as description, "
					+ "products.lock_discount as lock_discount, "
					+ "products.measure as product_measure "
					+ "from products "
					+ "left join temp_request_data on products.id_product = temp_request_data.id_product "
					+ "and temp_request_data.id_request =? and temp_request_data.id_urlico =? "
					+ "and (temp_request_data.id_series is null or temp_request_data.id_series = 0) "
					+ (activity.isMatrix ? "LEFT JOIN matrix_data ON matrix_data.id_product = products.id_product " : "")
					+ "left join urlico on urlico.id_urlico = temp_request_data.id_urlico "
					+ "left join sellspeed on sellspeed.id_product = products.id_product and sellspeed.id_address =? "
					+ (byAttributes ? "left join product_attributes on product_attributes.id_product = products.id_product " : "")
					+ whereClause
					+ " GROUP BY products.id_product ORDER BY " + activity.sortColumn + (activity.sortAscending ? "" : " desc");
			// the further sort columns follow the first
			for (int k = 1; k < activity.sortColumns.size(); k++) {
				// Each further sort column is appended to ORDER BY after the first one, which came
				// from sortColumn and sortAscending.
				query += ", " + activity.sortColumns.get(k);
			}
			// The arguments follow the order of the "?" marks in the query: storage for
			// storage_count, request, legal entity, address for sellspeed, then the condition
			// arguments.
			ArrayList argList = new ArrayList();
			argList.add(activity.storageId);
			argList.add(activity.requestId);
			argList.add(activity.urlicoId);
			argList.add(activity.addressId);
			argList.addAll(conditionArgs);
			String[] args = (String[]) argList.toArray(new String[argList.size()]);
			Cursor cursor = db.database.rawQuery(query, args);
			// товары со свойствами сортировки идут первыми
			HashSet<String> attributeFirst = new HashSet<String>();
			// Collects the products that have value "1" for any attribute chosen in the sort
			// settings.
			for (String attributeId : activity.sortSettings.sortAttributes) {
				Cursor attributes = db.database.query("product_attributes", new String[]{"id_product"}, "id_attribute=? AND value=?", new String[]{attributeId, "1"}, null, null, null);
				while (attributes.moveToNext()) attributeFirst.add(attributes.getString(0));
				attributes.close();
			}
			int firstCount = 0;
			Calendar today = Calendar.getInstance();
			int position = 0;
			while (cursor.moveToNext()) {
				String productId = cursor.getString(cursor.getColumnIndex("id_product"));
				Log.v("ProductChoiceActivity", "Cursor.moveToNext start " + productId);
				ProductRow row = new ProductRow(activity);
				String requestDataId = cursor.getString(cursor.getColumnIndex("id_request_data"));
				String productCategoryId = cursor.getString(cursor.getColumnIndex("id_category"));
				int inPack = cursor.getInt(cursor.getColumnIndex("in_pack"));
				// A pack size of 0 is stored as 1, so the pack arithmetic in onTextChanged never
				// divides by zero.
				int packSize = inPack == 0 ? 1 : inPack;
				String rowPriceTypeId = cursor.getString(cursor.getColumnIndex("id_pt"));
				int color = cursor.getInt(cursor.getColumnIndex("color"));
				double bySeries = cursor.getDouble(cursor.getColumnIndex("by_series"));
				double packs = cursor.getDouble(cursor.getColumnIndex("packs"));
				String costPriceTypeId = cursor.getString(cursor.getColumnIndex("id_pt_Cost"));
				double profit = cursor.getDouble(cursor.getColumnIndex("profit"));
				row.productId = productId;
				row.requestDataId = requestDataId;
				row.count = cursor.getFloat(cursor.getColumnIndex("temp_count"));
				row.bySeries = bySeries;
				row.rest = cursor.getFloat(cursor.getColumnIndex("temp_rest"));
				row.inPack = packSize;
				row.price = cursor.getDouble(cursor.getColumnIndex("price"));
				row.basePrice = row.price;
				// A customer profit above zero replaces the product's profit for every row.
				if (activity.customerProfit > 0.0) {
					profit = activity.customerProfit;
				}
				row.profit = profit;
				// An existing line keeps its own price type. A new line takes the activity's
				// default price type, and the type that findPriceInfo reports becomes the row's
				// type. In both cases only a positive amount replaces the base price.
				if (requestDataId != null && !requestDataId.equals("")) {
					row.priceTypeId = rowPriceTypeId;
					NamedAmount priceInfo = ((AClientApp) activity.getApplication()).findPriceInfo(row.priceTypeId, productId, productCategoryId, activity.storageId);
					if (priceInfo != null && priceInfo.getAmount() > 0.0) {
						row.price = priceInfo.getAmount();
					}
				} else {
					NamedAmount priceInfo = ((AClientApp) activity.getApplication()).findPriceInfo(activity.priceTypeId, productId, productCategoryId, activity.storageId);
					if (priceInfo != null) {
						row.priceTypeId = priceInfo.getName();
						if (priceInfo.getAmount() > 0.0) {
							row.price = priceInfo.getAmount();
						}
					}
				}
				// The cost price is computed only when the product names a cost price type;
				// otherwise it stays at its default and markup shows zero.
				if (costPriceTypeId != null && !costPriceTypeId.equals("")) {
					row.costPrice = ((AClientApp) activity.getApplication()).calculatePrice(costPriceTypeId, row.productId, activity.storageId);
				}
				row.urlicoId = activity.urlicoId;
				row.priceClient = cursor.getDouble(cursor.getColumnIndex("price_client"));
				row.discount = cursor.getDouble(cursor.getColumnIndex("discount"));
				row.discountLocked = cursor.getInt(cursor.getColumnIndex("lock_discount")) == 1;
				row.discountId = cursor.getString(cursor.getColumnIndex("id_discount"));
				// a new line is priced from the base price (of_base defaults to 1)
				row.selected = cursor.isNull(cursor.getColumnIndex("of_base")) || cursor.getInt(cursor.getColumnIndex("of_base")) == 1;
				row.comment = cursor.getString(cursor.getColumnIndex("comment"));
				row.description = cursor.getString(cursor.getColumnIndex("description"));
				row.measureCode = cursor.getString(cursor.getColumnIndex("id_measure"));
				// The line's chosen unit scales the price. shownUnit falls back to the product's
				// own measure and is only used for the measure cell's text.
				row.measureUnit = activity.findMeasureUnit(productId, row.measureCode);
				MeasureUnit shownUnit = row.measureUnit != null ? row.measureUnit : activity.findMeasureUnit(productId, cursor.getString(cursor.getColumnIndex("product_measure")));
				row.priceEdited = cursor.getInt(cursor.getColumnIndex("price_edited")) == 1;
				// an edited price stays; otherwise the price is per the chosen unit
				if (row.priceEdited) {
					row.price = cursor.getDouble(cursor.getColumnIndex("temp_price"));
				} else if (row.measureUnit != null) {
					// A base price of 10 with a unit ratio of 12 gives a price of 120.
					row.price *= row.measureUnit.getRatio();
				}
				row.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				row.minCount = cursor.getDouble(cursor.getColumnIndex("min_count"));
				row.name = cursor.getString(cursor.getColumnIndex("name"));
				row.seriesCount = cursor.getFloat(cursor.getColumnIndex("series_count"));
				row.storageCount = cursor.getFloat(cursor.getColumnIndex("storage_count"));
				float restOnDate = cursor.getFloat(cursor.getColumnIndex("rest_on_date"));
				Calendar inDate = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("in_date")));
				float shipped = cursor.getFloat(cursor.getColumnIndex("ship"));
				int days;
				// Days between today and in_date, in either direction. Calendar.equals also
				// compares the time of day, so equal dates rarely take the zero branch.
				if (!today.equals(inDate)) {
					days = (int) (today.before(inDate) ? AppUtils.daysBetween(today, inDate) : AppUtils.daysBetween(inDate, today));
				} else {
					days = 0;
				}
				// A zero day count becomes 1, so the sales speeds below never divide by zero.
				if (days == 0) {
					days = 1;
				}
				// Example: rest_on_date 50, shipped 20, entered rest 10, days 6 give 10 a day, 70
				// a week and 300 a month.
				double perDay = (restOnDate + shipped - row.rest) / days;
				double perWeek = (restOnDate + shipped - row.rest) * 7.0 / days;
				double perMonth = (restOnDate + shipped - row.rest) * 30.0 / days;
				row.days = days;
				row.shipped = shipped;
				row.restOnDate = restOnDate;
				// Skips a row when every remains column is either zero or hidden. A hidden or
				// missing column counts as zero, so with series 0 and the storage column hidden
				// the row is skipped.
				if (activity.filterSettings.hideNullRemains) {
					TableColumn seriesColumn = activity.findColumn("series_count");
					TableColumn storageColumn = activity.findColumn("storage_count");
					boolean seriesVisible = seriesColumn == null ? false : seriesColumn.visible;
					boolean storageVisible = storageColumn == null ? false : storageColumn.visible;
					if ((row.seriesCount == 0.0F || !seriesVisible) && (row.storageCount == 0.0F || !storageVisible)) {
						continue;
					}
				}
				// This flag applies even while the filter itself is off.
				if (activity.filterSettings.hideNullPrices && row.price == 0.0) {
					continue;
				}
				// The price bounds apply only while the filter is active, and are compared with
				// the final row price after unit scaling.
				if (activity.filterSettings.filterActive && ((activity.filterSettings.priceToChecked && row.price > activity.filterSettings.priceToValue)
						|| (activity.filterSettings.priceFromChecked && row.price < activity.filterSettings.priceFromValue))) {
					continue;
				}
				// Cancellation is checked after the skips, so a cancelled load stops before
				// building cells.
				if (activity.loadCancelled) {
					break;
				}
				// Resetting the counter gives the cells of each column the same id in every row.
				cellId = 1500;
				for (Object item : activity.columns) {
					TableColumn column = (TableColumn) item;
					if (activity.loadCancelled) {
						break;
					}
					int columnIndex = cursor.getColumnIndex(column.field);
					// Remains columns use the rest precision, the count and packs use their own
					// precisions, and every other column uses the price precision.
					String format = activity.priceFormat;
					if (column.field.equals("series_count")) {
						format = activity.restFormat;
					} else if (column.field.equals("temp_count")) {
						format = activity.countFormat;
					} else if (column.field.equals("by_series")) {
						format = activity.restFormat;
					} else if (column.field.equals("temp_rest")) {
						format = activity.restFormat;
					} else if (column.field.equals("packs")) {
						format = activity.packFormat;
					}
					CellValue cell;
					// Cells that take keypad input get editable and a listener that selects them;
					// other cells get listeners for dialogs. The price cell is editable only when
					// canEditPrice is set.
					if (column.field.equals("price")) {
						cell = new CellValue(String.format(Locale.US, format, row.price), 1, 5);
						if (activity.canEditPrice) {
							cell.editable = true;
							cell.clickListener = activity.priceListener;
						}
					} else if (column.field.equals("price_type")) {
						cell = new CellValue((String) activity.priceTypeNames.get(row.priceTypeId), 5, 3);
						cell.clickListener = activity.priceTypeListener;
					} else if (column.field.equals("temp_count")) {
						cell = new CellValue(String.format(Locale.US, format, row.count), 1, 5);
						cell.editable = true;
						cell.clickListener = activity.countListener;
					} else if (column.field.equals("sells_a_day")) {
						cell = new CellValue(String.format(Locale.US, format, perDay), 1, 5);
					} else if (column.field.equals("sells_a_week")) {
						cell = new CellValue(String.format(Locale.US, format, perWeek), 1, 5);
					} else if (column.field.equals("sells_a_month")) {
						cell = new CellValue(String.format(Locale.US, format, perMonth), 1, 5);
					} else if (column.field.equals("name")) {
						cell = new CellValue(cursor.getString(columnIndex), 10, 3);
						cell.textColor = color;
					} else if (column.field.equals("by_series")) {
						cell = new CellValue(String.format(Locale.US, format, bySeries), 1, 5);
						cell.clickListener = activity.seriesListener;
					} else if (column.field.equals("temp_rest")) {
						cell = new CellValue(String.format(Locale.US, format, row.rest), 1, 5);
						cell.editable = true;
						cell.clickListener = activity.restListener;
					} else if (column.field.equals("packs")) {
						cell = new CellValue(String.format(Locale.US, format, packs), 1, 5);
						cell.editable = true;
						cell.clickListener = activity.packsListener;
					} else if (column.field.equals("total_price")) {
						cell = new CellValue(String.format(Locale.US, format, row.getTotalPrice()), 1, 5);
					} else if (column.field.equals("total_weight")) {
						cell = new CellValue(String.format(Locale.US, format, row.getTotalWeight()), 1, 5);
					} else if (column.field.equals("weight")) {
						cell = new CellValue(String.format(Locale.US, format, row.getWeight()), 1, 5);
					} else if (column.field.equals("price_client")) {
						cell = new CellValue(String.format(Locale.US, format, row.priceClient), 1, 5);
						cell.editable = true;
						cell.clickListener = activity.priceClientListener;
					} else if (column.field.equals("discount")) {
						cell = new CellValue(String.format(Locale.US, format, row.discount), 1, 5);
					} else if (column.field.equals("price_discount")) {
						cell = new CellValue(row.discount != 0 ? String.format(Locale.US, format, row.getDiscountPrice()) : "", 1, 5);
					} else if (column.field.equals("total_price_d")) {
						cell = new CellValue(row.discount != 0 ? String.format(Locale.US, format, row.getDiscountTotal()) : "", 1, 5);
					} else if (column.field.equals("totalProfit")) {
						cell = new CellValue(String.format(Locale.US, format, row.getTotalProfit()), 1, 5);
					} else if (column.field.equals("measure")) {
						cell = new CellValue(shownUnit != null ? shownUnit.getName() : "", 5, 3);
						cell.clickListener = activity.measureListener;
					} else if (column.field.equals("comment")) {
						cell = new CellValue(row.comment, 5, 3);
						cell.clickListener = activity.commentListener;
					} else if (column.field.equals("description")) {
						cell = new CellValue(row.description, 5, 3);
						cell.clickListener = activity.descriptionListener;
					} else if (column.field.equals("action")) {
						cell = new CellValue(cursor.getString(columnIndex), 5, 3);
						cell.clickListener = activity.actionListener;
					} else if (column.field.equals("of_base")) {
						cell = new CellValue("", 1, 3);
						cell.clickListener = activity.baseListener;
					} else if (!column.field.equals("markup") && !column.field.equals("sumProfit")) {
						if (columnIndex == -1) {
							cell = new CellValue("", 1, 3);
						} else if (column.dataType.equals("int")) {
							cell = new CellValue(String.valueOf(cursor.getInt(columnIndex)), 1, 5);
						} else if (column.dataType.equals("float")) {
							cell = new CellValue(String.format(Locale.US, format, cursor.getFloat(columnIndex)), 1, 5);
						} else {
							cell = new CellValue(cursor.getString(columnIndex), 5, 3);
						}
					} else {
						double markup;
						if (row.costPrice > 0.0) {
							markup = row.price - row.costPrice;
						} else {
							markup = 0.0;
						}
						if (column.field.equals("sumProfit")) {
							cell = new CellValue(String.format(Locale.US, format, (float) (markup * row.profit / 100.0)), 1, 5);
						} else {
							cell = new CellValue(String.format(Locale.US, format, markup), 1, 5);
						}
					}
					// The view id and the column are kept on the cell, so a later redraw can find
					// the cell's view within its row.
					cell.viewId = ++cellId;
					cell.column = column;
					row.cells.add(cell);
				}
				if (activity.loadCancelled) {
					break;
				}
				row.position = position;
				// Rows with a sort attribute are inserted at the front in query order. Rows A, B*,
				// C, D* end up as B, D, A, C.
				if (attributeFirst.contains(productId)) {
					activity.rows.add(firstCount++, row);
				} else {
					activity.rows.add(row);
				}
				position++;
			}
			cursor.close();
			// a row's position is its place in the list, which its cells' listeners read
			for (int k = 0; k < activity.rows.size(); k++) {
				((ProductRow) activity.rows.get(k)).position = k;
			}
		} catch (Exception e) {
			// On an error, the rows built so far stay in the list and the error is logged.
			e.printStackTrace();
			AppUtils.logError("ProductChoiceActivity.loadData: " + e.getMessage());
		} finally {
			db.close();
		}
	}

	/** Draws the rows again after their values changed. */
	final void refreshList() {
		// Does nothing while no adapter is set.
		if (listView.getAdapter() != null) {
			((ItemListAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	/** The unit of measure of a product by its id, null when there is none. */
	final MeasureUnit findMeasureUnit(String productId, String unitId) {
		// Matches both the unit id and the product id, so each product has its own unit list. A
		// null unitId never matches.
		for (Object item : measureUnits) {
			MeasureUnit unit = (MeasureUnit) item;
			if (unit.getId().equals(unitId) && unit.getProductId().equals(productId)) {
				return unit;
			}
		}
		return null;
	}

	/** The name of a promotion, "" when there is none. */
	final String discountName(String discountId) {
		String name = "";
		if (discountId == null) return name;
		DatabaseHelper db = new DatabaseHelper(this);
		db.openDefault();
		try {
			Cursor cursor = db.database.query("discounts_product", new String[]{"name"}, "id_discount=?", new String[]{discountId}, null, null, null);
			// A missing promotion or a null name leaves the empty name.
			if (cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0);
			cursor.close();
		} finally {
			db.close();
		}
		return name;
	}

	/** Units of measure of the products, and the main storage the storage button switches to. */
	final void loadMeasureUnitsAndStorage() {
		// ownStorageId keeps the request's storage. Units are appended to measureUnits, which
		// findMeasureUnit searches.
		ownStorageId = storageId;
		DatabaseHelper db = new DatabaseHelper(this);
		db.openDefault();
		try {
			Cursor cursor = db.database.query("nomen_units", new String[]{"id_record", "name", "id_product", "count", "weight"}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				measureUnits.add(new MeasureUnit(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4)));
			}
			cursor.close();
			// Looks for a master storage other than the request's one. It is used only when the
			// request has a storage.
			cursor = db.database.query("storage", new String[]{"id_storage"}, "master=? AND id_storage<>?", new String[]{"1", String.valueOf(storageId)}, null, null, null);
			if (ownStorageId != null && cursor.moveToFirst()) otherStorageId = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			AppUtils.logError("ProductChoiceActivity.loadMeasureUnits: " + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/** The discount for all lines; lines with a locked discount keep theirs. */
	final void showDiscountDialog() {
		// The field accepts decimal numbers. DiscountApplyListener2 receives it and applies the
		// value when the positive button is pressed.
		EditText discount = new EditText(this);
		discount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Скидка, %");
		builder.setView(discount);
		builder.setPositiveButton("Ок", new DiscountApplyListener2(this, discount));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	/** The filter dialog: empty remains and prices, the price bounds and the product attributes. */
	final void showFilterDialog() {
		// Pending edits are saved first, because applying the filter reloads rows from the
		// database. The layout's own buttons are hidden because the dialog supplies its own.
		if (hasPendingChanges) { saveData(); hasPendingChanges = false; setResult(101); };
		LinearLayout view = (LinearLayout) View.inflate(this, R.layout.product_choice_filter, null);
		view.findViewById(R.id.btnOk).setVisibility(View.GONE);
		view.findViewById(R.id.btnCancel).setVisibility(View.GONE);
		CheckBox hideNullRemains = (CheckBox) view.findViewById(R.id.cbHideNullRemains);
		CheckBox hideNullPrices = (CheckBox) view.findViewById(R.id.cbHideNullPrices);
		CheckBox priceFrom = (CheckBox) view.findViewById(R.id.cbPriceFrom);
		CheckBox priceTo = (CheckBox) view.findViewById(R.id.cbPriceTo);
		EditText priceFromText = (EditText) view.findViewById(R.id.edPriceFrom);
		EditText priceToText = (EditText) view.findViewById(R.id.edPriceTo);
		hideNullRemains.setChecked(filterSettings.hideNullRemains);
		hideNullPrices.setChecked(filterSettings.hideNullPrices);
		priceFrom.setChecked(filterSettings.priceFromChecked);
		priceTo.setChecked(filterSettings.priceToChecked);
		priceFromText.setText(String.valueOf(filterSettings.priceFromValue));
		priceToText.setText(String.valueOf(filterSettings.priceToValue));
		for (Object item : filterSettings.attributes) {
			ProductAttribute attribute = (ProductAttribute) item;
			CheckBox box = (CheckBox) View.inflate(this, R.layout.product_choice_attribute, null);
			box.setText(attribute.getName());
			box.setTag(attribute.getId());
			box.setChecked(filterSettings.selectedAttributes.contains(attribute.getId()));
			view.addView(box);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Фильтр подбора");
		builder.setView(view);
		// Each attribute checkbox carries its attribute id as its tag, so
		// ProductChoiceSaveListener can rebuild the selected attributes from the view.
		builder.setPositiveButton("Применить", new ProductChoiceSaveListener(this, hideNullRemains, hideNullPrices, priceFrom, priceTo, priceToText, priceFromText, view));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	// сортировка по колонке, которая вычисляется не в запросе
	static boolean isCalculatedSortColumn(ProductChoiceActivity activity) {
		// True when the sort column is one whose value loadData computes per row rather than one
		// taken from a query column.
		return activity.sortColumn.equals("sells_a_day") || activity.sortColumn.equals("sells_a_week")
				|| activity.sortColumn.equals("sells_a_month") || activity.sortColumn.equals("price_type")
				|| activity.sortColumn.equals("markup") || activity.sortColumn.equals("sumProfit");
	}
	
	/**
	 * Field initializers run while the activity is constructed. Each listener gets this activity
	 * and is shared by every cell or button it is attached to.
	 */
	View.OnClickListener backspaceListener = new KeypadBackspaceClickListener(this);

	View.OnClickListener digitListener = new KeypadAppendClickListener(this);

	View.OnClickListener decimalListener = new ProductDecimalPointListener(this);

	View.OnClickListener okListener = new OkClickListener(this);

	View.OnClickListener priceTypeListener =new PriceTypeClickListener(this);

	View.OnClickListener countListener = new CountColumnClickListener(this);

	View.OnClickListener seriesListener = new SeriesColumnClickListener(this);

	View.OnClickListener restListener = new RestColumnClickListener(this);

	View.OnClickListener packsListener = new PackColumnClickListener(this);

	View.OnClickListener headerListener = new ProductChoiceItemClickListener(this);

	View.OnLongClickListener headerLongListener = new ProductChoiceLongClickListener(this);

	View.OnClickListener priceListener = new PriceColumnClickListener2(this);

	View.OnClickListener priceClientListener = new PriceColumnClickListener(this);

	View.OnClickListener measureListener = new MeasureUnitClickListener(this);

	View.OnClickListener commentListener = new CommentColumnClickListener(this);

	View.OnClickListener descriptionListener = new DescriptionColumnClickListener(this);

	View.OnClickListener actionListener = new DiscountsDialogClickListener(this);

	View.OnClickListener baseListener = new BaseToggleClickListener(this);

	/**
	 * Added to the scanner in onResume and removed in onPause.
	 */
	final Handler uiHandler = new ScannerMessageHandler2(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater =  getMenuInflater();
		inflater.inflate(R.menu.productchouce_menu, menu);
		return true;
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		// Finish saves pending edits and returns 101. Cancel clears the flag and closes without
		// saving.
		switch (item.getItemId()) {
			case R.id.itFinishChoise:
				if (hasPendingChanges){
					saveData();
					setResult(101);
				};	
				this.finish();
				result = true;
				break;
			case R.id.itCancelChoice:
				hasPendingChanges = false;
				this.finish();
				result = true;
				break;
			// Search saves first, because a 105 result from SearchActivity replaces the filter and
			// reloads the rows.
			case R.id.itSearchProduct:
				if (hasPendingChanges) { saveData(); hasPendingChanges = false; setResult(101); };
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("search_table", "products");
				intent.putExtra("filter_field", new String[]{"name_lower", "barcode"});
				intent.putExtra("result_field", "name");
				intent.putExtra("id_field", "id_product");
				startActivityForResult(intent, 0);
				result = true;
				break;
			// This menu dialog offers only the two hide flags; its own OK and Cancel buttons go to
			// FilterOkClickListener and FilterCancelClickListener.
			case R.id.itFilterProduct:
				if (hasPendingChanges) { saveData(); hasPendingChanges = false; setResult(101); };

				final Dialog dialog = new Dialog(this, R.style.AB_Dialog);
				dialog.setContentView(R.layout.product_choice_filter);
				dialog.setTitle("\u0424\u0438\u043b\u044c\u0442\u0440 \u043f\u043e\u0434\u0431\u043e\u0440\u0430");
				dialog.setCancelable(true);
				
				CheckBox hideNullRemains = (CheckBox)dialog.findViewById(R.id.cbHideNullRemains);
				CheckBox hideNullPrices  = (CheckBox)dialog.findViewById(R.id.cbHideNullPrices);
				Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
				Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
				// заполняем состояние флажков
				hideNullRemains.setChecked(filterSettings.hideNullRemains);
				hideNullPrices.setChecked(filterSettings.hideNullPrices);
			
				okBtn.setOnClickListener(new FilterOkClickListener(this, hideNullRemains, hideNullPrices, dialog));
				
				cancelBtn.setOnClickListener(new FilterCancelClickListener(this, dialog));
				
				dialog.show();
				result = true;
				break;
			// Saves first, because a 106 result from the column editor reloads the rows.
			case R.id.itColumnEdit:
				if (hasPendingChanges) { saveData(); hasPendingChanges = false; setResult(101); };
		   		startActivityForResult(new Intent(this, ColumnEditorActivity.class), 0);
				result = true;
				break;
		}
		// Items not handled above go to the default handling.
		if (!result) result = super.onOptionsItemSelected(item);
		return result;
	}
}
