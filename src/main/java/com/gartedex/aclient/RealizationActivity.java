/*
 * Shows one document as a table of item rows whose columns the user can configure. buildColumns
 * builds nine known columns and applies the saved "realizationColumns" setting of field:width
 * pairs joined by ";". That setting decides which columns are visible, with what width and in what
 * order, and their widths can be stretched to the screen. The visible columns then become the
 * header cells. reloadData cancels any running LoadRealizationTask and starts a new one. onResume
 * rebuilds the columns and reloads each time, so settings saved in RealizationColumnsActivity show
 * up on return.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealizationActivity extends AbstractActivity {

	/**
	 * Taken from the "id_record" intent extra in onCreate.
	 */
	String recordId;
	LinearLayout vColumnTitles;
	
	TextView tvDate;
	TextView tvNumber;
	TextView tvClient;
	TextView tvAddress;
	TextView tvComent;
	TextView tvSum;
	TextView tvLoading;
	
	ProgressBar pgLoading;
	ListView lvSalesItems;
	
	LoadRealizationTask mTask;
	
	int rowCount = 0;
	int columnCount = 0;
	
	/**
	 * Replaced in onCreate by the pattern built from the "prefDecimalCount" preference, which
	 * defaults to 2 decimals.
	 */
	String decimalFormat = "%2.2f";
	/**
	 * reloadData waits while this is false; it starts as true.
	 */
	boolean loadFinished = true;
	boolean loadCancelled = false;
	
	/**
	 * Current columns in display order, rebuilt from scratch by every buildColumns call.
	 */
	List columns = new ArrayList();
	
	/**
	 * Toggled by the fill menu item and passed to buildColumns on each rebuild.
	 */
	boolean fillColumns = false;
	
	static int loadTimeout = 4500;
	
	private void reloadData() {
		///Начинаем загрузку данных.
		if (mTask != null) {
			// The flag is set before cancel(true), so it is already true when the running task is
			// interrupted.
			loadCancelled = true;
			mTask.cancel(true);
		}
		
		// Polls once per second on the calling thread until loadFinished is true; with its
		// starting value of true it passes at once.
		while (loadFinished == false)
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		
		mTask = new LoadRealizationTask(this, this);
		mTask.execute();
	}
	
	private void buildColumns(boolean fill) {
		// Clearing the old headers and columns keeps repeated calls, once per resume, from
		// stacking duplicates.
		vColumnTitles.removeAllViews();
		columns.clear();
		
		columns.add(new TableColumn(this, "Номенклатура", 250, "name", "string"));
		columns.add(new TableColumn(this, "Кол-во мест", 120, "place_count", "float"));
		columns.add(new TableColumn(this, "Ед.изм мест", 100, "place_measure", "string"));
		columns.add(new TableColumn(this, "Кол-во товара", 120, "count", "float"));
		columns.add(new TableColumn(this, "Ед.изм товара", 100, "measure", "string"));
		columns.add(new TableColumn(this, "Цена", 100, "price", "float"));
		columns.add(new TableColumn(this, "Скидка", 100, "discount", "float"));
		columns.add(new TableColumn(this, "Сумма", 100, "req_sum", "float"));
		columns.add(new TableColumn(this, "Номер заказа", 150, "_id", "string"));
		
		String columnsDescription = DatabaseHelper.getParam(this, "realizationColumns", "", String.class);
		
		try {
			// Every column starts hidden with the largest order, so a column missing from the
			// setting stays hidden and cannot outrank a listed one.
			for (TableColumn column: (List<TableColumn>)columns) {
				column.visible = false;
				column.order = Integer.MAX_VALUE;
			}
		
			// With no saved setting every column is shown at its default width, in the order
			// declared above, and no sort is done.
			if (TextUtils.isEmpty(columnsDescription)) {
				for (TableColumn column: (List<TableColumn>)columns) column.visible = true;
			}
			else {
				// For example, "name:300;price:80" shows name at width 300 with order 0 and price
				// at width 80 with order 1, and hides the rest. Entries without exactly one colon,
				// or with an unknown field, are skipped.
				String [] columnsInfo = columnsDescription.split(";");
				int order = 0;
				search:
				for (String columnInfo: columnsInfo) {
					String [] tmp = columnInfo.split(":");
					if (tmp.length == 2) {
						String field = tmp[0];
						String width = tmp[1];
						for (TableColumn column: (List<TableColumn>)columns) {
							if (column.field.equals(field)) {
								column.visible = true;
								// A width that is not a number throws here and is caught below, so
								// entries handled earlier keep their settings and the sort is
								// skipped.
								column.width = Integer.parseInt(width);
								column.order = order;
								order++;
								continue search;
							}
						}
					}
				}
				
				Collections.sort(columns, new RealizationComparator(this));
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		
		// In fill mode each visible width becomes its share of the summed cell widths times the
		// screen width. If getCellWidth totals 500, a column of width 250 on a 1080-pixel screen
		// gets 540.
		if (fill) {
			int sum = 0;
			for (TableColumn column: (List<TableColumn>)columns) {
				if (column.visible)
					sum += column.getCellWidth(this);
			}
			for (TableColumn column: (List<TableColumn>)columns) {
				if (column.visible) {
					column.width = (int)((double) column.width / sum * getResources().getDisplayMetrics().widthPixels);
				}
			}
		}
		
		for (TableColumn column: (List<TableColumn>)columns) {
			if (column.visible) {
				// Only visible columns get a header cell, added in list order.
				column.addHeaderCell(vColumnTitles);
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.realization_view);

        recordId = getIntent().getStringExtra("id_record");

        tvDate    = (TextView)findViewById(R.id.tvDate);
        tvNumber  = (TextView)findViewById(R.id.tvNumber);
        tvClient  = (TextView)findViewById(R.id.tvClient);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        tvComent  = (TextView)findViewById(R.id.tvComment);
        tvSum     = (TextView)findViewById(R.id.tvSum);
        
        tvLoading    = (TextView)findViewById(R.id.tvLoadingInfo);
        vColumnTitles = (LinearLayout)findViewById(R.id.llColumnTitles);
        pgLoading    = (ProgressBar)findViewById(R.id.progressLoading);
        lvSalesItems = (ListView)findViewById(R.id.lvSalesItems);

        decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater mif = getMenuInflater();
    	mif.inflate(R.menu.realization_menu, menu);
    	
    	MenuItem item = menu.findItem(R.id.itFillColumns);
    	
		Drawable drawable = item.getIcon();
		if (drawable != null) {
			// mutate() keeps this grey tint from spreading to other users of the same drawable.
			drawable.mutate().setColorFilter(0xFF919191, PorterDuff.Mode.SRC_ATOP);
		}

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    protected void onDestroy() {
    	if (mTask != null) {
    		// Stops a load still running when the screen is destroyed.
    		mTask.cancel(true);
    	}
    	super.onDestroy();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
		} 
		else if (id == R.id.itFillColumns) {
			// Rebuilds the columns with the new fill state, then reloads so the rows use the new
			// widths.
			fillColumns = !fillColumns;
			buildColumns(fillColumns);
			reloadData();
		}
		else if (id == R.id.itEditColumns) {
			Intent intent = new Intent(this, RealizationColumnsActivity.class);
			startActivityForResult(intent, 0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first start and returning from the column editor.
		buildColumns(fillColumns);
		reloadData();
		
		super.onResume();
	}
	
}
