/*
 * Edits which table columns are shown and in what order, and stores the result under the
 * "realizationColumns" setting that RealizationActivity reads. onCreate builds the same nine
 * columns and applies the saved field:width setting in the same way. It then sorts them with
 * ColumnOrderComparator and gives the list to a ColumnWidthAdapter on a TouchListView, whose drops
 * go to ReorderListener. onBackPressed, also reached from the home arrow, saves the visible
 * columns in the list's current order as field:width pairs joined by ";", sets result 106 and
 * finishes.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.commonsware.cwac.tlv.TouchListView;
import com.gartedex.aclient.classes.TableColumn;
import com.gartedex.aclient.reports.ColumnOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RealizationColumnsActivity extends Activity {

	TouchListView columnsList;
	
	/**
	 * The same list object the adapter receives; onBackPressed saves it in its current order.
	 */
	List columns = new ArrayList();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onBackPressed() {
		List data = new ArrayList();
		for (TableColumn column: (List<TableColumn>)columns) {
			if (column.visible) {
				// Locale.US keeps the width in plain ASCII digits, so Integer.parseInt can read it
				// back; a column gives, for example, "name:250".
				data.add(String.format(Locale.US, "%s:%d", column.field, column.width));
			}
		}
		
		// Hidden columns are left out of the saved string, so they load as hidden next time.
		DatabaseHelper.putParam(RealizationColumnsActivity.this, "realizationColumns", 
				AppUtils.join(data, ";"), String.class);
		
		setResult(106);
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sales_plan_columns);
        
        columnsList = (TouchListView)findViewById(R.id.lvObjects);
        columnsList.setDropListener(new ReorderListener(this));
        
        // Built in a local list and assigned to columns only after the saved setting has been
        // applied.
        List columns_t = new ArrayList();
		
		columns_t.add(new TableColumn(this, "Номенклатура", 250, "name", "string"));
		columns_t.add(new TableColumn(this, "Кол-во мест", 120, "place_count", "float"));
		columns_t.add(new TableColumn(this, "Ед.изм мест", 100, "place_measure", "string"));
		columns_t.add(new TableColumn(this, "Кол-во товара", 120, "count", "float"));
		columns_t.add(new TableColumn(this, "Ед.изм товара", 100, "measure", "string"));
		columns_t.add(new TableColumn(this, "Цена", 100, "price", "float"));
		columns_t.add(new TableColumn(this, "Скидка", 100, "discount", "float"));
		columns_t.add(new TableColumn(this, "Сумма", 100, "req_sum", "float"));
		columns_t.add(new TableColumn(this, "Номер заказа", 150, "_id", "string"));
		
		String columnsDescription =
				DatabaseHelper.getParam(this, "realizationColumns", "", String.class);
		
		try {
			for (TableColumn column: (List<TableColumn>)columns_t) {
				column.visible = false;
				column.order = Integer.MAX_VALUE;
			}
		
			// With no saved setting every column is shown at its default width in the declared
			// order.
			if (TextUtils.isEmpty(columnsDescription)) {
				for (TableColumn column: (List<TableColumn>)columns_t) column.visible = true;
			}
			else {
				// Same parsing as RealizationActivity.buildColumns. Malformed or unknown entries
				// are skipped, and a non-numeric width aborts the loop and the sort through the
				// catch below.
				String [] columnsInfo = columnsDescription.split(";");
				int order = 0;
				search:
				for (String columnInfo: columnsInfo) {
					String [] tmp = columnInfo.split(":");
					if (tmp.length == 2) {
						String field = tmp[0];
						String width = tmp[1];
						for (TableColumn column: (List<TableColumn>)columns_t) {
							if (column.field.equals(field)) {
								column.visible = true;
								column.width = Integer.parseInt(width);
								column.order = order;
								order++;
								continue search;
							}
						}
					}
				}
				
				Collections.sort(columns_t, new ColumnOrderComparator(this));
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		
		columns = columns_t;
        
        // The adapter gets the very list that onBackPressed later turns into the saved setting.
        columnsList.setAdapter(new ColumnWidthAdapter(this, this, R.layout.column_row, R.id.tvLabel, columns));
             
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	if (getActionBar() != null) {
			getActionBar().setTitle("Редактирование колонок");
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Routing the home arrow through onBackPressed means leaving this way also saves the
			// columns.
			this.onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}
    
}
