/*
 * Edits one equipment document: a header row in passon_equip plus one passon_equip_data row per
 * selected item. onCreate creates or loads the header, then clearTaskUpdated fills items for the
 * current mode and binds them to the list. The listener classes read and change mode, filterText,
 * items and reloadPending directly and call back into cancelEdits, clearTaskUpdated and
 * saveAndFinish. Each database block here runs under a lock on DatabaseHelper.class.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.PassOnChoiceItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class PassOnEqipActivity extends BaseDocumentActivity {
	
	/**
	 * Null or empty means no filter is in use, which ClearFilterListener checks before acting.
	 */
	protected String filterText;
	
	/**
	 * 1 pairs with passOnRadio and 0 with returnRadio; it is loaded from and saved to the header's
	 * type column and picks the query in clearTaskUpdated.
	 */
	int mode = 1;
	
	/**
	 * Every row loaded by clearTaskUpdated, each one a PassOnChoiceItem.
	 */
	final ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Subset of items shown while filtering; ClearFilterListener refills it from items and gives
	 * it a fresh adapter.
	 */
	final ArrayList<ListItem> filteredItems = new ArrayList<ListItem>();
	
	EditText filterInput;
	ListView equipmentList;
	
	RadioButton passOnRadio;
	RadioButton returnRadio;
	
    
    /**
     * Deletes without saving, in one transaction. With unusedFlag set, the header created by this
     * screen is removed; with toNeutralMode, every data row of the document is removed. On an
     * exception the commit is skipped and the error is only logged.
     */
    final void cancelEdits(boolean toNeutralMode) {
    	BaseDatabase mDB = new DatabaseHelper(this);
    	synchronized (DatabaseHelper.class){
    		try {
    			mDB.openDefault();
    			
    			mDB.beginTransaction();
    			if (unusedFlag) { // Новый документ удаляется вместе с заголовком
    				mDB.database.delete("passon_equip", "id_record=?", new String[]{documentId});
    			}
    			if (toNeutralMode) {
    				mDB.database.delete("passon_equip_data", "id_record=?", new String[]{documentId});
    			}
    			mDB.commitTransaction();
    			
    			AppUtils.showMessage("Изменения отменены");
    		} catch (Exception e) {
    			Crashlytics.logException(e);
    			e.printStackTrace();
    		} finally {
    			mDB.endTransaction();
    			mDB.close();
    		}
    	}
    }
    
    /**
     * True as soon as any loaded item reports isChanged; an empty list gives false.
     */
    final boolean hasSelection() {
		for (ListItem i: items)
			if (((PassOnChoiceItem)i).isChanged())
				return true;
		return false;
	}

    @Override
	public void saveAndFinish() {
		cancelEdits(false);
		finish();
	}

	@Override
    protected void saveDocument() {
		
    }
    
    @Override
    protected boolean saveTask() {
    	super.saveTask();
    	
    	BaseDatabase mDB = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class){
			try{
				mDB.openDefault();
				mDB.beginTransaction();
				
				PassOnChoiceItem pi;
				ContentValues cv = new ContentValues();
				
				cv.put("name", customerName);
				cv.put("address", addressName);
				cv.put("type", mode);
				String loc = (((AClientApp)getApplication())).getLocationId();
				if (loc != null) cv.put("id_location", loc);

				mDB.database.update("passon_equip", cv, "id_record=?", new String[]{documentId});
				mDB.database.delete("passon_equip_data", "id_record=?", new String[]{documentId});
				
				for (ListItem item: items) {
					pi = (PassOnChoiceItem)item;
					// The same ContentValues held the header fields; clearing it keeps them out of
					// the data rows, and unchecked items leave it empty.
					cv.clear();
					
					if (pi.checked) {
						cv.put("id_record_data", UUID.randomUUID().toString());
						cv.put("id_record", documentId);
						cv.put("id_equipment", pi.id);
						cv.put("price", pi.price);
						
						mDB.database.insertOrThrow("passon_equip_data", null, cv);
					}
				}
				AppUtils.showMessage("Изменения сохранены");
				
				mDB.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return false;
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
        }
		
		return true;
    }
    
    @Override
    protected void setupContent() {
    	tableName = "passon_equip";
		idColumn = "id_record";
		dateColumn = "record_datetime";
    }
    
    @Override
    public void onBackPressed() {
    	if (!hasSelection()) {
    		cancelEdits(false);
    		finish();
    	} else {
    		AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("Сохранить изменения в заявке?");
			ab.setCancelable(true);
			ab.setPositiveButton("Да", new SaveDialogListener(this));
			ab.setNeutralButton("Нет", new DiscardDialogListener(this));
			ab.setNegativeButton("Отмена", null);
			
			ab.create().show();
    	}
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passon_eqip_view);
		
		LinearLayout filterLayout = (LinearLayout)findViewById(R.id.llFilterLayout);
		filterInput = (EditText)findViewById(R.id.etFindFilter);
		
		ImageButton clearFilterBtn = (ImageButton)findViewById(R.id.buttClearFilter);
		
		equipmentList = (ListView)findViewById(R.id.lvEqipSelected);
		
		passOnRadio = (RadioButton)findViewById(R.id.rbPassOn);
		returnRadio = (RadioButton)findViewById(R.id.rbReturn);
		
		// A null id, or the constant id compared here, starts a new document; if createDocument
		// fails the activity closes before any listener is set.
		if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			BaseDatabase mDB = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class){
				try{
					mDB.openDefault();
					Cursor head = mDB.database.query("passon_equip", new String[]{"*"}, "id_record=?", new String[]{documentId}, null, null, null);
					if (head.moveToFirst()) {
						customerId = head.getString(head.getColumnIndex("id_customer")); 
						addressId = head.getString(head.getColumnIndex("id_address"));
						customerName = head.getString(head.getColumnIndex("name"));
						addressName = head.getString(head.getColumnIndex("address"));
						mode = head.getInt(head.getColumnIndex("type"));
						
						String status = head.getString(head.getColumnIndex("status"));
						// The loop breaks on the first entry equal to status, leaving readOnly
						// false; with no match in a non-empty list it ends true. A status equal to
						// the second entry gives true after the first pass, then false.
						for (String ro: DocumentLabels.statusSuffixes) {
							readOnly = !ro.equals(status);
							
							if (!readOnly)
								break;
						}
					}
					
					head.close();
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} finally {
					mDB.close();
				}
			}
		}

		// Runs only after mode, customer, address and readOnly are known, since the query uses all
		// of them.
		clearTaskUpdated();
		// Текст заголовка собирается, но нигде не выводится
		new StringBuilder().append(unusedFlag ? "Новая заявка на возврат/передачу оборудования: " : "Редактирование заявки на возврат/передачу оборудования: ").append(customerName).append(" ").append(addressName).toString();

		RadioButton defaultButton = mode == 1 ? passOnRadio : returnRadio;
		defaultButton.setChecked(true);
		
		passOnRadio.setOnClickListener(new PassOnModeListener(this));
		returnRadio.setOnClickListener(new ReturnModeListener(this));
		
		filterInput.addTextChangedListener(new FilterTextWatcher(this));
		clearFilterBtn.setOnClickListener(new ClearFilterListener(this));
		
		filterInput.clearFocus();
		// Read-only documents hide the filter row and lock both mode buttons.
		filterLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		
		passOnRadio.setEnabled(!readOnly);
		returnRadio.setEnabled(!readOnly);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		
		MenuItem save = menu.findItem(R.id.itSaveRequest);
		if (save != null)
			save.setVisible(!readOnly);
		
		MenuItem cancel = menu.findItem(R.id.itCancelRequest);
		if (cancel != null)
			cancel.setVisible(!readOnly);
		
		MenuItem refreshLocation = menu.findItem(R.id.itRefreshLocation);
		if (refreshLocation != null)
			refreshLocation.setVisible(!readOnly);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest:
			reloadDocument();
			
			return true;
		case R.id.itCancelRequest:
			saveAndFinish();
			
			return true;
		case R.id.itRefreshLocation:
			updateLocation();
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Rebuilds items for the current mode, clearing first so repeated calls don't pile up rows,
     * then attaches a new adapter even when the query failed. Mode 1 lists rows of the equipment
     * table; mode 0 lists equipment tied to the customer and address.
     */
    protected void clearTaskUpdated() {
        items.clear();
        
        BaseDatabase mDB = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class){
        	try{
        		mDB.openDefault();
                String query, old;
                String[] params;

                if (mode == 1) {
                    // The WHERE filter drops rows whose join found nothing, so only equipment in
                    // this document remains.
                    if (readOnly) {
                        old = "SELECT equipment.id_equipment AS id_equipment, equipment.name AS name, passon_equip_data.price AS price "
                                + "FROM equipment "
                                + "LEFT JOIN passon_equip_data ON equipment.id_equipment = passon_equip_data.id_equipment ";
                        query = old + "WHERE passon_equip_data.id_record=? ";
                    } else {
                        old = "SELECT equipment.id_equipment AS id_equipment, equipment.name AS name, passon_equip_data.price AS price "
                                + "FROM equipment "
                                + "LEFT JOIN passon_equip_data ON equipment.id_equipment = passon_equip_data.id_equipment ";
                        // This condition lands straight after the ON clause, so it narrows the
                        // join: every equipment row stays and only this document's rows attach a
                        // price.
                        query = old + "AND passon_equip_data.id_record=? ";
                    }
                    // SQLite sorts NULL below any number, so priced rows come first.
                    query += "ORDER BY price DESC";
                    params = new String[]{documentId};
                } else {
                    old = "SELECT customers_equipment.id_equipment AS id_equipment, equipment.name AS name, passon_equip_data.price AS price "
                            + "FROM customers_equipment "
                            + "LEFT JOIN passon_equip_data ON passon_equip_data.id_equipment = customers_equipment.id_equipment AND passon_equip_data.id_record=? "
                            + "LEFT JOIN equipment ON customers_equipment.id_equipment = equipment.id_equipment "
                            + "WHERE customers_equipment.id_customer=? AND customers_equipment.id_address=? ";

                    if (readOnly) {
                        // Drops equipment with no row in this document, which needs documentId a
                        // fourth time in params.
                        query = old + "AND passon_equip_data.id_record=? ";
                        params = new String[]{documentId, customerId, addressId, documentId};
                    } else {
                        query = old;
                        params = new String[]{documentId, customerId, addressId};
                    }

                    query += "ORDER BY price DESC";
                }

                Cursor c = mDB.database.rawQuery(query, params);
                while (c.moveToNext()) {
                    PassOnChoiceItem pi = new PassOnChoiceItem(this);
                    pi.readOnly = this.readOnly;
                    pi.readFromCursor(c);
                    items.add(pi);

                    // A price above zero or a checked item means stored rows exist; this method
                    // sets the flag but never clears it.
                    if (!reloadPending && (pi.price > 0 || pi.checked))
                        reloadPending = true;
                }

                c.close();
        	} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				mDB.close();
			}
		}
        
        ItemListAdapter ila = new ItemListAdapter(this, items);
        equipmentList.setAdapter(ila);
    }
}
