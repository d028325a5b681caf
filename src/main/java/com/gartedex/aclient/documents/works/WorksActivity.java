/*
 * Screen for viewing and editing a work-volume document. onCreate either creates a new document or
 * loads the stored header and status, then clearTaskUpdated fills the list with one row per work
 * assigned to the customer. Row taps set selectedItem and open the quantity dialog, whose listener
 * changes the item's count and sets reloadPending. saveTask rewrites the document's detail rows in
 * one transaction, while saveDocument deletes a new document still flagged unused. Every database
 * access locks on the DatabaseHelper class.
 */
package com.gartedex.aclient.documents.works;

import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;
import com.gartedex.aclient.WorksDataItem;
import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.Locale;

public class WorksActivity extends BaseDocumentActivity {
	
	/**
	 * Row being edited; set by CountClickListener and read by showQuantityDialog and
	 * QuantityInputListener.
	 */
	WorksDataItem selectedItem = null;
	ListView listView;
    /**
     * Two decimals, used for the dialog prefill and passed to every row item.
     */
    String quantityFormat = "%2.2f";
	/**
	 * Rows shown in the list, in query order; CountClickListener indexes into it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
    int clickedIndex;
    /**
     * One listener instance shared by every row.
     */
    private View.OnClickListener countClickListener = new CountClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.works_view);

        listView = (ListView)findViewById(R.id.lvSelected);
                
    	// A null id or the fixed id compared here starts a new document, flagged unused; the
    	// screen closes if creation fails.
    	if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
    		
    		unusedFlag = true;
    		if(!createDocument()) {
    			finish();
    			return;
    		}
		} else {
			
			BaseDatabase database = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					database.openDefault();
					
					// Loads the customer, address and status of the stored document; if no row
					// matches, those fields keep their earlier values.
					Cursor c = database.database.query(tableName, new String[] { "*" }, idColumn + "=?", new String[] { documentId }, null, null, null);
					
					if(c.moveToFirst()) {
						customerId = c.getString(c.getColumnIndex("id_customer"));
						addressId = c.getString(c.getColumnIndex("id_address"));
						customerName = c.getString(c.getColumnIndex("name"));
						addressName = c.getString(c.getColumnIndex("address"));
						
						String currentStatus = c.getString(c.getColumnIndex("status"));
						// readOnly ends false if the status equals any listed suffix and true
						// otherwise; with an empty list it is left unchanged.
						for(String status : DocumentLabels.statusSuffixes) {
							readOnly = !status.equals(currentStatus);
							if(!readOnly)
								break;
						}
					}
					c.close();

				} catch(Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} finally {
					database.close();
				}
			}
			
		}
    	
    	// Runs after customerId is known, because the list query filters by it, and after listView
    	// is found, because it sets the adapter.
    	clearTaskUpdated();
    	
    	StringHelper.appendAndLog(new StringBuilder().append(unusedFlag ? "Новая заявка объема работ: " : "Редактирование объема работ: ").append(customerName).append(" "), addressName);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		
		// findItem returns null when the inflated menu lacks the id, so each item is checked
		// before being hidden for read-only documents.
		MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
		if (saveItem != null) {
			saveItem.setVisible(!readOnly);
		}
		
		MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
		if (cancelItem != null) {
			cancelItem.setVisible(!readOnly);
		}
		
		MenuItem refreshLocationItem = menu.findItem(R.id.itRefreshLocation);
		if (refreshLocationItem != null) {
			refreshLocationItem.setVisible(!readOnly);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.itSaveRequest: reloadDocument(); return true;
    	case R.id.itCancelRequest: saveAndFinish(); return true;
    	case R.id.itRefreshLocation: updateLocation(); return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
 		
    @Override
    public void onBackPressed() {
    	// Without pending quantity changes the screen leaves at once; otherwise Yes saves, No
    	// takes the plain leave path, and Cancel only dismisses.
    	if (!reloadPending) {
    		saveAndFinish();
    	} else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Сохранить изменения в документе?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new SaveChangesListener(this));
			builder.setNeutralButton("Нет", new DiscardChangesListener(this));
			builder.setNegativeButton("Отмена", null);
			builder.show();
    	}
    }
    
	@Override
	protected void saveDocument() {
		BaseDatabase d = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				d.openDefault();
				d.beginTransaction();
				
				// Only a document flagged unused is deleted; for an existing one the transaction
				// is empty, yet the message still shows.
				if(unusedFlag)
					d.database.delete(tableName, idColumn + "=?", new String[]{documentId});

				d.commitTransaction();
				AppUtils.showMessage("Изменения отменены");
			}
			catch(Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			finally {
				d.endTransaction();
				d.close();
			}
		}
	}
	
	@Override
	protected boolean saveTask() {
		// The base result is ignored; this method returns its own.
		super.saveTask();
		
		BaseDatabase d = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				d.openDefault();
				d.beginTransaction();
				
				ContentValues cv = new ContentValues();
				cv.put("name", customerName);
				cv.put("address", addressName);
				String loc = ((AClientApp) getApplication()).getLocationId();
				// The location column is only overwritten when the app has a location id.
				if (loc != null) cv.put("id_location", loc);
				
				d.database.update(tableName, cv, idColumn + "=?", new String[]{documentId});
				
				// Detail rows are replaced wholesale: all rows for the document are deleted, then
				// only items with a positive count are inserted, so a quantity set to 0 removes
				// its row.
				d.database.delete("works_req_data", idColumn + "=?", new String[]{documentId});
				for(ListItem item : items) {
					if (((WorksDataItem) item).count > 0) {
						ContentValues values = new ContentValues();
						item.fillValues(values);
						values.put(idColumn, documentId);

						d.database.insertOrThrow("works_req_data", null, values);
					}
				}
				AppUtils.showMessage("Изменения сохранены");
				
				d.commitTransaction();
				// True only after commit; any exception falls through to false.
				return true;
			}
			catch(Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			finally {
				d.endTransaction();
				d.close();
			}
		}
		return false;
	}
	
	/**
	 * Needs selectedItem set beforehand, as CountClickListener does.
	 */
	final void showQuantityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(selectedItem.subtitle);
		builder.setMessage("Введите объем выполненных работ");
		
		EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		String formattedValue = "";
		// Locale.US keeps a dot separator, so 3.5 prefills as "3.50"; a zero count leaves the
		// field empty.
		if (selectedItem.count > 0) {
			formattedValue = String.format(Locale.US, this.quantityFormat, selectedItem.count);
		}
		input.setText(formattedValue);
		// Selecting the text lets typing replace the prefilled value.
		input.selectAll();
		builder.setView(input);
		
		builder.setPositiveButton("Ок", new QuantityInputListener(this, input));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}
 	
	@Override
	protected void setupContent() {
		tableName = "works_req";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}
	
	protected void clearTaskUpdated() {
		// Cleared first so repeated calls rebuild the list instead of appending to it.
		items.clear();
		
		BaseDatabase d = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {		
				d.openDefault();
				
				// The LEFT JOINs keep every work assigned to the customer even without a type row
				// or a saved quantity for this document; the two placeholders bind documentId then
				// customerId, in that order.
				String sql = "SELECT work_types.label AS label, work_types.measure AS measure, work_clients.id_view AS id_view, work_clients.count AS count, works_req_data.count AS value FROM work_clients "
					+ "LEFT JOIN work_types ON work_types.id_view=work_clients.id_view LEFT JOIN works_req_data ON works_req_data.id_view=work_clients.id_view AND works_req_data.id_record=? WHERE work_clients.id_customer=? ";
				Cursor c = d.database.rawQuery(sql, new String[] { documentId, customerId });
				
				int index = 0;
				while(c.moveToNext()) {
					WorksDataItem item = new WorksDataItem(this, quantityFormat, readOnly);
					item.name = c.getString(c.getColumnIndex("id_view"));
					item.subtitle = c.getString(c.getColumnIndex("label"));
					item.unit = c.getString(c.getColumnIndex("measure"));
					item.sum = c.getDouble(c.getColumnIndex("count"));
					item.count = c.getDouble(c.getColumnIndex("value"));
					// Positions count from 0 in query order.
					item.position = index;
					item.clickListener = countClickListener;
					items.add(item);
					index++;
				}
				c.close();
			}
			catch(Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			finally {
				d.close();
			}
		}
		
		// A new adapter is built each time over the refreshed list.
		ItemListAdapter adapter = new ItemListAdapter(this, items);
		listView.setAdapter(adapter);
	}
}
