package com.gartedex.aclient.documents.photoreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.PhotoItem;
import com.gartedex.aclient.R;

public class PhotoReportActivity extends Activity {
	String reportId;
	String emptyId = "00000000-0000-0000-0000-000000000000";
	boolean readOnly = false;
	boolean isNewReport = false;
	
	boolean isModified = false;
	
	String customerName;
	String addressName;
	String customerId;
	String addressId;
	String pendingImageName = "";
	
	GridView photoGrid;
	TextView clientView;
	TextView addressView;
	
	ProgressDialog pd;
	
	ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
	ArrayList<String> deletedFiles = new ArrayList<String>();
	ArrayList<String> addedFiles = new ArrayList<String>();
		
	// Copies the saved photo records of the report into the temp table for editing
	private void copyReportToTemp() {
		DatabaseHelper dbh = new DatabaseHelper(this);		
		dbh.open();
		try {
			dbh.database.beginTransaction();
			try {
				// The temp table holds one report at a time, so it is emptied first. If any copy
				// fails, the transaction is rolled back and the temp table keeps its earlier
				// contents.
				dbh.database.delete("temp_photoreport_data", null, null);
				Cursor c = dbh.database.query("photoreport_data", 
						new String[] {"*"}, 
						"id_report=?", 
						new String[] {reportId}, null, null, null);
				
				while (c.moveToNext()) {
					ContentValues cv = new ContentValues();				
					cv.put("reportImage", c.getString(c.getColumnIndex("reportImage")));
					cv.put("reportComment", c.getString(c.getColumnIndex("reportComment")));
					cv.put("id_report", reportId);
					dbh.database.insertOrThrow("temp_photoreport_data", null, cv);
				}
				c.close();
				
				dbh.database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbh.database.endTransaction();
			}
		} finally {
			dbh.close();
		}
	}
	
	static void selectCustomer(PhotoReportActivity activity) {
		DatabaseHelper dbh = new DatabaseHelper(activity);
		dbh.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = dbh.database.query("customers", new String[] {"id_customer", "name"}, 
				null, null, null, null, "name_lower");
		// -1 leaves no item checked when the current customer is not in the list.
		int selected = -1;
		int pos = 0;
		while (c.moveToNext()) {
			String id = c.getString(0);
			ids.add(id);
			names.add(c.getString(1));
			if (id.equals(activity.customerId)) selected = pos;
			pos++;
		}
		c.close();
		dbh.close();
		
		if (names.size() == 0) {
			Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setTitle("Выберите клиента");
			ad.setSingleChoiceItems(choices, selected, new PhotoReportCustomerChoiceListener(activity, ids));
			ad.create().show();
		}
	}
	
	static void confirmDeletePhoto(PhotoReportActivity activity, PhotoItem item) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setMessage("Удалить выбранную фотографию?");
		ad.setCancelable(true);
		ad.setPositiveButton("Да", new PhotoReportDeletePhotoListener(activity, item));
		ad.setNegativeButton("Отмена", null);
		ad.create().show();
	}
	
	// Adds the pending image with its comment to the temp table
	static void addPhotoRecord(PhotoReportActivity activity, String comment) {
		DatabaseHelper dbh = new DatabaseHelper(activity);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("reportImage", activity.pendingImageName);
			cv.put("reportComment", comment);
			cv.put("id_report", activity.reportId);
			dbh.database.insertOrThrow("temp_photoreport_data", null, cv);
			dbh.database.setTransactionSuccessful();
			// The name is recorded only after the insert succeeded, so cancelChanges removes
			// exactly the files that have temp rows.
			activity.addedFiles.add(activity.pendingImageName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	/**
	 * Uses the caller's open connection and leaves opening and closing to the caller.
	 */
	final void updateReportHeader(DatabaseHelper dbh) {
		ContentValues cv = new ContentValues();
		cv.put("id_customer", customerId);
		cv.put("id_address", addressId);
		cv.put("name", customerName);
		cv.put("address", addressName);
		dbh.database.beginTransaction();
		try {
			dbh.database.update("photoreports", cv, "id_report=?", new String[] {reportId});
			dbh.database.setTransactionSuccessful();
		} finally {
			dbh.database.endTransaction();
		}
	}
	
	/**
	 * Commits by replacing, not merging: all saved rows of the report are deleted and rebuilt from
	 * the temp table, each with a new random id_report_data, so record ids change on every save.
	 */
	final void saveChanges() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", this.customerName);
			cv.put("address", this.addressName);
			cv.put("id_location", ((AClientApp)getApplication()).getLocationId());
			
			dbh.database.update("photoreports", cv, "id_report=?", new String[] {this.reportId});
			
			dbh.database.delete("photoreport_data", "id_report=?", 
					new String[] {this.reportId});
			
			Cursor c = dbh.database.query("temp_photoreport_data", new String[] {"*"}, "id_report=?",
					new String[] {this.reportId}, null, null, null);
			
			while (c.moveToNext()) {
				String recordId = UUID.randomUUID().toString();
				ContentValues itemCV = new ContentValues();
				itemCV.put("id_report_data", recordId);
				itemCV.put("reportImage", c.getString(c.getColumnIndex("reportImage")));
				itemCV.put("reportComment", c.getString(c.getColumnIndex("reportComment")));
				itemCV.put("id_report", reportId);
				dbh.database.insertOrThrow("photoreport_data", null, itemCV);
			}
			c.close();
			
			// The whole temp table is emptied, not just this report's rows, because it only ever
			// holds the report being edited.
			dbh.database.delete("temp_photoreport_data", null, null);
			
			AppUtils.showMessage("Изменения сохранены");
			
			dbh.database.setTransactionSuccessful();
			
			// Queued files are removed only once every database step has succeeded; if anything
			// throws, deletedFiles keeps its names and the files stay on disk.
			for (String fileName : deletedFiles) {
				File commitFile = new File("sdcard/aclient/param_files/" + fileName);
				if (commitFile.exists()) {
					commitFile.delete();
				}
			}
			
			deletedFiles.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	static void selectAddress(PhotoReportActivity activity) {
		DatabaseHelper dbh = new DatabaseHelper(activity);
		dbh.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = dbh.database.query("address", new String[] {"id_address", "address"}, 
				"id_customer=?", new String[] {activity.customerId}, null, null, null);
		// Starts at 0, not -1, so when the current address is not among the customer's addresses,
		// the first one is taken and written to the header before the dialog opens.
		int selected = 0;
		int pos = 0;
		while (c.moveToNext()) {
			String id = c.getString(0);
			ids.add(id);
			names.add(c.getString(1));
			if (id.equals(activity.addressId)) selected = pos;
			pos++;
		}
		c.close();
		
		// With no addresses the id falls back to the all-zero id and the header is left untouched.
		activity.addressId = ids.size() > 0 ? ids.get(selected) : "00000000-0000-0000-0000-000000000000";
		if (!"00000000-0000-0000-0000-000000000000".equals(activity.addressId)) {
			// Both names are set to null so refreshLabels reloads them from the customers and
			// address tables.
			activity.customerName = null;
			activity.addressName = null;
			activity.refreshLabels();
			activity.updateReportHeader(dbh);
		}
		dbh.close();
		
		if (names.size() == 0) {
			Toast.makeText(activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setTitle("Выберите адрес");
			ad.setSingleChoiceItems(choices, selected, new PhotoReportAddressChoiceListener(activity, ids));
			ad.create().show();
		}
	}
	
	// Removes the photo record from the temp table; its file is deleted on save
	static void deletePhotoRecord(PhotoReportActivity activity, PhotoItem item) {
		DatabaseHelper dbh = new DatabaseHelper(activity);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			dbh.database.delete("temp_photoreport_data", "id_report_data=?", 
					new String[] {String.valueOf(item.id)});
			dbh.database.setTransactionSuccessful();
			// Only the row goes now; the file name is queued so a cancel can still keep the file.
			activity.deletedFiles.add(item.imageName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	/**
	 * A new report's header row exists only for this session, so it is deleted here. Files queued
	 * for deletion are kept, because they are removed only on save.
	 */
	final void cancelChanges() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			if (isNewReport)
				dbh.database.delete("photoreports", "id_report=?", 
						new String[] {this.reportId});
			dbh.database.delete("temp_photoreport_data", null, null);
			dbh.database.setTransactionSuccessful();
			
			AppUtils.showMessage("Изменения отменены");
			
			// Only files added in this session are removed, and only after the rows are marked for
			// commit.
			for (String fileName : addedFiles) {
				File rollbackFile = new File("sdcard/aclient/param_files/" + fileName);
				if (rollbackFile.exists()) {
					rollbackFile.delete();
				}
			}
			
			addedFiles.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	final void loadPhotos() {
		// Cleared first so repeated calls, such as after the viewer deletes photos, do not
		// duplicate items.
		items.clear();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_image_none)
			.showImageForEmptyUri(R.drawable.ic_image_none)
			.showImageOnFail(R.drawable.ic_image_none)
			.cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();		
		ImageLoader il = ImageLoader.getInstance();
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		try {
			Cursor c = dbh.database.query("temp_photoreport_data", 
					new String[] {"*"}, 
					"id_report=?", 
					new String[] {reportId}, null, null, null);
			
			while (c.moveToNext()) {
				PhotoItem pi = new PhotoItem(options, il);
				pi.fromCursor(c);
				items.add(pi);
			}
			
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.close();
		}
		
		RemainsAdapter adapter = new RemainsAdapter(this, items);
		photoGrid.setAdapter(adapter);
	}
	
	final void refreshLabels() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		// Only a null name triggers a lookup; a name passed in the intent or read from the header
		// is shown as is. Missing rows show a placeholder.
		if (this.customerName == null) {
			Cursor c = dbh.database.query(
					"customers", new String[] {"name"}, 
					"id_customer=?", new String[] {customerId}, null, null, null);
			if (c.moveToFirst()) {
				this.customerName = c.getString(0);
			} else {
				this.customerName = "[НЕ НАЙДЕН]";
			}
			c.close();
		}
		
		if (this.addressName == null) {
			Cursor c = dbh.database.query(
					"address", new String[] {"address"}, 
					"id_address=?", new String[] {addressId}, null, null, null);
			if (c.moveToFirst()) {
				this.addressName = c.getString(0);
			} else {
				this.addressName = "[НЕ НАЙДЕН]";
			}
			c.close();
		}
		dbh.close();
		
		clientView.setText(this.customerName);
		
		addressView.setText(this.addressName);
	}
	
	private void showCommentDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Введите комментарий к фотографии");
    	EditText commentEdit = new EditText(this);
    	commentEdit.setSingleLine(true);
    	ad.setView(commentEdit);
    	ad.setCancelable(true);
		ad.setPositiveButton("Ок", new CommentOkListener(this, commentEdit));
    	ad.setNegativeButton("Отмена", new CommentCancelListener(this));
    	ad.create().show();
	}
	
	private void updateGridColumns() {
		Display d = getWindowManager().getDefaultDisplay();
		// One column per 160 px of width, e.g. 480 px gives 3 columns. Widths under 160 give 0,
		// which is raised to 1.
		int width = d.getWidth() / 160;
		if (width <= 0) width = 1;
		photoGrid.setNumColumns(width);
	}
	
	private void refreshLocation() {
		String locationId = ((AClientApp)getApplication()).getLocationId();
		
		// A null location id means location is switched off; nothing is written in that case.
		if (locationId == null) {
			Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("id_location", locationId);
		
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			dbh.database.update("photoreports", cv, "id_report=?", new String[] {this.reportId});
			dbh.database.setTransactionSuccessful();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
		
		Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PhotoReportActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		
		// The progress dialog is closed for every result, including cancelled ones.
		if (pd != null) pd.dismiss();
		
		// image picked from the gallery
		if (requestCode == 2) {
			if (resultCode == RESULT_OK && data != null) {
				
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = this.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					
					// Each picked image is copied under a fresh "pr_" + UUID name, so copies never
					// overwrite each other and can be traced through addedFiles.
					pendingImageName = "pr_" + UUID.randomUUID().toString() + ".jpg";
					AppUtils.copyFile(picturePath, "sdcard/aclient/param_files/" + pendingImageName);
					this.showCommentDialog();
				}
				cursor.close();
			}
		} else if (resultCode == RESULT_OK) {				
			this.showCommentDialog();
		} else if (resultCode == 101) {
			// photos deleted in the photo viewer
			String[] names = data.getStringArrayExtra("todelete");
			for (String fn : names) {
				deletedFiles.add(fn);
			}
			isModified = true;
			loadPhotos();
		}
	}
	
	@Override
	public void onBackPressed() { 
		// Leaving without changes goes through cancelChanges, so an untouched new report is
		// deleted again.
		if (!isModified) {
			this.cancelChanges();
			finish();
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setMessage("Сохранить изменения в документе?");
	        ad.setCancelable(true);
	        ad.setPositiveButton("Да", new SaveAndExitListener(this));
	        ad.setNeutralButton("Нет", new DiscardListener2(this));
	        ad.setNegativeButton("Отмена", null);
	        ad.create().show(); 
		}
	}	
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
		// Recomputes the column count for the new display width, e.g. after rotation.
		updateGridColumns();		
		super.onConfigurationChanged(conf);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoreport_view);
		reportId = getIntent().getStringExtra("idPhotoReport");
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
		customerName = getIntent().getStringExtra("customerName");
		addressName = getIntent().getStringExtra("addressName");
		photoGrid = (GridView)findViewById(R.id.gvPhotoReport);
		ImageButton takePhoto = (ImageButton)findViewById(R.id.btnTakePhoto);
		clientView = (TextView)findViewById(R.id.tvPRViewClient);
		addressView = (TextView)findViewById(R.id.tvPRViewAddress);
		ImageButton ibEditClient = (ImageButton)findViewById(R.id.ibEditCustomer);
		ImageButton ibEditAddress = (ImageButton)findViewById(R.id.ibEditAddress);
		ImageButton ibGallery = (ImageButton)findViewById(R.id.ibGalleryPhoto);
		ImageButton ibAddress = (ImageButton)findViewById(R.id.ibAddress);
		
		photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
		photoGrid.setOnItemLongClickListener(new PhotoItemLongClickListener(this));
		
		Log.v("PhotoReportActivity", "idPhotoReport " + reportId);
		// A missing id or the all-zero id means a new report: a fresh UUID is generated and its
		// header row inserted.
		if (reportId == null || reportId.equals(this.emptyId)) {
			isNewReport = true;
			
			boolean autoSetOnSend = ((AClientApp)getApplication()).getBooleanSetting("prefAutosetOnSend");
			this.reportId = UUID.randomUUID().toString();
			ContentValues cv = new ContentValues();
			cv.put("id_report", reportId);
			cv.put("id_address", addressId);
			cv.put("id_customer", customerId);
			// The initial status and the to_send flag depend on the prefAutosetOnSend setting.
			if (autoSetOnSend) {
				cv.put("to_send", 1);
				cv.put("status", "(На отправку)");
			} else {
				cv.put("status", "(В работе)");
			}
			
			cv.put("pr_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			
			DatabaseHelper dbh = new DatabaseHelper(this);
			dbh.open();
			dbh.database.beginTransaction();
			try {
				dbh.database.insert("photoreports", null, cv);
				dbh.database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbh.database.endTransaction();
				dbh.close();
			}
			
			// Runs after the insert because it updates the header row that was just created.
			refreshLocation();
		} else {
			DatabaseHelper dbh = new DatabaseHelper(this);
			dbh.open();
			try {
				Cursor c = dbh.database.query("photoreports", new String[] {"*"},
						"id_report=?", new String[] {reportId}, null, null, null);
				if (c.moveToFirst()) {
					customerId = c.getString(c.getColumnIndex("id_customer"));
					addressId = c.getString(c.getColumnIndex("id_address"));
					customerName = c.getString(c.getColumnIndex("name"));
					addressName = c.getString(c.getColumnIndex("address"));
					String status = c.getString(c.getColumnIndex("status"));
					// editable only while the status is one of the listed ones
					for (String it : DocumentTypes.statuses) {
						readOnly = !it.equals(status);
						if (!readOnly) break;
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbh.close();
			}
			// Existing reports are edited in the temp table, so the saved rows stay intact until
			// saveChanges.
			copyReportToTemp();
		}
		
		refreshLabels();
		
		loadPhotos();
		
		if (isNewReport) {
			AppUtils.showMessage("Новый фотоотчет: " + 
					customerName + " " + addressName);
		} else {
			AppUtils.showMessage("Редактирование фотоотчета: " + 
					customerName + " " + addressName);
		}
		
		AppUtils.ensureDirectory("sdcard/aclient/param_files/");
		takePhoto.setOnClickListener(new TakePhotoClickListener(this));
		ibGallery.setOnClickListener(new GalleryClickListener(this));
		ibEditClient.setOnClickListener(new EditCustomerClickListener2(this));
		ibEditAddress.setOnClickListener(new EditAddressClickListener2(this));
		ibAddress.setOnClickListener(new AddressClickListener2(this));
		
		takePhoto.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		ibGallery.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		ibEditAddress.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		ibEditClient.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		updateGridColumns();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.remains_menu, menu);
		
		MenuItem mitem = menu.findItem(R.id.itSaveRequest);
		if (mitem != null) mitem.setVisible(!readOnly);
		
		mitem = menu.findItem(R.id.itCancelRequest);
		if (mitem != null) mitem.setVisible(!readOnly);
		
		mitem = menu.findItem(R.id.itRefreshLocation);
		if (mitem != null) mitem.setVisible(!readOnly);
		
		return true; 
	}
	
	@Override
	protected void onDestroy() {
		ImageLoader il = ImageLoader.getInstance();
		// Frees the bitmaps kept by cacheInMemory(true) in loadPhotos.
		il.clearMemoryCache();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		case R.id.itSaveRequest:
			// Cleared before saving so that the back-press prompt is not shown for work that has
			// already been saved.
			isModified = false;
			saveChanges();
			finish();
			break;
		case R.id.itCancelRequest:
			cancelChanges();
			finish();
			break;
		case R.id.itRefreshLocation:
			refreshLocation();
			break;
		default:
			rv = super.onOptionsItemSelected(item);
			break;
		}
		
		return rv;
	}
}
