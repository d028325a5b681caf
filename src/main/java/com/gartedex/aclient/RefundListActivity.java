/*
 * Shows a product list joined with the per-product counts and unit types stored in
 * temp_refunds_data, so those counts can be edited and saved back. onCreate reads the request,
 * category and filter from the launching intent, loads the sort settings and fills the list
 * through loadProducts. A barcode search or another screen's filter result arrives through
 * onActivityResult with code 105, which clears the category and reloads. On back, each modified
 * item is deleted, inserted or updated in temp_refunds_data and the result 101 is set. The handler
 * gets bluetooth scanner events only between onResume and onPause.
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

public class RefundListActivity extends Activity {
  ToggleButton sortToggle;
  SortSettings sortOrder;
  String filter;
  String customerId;
  ListView listView;

  String requestId;
  String addressId;
  String urlicoId = "00000000-0000-0000-0000-000000000000";
  final Handler handler = new RefundListHandler(this);
  String categoryId;

  /**
   * A value of 1 checks the toggle and keeps its current on-text, 2 sets the on-text to "Я-А" and
   * checks it, and any other value sets it to "А-Я" and unchecks it.
   */
  final void updateSortToggle(int tb) {
    if (tb == 1)
      sortToggle.setChecked(true);
    else if (tb == 2) {
      sortToggle.setTextOn("Я-А");
      sortToggle.setChecked(true);
    }
    else {
      sortToggle.setTextOn("А-Я");
      sortToggle.setChecked(false);
    }
  }

  /** Counts products whose barcode contains the code and, if any, applies a barcode filter. */
  static void findProductByCode(RefundListActivity activity, String code) {
    Log.v("RefundListActivity", "findProductByCode " + code);

    DatabaseHelper dh = new DatabaseHelper(activity);
    dh.open();

    int found;

    try {
      // The code is wrapped in % on both sides, so it matches anywhere in the barcode: "123"
      // matches "4601234".
      Cursor c = dh.database.query("products", new String[] {"COUNT(id_product)"}, "barcode like ?",
          new String[] {"%" + code + "%"}, null, null, null);

      if (c.moveToFirst())
        found = c.getInt(0);
      else
        found = 0;

      c.close();
    }
    finally {
      dh.close();
    }

    if (found > 0) {
      Intent intent = new Intent();
      intent.putExtra("filter", new CommonClasses.FilterResult("products", new String[] {"barcode"},
          code.toLowerCase(Locale.getDefault())));
      // Calls this activity's own result handler with code 105, so a barcode match takes the same
      // path as a returned filter: category reset, then reload.
      activity.onActivityResult(0, 105, intent);
    }

    // Shown even when nothing matched, as "0".
    Toast.makeText(activity, "Найдено: " + found + " позиций", Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Filled by loadProducts and read by onBackPressed, which casts each entry to PriceListItem.
   */
  final ArrayList<BaseItem> items = new ArrayList();
  
  final void loadProducts(String categoryId, boolean filtered, String filter) {
    items.clear();
    
    String search = null;
    String[] params = null;
    
    // When filtered is false, the filter text is dropped and only the category can restrict rows.
    if (!filtered)
      filter = null;
    
    // categoryId must not be null. Any id other than this constant adds id_category=? bound to it,
    // after the filter if there is one; with the constant, only the filter text applies.
    if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
      search = (filter == null ? "id_category=?" : filter + " and id_category=?");
      params = new String[] { categoryId };
    }
    else {
      search = filter;
    }
    
    DatabaseHelper dh = new DatabaseHelper(this);
    dh.open();
    
    try {
      String sql = "SELECT products.id_product, products.name, products.name_lower, products.color, temp_refunds_data.data_type, unit_type.name as data_name, temp_refunds_data.count FROM products LEFT JOIN temp_refunds_data on products.id_product = temp_refunds_data.id_product LEFT JOIN unit_type on unit_type.id_record = temp_refunds_data.data_type ";

      if (search != null)
        sql += "WHERE " + search;
      
      // SQLite sorts NULL last in DESC order, so products with a stored count come first and
      // products with no joined row come after them.
      sql += " ORDER BY temp_refunds_data.count DESC";
      
      String so = sortOrder.toString();
      
      // The saved sort order is added only as secondary keys, after the count.
      if (so.length() > 0)
        sql += ", " + so;
      
      Cursor c = dh.database.rawQuery(sql, params);

      while (c.moveToNext()) {
        PriceListItem i = new PriceListItem(this);
        i.load(c);
        items.add(i);
      }
      
      c.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "Ошибка загрузки списка", Toast.LENGTH_LONG).show();
    }
    finally {
      dh.close();
    }
    
    RemainsAdapter a = new RemainsAdapter(this, items);
    listView.setAdapter(a);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == 105) {
      CommonClasses.FilterResult f = data.getParcelableExtra("filter");
      
      filter = f.toString();
      // The category is reset so the filter applies across all products.
      categoryId = "00000000-0000-0000-0000-000000000000";
      
      loadProducts(categoryId, filter != null, filter);
    }
  };

  @Override
  public void onBackPressed() {
    sortOrder.save(this);
    
    for (BaseItem bi : items) {
      PriceListItem i = (PriceListItem)bi;
      
      // setResult(101) runs once for each modified item, which tells the caller that something
      // changed.
      if (i.isModified()) {
        setResult(101);
        
        ContentValues cv = new ContentValues();
          
        cv.put("count", i.count);
        cv.put("data_type", i.dataType);
        
        DatabaseHelper dh = new DatabaseHelper(this);
        
        dh.open();
        dh.database.beginTransaction();
        
        try {
          // If count returned to startCount, the row is deleted. If savedCount equals startCount,
          // a row is inserted. Otherwise it is updated. Example: startCount 0 and savedCount 0
          // with count 3 inserts; savedCount 3 with count 5 updates; count 0 deletes.
          if (i.count == i.startCount)
            dh.database.delete("temp_refunds_data", "id_record=? AND id_product=?", new String[] {requestId, i.itemId});
          else if (i.savedCount == i.startCount) {
            cv.put("id_product", i.itemId);
            cv.put("id_record", requestId);
            
            dh.database.insert("temp_refunds_data", null, cv);
          }
          else
            dh.database.update("temp_refunds_data", cv, "id_record=? AND id_product=?", new String[] {requestId, i.itemId});
          
          dh.database.setTransactionSuccessful();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        finally {
          dh.database.endTransaction();
          dh.close();
        }
        
      }
    }
    
    super.onBackPressed();
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.remains_list);
    
    listView = (ListView)findViewById(R.id.lvProductList);
    
    ImageButton backButton = (ImageButton) findViewById(R.id.btnBack); 
    ImageButton searchButton = (ImageButton) findViewById(R.id.ibSearch);
    sortToggle = (ToggleButton)findViewById(R.id.tbSort);

    Intent intent = getIntent();

    requestId = intent.getStringExtra("requestID");
    customerId = intent.getStringExtra("id_customer");
    addressId = intent.getStringExtra("addressID");
    categoryId = intent.getStringExtra("categoryID");
    urlicoId = intent.getStringExtra("id_urlico");
    filter = intent.getStringExtra("filter");
    
    backButton.setOnClickListener(new BackClickListener(this));
    searchButton.setOnClickListener(new SearchClickListener(this));
    
    sortOrder = new SortSettings();

    sortOrder.load(this);
    
    // Restores the toggle from the saved settings before the click listener is attached.
    updateSortToggle(sortOrder.DefaultSortState);
    
    sortToggle.setOnClickListener(new SortClickListener(this));

    loadProducts(categoryId, filter != null, filter);
  }

  /**
   * Removing the handler here matches its addition in onResume, so scanner events arrive only
   * while the activity is in the foreground.
   */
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
}
