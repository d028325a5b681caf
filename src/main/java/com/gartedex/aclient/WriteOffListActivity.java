/*
 * Shows the products available in one storage alongside any write-off counts already entered for a
 * request, and writes the user's count edits back when leaving. onCreate reads the request,
 * customer, category, storage and filter values from the launching intent, restores the sort order
 * and calls loadProducts. A new filter, whether returned by another screen or built by
 * findProductByCode from a scanned barcode, comes in through onActivityResult with result code 105
 * and reloads the list. The scanner listener is added in onResume and removed in onPause.
 * onBackPressed saves each changed item before the activity finishes.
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

public class WriteOffListActivity extends Activity {
	String urlicoId = "00000000-0000-0000-0000-000000000000", customerId, addressId, categoryId, storageId, filter, requestId;
	SortOrder sortOrder;
	ListView productList;
	ToggleButton sortToggle;
	final ArrayList<ListItem> products = new ArrayList<ListItem>();
	final Handler handler = new ReloadHandler(this);
	/**
	 * State 1 checks the toggle without changing its label, state 2 checks it with the reversed
	 * label, and any other value restores the forward label and unchecks it.
	 */
	void setSortState(int state){
		if(state == 1) sortToggle.setChecked(true);
		else if(state == 2){
			sortToggle.setTextOn("\u042F-\u0410");
			sortToggle.setChecked(true);
		}
		else{
			sortToggle.setTextOn("\u0410-\u042F");
			sortToggle.setChecked(false);
		}
	}
	// Counts products whose barcode contains the code; if any, filters the list by barcode.
	static void findProductByCode(WriteOffListActivity activity, String code){
		Log.v("WriteOffListActivity", "findProductByCode " + code);
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.open();
		int found;
		try{
			// The count query uses its own helper, which the finally block closes before any UI
			// work.
			Cursor countCursor = dbHelper.database.query("products", new String[]{"COUNT(id_product)"},
					"barcode like ?", new String[]{"%" + code + "%"}, null, null, null);
			if(countCursor.moveToFirst()) found = countCursor.getInt(0);
			else found = 0;
			countCursor.close();
		}
		finally{
			dbHelper.close();
		}
		if(found > 0){
			Intent intent = new Intent();
			intent.putExtra("filter", new CommonClasses.FilterResult("products", new String[]{"barcode"},
					code.toLowerCase(Locale.getDefault())));
			// Calls onActivityResult directly with code 105 so that a barcode match reloads the
			// list the same way a filter returned by another screen does. The toast still appears
			// when found is 0.
			activity.onActivityResult(0, 105, intent);
		}
		Toast.makeText(activity, "\u041d\u0430\u0439\u0434\u0435\u043d\u043e: " + found + " \u043f\u043e\u0437\u0438\u0446\u0438\u0439",
				Toast.LENGTH_SHORT).show();
	}
	void loadProducts(String category, boolean isSearch, String filterText){
		products.clear();
		String search = null;
		String[] categoryArgs = null;
		if(isSearch) search = filterText;
		// The category condition is joined with AND so that it narrows any search text rather than
		// replacing it.
		if(!category.equals("00000000-0000-0000-0000-000000000000")){
			if(search != null){
				search += " and id_category=?";
			}
			else{
				search = "id_category=?";
			}
			categoryArgs = new String[]{category};
		}
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
    	String query = "SELECT products.id_product, products.name, products.name_lower, (SELECT SUM(series.count) FROM series WHERE series.id_product=products.id_product " +
    			"AND series.id_storage=?) as storage_count, products.color, temp_writeoff_data.count " +
    			"FROM products LEFT JOIN temp_writeoff_data on products.id_product = temp_writeoff_data.id_product ";
    	if(search != null) query += "WHERE " + search;
    	// Products that already have a write-off count sort first, and the saved sort order, when
    	// it is not empty, becomes the secondary key.
    	query += " ORDER BY temp_writeoff_data.count DESC";
    	String sort = sortOrder.toString();
    	if(sort.length() > 0) query += ", " + sort;
    	try{
    		// storageId always comes first because the subquery's placeholder appears before the
    		// WHERE clause. The category argument, when there is one, fills the second
    		// placeholder.
    		String[] queryArgs = categoryArgs == null ? new String[]{String.valueOf(storageId)}
    				: new String[]{String.valueOf(storageId), categoryArgs[0]};
    		Cursor dataTable = dbHelper.database.rawQuery(query, queryArgs);
    		while(dataTable.moveToNext()){
    			WriteOffItem item = new WriteOffItem(this);
    			item.loadFromCursor(dataTable);
    			products.add(item);
    		}
    		dataTable.close();
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	finally{
    		dbHelper.close();
    	}
    	RemainsAdapter adapter = new RemainsAdapter(this, products);
    	productList.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remains_list);
		productList = (ListView)findViewById(R.id.lvProductList);
		ImageButton back = (ImageButton)findViewById(R.id.btnBack);
		ImageButton search = (ImageButton)findViewById(R.id.ibSearch);
		sortToggle = (ToggleButton)findViewById(R.id.tbSort);
		Intent intent = getIntent();
		
		requestId = intent.getStringExtra("requestID");
		customerId = intent.getStringExtra("id_customer");
		addressId = intent.getStringExtra("addressID");
		categoryId = intent.getStringExtra("categoryID");
		urlicoId = intent.getStringExtra("id_urlico");
		storageId = intent.getStringExtra("id_storage");
		filter = intent.getStringExtra("filter");
		back.setOnClickListener(new BackClickListener4(this));
		search.setOnClickListener(new SearchClickListener4(this));
		sortOrder = new SortOrder();
		
		sortOrder.load(this);
		setSortState(sortOrder.state);
		sortToggle.setOnClickListener(new SortClickListener3(this));
		
		// A filter passed in the intent turns on search mode for the first load.
		loadProducts(categoryId, filter != null, filter);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 105){
			CommonClasses.FilterResult filterResult = data.getParcelableExtra("filter");
			filter = filterResult.toString();
			// The category is reset so that filtered results span all categories.
			categoryId = "00000000-0000-0000-0000-000000000000";
			loadProducts(categoryId, filter != null, filter);
		}
	}
	@Override
	public void onBackPressed() {
		// The sort order is saved even when no item changed.
		sortOrder.save(this);
		for(ListItem item : products){
			WriteOffItem woi = (WriteOffItem)item;
			if(woi.isChanged()){
				// Result 101 tells the caller that at least one item was changed.
				setResult(101);
				ContentValues values = new ContentValues();
				values.put("count", woi.count);
			
				DatabaseHelper dbHelper = new DatabaseHelper(this);
				dbHelper.open();
				dbHelper.database.beginTransaction();
				try{
					// A count that is back at its initial value deletes the row. If savedCount
					// still equals initialCount, the item is treated as having no row yet and gets
					// an insert. Otherwise the existing row is updated.
					if(woi.count == woi.initialCount)
						dbHelper.database.delete("temp_writeoff_data", "id_record=? AND id_product=?", 
							new String[]{requestId, woi.productId});
					else{
						if(woi.savedCount == woi.initialCount){
							values.put("id_product", woi.productId);
							values.put("id_record", requestId);
							dbHelper.database.insert("temp_writeoff_data", null, values);
						}
						else dbHelper.database.update("temp_writeoff_data", values, "id_record=? AND id_product=?", 
								new String[]{requestId, woi.productId});
					}
					dbHelper.database.setTransactionSuccessful();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					dbHelper.database.endTransaction();
					dbHelper.close();
				}
			}
		}	
		super.onBackPressed();
	}

}
