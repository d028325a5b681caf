/*
 * Shows one customer's card as a tabbed screen: balance, status and storage header fields, plus
 * lists for info, dossier, delivery addresses, document history and tasks. onCreate reads the
 * customer and address from the intent and adds tabs according to settings. It then fills
 * visibleDocuments through showDocumentFilter(true) and calls loadCustomerData, which queries the
 * header fields and starts a LoadCardDataTask. The loader and the loaded and cancelled flags
 * coordinate with that task: a new load cancels the previous task and waits until loaded is true.
 * Edit screens are started for a result, and a result code of 101 reloads the card.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.documents.DocumentsActivity;
import com.gartedex.aclient.reports.DebtReportActivity;
import com.gartedex.aclient.reports.MotivationReportActivity;
import com.gartedex.aclient.reports.SalesReportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomersCardActivity extends AbstractActivity
{
	TabHost tabHost;
	String customerId;
    String addressId;
    String customerName;
    String addressName;

	TextView balanceView;
	TextView statusLabel;
	TextView statusView;
	TextView storageLabel;
	TextView storageView;

	ProgressBar progressBar;
	ExpandableListView historyList;
	ListView tasksList;
	ListView infoList;
		ListView dossierList;
		ListView deliveryList;

	LoadCardDataTask loader;

	/**
	 * Keys of the document types checked in the filter; rebuilt on every showDocumentFilter call.
	 */
	List<String> visibleDocuments = new ArrayList<String>();

	/**
	 * Starts true, so the first loadCustomerData does not wait.
	 */
	boolean loaded = true;
	boolean cancelled = false;
	
	double balance;
	String status;
	String storageName;

    /**
	 * Добавление вкладки по заданным параметрам
	 *
	 * @param tag - имя закладки
	 * @param text - отображаемый текст
	 * @param iconId - иконка вкладки
	 * @param contentId - id нужной компоненты
	 */
	private void addTab(String tag, String text, int iconId, int contentId)
	{
		// Each tab's indicator is a freshly inflated tabs_bg view. Its content is a view id that
		// already exists in the layout.
		LayoutInflater li = LayoutInflater.from(tabHost.getContext());
		View v = li.inflate(R.layout.tabs_bg, null);
		
		TextView tvTabView = (TextView)v.findViewById(R.id.tabsText); 
		tvTabView.setText(text);

		ImageView ivTabView = (ImageView)v.findViewById(R.id.tabIcon); 
		ivTabView.setImageResource(iconId);
		
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(v);
		spec.setContent(contentId);
		
		tabHost.addTab(spec);
	}
	
	void openDocument(TaskHistoryItem task)
	{
		Intent intent;
		
		// Any type except "tasks" opens through DocumentsActivity for that type. Request variants
		// are opened as existing requests, and the approve and previously variants also pass their
		// type as data_value.
		if(!TextUtils.isEmpty(task.documentType) && !"tasks".equals(task.documentType))
		{
			String documentType = task.documentType;
			if(documentType == null) return;

			intent = DocumentsActivity.createDocumentIntent(CustomersCardActivity.this, documentType);
			
			if("request".equals(task.documentType))
				intent.putExtra("isNewRequest", false);
			else if("request_approve".equals(task.documentType) || "request_previously".equals(task.documentType))
			{
				intent.putExtra("isNewRequest", false);
				intent.putExtra("data_value", task.documentType);
			}

			if(intent == null)
				return;

			intent.putExtra("id_task", task.taskId);
			
			// For this fixed document id, a long toast is shown and no screen opens.
			if("00000000-0000-0000-0000-000000000000".equals(task.documentId))
			{
				Toast.makeText(this, "Документ был удален!", Toast.LENGTH_LONG).show();
				return;
			}
			
			intent.putExtra("idDocument", task.documentId);
		}
		else
		{
			// An empty type or "tasks" opens the task itself, read-only.
			intent = new Intent(CustomersCardActivity.this, TaskActivity.class);
			intent.putExtra("id_task", task.taskId);
			intent.putExtra("readOnly", true);
		}
		
		startActivity(intent);
	}
	
	/**
	 * With onlyReadData true, only visibleDocuments is recomputed. With false, the multi-choice
	 * filter dialog is also shown.
	 */
	void showDocumentFilter(boolean onlyReadData)
	{
		visibleDocuments.clear();
		
		List<String> docs = new ArrayList<String>();
		List<String> hiddenDocs = new ArrayList<String>();
		List<String> store = new ArrayList<String>();

		DatabaseHelper dbHelper = new DatabaseHelper(CustomersCardActivity.this);
		synchronized(DatabaseHelper.class)
		{
			try
			{
				dbHelper.openDefault();
	
				Cursor cursor = dbHelper.database.query("documents", new String[] { "*" }, null, null, null, null, null);
				while(cursor.moveToNext())
				{
					// A document type counts as visible when its visibility column is above zero;
					// otherwise it is treated as hidden.
					boolean visible = cursor.getInt(cursor.getColumnIndex("visibility")) > 0;
					String id = cursor.getString(cursor.getColumnIndex("idDocument"));
					
					if(visible)
						docs.add(id);
					else
						hiddenDocs.add(id);
				}
				cursor.close();
	
				// Выбранные для фильтра типы документов
				String sData = DatabaseHelper.readParam(dbHelper, "dc_filterData", "", String.class);
				
				// dc_filterData holds saved keys separated by commas, and empty parts are ignored.
				// An empty value leaves store empty.
				for(String type : sData.split(","))
				{
					if(type.length() > 0)
						store.add(type);
				}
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

		// These three types are never offered in the filter unless they are also visible in the
		// documents table and not hidden there.
		hiddenDocs.add("cust_data");
		hiddenDocs.add("multipayment");
		hiddenDocs.add("receiptpayment");
		
		boolean hideAllDocuments = DatabaseHelper.getParam(CustomersCardActivity.this, "prefHideAllDocuments", false, Boolean.class);
		
		List<String> availableKeys = new ArrayList<String>();
		List<String> availabeNames = new ArrayList<String>();
		List<Boolean> availabeValues = new ArrayList<Boolean>();
		for(String key : DocumentLabels.documentTypeKeys)
		{
			// With prefHideAllDocuments set, nothing is offered and visibleDocuments stays empty.
			if(hideAllDocuments)
				continue;
			
			// A hidden "request" is still offered when "request_approve" or "request_previously"
			// is visible. For example, hidden request plus visible request_approve keeps request
			// in the list.
			if(hiddenDocs.contains(key) && !(key.equals("request") && (docs.contains("request_approve") || docs.contains("request_previously"))))
				continue;
			
			availableKeys.add(key);
			availabeNames.add(DocumentLabels.getDocumentName(CustomersCardActivity.this, key, true));
			
			// An empty saved filter checks every offered type.
			boolean checked = store.contains(key) || store.size() == 0;
			
			availabeValues.add(checked);
			
			if(checked)
				visibleDocuments.add(key);
		}
		
		if(onlyReadData)
			return;

		// allKeys, names and values are parallel: index i refers to the same document type in all
		// three.
		final String[] allKeys = availableKeys.toArray(new String[availableKeys.size()]);
		
		final String[] names = availabeNames.toArray(new String[availabeNames.size()]);
		final boolean[] values = new boolean[availabeValues.size()];
		for(int i = 0; i < values.length; i++)
			values[i] = availabeValues.get(i);
		
		AlertDialog.Builder documentFilterDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
		documentFilterDialog.setTitle("Фильтр документов");
		
		// The dialog writes the user's toggles into values, and FilterDialogListener2 receives
		// that array with allKeys. Cancel only dismisses.
		documentFilterDialog.setMultiChoiceItems(names, values, 
				new OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						// Do nothing
					}
				});
		
		documentFilterDialog.setPositiveButton("Применить", new FilterDialogListener2(this, values, allKeys));
		
		documentFilterDialog.setNegativeButton("Отмена", null);
		documentFilterDialog.show();
	}

	final void loadCustomerData()
	{
		// Отменяем предыдущую загрузку и ждём её завершения
		if(loader != null)
			{ cancelled = true; loader.cancel(true); }
		
		while(!loaded)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}		
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(CustomersCardActivity.this);
		synchronized(DatabaseHelper.class)
		{
			try
			{
				dbHelper.openDefault();
	
				// The LEFT JOIN still returns a row when the customer has no matching storage,
				// with storage_name null.
				Cursor cursor = dbHelper.database.rawQuery(
						"SELECT " +
							"customers.balance AS balance, " + 
							"customers.status AS status, " + 
							"storage.name AS storage_name " + 
						"FROM customers " + 
						"LEFT JOIN storage ON storage.id_storage=customers.id_storage " + 
						"WHERE customers.id_customer=?",    new String[] { customerId });
				
				// With no row for customerId, balance, status and storageName keep their previous
				// values, which start as 0 and null.
				if(cursor.moveToFirst())
				{
					balance 	= cursor.getDouble(cursor.getColumnIndex("balance"));
					status 		= cursor.getString(cursor.getColumnIndex("status"));
					storageName = cursor.getString(cursor.getColumnIndex("storage_name"));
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
		
		// An empty status or storage hides both the label and the value.
		if(!TextUtils.isEmpty(this.status))
			statusView.setText(this.status);
		else
		{ 
			statusLabel.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
		}
		// Locale.US fixes a dot separator with two decimals. For example, 1234.5 becomes "1234.50"
		// and -3.456 becomes "-3.46".
		balanceView.setText(String.format(Locale.US, "%2.2f", balance));
		
		if(!TextUtils.isEmpty(this.storageName))
			storageView.setText(this.storageName);
		else
		{ 
			storageLabel.setVisibility(View.GONE);
			storageView.setVisibility(View.GONE);
		}
		
		// A new task object is created for every load.
		loader = new LoadCardDataTask(CustomersCardActivity.this, CustomersCardActivity.this);
		loader.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("CustomersCardActivity", "resultCode " + resultCode);
		
		// Only result code 101 reloads; both edit screens are started with request code 0.
		if(resultCode == 101)
			loadCustomerData();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_card);

		tabHost = (TabHost)findViewById(R.id.tvTabhost);

		TextView labelName = (TextView)findViewById(R.id.tvLabelName);
		
		TextView customerView = (TextView)findViewById(R.id.tvName);
		TextView addressView = (TextView)findViewById(R.id.tvAddress);

		balanceView = (TextView)findViewById(R.id.tvBalance);
		statusLabel = (TextView)findViewById(R.id.tvStatusLabel);
		statusView = (TextView)findViewById(R.id.tvStatus);

		storageLabel = (TextView)findViewById(R.id.tvStorageLabel);
		storageView = (TextView)findViewById(R.id.tvStorage);
		
		progressBar = (ProgressBar)findViewById(R.id.pbLoading);

		historyList = (ExpandableListView)findViewById(R.id.cardHistoryList);
        infoList = (ListView)findViewById(R.id.cardInfoList);
		tasksList = (ListView)findViewById(R.id.cardTasksList);
			dossierList = (ListView)findViewById(R.id.dossierList);
				deliveryList = (ListView)findViewById(R.id.deliveryAddressList);

		ImageButton buttFilter = (ImageButton)findViewById(R.id.btnFilter);

		customerId = getIntent().getStringExtra("id_customer");
        addressId 	  = getIntent().getStringExtra("id_address");
        customerName  = getIntent().getStringExtra("customerName");
        addressName   = getIntent().getStringExtra("addressName");
		
		labelName.setText(AppUtils.getStringFromArray(this, R.array.clientLocale) + ":");
		customerView.setText(customerName);
		addressView.setText(addressName);

		// setup() must run before addTab because this TabHost is found in a plain layout.
		tabHost.setup();
		addTab("Tab 3", "Информация", R.drawable.ic_tab_customers, R.id.cardTab3);

		// The dossier tab is added only when this check passes; otherwise its list and container
		// are hidden.
		if (DatabaseHelper.checkColumn(this, "customers_params", "flag", "1")) {
			addTab("Tab 5", "Досье", R.drawable.ic_tab_rests, R.id.cardTab5);
		} else {
			dossierList.setVisibility(View.GONE);
			findViewById(R.id.cardTab5).setVisibility(View.GONE);
		}

		boolean prefDeliveryAddress = DatabaseHelper.getParam(this, "prefDeliveryAddress", false, Boolean.class);

		if(prefDeliveryAddress)
			addTab("Tab 6", "Объекты доставки", R.drawable.ic_tab_visitplan, R.id.cardTab6);
		else {
			deliveryList.setVisibility(View.GONE);
			findViewById(R.id.cardTab6).setVisibility(View.GONE);
		}

		addTab("Tab 1", "История документов", R.drawable.ic_tab_requests, R.id.cardTab1);


		// Defaults to true, so the tasks tab appears only when the setting is explicitly false.
		boolean prefHideTasksTab = DatabaseHelper.getParam(this, "prefHideTasksTab", true, Boolean.class);

		if(!prefHideTasksTab)
			addTab("Tab 4", "Задачи", R.drawable.ic_tab_tasks, R.id.cardTab4);
		else
		{
			tasksList.setVisibility(View.GONE);
			findViewById(R.id.cardTab4).setVisibility(View.GONE);
		}
		
		historyList.setGroupIndicator(null);

        infoList.setOnItemClickListener(new CustomersItemClickListener(this));
			dossierList.setOnItemClickListener(new CustomersItemClickListener(this));
		tasksList.setOnItemClickListener(new CustomerItemClickListener(this));
		buttFilter.setOnClickListener(new FilterButtonClickListener(this));
		
		// Runs before loadCustomerData so visibleDocuments is filled before the loader starts.
		showDocumentFilter(true);
        
		loadCustomerData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (getActionBar() != null)
		{
			getActionBar().setTitle("Карточка контрагента");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Item ids 1 to 6 are handled in onOptionsItemSelected, and the dossier and delivery items
		// use the same conditions as their tabs in onCreate.
		menu.add(0, 1, 0, "Редактировать информацию");

		if (DatabaseHelper.checkColumn(this, "customers_params", "flag", "1")) {
			menu.add(0, 5, 0, "Редактировать досье");
		}
        boolean prefDeliveryAddress = DatabaseHelper.getParam(this, "prefDeliveryAddress", false, Boolean.class);

        if(prefDeliveryAddress)
            menu.add(0, 6, 0, "Редактировать объекты доставки");

		boolean prefHideReportsMenu = DatabaseHelper.getParam(CustomersCardActivity.this, "prefHideReportsMenu", false, Boolean.class);
		if(!prefHideReportsMenu)
		{
			menu.add(0, 2, 0, "Отчёт по продажам");
			menu.add(0, 3, 0, "Отчёт по задолженностям");
			menu.add(0, 4, 0, "Отчёт по мотивации");
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Marks and cancels a running task so it stops after the screen is gone.
		if(loader != null)
			{ cancelled = true; loader.cancel(true); }
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
			// Info and dossier editing open the same screen; the dossier item adds flag 1.
			case 1: case 5: {
				Intent intent = new Intent(CustomersCardActivity.this, CusromersInfoActivity.class);
				intent.putExtra("id_customer", customerId);
				intent.putExtra("isEdited", true);
				if (item.getItemId() == 5) {
					intent.putExtra("flag", 1);
				}
				startActivityForResult(intent, 0);
				return true;
			}
			case 6: {

				Intent intent = new Intent(CustomersCardActivity.this, DeliveryAddressesActivity.class);
				intent.putExtra("id_customer", customerId);

				startActivityForResult(intent, 0);
				return true;
			}
			case 2:
			{
				Intent intent = new Intent(CustomersCardActivity.this, SalesReportActivity.class);
				intent.putExtra("id_customer", customerId);
				startActivity(intent);
				return true;
			}
			case 3:
			{
				Intent intent = new Intent(CustomersCardActivity.this, DebtReportActivity.class);
				intent.putExtra("id_customer", customerId);
				startActivity(intent);
				return true;
			}
			case 4:
			{
				Intent intent = new Intent(CustomersCardActivity.this, MotivationReportActivity.class);
				intent.putExtra("id_customer", customerId);
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
