/*
 * Lists products with their remain counts, filtered by category and by an optional filter
 * condition, and ordered by count first and then by the saved sort. loadProducts rebuilds the list
 * from a query and sets a fresh adapter. onActivityResult with result code 105 takes a filter,
 * resets the category to all and reloads. Barcodes from the Bluetooth scanner reach
 * findProductByCode through the handler registered while the screen is resumed, and that method
 * feeds a barcode filter back into onActivityResult.
 */
package com.gartedex.aclient.documents.remains;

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
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.BaseItem;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;

public class RemainsListActivity extends AbstractBaseActivity {
	
	ListView listView;
	SortOrder sortSettings;
	
	ToggleButton sortToggle;
	
	String categoryId;			/* === происхождение === */
	String addressId;
	String customerId;
	String requestId;
	String filter;
	/**
	 * Overwritten in onCreate by the "id_urlico" intent extra.
	 */
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	
	final ArrayList products = new ArrayList();
	
	/**
	 * Rule 1 only checks the toggle and keeps its current on-label. Rule 2 checks it with the
	 * reverse-alphabet label. Any other rule unchecks it with the forward label.
	 */
	final void updateSortToggle(int aSortType)
	{
		if (aSortType == 1)
			sortToggle.setChecked(true);
		else if (aSortType == 2)
		{
			sortToggle.setTextOn("Я-А");
			sortToggle.setChecked(true);
		}
		else
		{
			sortToggle.setTextOn("А-Я");
			sortToggle.setChecked(false);
		}
	}
	
	/**
	 * Registered with the scanner in onResume and removed in onPause, so scans reach this list
	 * only while it is in front.
	 */
	final Handler refreshHandler = new ScannerMessageHandler(this);

	static void findProductByCode(RemainsListActivity activity, String code)
	{
		Log.v("RemainsListActivity", "findProductByCode " + code);
		
		DatabaseHelper helper = new DatabaseHelper(activity);
		helper.open();
		
		int count;
		try
		{
			// LIKE with wildcards on both sides counts partial matches: a code of "4601" counts
			// every barcode that contains it.
			Cursor cursor = helper.db.query("products", new String[] {"COUNT(id_product)"},
					"barcode like ?", new String[] {"%" + code + "%"},
					null, null, null);
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			else
				count = 0;
			cursor.close();
		}
		finally
		{
			helper.close();
		}
		
		// show only the found products
		if (count > 0)
		{
			Intent data = new Intent();
			data.putExtra("filter", new CommonClasses.FilterResult("products", new String[] {"barcode"},
					code.toLowerCase(Locale.getDefault())));
			// The filter is delivered by calling onActivityResult directly with result code 105,
			// the same path any result with that code takes, so the list reloads showing only
			// barcode matches.
			activity.onActivityResult(0, 105, data);
		}
		
		// The count toast is shown even when nothing matched, in which case the list is left as it
		// was.
		Toast.makeText(activity, "Найдено: " + count + " позиций", Toast.LENGTH_SHORT).show();
	}

	final void loadProducts(String aIDCategory, boolean aApplyFilter, String aFilter1)
	{
		products.clear();
		
		String filter = null;
		String[] filterParams = null;
		
		if (aApplyFilter)
			filter = aFilter1;
		
        // The all-zero category id adds no category condition. Any other id is added as a bound
        // parameter, joined with "and" after the filter when there is one. The filter text itself
        // goes into the SQL as it is, with no bound arguments of its own.
        if (!aIDCategory.equals("00000000-0000-0000-0000-000000000000"))
        {
        	if (filter != null)
        		filter += " and id_category=?";
        	else
        		filter = "id_category=?";
        	filterParams = new String[] {aIDCategory};
        }
        
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.open();
		
		try
		{
    		// The LEFT JOIN keeps products that have no temp_remain_data row; their count comes
    		// back null.
    		String sql = "SELECT products.id_product, " +
    				"products.name, " +
    				"products.name_lower, " +
    				"products.color, " +
    				"temp_remain_data.count " +
    				"FROM products " +
    				"LEFT JOIN temp_remain_data on products.id_product = temp_remain_data.id_product ";
    		
    		if (filter != null)
    			sql += "WHERE "+filter;
    		
    		// Count ordering comes first and the saved sort only breaks ties. With both a filter
    		// and a category, the tail reads "WHERE <filter> and id_category=? ORDER BY
    		// temp_remain_data.count DESC, <sort>".
    		sql += " ORDER BY temp_remain_data.count DESC";
    		
    		String sortOrder = sortSettings.toString();
    		if (sortOrder.length() > 0)
    			sql += ", " + sortOrder;
			
			Cursor cursor = helper.db.rawQuery(sql, filterParams);
			while(cursor.moveToNext())
			{
				BaseItem item = new BaseItem(this);
				item.loadFromCursor(cursor);
				products.add(item);
			}
			cursor.close();
		}
		catch(Exception exc)
		{
			// A failed query is only printed; the adapter is still set, with whatever rows were
			// read before the failure.
			exc.printStackTrace();
		}
		finally
		{
			helper.close();
		}
		
		// A new adapter is set on each load rather than the old one being updated.
		final ItemListAdapter adapter = new ItemListAdapter(this,products);
		
		listView.setAdapter(adapter); 
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		// Any other result code is ignored. The category is reset to all so that a filter searches
		// every category.
		if (aResultCode == 105)
		{
			CommonClasses.FilterResult filterResult = (CommonClasses.FilterResult)aData.getParcelableExtra("filter");
			this.filter = filterResult.toString();
			this.categoryId = "00000000-0000-0000-0000-000000000000";
			loadProducts(categoryId, this.filter!=null, this.filter);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The intent carries forceClose back to the category tree, as the other product lists do.
		setResult(RESULT_OK, getIntent());
		// The sort and the changed counts are saved in the background, then the list closes.
		runTask(new SaveRemainsTask(this));
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
	    	
		super.onCreate(aSavedInstanceState);
		
		setContentView(R.layout.remains_list);
		
		this.listView			= (ListView)	findViewById(R.id.lvProductList);
		ImageButton btnBack 	= (ImageButton) findViewById(R.id.btnBack);
		ImageButton ibSearch 	= (ImageButton) findViewById(R.id.ibSearch);
		this.sortToggle		= (ToggleButton)findViewById(R.id.tbSort);
		
		this.requestId	= this.getIntent().getStringExtra("id_record");
		this.customerId	= this.getIntent().getStringExtra("id_customer");
		this.addressId	= this.getIntent().getStringExtra("id_address");
		this.categoryId	= this.getIntent().getStringExtra("id_category");
		this.urlicoId	= this.getIntent().getStringExtra("id_urlico");
		this.filter = this.getIntent().getStringExtra("filter");
		
		btnBack.setOnClickListener(new BackClickListener(this));
		btnBack.setOnLongClickListener(new ForceCloseLongClickListener(this));
		ibSearch.setOnClickListener(new SearchClickListener(this));
		
		// The sort settings are loaded before the first loadProducts, which reads them to build
		// its ORDER BY.
		sortSettings = new SortOrder(2);
		
		sortSettings.load(this);
		updateSortToggle(sortSettings.sortRule);
		
		sortToggle.setOnClickListener(new SortToggleListener(this));
		sortToggle.setOnLongClickListener(new SortingHintLongClickListener(this));
		
		// At start the intent's filter is applied only if one was passed.
		loadProducts(categoryId, filter != null, filter);
	}

	@Override
	protected void onPause()
	{
		((AClientApp)getApplication()).bluetoothScanner.removeListener(refreshHandler);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
        ((AClientApp) getApplication()).bluetoothScanner.addListener(refreshHandler);
		super.onResume();
	}
}
