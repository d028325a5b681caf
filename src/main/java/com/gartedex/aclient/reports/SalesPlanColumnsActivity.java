/*
 * Lets the user choose which sales-plan columns are shown, in what order and at what width, and
 * stores the choice as the salesColumns parameter. onCreate builds the seven known columns,
 * applies the saved string and hands the list to a ColumnWidthAdapter on a TouchListView whose
 * drop listener is constructed with this activity. onBackPressed writes the visible columns back
 * in the current list order and finishes with result code 106.
 */
package com.gartedex.aclient.reports;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.commonsware.cwac.tlv.TouchListView;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SalesPlanColumnsActivity extends Activity
{
	TouchListView columnsList;
	/**
	 * Replaced in onCreate by the parsed column list and read by onBackPressed.
	 */
	List columns = new ArrayList();

		/**
		 * Builds one field:width entry per visible column, formatted with Locale.US so the digits
		 * do not depend on the device locale, and joins the entries with semicolons. Hidden
		 * columns are left out, so they load as hidden next time.
		 */
		public void onBackPressed()
		{
			List savedColumns = new ArrayList();
			Iterator localIterator = columns.iterator();
			while (localIterator.hasNext()) {
				TableColumn c = (TableColumn)localIterator.next();
				if (c.visible) {
					savedColumns.add(String.format(Locale.US, "%s:%d", new Object[] { c.field, Integer.valueOf(c.width) }));
				}
			}
			DatabaseHelper.putParam(this, "salesColumns", AppUtils.join((Collection)savedColumns, ";"), String.class);
			setResult(106);
			finish();
		}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sales_plan_columns);

		this.columnsList = ((TouchListView)findViewById(R.id.lvObjects));

		this.columnsList.setDropListener(new SalesPlanDropListener(this));

		List allColumns = new ArrayList();
		allColumns.add(new TableColumn(this, "Номенклатура", 350, "title", "string"));
		allColumns.add(new TableColumn(this, "План", 150, "plan", "string"));
		allColumns.add(new TableColumn(this, "План на день", 180, "plan_day", "string"));
		allColumns.add(new TableColumn(this, "Факт на день", 180, "fact_day", "string"));
		allColumns.add(new TableColumn(this, "Факт", 150, "fact", "string"));
		allColumns.add(new TableColumn(this, "Недовыполнение", 180, "failure", "string"));
		allColumns.add(new TableColumn(this, "Прогноз", 180, "forecast", "string"));

		String selected = DatabaseHelper.getParam(this, "salesColumns", "", String.class);
		try {
			Iterator localIterator1 = allColumns.iterator();
			while (localIterator1.hasNext()) {
				// All columns start hidden with the largest int value as their order, so only
				// entries in the saved string get a real position.
				TableColumn c = (TableColumn)localIterator1.next();
				c.visible = false;
				c.order = 2147483647;
			}
			// With nothing saved, every column is shown with its default width and order.
			if (TextUtils.isEmpty(selected))
			{
				localIterator1 = allColumns.iterator();
				while (localIterator1.hasNext()) {
					TableColumn c = (TableColumn)localIterator1.next();
					c.visible = true;
				}
			}
			else {
				String[] arrayOfString1 = selected.split(";");
				int order = 0;

				// Each entry is "field:width"; listed columns become visible in the saved order.
				for (String col : arrayOfString1) {
					String[] props = col.split(":");
					// Entries without exactly one colon, and fields that match no column, are
					// skipped. For example, plan:150;title:350 shows plan with order 0 and title
					// with order 1 and leaves the rest hidden.
					if (props.length == 2) {
						String field = props[0];
						String strWidth = props[1];

						localIterator1 = allColumns.iterator();
						while (localIterator1.hasNext()) {
							TableColumn c = (TableColumn)localIterator1.next();
							if (c.field.equals(field)) {
								c.visible = true;
								// A non-numeric width throws here; the catch below logs it, and
								// the list is used as far as it was parsed, without sorting.
								c.width = Integer.parseInt(strWidth);
								c.order = (order++);
								break;
							}
						}
					}
				}

				// Sorting by PlanColumnComparator happens only after a saved string has been
				// parsed.
				Collections.sort(allColumns, new PlanColumnComparator(this));
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.columns = allColumns;

		this.columnsList.setAdapter(new ColumnWidthAdapter(this, this, R.layout.column_row, R.id.tvLabel, this.columns));
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (getActionBar() != null) {
			getActionBar().setTitle("Редактирование колонок");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if ((id == 16908332)) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
