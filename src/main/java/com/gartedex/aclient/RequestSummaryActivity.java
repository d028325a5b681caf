/*
 * Shows one request read-only: the customer name, address and storage from the requests and
 * storage tables, a table of its product lines, and the request's custom parameters. onCreate does
 * all the work in order, using three database helpers that are each opened and closed in turn. The
 * header query fills the fields. The columns query then builds the TableColumn list, and that list
 * draws both the title row and every product row, so titles and cells line up column by column.
 * The storage line is shown only when the request names a storage id that is not "0".
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestSummaryActivity extends Activity {

	/**
	 * Request key taken from the "id_record" intent extra; every query here is filtered by it.
	 */
	private String requestId;
	
	private String clientName;
	private String address;
	private String storageId;
	
	/**
	 * Filled only when storageId is not null; otherwise it stays null, and the storage views are
	 * then hidden, so it is never shown.
	 */
	private String storageName;
	
	TextView clientView;
	TextView addressView;
	TextView storageLabelView;
	TextView storageView;
	
	LinearLayout columnTitles;
	TableLayout table;
	LinearLayout customParams;
	
	/**
	 * Holds TableColumn objects in the order the columns query returned them; header cells and row
	 * cells are both added by walking this list, so one order serves both.
	 */
	ArrayList columns = new ArrayList();
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
	
		super.onCreate(aSavedInstanceState);
		
		setContentView(R.layout.request_summary_view);
		
		this.requestId = this.getIntent().getStringExtra("id_record");
		
		clientView = (TextView) findViewById(R.id.tvClient);
		addressView = (TextView) findViewById(R.id.tvAddress);
		storageLabelView = (TextView) findViewById(R.id.tvStorageLabel);
		storageView = (TextView) findViewById(R.id.tvStorage);
		columnTitles = (LinearLayout) findViewById(R.id.lColumnTitles);
		table = (TableLayout) findViewById(R.id.tableLayout1);
		customParams = (LinearLayout) findViewById(R.id.llCustomParams);
		
		DatabaseHelper helper = new DatabaseHelper(this);
		
		helper.open();
		try
		{
			Cursor cursor = helper.db.query("requests", new String[] {"*"}, 
					"id_request=?", 
					new String[] {requestId}, 
					null, null, null);
			startManagingCursor(cursor);
			// Only the first matching row is read. When no request matches, a fixed placeholder
			// text is shown for name and address, and storageId stays null, which later hides the
			// storage views.
			if (cursor.moveToFirst())
			{
				this.clientName = 
					cursor.getString(cursor.getColumnIndex("name"));
				this.address = 
					cursor.getString(cursor.getColumnIndex("address"));
				this.storageId = 
					cursor.getString(cursor.getColumnIndex("id_storage"));
			}
			else
			{
				this.clientName = "[НЕ НАЙДЕН]";
				this.address = "[НЕ НАЙДЕН]";
			}
			cursor.close();
			
			// The storage lookup runs only for a known storage id; a storage id with no row in
			// storage gets the same placeholder text as a missing request.
			if (this.storageId != null)
			{
				cursor = helper.db.query("storage", new String[] {"*"}, 
						"id_storage=?", new String[] {storageId}, 
						null, null, null);
				if (cursor.moveToFirst())
				{
					this.storageName = 
						cursor.getString(cursor.getColumnIndex("name"));
				}
				else
				{
					this.storageName = "[НЕ НАЙДЕН]";
				}
				cursor.close();
			}
		}
		finally
		{
			helper.close();
		}
        
        // заполним список полей
        
        columns.clear();
        
        // Screens narrower than 800 pixels get smaller column text: title size 15 and scale 1,
        // against 18 and 1.5 on wider screens.
        boolean isSmall = getResources().getDisplayMetrics().widthPixels<800; 
        
        DatabaseHelper helper1 = new DatabaseHelper(this);
        helper1.open();
        try
        {
        	// Only these four column definitions are loaded, the same four names the product query
        	// below uses as its aliases.
        	String whereClause = "col_field IN(?, ?, ?, ?)";
            String[] whereArgs = { "name", "price", "temp_count", "total_price" };
        	Cursor cursor = helper1.db.query("columns", new String[] {"*"},
        			whereClause,whereArgs,null,null,null);
        	
        	int titleSize = isSmall? 15:18;
        	double summarySize = isSmall? 1:1.5; 
        	
        	while(cursor.moveToNext())
        	{
        		TableColumn column = new TableColumn(this, cursor);
        		column.textSizeSp = titleSize;
        		column.scale = summarySize;
        		// Every column formats its values with two decimals, whatever field it shows.
        		String format = AppUtils.getDecimalFormat(2);
        		column.setValueFormat(format);
        		columns.add(column);
        	}
        	cursor.close();
        }
        finally
        {
        	helper1.close();
        }
        
    	DatabaseHelper helper2 = new DatabaseHelper(this);
    	helper2.open();
    	
        // Both containers are emptied before filling, so nothing from an earlier layout remains.
        columnTitles.removeAllViews();
    	table.removeAllViews();
        
    	try
    	{
            Iterator iterator = this.columns.iterator();
            while(iterator.hasNext())
            {
            	((TableColumn) iterator.next()).addHeaderCell(columnTitles);
            }
            
    		// The LEFT JOIN keeps request lines whose product is missing from products, with a
    		// null name. total_price is worked out per line, e.g. price 12.5 and count 4 give 50.
    		String sql = "SELECT "+
    				"products.id_product AS id_product, "+
    				"products.name AS name, "+
    				"request_data.price AS price, "+
    				"request_data.count AS temp_count, "+
    				"(request_data.price * request_data.count) AS total_price "+	
    				"FROM request_data "+
    				"LEFT JOIN products ON products.id_product = request_data.id_product "+
    				"WHERE request_data.id_request=?";
    		Cursor cursor = helper2.db.rawQuery(sql,
    				new String[] {requestId});
    		while(cursor.moveToNext())
    		{
                // One TableRow per request line; each column adds its own cell from the current
                // cursor row.
                TableRow row = new TableRow(this);
                iterator = this.columns.iterator();
                
                while(iterator.hasNext())
                {
                	((TableColumn) iterator.next()).addCell(cursor, row);
                }

    			table.addView(row);
    		}
    		cursor.close();
    		
    		// Each stored parameter value is joined with its definition, and the rows come out
    		// ordered by the custom_params row id.
    		sql = "SELECT custom_params.ROWID AS _id, "+
    			"custom_params.label AS label, "+
    			"custom_params.type AS type, "+
    			"custom_params.control_params AS control_params, "+
    			"custom_params.visibility AS visibility, "+
    			"request_params.value AS value, "+
    			"request_params.id_param AS id_param, "+
    			"request_params.id_request AS id_request "+
    			"FROM request_params "+
    			"LEFT JOIN custom_params ON custom_params.id_param = request_params.id_param "+
    			"WHERE id_request=? "+
    			"ORDER BY _id";
    		cursor = helper2.db.rawQuery(sql,
    				new String[] {requestId});
    		
    		while(cursor.moveToNext())
    		{
    			String label = cursor.getString(cursor.getColumnIndex("label"));
    			String type = cursor.getString(cursor.getColumnIndex("type"));
    			String controlParams = cursor.getString(cursor.getColumnIndex("control_params"));
    			String value = cursor.getString(cursor.getColumnIndex("value"));
    			
    			// Left margin shared by the label views and the checkbox.
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.WRAP_CONTENT, 
    					LinearLayout.LayoutParams.WRAP_CONTENT);
    			lp.setMargins(7, 0, 0, 0);
        		// The text-like types all show as "label: value" on one line, with the value bold
        		// in the orange colour.
        		if (type.equals("TEXT") || type.equals("NUMBER")
        				|| type.equals("TIME") || type.equals("DATE")
        				|| type.equals("FIXEDTEXT"))
        		{
        			LinearLayout ll = new LinearLayout(this);
        			ll.setOrientation(LinearLayout.HORIZONTAL);
        			
        			TextView tvLabel = new TextView(this);
        			tvLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        			tvLabel.setText(label+": ");
        			tvLabel.setPadding(0, 10, 0, 0);
        			ll.addView(tvLabel, lp);
        			
        			TextView tvValue = new TextView(this);
        			tvValue.setLayoutParams(new ViewGroup.LayoutParams(
        					ViewGroup.LayoutParams.FILL_PARENT, 
        					ViewGroup.LayoutParams.WRAP_CONTENT));
        			tvValue.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        			tvValue.setTypeface(null, Typeface.BOLD);
        			tvValue.setTextColor(getResources().getColor(R.color.ab_orange));
        			tvValue.setText(value);
        			ll.addView(tvValue);
        			customParams.addView(ll);
        		}
        		else if (type.equals("CHECKBOX"))
        		{
        			CheckBox cb = new CheckBox(this);
        			cb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        			cb.setText(label);
        			// The box is ticked only for a stored value of exactly "1", and it is disabled
        			// so the summary cannot change it.
        			cb.setChecked(value.equals("1"));
        			cb.setEnabled(false);
        			customParams.addView(cb,lp);
        		}
        		else if (type.equals("RADIOGROUP"))
        		{
        			LinearLayout ll = new LinearLayout(this);
        			ll.setOrientation(LinearLayout.HORIZONTAL);
        			
        			TextView tvLabel = new TextView(this);
        			tvLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        			tvLabel.setText(label+": ");
        			tvLabel.setPadding(0, 10, 0, 0);
        			ll.addView(tvLabel, lp);
        			
        			// index of the selected option in control_params
        			int i = 0;
        			// A value that does not parse as an integer leaves the index at 0, so the
        			// first option is shown.
        			try
        			{
        				i = Integer.valueOf(value);
        			}
        			catch (Exception e)
        			{
        			}
        			
        			String t = "";
        			// control_params lists the options separated by semicolons; with "A;B;C" and a
        			// value of "2" the text shown is "C". With no control_params the value text
        			// stays empty.
        			if (controlParams!=null)
        				t = controlParams.split(";")[i];
        			
        			TextView tvValue = new TextView(this);
        			tvValue.setLayoutParams(new ViewGroup.LayoutParams(
        					ViewGroup.LayoutParams.FILL_PARENT, 
        					ViewGroup.LayoutParams.WRAP_CONTENT));
        			tvValue.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        			tvValue.setTextColor(getResources().getColor(R.color.ab_orange));
        			tvValue.setTypeface(null, Typeface.BOLD);
        			tvValue.setText(t);
        			ll.addView(tvValue);
        			customParams.addView(ll);
        		}
    		}
    		cursor.close();
    	}
    	finally
    	{
    		helper2.close();
    	}
		
		clientView.setText(this.clientName);
		addressView.setText(this.address);
		
		// A null id, as for a request that was not found, or the id "0" hides both the storage
		// label and its value.
		if ((this.storageId == null)||this.storageId.equals("0"))
		{
			storageLabelView.setVisibility(View.GONE);
			storageView.setVisibility(View.GONE);
		}
		else
		{
			storageView.setText(storageName);
		}
	}
}
