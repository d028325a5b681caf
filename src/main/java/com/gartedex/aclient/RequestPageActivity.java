package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.classes.Customer;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RequestFilter;
import com.gartedex.aclient.classes.RequestModels;

import widget.action.menu.ActionItem;
import widget.action.menu.ActionMenu;
import widget.action.menu.ActionMenuListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class RequestPageActivity extends Activity {
	
	View progressBar;
	ListView listView;
	View container;
	ImageButton actionButton;
	TextView summaryView;
	
	ListItem selectedItem;
	
	ActionMenu actionHandler;
	RequestFilter filter;
	private ExecutorService executor;
	
	String selectedId = null;
	String addressId = null;
	
	boolean showRequestTotals = true;
	boolean showAkb = false;
	
	List items = new ArrayList<>();
	LoadTask adapter = null;
	
	Customer currentCustomer = null;
	
	String decimalFormat = "%2.2f";
	
	ActionMenuListener menuListener = new RequestActionListener(this);
	
	int documentCount = 0;
	
	// Summary screen values
	double requestTotal = 0, clientTotal = 0, endLatitude = 0, debtTotal = 0, discountTotal = 0;

	int akbFirst = 0, akbSecond = 0;
	
	int draftCount = 0, doneCount = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The customer address opens only on RESULT_OK with non-null data.
		if (requestCode == 6000) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					openCustomerAddress(data.getStringExtra("id_customer"), data.getStringExtra("id_address"), filter.type);
				}
			}
			
		}
		
		// This check ignores requestCode, so it runs independently of the block above.
		if (resultCode == 100) {
			Activity parent = getParent();
			// Only works when the activity is hosted inside a parent activity.
			if (parent == null) return;
			Class<?> parentClass = parent.getClass();
			// Exact class match, so a subclass of MainActivity is not handled.
			if (parentClass == MainActivity.class) {
				((MainActivity)parent).setCurrentTab("00000000-0000-0000-0000-000000000000".equals(filter.type) ? Integer.valueOf(5) : filter.type);
				selectItem(data.getStringExtra("id_request"));
			}
		}
		
	}
	
	@Override
	protected void onResume(){
		// The filter is created once and kept across resumes.
		if (filter == null) {
			filter = new RequestFilter(false, false, false, Calendar.getInstance());
		}
		// The filter is restored from storage only while prices are not loaded, so an in-memory
		// filter survives later resumes.
		if (!((AClientApp)getApplication()).getPricesLoaded()) { 
			filter.load(getBaseContext());
		}
		if (!"00000000-0000-0000-0000-000000000000".equals(filter.type)) {
			String[] keys = DocumentTypes.documentTypeKeys;
			int idx = 0;
			// idx assumes documentIcons lines up index-by-index with documentTypeKeys; if no key
			// matches, the button keeps its current icon.
			for (String key: keys) {
				if (key.equals(filter.type)) {
					actionButton.setImageResource(DocumentTypes.documentIcons[idx]);
					actionButton.setSelected(true);
					break;
				}
				idx++;
			}
		}
		container.setSelected(filter.filterActive);
		showRequestTotals = AppPreferences.from(this).getBoolean("prefShowRequestTotals", showRequestTotals);
		showAkb = AppPreferences.from(this).getBoolean("prefShowClientTotals", false);
		summaryView.setVisibility(showRequestTotals ? View.VISIBLE : View.GONE);
		
		decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
		
		// This runs after the filter is loaded above, so the load task sees the restored filter.
		if (!((AClientApp)this.getApplication()).getPricesLoaded()) {
			runLoadTask();
			Log.v("RequestPageActivity", "Calling refresh() onResume");
		}
		boolean allowResend = AppPreferences.from(this).getBoolean("prefAllowResend", false);
		boolean updFormEnabled = (Boolean) DatabaseHelper.getParam(this, "prefUPDForm", Boolean.valueOf(false), Boolean.class);
		// The menu is rebuilt on every resume so changes to the resend and UPD-form settings take
		// effect; items appear in the order added.
		actionHandler = new ActionMenu(this, 0); 
		actionHandler.setActionListener(menuListener);
		actionHandler.addActionItem(new ActionItem(110, "Посмотреть файл", getResources().getDrawable(R.drawable.ic_attachment_black_24dp)));
		actionHandler.addActionItem(new ActionItem(100, "Редактировать", getResources().getDrawable(R.drawable.ic_content_edit)));
		actionHandler.addActionItem(new ActionItem(104, "Просмотр", getResources().getDrawable(R.drawable.ic_view)));
		actionHandler.addActionItem(new ActionItem(101, "На отправку", getResources().getDrawable(R.drawable.ic_to_send)));
		actionHandler.addActionItem(new ActionItem(109, "В работе", getResources().getDrawable(R.drawable.ic_inwork)));
		actionHandler.addActionItem(new ActionItem(103, "Копировать", getResources().getDrawable(R.drawable.ic_content_copy)));
		if (allowResend) 
			actionHandler.addActionItem(new ActionItem(108, "Отправить заново", getResources().getDrawable(R.drawable.ic_to_send)));
		actionHandler.addActionItem(new ActionItem(102, "Удалить", getResources().getDrawable(R.drawable.ic_delete)));
		actionHandler.addActionItem(new ActionItem(105, "На карте", getResources().getDrawable(R.drawable.ic_show_on_map)));
		actionHandler.addActionItem(new ActionItem(106, "Сообщение", getResources().getDrawable(R.drawable.ic_messages_none)));
		// Id 107 is added either way, with only the label changing, so the listener handles one id
		// for both.
		if (updFormEnabled) {
			actionHandler.addActionItem(new ActionItem(107, "Форма УПД", getResources().getDrawable(R.drawable.ic_new_document)));
		} else {
			actionHandler.addActionItem(new ActionItem(107, "Сводка", getResources().getDrawable(R.drawable.ic_new_document)));
		}
		super.onResume();
	}

	private void fetchRequest(String id) {
		// The result is delivered to CustomerLoadListener, not returned here.
		currentCustomer = new Customer(this, new CustomerLoadListener(this));
		currentCustomer.execute(new String[]{id});
	}

	private void openItem(ListItem listItem) {
		File file;
		// type 5: request item with an attached file
		if (listItem.getItemType() == 5) {
			RequestModels.RequestItem rItem = (RequestModels.RequestItem)listItem;
			Log.v("RequestPageActivity", "REQUEST_ITEM file click " + rItem.fileName);
			String path = AppUtils.getLocalFilePath(rItem.fileName);
			file = new File(path);
			if (!file.exists()) { // here we should offer to load the file
				final String fileName = rItem.fileName;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(RequestPageActivity.this);
				alertDialog .setMessage("Загрузить файл сейчас?");
				alertDialog.setPositiveButton("Да", new FileDownloadClickListener(this, fileName));
				alertDialog.setNegativeButton("Отмена", null);
				alertDialog.show();
				// Return without opening; the file is opened only when it already exists locally.
				return;
			} else {
				openFile(file);
			}
		}
		
	}

}
