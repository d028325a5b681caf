/*
 * Lists products joined with temporary supply rows and opens SupplyItemActivity for a tapped
 * product, applying its result to the in-memory item at selectedIndex. Filters come from
 * FilterSettingsActivity or from barcode scans delivered through updateHandler while the screen is
 * in the foreground. Both filter sources go through onActivityResult with code 105 and reload the
 * list. The sort order lives in a SortOrder that is loaded in onCreate and saved on back. On back,
 * each modified item is written to temp_supply_data and result 101 is set.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

public class SupplyListActivity extends Activity {

	ListView productList;
	ToggleButton sortToggle;

	//параметры документа
	String requestId, customerId, addressId, filterText, categoryId;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	String ptId;

	/**
	 * Holds sortType; its toString supplies the secondary ORDER BY terms used by loadItems.
	 */
	SortOrder supplySession;

	/**
	 * Index into items of the product being edited; onActivityResult writes the returned values to
	 * that entry.
	 */
	int selectedIndex = -1;

	/**
	 * Raw list of SupplyItem objects, rebuilt by loadItems and indexed by list position.
	 */
	ArrayList items = new ArrayList();

	// 1 - сначала изменённые, 2 - по имени Я-А, иначе по имени А-Я
	final void setSortState(int sort) {
		if (sort == 1) {
			sortToggle.setChecked(true);
		} else
		if(sort == 2){
			sortToggle.setTextOn("Я-А");
			sortToggle.setChecked(true);
		} else {
			sortToggle.setTextOn("А-Я");
			sortToggle.setChecked(false);

		}
	}

	/**
	 * This handler is registered with the app's bluetooth scanner in onResume and removed in
	 * onPause, so scans reach only the visible screen.
	 */
	final android.os.Handler updateHandler = new SupplyUpdateHandler(this);

	// поиск товаров по штрихкоду, при совпадениях список фильтруется
	void findProductByCode(String code) {
		Log.v("SupplyListActivity", "findProductByCode " + code);
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		int found;
		try {
			// Counts products whose barcode contains the code anywhere; any % or _ inside the code
			// acts as a LIKE wildcard.
			Cursor cursor = dbHelper.db.query("products", new String[]{"COUNT(id_product)"}, "barcode like ?",
					new String[]{"%" + code + "%"}, null, null, null);
			if (cursor.moveToFirst()) {
				found = cursor.getInt(0);
			} else {
				found = 0;
			}
			cursor.close();
		} finally {
			dbHelper.close();
		}
		// On a match, the barcode filter takes the same onActivityResult path (code 105) as the
		// filter screen. The toast shows the count even when it is 0.
		if (found > 0) {
			Intent intent = new Intent();
			intent.putExtra("filter",
					new CommonClasses.FilterResult("products", new String[]{"barcode"},
					code.toLowerCase(Locale.getDefault())));
			onActivityResult(0, 105, intent);
		}
		Toast.makeText(this, "Найдено: " + found + " позиций", Toast.LENGTH_SHORT).show();
	}

	/**
	 * If setFilterString is false, filterString is discarded. Any category other than the all-zero
	 * id adds an id_category=? condition bound to categoryID. Products without a temp_supply_data
	 * row have a NULL count, which SQLite sorts last under DESC, so products with entered amounts
	 * come first and the SortOrder terms order the rest. Exceptions are only printed, and the
	 * adapter is set after finally, so whatever was read is still shown.
	 */
	final void loadItems(String categoryID, boolean setFilterString, String filterString) {
		items.clear();
		if (!setFilterString)
			filterString = null;

		String selectionArgs[] = null;
		if (!categoryID.equals("00000000-0000-0000-0000-000000000000")) {
			filterString = filterString != null ? filterString + " AND id_category=?" : "id_category=?";
			selectionArgs = new String[]{categoryID};
		}

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();

		try {
			Cursor cursor;

			String productsSQL = "SELECT products.id_product, products.name, products.name_lower, " +
					"products.product_type AS product_type, products.color as color, " +
					"temp_supply_data.count, temp_supply_data.price, temp_supply_data.req_sum FROM products " +
					"LEFT JOIN temp_supply_data ON products.id_product = temp_supply_data.id_product ";

			productsSQL = filterString != null ? productsSQL + "WHERE " + filterString : productsSQL;

			productsSQL += " ORDER BY temp_supply_data.count DESC";

			String sortList = supplySession.toString();

			if (sortList.length() > 0) {
				productsSQL = productsSQL + ", " + sortList;
			}
			cursor = dbHelper.db.rawQuery(productsSQL, selectionArgs);
			while (cursor.moveToNext()) {
				SupplyItem supplyItem = new SupplyItem(this);
				supplyItem.load(cursor);

				items.add(supplyItem);
			}

			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}

		RemainsAdapter remains = new RemainsAdapter(this, items);
		productList.setAdapter(remains);

	}

	class SearchClickListener3 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent (SupplyListActivity.this, FilterSettingsActivity.class);
			startActivityForResult(intent, 105);
		}
	}

	class BackClickListener3 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SupplyListActivity.this.onBackPressed();
		}
	}

	/**
	 * Clicks cycle the sort through three states. State 0 shows unchecked, so a click checks it
	 * and moves to 2 (Я-А); state 2 is checked, and a click unchecks it and moves to 1; state 1 is
	 * checked, and a click unchecks it and moves to 0. Each change reloads the list with the
	 * current filter.
	 */
	class SortToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(supplySession.sortType) {
				case 1:
					if(sortToggle.isChecked()) {
						sortToggle.setTextOn("Я-А");
						supplySession.sortType = 2;
					}
					else
						supplySession.sortType = 0;
					break;
				case 0:
					sortToggle.setTextOn("Я-А");
					if(sortToggle.isChecked())
						supplySession.sortType = 2;
					else
						supplySession.sortType = 1;
					break;
				case 2:
					sortToggle.setTextOn("А-Я");
					if(sortToggle.isChecked())
						supplySession.sortType = 0;
					else
						supplySession.sortType = 1;
					break;
			}
			loadItems(categoryId, filterText != null, filterText);
		}

	}

	
	/**
	 * These keys match those SupplyItemActivity reads in onCreate; requestCode is 0.
	 */
	class ProductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SupplyListActivity.this, SupplyItemActivity.class);
			SupplyItem item = (SupplyItem) items.get(position);
			selectedIndex = position;
			
			intent.putExtra("name", item.name);
			intent.putExtra("count", item.count);
			intent.putExtra("price", item.price);
			intent.putExtra("req_sum", item.sum);
			intent.putExtra("product_type", item.productType);
			intent.putExtra("id_product", item.productId);
			intent.putExtra("id_customer", customerId);
			intent.putExtra("id_request", requestId);
			
			startActivityForResult(intent, 0);
		}
		
	};
	  
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A returned count of zero or less leaves the item unchanged.
		if(resultCode == 1000) {
			float count = data.getFloatExtra("count", 0);
			if(count > 0) {
				float price = data.getFloatExtra("price", 0);
				float sum = data.getFloatExtra("req_sum", 0);
				
				SupplyItem item = (SupplyItem)items.get(selectedIndex);
				item.count = count;
				item.price = price;
				item.sum = sum;
				item.update();
			}
		}
		
		// A filter result replaces the filter text and resets the category to the all-zero id, so
		// no category condition is added.
		if(resultCode == 105) {
			CommonClasses.FilterResult filter = (CommonClasses.FilterResult) data.getParcelableExtra("filter");
			filterText = filter.toString();
			categoryId = "00000000-0000-0000-0000-000000000000";
			loadItems(categoryId, filterText != null, filterText);
		}
          
    }

	/**
	 * Saves the sort order first. Then, for each modified item, it opens a helper and writes in
	 * that item's own transaction. If nothing was modified, no result is set here.
	 */
	@Override
	public void onBackPressed() {
		supplySession.save(this);
		for(ListItem item : (ArrayList<ListItem>)items) {
			SupplyItem supplyItem = (SupplyItem) item;
			if(supplyItem.isModified()) {
				setResult(101);
				
				ContentValues values = new ContentValues();
				values.put("count", supplyItem.count);
				values.put("price", supplyItem.price);
				values.put("req_sum", supplyItem.sum);
				// данные документа
				DatabaseHelper databaseHelper = new DatabaseHelper(this);
				
				databaseHelper.open();
				
				databaseHelper.db.beginTransaction();
				
				// On an exception the transaction ends without being marked successful, so that
				// item's change is rolled back while later items are still saved.
				try {
					// Если присутствовали а теперь удалены, удаляем сведения о них
					if(supplyItem.count == -1) 
						databaseHelper.db.delete("temp_supply_data", 
												"id_record=? AND id_product=?", 
												new String[]{requestId, supplyItem.productId});
					// Если не было, добавляем сведения о продукте
					else if(supplyItem.initialCount == -1) {
						values.put("id_product", supplyItem.productId);
						values.put("id_record", requestId);
						databaseHelper.db.insert("temp_supply_data", null, values);
					}
					else // только обновляем данные существующей позиции
						databaseHelper.db.update("temp_supply_data", values, "id_record=? AND id_product=?", new String[]{requestId, supplyItem.productId});
					
					databaseHelper.db.setTransactionSuccessful();
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				finally {
					databaseHelper.db.endTransaction();
					databaseHelper.close();
				}
			}
		}
		
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.remains_list);
        
        productList = (ListView) findViewById(R.id.lvProductList);
		ImageButton BackButton = (ImageButton) findViewById(R.id.btnBack);
		ImageButton searchButton = (ImageButton) findViewById(R.id.ibSearch);
		sortToggle = (ToggleButton) findViewById(R.id.tbSort);

        // The filter extra may be null, in which case loadItems drops the filter.
        requestId = getIntent().getStringExtra("requestID");
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("addressID");
		categoryId = getIntent().getStringExtra("categoryID");
		urlicoId = getIntent().getStringExtra("id_urlico");
		filterText = getIntent().getStringExtra("filter");
		ptId = getIntent().getStringExtra("id_pt");

		BackButton.setOnClickListener(new BackClickListener3());
		searchButton.setOnClickListener(new SearchClickListener3());

		productList.setOnItemClickListener(new ProductItemClickListener());

		supplySession = new SortOrder();
		supplySession.load(this);
		// The sort state is restored into the toggle before the click listener is attached and
		// before the first load runs.
		setSortState(supplySession.sortType);
		sortToggle.setOnClickListener(new SortToggleClickListener());

		loadItems(categoryId, filterText != null, filterText);
    }
	
	@Override
	protected void onPause() {
		((AClientApp) getApplication()).bluetoothScanner.removeListener(updateHandler);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		((AClientApp) getApplication()).bluetoothScanner.addListener(updateHandler);
	
		super.onResume();
	}

}
