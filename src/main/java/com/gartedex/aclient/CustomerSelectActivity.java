/*
 * Lets the user pick a customer from a searchable, alphabet-indexed expandable list. onCreate
 * reads the intent extras and binds an AlphabetIndexAdapter to filteredCustomers. onResume reloads
 * customers from the database unless the application reports prices as loaded, then refilters.
 * loadCustomers fills customers, and filterCustomers clears and refills the same filteredCustomers
 * instance that the adapter was given, then notifies the adapter. Group and child clicks go to
 * separate listener classes that receive this activity.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.IndexableExpandListView;
import com.gartedex.aclient.classes.GroupedListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class CustomerSelectActivity extends AbstractActivity
{
	IndexableExpandListView<AddressLoadTask> customerList;
	EditText searchField;
	/**
	 * Every row read from the database, with the default object first; filteredCustomers is the
	 * subset currently shown.
	 */
	ArrayList<AddressLoadTask> customers = new ArrayList<AddressLoadTask>();
	ArrayList<AddressLoadTask> filteredCustomers = new ArrayList<AddressLoadTask>();
	boolean customerOnly = false;
	boolean selectAll = false;

	String customerId;
	String documentType;
	String selection;
	String searchText;
	String addressFilter;

	/**
	 * Stays -1 unless loadCustomers meets a row whose id equals customerId; filterCustomers only
	 * checks it against -1.
	 */
	int selectedPosition = -1;
	
	/**
	 * isReset collapses every group after the refill, so typing the first character or clearing
	 * the field starts from a collapsed list.
	 */
	void filterCustomers(boolean isReset)
	{
		filteredCustomers.clear();
		
		// The synthetic entry is added before filtering, so it stays first and is shown whatever
		// the search text.
		if(this.selectAll)
		{
			AddressLoadTask all = new AddressLoadTask(this, this);
			all.customerId = "00000000-0000-0000-0000-000000000000";
			all.name = "Все"; 
			
			this.filteredCustomers.add(all);
		}
		
		if(!TextUtils.isEmpty(this.searchText))
		{
			// Brackets, braces, backslash and plus are stripped, and spaces become wildcards. For
			// example, "Ab Cd" gives "(.*)ab(.*)cd(.*)", which matches "xab ycd" but not "cd ab".
			// Matching uses the lower-cased name.
			StringBuilder regEx = new StringBuilder("(.*)");
			
			String filterStr = this.searchText.trim().replace("(", "").replace(")", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\\", "").replace("+", "");
			regEx.append(filterStr.toLowerCase(Locale.getDefault()).replaceAll(" ", "(.*)"));
			regEx.append("(.*)");
			
			for(AddressLoadTask a : customers)
			{
				try
				{
					Pattern p = Pattern.compile(regEx.toString());
					Matcher m = p.matcher(a.name.toLowerCase(Locale.getDefault()));
					// If the pattern fails to compile, the catch prints the trace and that
					// customer is left out.
					if(m.matches())
						filteredCustomers.add(a);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// With no search text, every loaded customer is shown after the optional synthetic
			// entry.
			filteredCustomers.addAll(customers);
		}
		
		((BaseExpandableListAdapter)customerList.getExpandableListAdapter()).notifyDataSetChanged();
		
		if(isReset)
			((GroupedListAdapter<AddressLoadTask>)customerList.getExpandableListAdapter()).collapseAll(customerList);
		
		if(this.selectedPosition > -1)
		{
			// Re-expands the preselected customer's group wherever it now sits in the filtered
			// list.
			for(int i = 0; i < filteredCustomers.size(); i++)
				if(filteredCustomers.get(i).customerId.equals(customerId))
					customerList.expandGroup(i);
		}
	}
	
	private void loadCustomers()
	{
		// Загружаем заново
		customers.clear();
		
		DatabaseHelper dbHelper = new DatabaseHelper(CustomerSelectActivity.this);
		// Database access is serialized on the DatabaseHelper class lock, which is held for the
		// whole query.
		synchronized(DatabaseHelper.class)
		{
			try
			{
				dbHelper.openDefault();

				// Если у типа документа выставлено поле "Запретить для новых",
				// то в этом поле будет его тип, с которым сравним и не будем добавлять
				// клиентов которые новые автоматически считаются
				String disableForNewClient = DatabaseHelper.readParam(dbHelper, "prefDisableDocForNewClient", "", String.class);
				// The preference is a semicolon-separated list of document types. For example,
				// "order;return" yields two entries, and an empty preference yields a single empty
				// string.
				List<String> disabledFornew = Arrays.asList(disableForNewClient.split(";"));
				
				String curDocType = documentType;
	
				// Ид клиента по умолчанию
				String defaultObjectId = DatabaseHelper.getParam(CustomerSelectActivity.this, "prefDefaultObjectId", "", String.class);
				
				StringBuilder sqlCustomers = new StringBuilder();
				String[] sqlParams = null;
				
				// Without a preselected customer, every customer (narrowed by selection if given)
				// is united with edited_customers rows that have record_action=1. With one, both
				// halves are limited to that id, so the id is bound twice.
				if(TextUtils.isEmpty(customerId))
				{
					sqlCustomers.append(TextUtils.isEmpty(selection) ? "SELECT id_customer,name,name_lower,status,color,source FROM customers "
										: "SELECT id_customer,name,name_lower,status,color,source FROM customers WHERE " + selection);
					sqlCustomers.append(" UNION SELECT id_customer,name,lower(name) AS name_lower, '' AS status, 0 AS color, 'MT' AS source FROM edited_customers WHERE record_action=1 ORDER BY name_lower");
				}
				else
				{ 
					sqlParams = new String[] {customerId, customerId};
					
					sqlCustomers.append(TextUtils.isEmpty(selection) ? "SELECT id_customer,name,name_lower,status,color,source FROM customers WHERE id_customer=? "
										: "SELECT id_customer,name,name_lower,status,color,source FROM customers WHERE id_customer=? AND " + selection);
					
					sqlCustomers.append(" UNION SELECT id_customer,name,lower(name) AS name_lower, '' AS status, 0 AS color, 'MT' AS source FROM edited_customers WHERE record_action=1 AND id_customer=? ORDER BY name_lower");
				}
				
				Cursor cursor = dbHelper.database.rawQuery(sqlCustomers.toString(), sqlParams);
				
				int rowIndex = 0;
				while(cursor.moveToNext())
				{
					AddressLoadTask a = new AddressLoadTask(CustomerSelectActivity.this, CustomerSelectActivity.this);
					a.bindCursor(cursor);
	
					// The position is taken before the skip and default-object checks, so it
					// counts rows added so far, not the final list index.
					if(a.customerId.equals(customerId))
						selectedPosition = rowIndex;
	
					// Rows from edited_customers always carry source "MT". They are dropped when
					// the current document type is listed in the preference.
					if(disabledFornew.contains(curDocType) && "MT".equals(a.source))
						continue;
					
					// The default object is moved to the front and drawn bold.
					if(defaultObjectId.equals(a.customerId))
					{
						a.bold = true;
						customers.add(0, a);
					}
					else
						customers.add(a);
					
					rowIndex++;
				}
				cursor.close();
			}
			catch(Exception e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			finally
			{
				dbHelper.close();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_select_layout);

		customerId = getIntent().getStringExtra("id_customer");
		customerOnly = getIntent().getBooleanExtra("customer_only", false);
		selectAll = getIntent().getBooleanExtra("select_all", false);
		documentType = getIntent().getStringExtra("document_type");
		selection = getIntent().getStringExtra("selection");

		customerList = (IndexableExpandListView<AddressLoadTask>)this.findViewById(R.id.lvCustomers);
		customerList.setGroupIndicator(null);
		
		searchField = (EditText)this.findViewById(R.id.findCustomers);
		ImageButton btnClear = (ImageButton)findViewById(R.id.buttClearFindCustomers);

		customerList.setFastScrollEnabled(true);
		customerList.setAdapter(new AlphabetIndexAdapter<AddressLoadTask>(CustomerSelectActivity.this, filteredCustomers, customerOnly));
		customerList.setOnGroupClickListener(new CustomerGroupClickListener2(this));
		customerList.setOnChildClickListener(new CustomerChildClickListener2(this));

		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s)
			{
				// A reset happens when the previous text was empty or the field has just become
				// empty. For example, "" to "a" resets, "a" to "ab" keeps the expansion, and "ab"
				// to "" resets.
				if(TextUtils.isEmpty(searchText) || (searchText.length() > 0 && searchField.getText().toString().length() == 0))
				{
					searchText = searchField.getText().toString();
					filterCustomers(true);
				}
				else
				{
					searchText = searchField.getText().toString();
					filterCustomers(false);
				}
			}
		});

		this.searchField.clearFocus();
		
		btnClear.setOnClickListener(new ClearCustomerClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (getActionBar() != null)
		{
			getActionBar().setTitle(AppUtils.getStringFromArray(this, R.array.chooseClient));
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume()
	{
        // When the application reports prices as loaded, the previously loaded list is kept;
        // filtering is reapplied either way.
        if(!((AClientApp)getApplication()).getPricesLoaded())
            this.loadCustomers();

		this.filterCustomers(false);
		
		super.onResume();
	}
}
