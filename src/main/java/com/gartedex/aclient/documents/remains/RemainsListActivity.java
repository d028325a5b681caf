package com.gartedex.aclient.documents.remains;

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
import java.util.Iterator;
import java.util.Locale;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.R;

public class RemainsListActivity extends Activity {
	
	ListView listView;
	SortOrder sortSettings;
	
	ToggleButton sortToggle;
	
	String categoryId;			/* === происхождение === */
	String addressId;
	String customerId;
	String requestId;
	String filter;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	
	final ArrayList products = new ArrayList();
	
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
	
	final Handler refreshHandler = new RefreshHandler2(this);

	static void findProductByCode(RemainsListActivity activity, String code)
	{
		Log.v("RemainsListActivity", "findProductByCode " + code);
		
		DatabaseHelper helper = new DatabaseHelper(activity);
		helper.open();
		
		int count;
		try
		{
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
			activity.onActivityResult(0, 105, data);
		}
		
		Toast.makeText(activity, "Найдено: " + count + " позиций", Toast.LENGTH_SHORT).show();
	}

	final void loadProducts(String aIDCategory, boolean aApplyFilter, String aFilter1)
	{
		products.clear();
		
		String filter = null;
		String[] filterParams = null;
		
		if (aApplyFilter)
			filter = aFilter1;
		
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
    		String sql = "SELECT products.id_product, " +
    				"products.name, " +
    				"products.name_lower, " +
    				"products.color, " +
    				"temp_remain_data.count " +
    				"FROM products " +
    				"LEFT JOIN temp_remain_data on products.id_product = temp_remain_data.id_product ";
    		
    		if (filter != null)
    			sql += "WHERE "+filter;
    		
    		sql += " ORDER BY temp_remain_data.count DESC";
    		
    		String sortOrder = sortSettings.toString();
    		if (sortOrder.length() > 0)
    			sql += ", " + sortOrder;
			
			Cursor cursor = helper.db.rawQuery(sql, filterParams);
			while(cursor.moveToNext())
			{
				RemainItem item = new RemainItem(this);
				item.load(cursor);
				products.add(item);
			}
			cursor.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			helper.close();
		}
		
		final RemainsAdapter adapter = new RemainsAdapter(this,products);
		
		listView.setAdapter(adapter); 
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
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
        this.sortSettings.save(this);
		
		Iterator iterator = products.iterator();
		while(iterator.hasNext())
		{
			RemainItem item = (RemainItem) iterator.next();
			if (item.isChanged())
			{
				this.setResult(101);
				ContentValues values = new ContentValues();
				values.put("count", item.count);
				DatabaseHelper helper = new DatabaseHelper(this);
				helper.open();
				helper.db.beginTransaction();
				try
				{
					// no record needed, record not stored yet, or record changed
					if (item.count == item.emptyCount)
					{
						helper.db.delete("temp_remain_data", "id_remain=? AND id_product=?",new String[]{requestId,item.productId});
					}
					else if (item.initialCount == item.emptyCount)
					{
						values.put("id_product", item.productId);
						values.put("id_remain", this.requestId);
						helper.db.insert("temp_remain_data", null, values);
					}
					else
					{
						helper.db.update("temp_remain_data", values, "id_remain=? AND id_product=?",new String[]{requestId,item.productId});
					}
					helper.db.setTransactionSuccessful();
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					helper.db.endTransaction();
					helper.close();
				}
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
	    	
		super.onCreate(aSavedInstanceState);
		
		setContentView(R.layout.remains_list);
		
		this.listView			= (ListView)	findViewById(R.id.lvProductList);
		ImageButton btnBack 	= (ImageButton) findViewById(R.id.btnBack);
		ImageButton ibSearch 	= (ImageButton) findViewById(R.id.ibSearch);
		this.sortToggle		= (ToggleButton)findViewById(R.id.tbSort);
		
		this.requestId	= this.getIntent().getStringExtra("requestID");
		this.customerId	= this.getIntent().getStringExtra("id_customer");
		this.addressId	= this.getIntent().getStringExtra("addressID");
		this.categoryId	= this.getIntent().getStringExtra("categoryID");
		this.urlicoId	= this.getIntent().getStringExtra("id_urlico");
		this.filter = this.getIntent().getStringExtra("filter");
		
		btnBack.setOnClickListener(new BackButtonListener(this));
		ibSearch.setOnClickListener(new SearchButtonListener(this));
		
		sortSettings = new SortOrder();
		
		sortSettings.load(this);
		updateSortToggle(sortSettings.sortType);
		
		sortToggle.setOnClickListener(new SortToggleListener(this));
		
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
