/*
 * Shows the products of one refund document as a list. loadItems first reads the rows already
 * entered in temp_refunds_data, then every product that passes the same filter with blank record
 * fields, and binds both to the list view. The category, the search filter and the sort rule set
 * in onCreate, or later by the search and sort listeners, decide which rows load and in what
 * order, and each reload rebuilds items from scratch. A picked photo is copied into the data
 * folder for photoItem in onActivityResult. Leaving goes through onBackPressed, which sets the
 * result and runs a save task.
 */
package com.gartedex.aclient.documents.refund;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RefundItem;
import com.gartedex.aclient.SelectionFilter;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RefundListActivity extends AbstractBaseActivity {

	String recordId;
	/**
	 * This category narrows the product list; onActivityResult resets it to the all-zero id when a
	 * filter result arrives.
	 */
	String categoryId;
	/**
	 * The document's refund type id; rows without their own type take it when a type is not
	 * required.
	 */
	String refundType;
	/**
	 * Condition text placed in the WHERE clause of both list queries; null means there is no
	 * filter.
	 */
	String filterValue;
	
	/**
	 * Path handed to ImagePickUpUtil.getImage when the photo pick result comes back.
	 */
	String pendingPhotoPath;
	/**
	 * Rebuilt by each loadItems call; row positions index into this list.
	 */
	List<RefundItem> items = new ArrayList<RefundItem>();
	/**
	 * The item that the next picked photo is attached to; while it is null, a picked photo is
	 * dropped and the error toast is shown.
	 */
	RefundItem photoItem = null;
	ListView listView;
	ToggleButton sortToggle;
	SortOrder sortHelper;

    /**
     * Every RefundItem built in loadItems shares this one change listener and the photo click
     * listener below.
     */
    SelectionFilter itemCallback = new RefundItemChangeListener(this);

	View.OnClickListener itemClickListener = new PhotoClickListener(this);

    /**
     * Rule 2 sets the on-text Я-А and checks the toggle; rule 1 checks it and keeps whatever
     * on-text it already had; any other rule sets the on-text А-Я and unchecks it.
     */
    void updateSortToggle(int rule) {
        switch (rule) {
            case 2:
                sortToggle.setTextOn("Я-А");
                sortToggle.setChecked(true);
                break;
            case 1:
                sortToggle.setChecked(true);
                break;
            default:
                sortToggle.setTextOn("А-Я");
                sortToggle.setChecked(false);
        }
    }

    /**
     * Deletes the temp_refunds_data row with the given id_record_data inside a transaction; any
     * exception is logged to Crashlytics and swallowed, so the caller gets no signal that the
     * delete failed.
     */
    void deleteTempRecord(String id) {
        BaseDatabase db = new DatabaseHelper(getBaseContext());

        // Every block locking DatabaseHelper.class runs one at a time, so an open, write and
        // close here never overlaps another one.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                db.beginTransaction();

                db.database.delete("temp_refunds_data",
                        "id_record_data=?",
                        new String[] {id} );

                db.commitTransaction();
            }
            catch(Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally {
                // Because these calls run in finally, the transaction is ended and the database
                // closed even after a failure.
                db.endTransaction();
                db.close();
            }
        }
    }

	/**
	 * Clears items, refills it from two queries, and then sets a fresh adapter; hasPredicate
	 * decides whether predicate is used at all.
	 */
	final void loadItems(String categoryId, boolean hasPredicate, String predicate) {
		items.clear();

		String filter = hasPredicate ? predicate : null;
		String[] values = null;
		
		// Only a category other than the all-zero id narrows the rows; for example, predicate x
		// with category c gives the filter x and id_category=? with values {c}.
		if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
			
			if (filter != null)
				filter += " and id_category=?";
			else
				filter = "id_category=?";
				
			values = new String[] { categoryId };
		}

		DatabaseHelper db = new DatabaseHelper(this);

		// This block takes the same class lock as deleteTempRecord, so this read never overlaps
		// another locked database block.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				
				Cursor cursor;

				// Both flags are read with false as the default and are copied into each item
				// built below.
				boolean requireDate =
						DatabaseHelper.readParam(db, 
								"prefRefundDateRequired", Boolean.valueOf(false), Boolean.class);

				boolean requireType =
						DatabaseHelper.readParam(db, 
								"prefRefundTypeRequired", Boolean.valueOf(false), Boolean.class);
					
				// Fallback name used when refundType is empty or has no refund_type row.
				String typeName = "Не задано";

				if (!TextUtils.isEmpty(refundType)) {
                    cursor = db.database.query(
                            "refund_type",
                            new String[] { "name" },
                            "id_record=?",
                            new String[] { refundType }, null, null, null);

					if (cursor.moveToFirst())
						typeName = cursor.getString(0);
					cursor.close();
				}
					
                // The sort clause for the current sort rule; an empty string adds no extra
                // ordering.
                String order = sortHelper.toString();
                String sql;
				
				// First query: the rows already entered for the document, joined to product, unit
				// and refund type names; default_type and default_name come from each product's
				// nomen_units row with the lowest id_record.
				sql = "SELECT " +
                        "temp_refunds_data.id_record_data AS id_record_data, " +
                        "products.id_product, " +
                        "products.name, " +
                        "products.name_lower, " +
                        "products.color, " +
                        "temp_refunds_data.data_type, " +
                        "unit_type.name AS data_name, " +
                        "(SELECT nomen_units.id_record FROM nomen_units WHERE " +
                        "nomen_units.id_product = products.id_product" +
                        " ORDER BY nomen_units.id_record LIMIT 1) " +
                        "AS default_type," +

                        "(SELECT nomen_units.name FROM nomen_units WHERE " +
                        "nomen_units.id_product = products.id_product" +
                        " ORDER BY nomen_units.id_record LIMIT 1" +
                        ") AS default_name" +

                        ", temp_refunds_data.filename AS filename"+
					", temp_refunds_data.comment AS comment"+
					", temp_refunds_data.record_datetime AS record_datetime" +
					", temp_refunds_data.r_type AS r_type" +
					", refund_type.name AS r_name" +
					", temp_refunds_data.count " +
					"FROM temp_refunds_data " +
					"LEFT JOIN products " +
					"ON products.id_product = temp_refunds_data.id_product " +
					"LEFT JOIN unit_type " +
					"ON unit_type.id_record = temp_refunds_data.data_type " +
					"LEFT JOIN refund_type " +
					"ON refund_type.id_record = temp_refunds_data.r_type ";

				if (filter != null)
					sql += "WHERE "+filter;

				// Entered rows are ordered by count, highest first, and only then by the sort
				// rule.
				sql += " ORDER BY temp_refunds_data.count DESC";
				if (order.length() > 0) {
					sql = sql + ", " + order;
				}
				
				// values holds the category id only when id_category=? was appended to the filter;
				// otherwise it is null.
				cursor = db.database.rawQuery(sql, values );

				RefundItem item;
				while (cursor.moveToNext()) {
					item = new RefundItem(this, itemClickListener);
					item.requireDate = requireDate;
					item.requireType = requireType;
                    item.listener = itemCallback;

					item.loadFromCursor(cursor);

					// When a type is not required, a row with no type of its own takes the
					// document's type and the name looked up above.
					if (!requireType && TextUtils.isEmpty(item.refundType)) {
						item.refundType = refundType;
						item.refundName = typeName;
					}
					
					items.add(item);
				}				
				cursor.close();

				// load empty items
				
				sql = "SELECT " +
	                    "'' AS id_record_data"+
						", products.id_product" +
						", products.name" +
                        ", products.name_lower" +
						", products.color" +
	                    ", '' AS data_type" +
                        ", null AS data_name" +

						", (SELECT nomen_units.id_record FROM nomen_units WHERE " +
								"nomen_units.id_product = products.id_product" +
								" ORDER BY nomen_units.id_record LIMIT 1) " +
								"AS default_type" +

						",(SELECT nomen_units.name FROM nomen_units WHERE " +
								"nomen_units.id_product = products.id_product" +
								" ORDER BY nomen_units.id_record LIMIT 1" +
						") AS default_name" +
	                    ", ''" +
	                    " AS filename"+
						", ''"+" AS comment" +
						", '' AS record_datetime"+
	                    ", '' AS r_type" +
                        ", null AS r_name"+
	                    ", null AS count" +
	                    " FROM "+
						"products ";
				
				// Second query: every product that passes the same filter, with blank record
				// fields and a null count; these rows are added to items after the entered ones.
				if (filter != null) {
					sql += "WHERE "+filter;
				}
									
				if (order.length() > 0)
					sql += "ORDER BY " + order;
	
				// The same values apply here because the filter text is identical to the first
				// query's.
				cursor = db.database.rawQuery(sql, values);
				
				while (cursor.moveToNext()) {
					item = new RefundItem(this, itemClickListener);
					item.requireDate = requireDate;
					item.requireType = requireType;
                    item.listener =  itemCallback;
					
					item.loadFromCursor(cursor);
					
					if (!requireType && TextUtils.isEmpty(item.refundType)) {
						item.refundType = refundType;
						item.refundName = typeName;
					}
									
					items.add(item);
				}
				cursor.close();
			
			} catch (Exception e) {
                Crashlytics.logException(e);
				e.printStackTrace();
			} finally {				
				// An exception stops the loading, leaving items with only the rows read before the
				// failure.
				db.close();
			}
		}	    
		
		// The adapter is set even after a failed load, so the list shows whatever items holds.
		ItemListAdapter adapter = new ItemListAdapter(this, items);
		listView.setAdapter(adapter);	
	}

	/**
	 * Counts products whose barcode contains the code anywhere, so 123 matches 4512367; on any
	 * match, it filters the list by that code through the same path as a search result.
	 */
	final void findProductByCode(String code) {

		Log.v("RefundListActivity", "findProductByCode "+code);
		
		BaseDatabase db = new DatabaseHelper(this);

		int count = 0;

		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor cursor;
	
				// Only the count is read here; the list itself is reloaded from the filter built
				// below.
				cursor = db.database.query(
						"products", 
						new String[] { "COUNT(id_product)" }, "barcode like ?",
						new String[] { "%" + code + "%" }, null, null, null); 
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0); 
				}
				cursor.close();
				
			} catch (Exception e) {
                Crashlytics.logException(e);
				e.printStackTrace();
			} finally {				
				db.close();
			}
		}

		if (count > 0) {
			Intent result = new Intent();
			
			CommonClasses.FilterResult filter = new CommonClasses.FilterResult(
					"products", 
					new String[] { "barcode" }, 
					code.toLowerCase(Locale.getDefault()),
					code);
			
			result.putExtra("filter", filter);
			
			// Calling onActivityResult directly with result code 105 reuses the search-result
			// branch, which resets the category and reloads the list.
			onActivityResult(0, 105, result);
		}

		// The toast runs on every call, so a miss still reports zero positions.
		Toast.makeText(this, "Найдено: " +count+ " позиций", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Result code 105 is handled for any request code; it carries a FilterResult whose text
	    // becomes filterValue.
	    if (resultCode == 105) {
	    	
	    	CommonClasses.FilterResult filter = data.getParcelableExtra("filter");
	    	filterValue = filter.toString();
	    	
	    	// Resetting the category lets the filter alone decide which rows load.
	    	categoryId = "00000000-0000-0000-0000-000000000000";    	
	    	loadItems(categoryId, filterValue != null, filterValue);
	    }

		// Request 3333 returns the picked image; the image is copied into param_files under a new
		// name ref_<uuid>.jpg, and that name is then set on photoItem.
		if (requestCode == 3333 && resultCode == RESULT_OK) {
			
			String src = ImagePickUpUtil.getImage(this, data, pendingPhotoPath);
			String filename = null;

			if (photoItem != null && src != null) {
				String uuid = "ref_" + UUID.randomUUID().toString() + ".jpg";
				Log.v("RefundListActivity", "newPhotoFile "+uuid);

				// The folder is created before the copy so that the target path exists.
				AppUtils.ensureDir(AppUtils.getDataPath("param_files/"));
				if (AppUtils.copyFile(src, AppUtils.getDataPath("param_files/" + uuid))) {
					filename = uuid;

					photoItem.fileName = filename;
					photoItem.changed = true;
					photoItem.release();
				}
			}
			
			// A missing photoItem, a missing source or a failed copy all leave filename null,
			// which shows the error toast.
			if (filename == null) {
				Toast.makeText(this, 
                        "Не удалось скопировать выбранный файл", Toast.LENGTH_SHORT)
                        .show();
			}
		}
	}

    @Override
    public void onBackPressed() {
        // The result is set on the activity's own intent, so a forceClose extra added by a long
        // press on back goes back to the caller; saving then runs as a task.
        setResult(RESULT_OK, getIntent());
        runTask(new RefundSaveCallback(this));
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		    	
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.remains_list);

		listView = (ListView) findViewById(R.id.lvProductList);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		ImageButton ibSearch = (ImageButton) findViewById(R.id.ibSearch);
		sortToggle = (ToggleButton) findViewById(R.id.tbSort);

		View btnUseFilter = findViewById(R.id.btnUseFilter);
		View btnEditFilter = findViewById(R.id.btnEditFilter);

		recordId = getIntent().getStringExtra("id_record");
		getIntent().getStringExtra("id_customer");
		getIntent().getStringExtra("id_address");
		categoryId = getIntent().getStringExtra("id_category");
		getIntent().getStringExtra("id_urlico");
		refundType = getIntent().getStringExtra("type");
		filterValue = getIntent().getStringExtra("filter");

        btnUseFilter.setVisibility(View.GONE);
        btnEditFilter.setVisibility(View.GONE);

        // back
        btnBack.setOnClickListener(new BackClickListener(this));
        btnBack.setOnLongClickListener(new BackLongClickListener(this));

        // search button
        ibSearch.setOnClickListener(new SearchClickListener(this));

        // toggle button
        sortHelper = new SortOrder(2);
        // The sort rule is loaded before the toggle is updated and before loadItems, which reads
        // the rule through sortHelper.toString.
        sortHelper.load(this);
        updateSortToggle(sortHelper.sortRule);

        sortToggle.setOnClickListener(new SortClickListener(this));
		sortToggle.setOnLongClickListener(new SortLongClickListener(this));

        // The views, the intent extras and the sort rule must all be set before this first load.
        loadItems(categoryId, filterValue != null, filterValue);
	}

    /**
     * This handler is registered with the app's Bluetooth scanner only between onResume and
     * onPause, so scanner messages reach it only while the activity is resumed.
     */
    final Handler refreshHandler = new ScannerMessageHandler(this);

	@Override
	protected void onResume() {
		((AClientApp)getApplication()).bluetoothScanner.addListener(refreshHandler);
		super.onResume();
	}

	@Override
	protected void onPause() {
		((AClientApp) getApplication()).bluetoothScanner.removeListener(refreshHandler);
		super.onPause();
	}
}
