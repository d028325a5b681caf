/*
 * Edits the amount of one product a request takes per series and without a series, for the given
 * idUrlico, stored in temp_request_data. onCreate reads the ids from the intent and loads the
 * product's name, weight and price. onStart rebuilds the rows each time: a no-series field plus
 * one field per series of the product, prefilled from temp_request_data. Any text change sets
 * result 101, and onBackPressed writes the fields back before the screen closes.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

public class SeriesEditActivity extends Activity implements TextWatcher {
	String idProduct = null;
	String idRequest = null;
	String idUrlico = null;
	double price = 0;
	double weight = 0;
	/**
	 * Prefill of the no-series field, from the "temp_count" extra.
	 */
	double countEmptySeries = 0;
	/**
	 * Stored as temp_rest only when onBackPressed has to insert a new product line.
	 */
	double restEmptySeries = 0;
	TextView tvProductName;
	LinearLayout layoutSeries;
	/**
	 * Sum of the nonzero series amounts inserted by onBackPressed; it decides whether the product
	 * line is deleted.
	 */
	double total = 0;	
	/**
	 * Filled by onStart with one entry per series field and read by onBackPressed to find the
	 * fields again.
	 */
	ArrayList<SeriesEntry> seriesRows = new ArrayList<SeriesEntry>();
	
	/**
	 * Appends a one-line text cell with medium text and 5 px padding to the row and returns it.
	 */
	private TextView addCell(LinearLayout row, String text) {
		TextView v = new TextView(this);
		v.setText(text);
		v.setLines(1);
		v.setPadding(5, 5, 5, 5);
		v.setTextAppearance(SeriesEditActivity.this, android.R.style.TextAppearance_Medium);
		row.addView(v);

		return v;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		setResult(101);		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onBackPressed() {
		DatabaseHelper dh = new DatabaseHelper(SeriesEditActivity.this);
		dh.openDefault();

		// Removes the series rows of this product for this request and urlico, then writes
		// them again from the fields. The product's own line (no id_series) keeps its values.
		int deleted = dh.database.delete("temp_request_data",
				"id_product=? AND id_request=? AND id_urlico=? AND NOT id_series IS NULL AND id_series <> 0",
				new String[] { idProduct, idRequest, idUrlico });

		Log.v("SeriesEditActivity", "deleted " + deleted);
		
		for (SeriesEntry r : seriesRows) {
			// Fields are found by the view id given to them in onStart; a missing one is skipped.
			EditText et = (EditText)findViewById(r.number);
			if (et != null) {
				String s = et.getText().toString();
				// An empty field or a lone "." is skipped; a trailing dot is cut off before
				// parsing, so "12." is stored as 12.
				if (s.length() == 0 || s.equals(".")) {
					continue;
				}
				else {
					double q = 0;
					if (s.charAt(s.length() - 1) == '.')
						q = Double.parseDouble(s.subSequence(0, s.length() - 1).toString());
					else
						q = Double.parseDouble(s.toString());					
				
					// Zero amounts are not inserted, so a series set to 0 loses its row after the
					// delete above.
					if (q != 0) {
						ContentValues cv = new ContentValues();
						cv.put("temp_count", q);
						cv.put("id_urlico", idUrlico);
						cv.put("id_request", idRequest);
						cv.put("id_product", idProduct);
						cv.put("id_series", r.name);

						dh.database.insert("temp_request_data", null, cv);
						total += q;
					}
				}
			}
		}

		// 547 is the id onStart gives the no-series field; empty input or a lone "." counts as 0.
		EditText e = (EditText)findViewById(547);
		if (e != null) {
			String s = e.getText().toString();
			double q = 0;
			if (s.length() == 0 || s.equals(".")) {
				q = 0;
			}
			else if (s.charAt(s.length() - 1) == '.') {
				q = Double.parseDouble(s.subSequence(0, s.length() - 1).toString());
			}
			else
				q = Double.parseDouble(s.toString());
			
			// The product's line takes the no-series count in place. It is removed only when
			// neither it nor any series holds an amount, and a new one also stores
			// restEmptySeries as temp_rest and the product's price as temp_price.
			String where = "id_product=? AND id_request=? AND (id_series IS NULL OR id_series = 0)";
			String[] args = new String[] { idProduct, idRequest };
			ContentValues cv = new ContentValues();
			cv.put("temp_count", q);
			// E.g. no-series 0 with series summing to 3 keeps the line with temp_count 0;
			// no-series 0 with no series amounts deletes it.
			if (q == 0 && total == 0) {
				dh.database.delete("temp_request_data", where, args);
			} else if (dh.database.update("temp_request_data", cv, where, args) == 0) {
				cv.put("temp_rest", restEmptySeries);
				cv.put("temp_price", price);
				cv.put("id_urlico", idUrlico);
				cv.put("id_request", idRequest);
				cv.put("id_product", idProduct);

				dh.database.insert("temp_request_data", null, cv);
			}
		}

		dh.close();
		// The database is closed first, then the activity finishes with the result set by the text
		// listeners.
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_edit_view);
		layoutSeries = (LinearLayout)findViewById(R.id.layoutSeries);
		
		idProduct = getIntent().getStringExtra("id_product");
		idRequest = getIntent().getStringExtra("id_request");
		idUrlico = getIntent().getStringExtra("id_urlico");
		// Both doubles default to 0 when the extra is absent.
		countEmptySeries = getIntent().getDoubleExtra("temp_count", 0);
		restEmptySeries = getIntent().getDoubleExtra("rest_empty_series", 0);
		
		tvProductName = (TextView)findViewById(R.id.tvProductName);
	
		DatabaseHelper dh = new DatabaseHelper(SeriesEditActivity.this);
		dh.openDefault();
	
		Cursor c = dh.database.query("products", new String[] { 
				"id_product", "name", 
				"price", "weight" }, 
				"id_product".concat("=?"), new String[] { idProduct }, null, null, null);
		
		startManagingCursor(c);
		if (c.moveToFirst()) {
			tvProductName.setText(c.getString(c.getColumnIndex("name")));
			weight = c.getDouble(c.getColumnIndex("weight"));
			price = c.getDouble(c.getColumnIndex("price"));
		}
		else {
			// Shown when the product is not found; weight and price then stay 0.
			tvProductName.setText("ОШИБКА!");
		}
		c.close();
		
		dh.close();
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs every time the screen comes back, so the old views and entries are cleared
		// first to avoid duplicates.
		layoutSeries.removeAllViews();
		seriesRows.clear();
		LinearLayout row = new LinearLayout(SeriesEditActivity.this);
		TextView v = new TextView(SeriesEditActivity.this);
		v.setText("Без серии");
		v.setPadding(5, 5, 5, 5);
		v.setTextAppearance(SeriesEditActivity.this, android.R.style.TextAppearance_Medium);
		row.addView(v);
		
		EditText e = new EditText(SeriesEditActivity.this);
		// String.valueOf on a double always shows a decimal part, so 0 appears as "0.0".
		e.setText(String.valueOf(countEmptySeries));
		e.setWidth(100);
		e.setId(547);
		e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		e.addTextChangedListener(SeriesEditActivity.this);
		row.addView(e);
		row.setBackgroundColor(0xFF888888);
		
		layoutSeries.addView(row);
		
		DatabaseHelper dh = new DatabaseHelper(SeriesEditActivity.this);
		dh.openDefault();
		
		// The LEFT JOIN keeps series that have no stored amount for this request and idUrlico;
		// their temp_count is null.
		Cursor c = dh.database.rawQuery("select series.id_series, series.id_product, series.name, series.quality," +
				" series.count, series.price, products.name as prod_name, temp_request_data.temp_count from series" +
				" left join products on products.id_product = series.id_product" +
				" left join temp_request_data on temp_request_data.id_series = series.id_series and" +
				" temp_request_data.id_request =? and" +
				" temp_request_data.id_urlico = ?" +
				" where series.id_product = ?", 
				new String[] { idRequest, idUrlico, idProduct } );
		
		startManagingCursor(c);
		
		// Series fields get ids 100, 101 and so on, in cursor order. SeriesEntry keeps each id with
		// its series for onBackPressed.
		int idCounter = 100;
		
		while (c.moveToNext()) {
			String seriesId = c.getString(c.getColumnIndex("id_series"));
			
			row = new LinearLayout(SeriesEditActivity.this);
			addCell(row, c.getString(c.getColumnIndex("name")));
			addCell(row, c.getString(c.getColumnIndex("quality")));
			addCell(row, c.getString(c.getColumnIndex("count")));
			
			e = new EditText(SeriesEditActivity.this);
			e.setId(idCounter);
			e.setText(c.getString(c.getColumnIndex("temp_count")));
			e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			e.addTextChangedListener(SeriesEditActivity.this);
			e.setWidth(100);
			row.addView(e);
			SeriesEntry r = new SeriesEntry(SeriesEditActivity.this, seriesId, idCounter, c.getDouble(c.getColumnIndex("temp_count")));
			seriesRows.add(r);
			
			idCounter++;
			
			layoutSeries.addView(row);
		}
		
		c.close();

		dh.close();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setResult(101);		
	}

	@Override
	@SuppressWarnings("deprecation")
	public void startManagingCursor(Cursor cursor) {
		if(Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(cursor);
		}
	}
}
