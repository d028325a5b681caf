/*
 * Edits one photo report: a row in photoreports plus its photo rows, staged in
 * temp_photoreport_data while the screen is open. onCreate either inserts a new header row or
 * reads the saved one and copies its photo rows into the temp table. Adding and removing photos
 * only touch the temp table, and their file names are collected in addedFiles and deletedFiles.
 * saveChanges rewrites photoreport_data from the temp table and only then deletes the removed
 * files. cancelChanges empties the temp table, drops a new header and deletes the added files.
 */
package com.gartedex.aclient.documents.photoreport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.PhotoItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

public class PhotoReportActivity extends BaseDocumentActivity {
	String reportId;
	/**
	 * A documentId that is null or equals this makes onCreate insert a fresh report under a new
	 * random UUID.
	 */
	String emptyId = "00000000-0000-0000-0000-000000000000";
	boolean isNewReport = false;
	
	/**
	 * Checked by onBackPressed: false means back discards the temp edits with no prompt. Within
	 * this class it is set true only when the photo viewer reports deletions, and cleared by the
	 * save menu item.
	 */
	boolean dirty = false;
	
	/** Set when saveChanges rolled back, so saveTask can report the failure. */
	private boolean saveFailed = false;
	
	/** The report's type (photoreport_types), shown in typeTextView. */
	String typeId;
	TextView typeTextView;
	/**
	 * File name under param_files of the picture waiting for its comment. It is set by takePhoto
	 * and by the gallery branch of onActivityResult, read by addPhotoRecord, and reset to empty by
	 * deleteItem.
	 */
	String pendingImageName = "";
	
	GridView gridView;
	TextView clientView;
	TextView addressView;
	
	/**
	 * Dismissed on every activity result except the frame's request 6000.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Rebuilt by loadPhotos from the temp table and shared with the grid adapter.
	 */
	ArrayList<PhotoItem> tempPhotos = new ArrayList<PhotoItem>();
	/**
	 * Names of files dropped from the report; removed from disk only after saveChanges succeeds,
	 * so a cancel keeps them.
	 */
	ArrayList<String> deletedFiles = new ArrayList<String>();
	/**
	 * Names of files created in this session; cancelChanges deletes them from disk.
	 */
	ArrayList<String> addedFiles = new ArrayList<String>();
		
	// Copies the saved photo records of the report into the temp table for editing
	private void copyReportToTemp() {
		// Any failure rolls the transaction back, so the temp table keeps whatever it held before
		// the call.
		DatabaseHelper dbh = new DatabaseHelper(this);		
		dbh.open();
		try {
			dbh.database.beginTransaction();
			try {
				// The whole temp table is emptied, not only this report's rows, so only one report
				// is staged at a time.
				dbh.database.delete("temp_photoreport_data", null, null);
				Cursor c = dbh.database.query("photoreport_data", 
						new String[] {"*"}, 
						"id_report=?", 
						new String[] {reportId}, null, null, null);
				
				// Only the image name and comment are copied; the temp rows do not carry over the
				// saved id_report_data values.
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
	
	/**
	 * Static so dialog listeners can call it with the activity. The positive button passes the
	 * chosen item to ItemActionDialogListener; cancel only closes the dialog.
	 */
	static void confirmDeletePhoto(PhotoReportActivity activity, PhotoItem item) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setMessage("Удалить выбранную фотографию?");
		ad.setCancelable(true);
		ad.setPositiveButton("Да", new ItemActionDialogListener(activity, item));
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
			// The name is recorded only after the insert succeeded, so a failed insert leaves
			// addedFiles unchanged.
			activity.addedFiles.add(activity.pendingImageName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	/**
	 * Writes the customer and address ids and their display names into the header row, using the
	 * caller's already open helper. Unlike the other writers it does not catch exceptions, so a
	 * failure rolls back and propagates.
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
	 * Commits the staged edits in one transaction. It updates the header, deletes all saved photo
	 * rows of the report, copies each temp row back with a new id and clears the temp table. Any
	 * exception rolls everything back and sets saveFailed.
	 */
	final void saveChanges() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", this.customerName);
			cv.put("address", this.addressName);
			cv.put("id_type", this.typeId);
			String loc = ((AClientApp)getApplication()).getLocationId();
			// id_location is written only when the application returns a location, so a null keeps
			// the stored value.
			if (loc != null) cv.put("id_location", loc);
			
			dbh.database.update("photoreports", cv, "id_report=?", new String[] {this.reportId});
			
			dbh.database.delete("photoreport_data", "id_report=?", 
					new String[] {this.reportId});
			
			Cursor c = dbh.database.query("temp_photoreport_data", new String[] {"*"}, "id_report=?",
					new String[] {this.reportId}, null, null, null);
			
			while (c.moveToNext()) {
				// Each save gives every photo row a new random id_report_data, so row ids are not
				// stable across saves.
				String recordId = UUID.randomUUID().toString();
				ContentValues itemCV = new ContentValues();
				itemCV.put("id_report_data", recordId);
				itemCV.put("reportImage", c.getString(c.getColumnIndex("reportImage")));
				itemCV.put("reportComment", c.getString(c.getColumnIndex("reportComment")));
				itemCV.put("id_report", reportId);
				dbh.database.insertOrThrow("photoreport_data", null, itemCV);
			}
			c.close();
			
			dbh.database.delete("temp_photoreport_data", null, null);
			
			AppUtils.showMessage("Изменения сохранены");
			
			dbh.database.setTransactionSuccessful();
			
			// Reached only when every database step above succeeded, so a failed save never
			// deletes a photo file.
			for (String fileName : deletedFiles) {
				File commitFile = new File(AppUtils.getFilePath("param_files/") + fileName);
				if (commitFile.exists()) {
					commitFile.delete();
				}
			}
			
			deletedFiles.clear();
		} catch (Exception e) {
			e.printStackTrace();
			// Read by saveTask, which resets it before calling this method.
			saveFailed = true;
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	// Removes the photo record from the temp table; its file is deleted on save
	static void deletePhotoRecord(PhotoReportActivity activity, PhotoItem item) {
		DatabaseHelper dbh = new DatabaseHelper(activity);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			// The key bound here is item.reportId, converted to a string and matched against
			// id_report_data.
			dbh.database.delete("temp_photoreport_data", "id_report_data=?", 
					new String[] {String.valueOf(item.reportId)});
			dbh.database.setTransactionSuccessful();
			// Only the name is queued; the file stays on disk until a save, so a cancel can still
			// restore the photo.
			activity.deletedFiles.add(item.image);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}
	
	/**
	 * Undoes the session: for a new report it also deletes the header row inserted by onCreate. It
	 * then clears the whole temp table and deletes the files listed in addedFiles.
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
			
			// The files are deleted only after the database deletes succeeded.
			for (String fileName : addedFiles) {
				File rollbackFile = new File(AppUtils.getFilePath("param_files/") + fileName);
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
	
	/**
	 * Reads this report's temp rows into PhotoItem objects through readCursor and binds a new
	 * ItemListAdapter to the grid each time. A database error is printed and leaves the list with
	 * whatever rows were read before it.
	 */
	final void loadPhotos() {
		// Cleared first so repeated calls, such as after the viewer deletes photos, do not
		// duplicate tempPhotos.
		tempPhotos.clear();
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
				PhotoItem pi = new PhotoItem();
				pi.readCursor(c);
				tempPhotos.add(pi);
			}
			
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbh.close();
		}
		
		// The adapter is built even after a failed query, so the grid shows the rows read so far,
		// possibly none.
		ItemListAdapter adapter = new ItemListAdapter(this, tempPhotos);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Looks up a name only when the field is still null, as for a new report, which has ids but no
	 * names. For example a null customerName with a customerId absent from customers shows the
	 * placeholder text instead.
	 */
	final void refreshLabels() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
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
	
	/**
	 * Three buttons share the same activity: OK passes the typed text to
	 * EditCommentDialogListener, the neutral button goes to ClearCommentDialogListener and cancel
	 * goes to DeleteItemDialogListener.
	 */
	private void showCommentDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Введите комментарий к фотографии");
    	EditText commentEdit = new EditText(this);
    	commentEdit.setSingleLine(true);
    	ad.setView(commentEdit);
    	ad.setCancelable(true);
		ad.setPositiveButton("Ок", new EditCommentDialogListener(this, commentEdit));
    	ad.setNeutralButton("Без комментария", new ClearCommentDialogListener(this));
    	ad.setNegativeButton("Отмена", new DeleteItemDialogListener(this));
    	ad.create().show();
	}
	
	/**
	 * One column per 160 pixels of display width: a 720 pixel wide display gives 4 columns, and
	 * anything under 160 gives 0, which is raised to 1.
	 */
	private void updateGridColumns() {
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth() / 160;
		if (width <= 0) width = 1;
		gridView.setNumColumns(width);
	}
	
	/**
	 * Stores the application's current location id on the header row at once, outside the save
	 * transaction, so a later cancel does not undo it.
	 */
	private void refreshLocation() {
		String locationId = ((AClientApp)getApplication()).getLocationId();
		
		// A null location means detection is off; the row is left unchanged and a toast says so.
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
	
	/**
	 * Three sources reach here: the frame's request 6000, the gallery as request 2, and other
	 * requests such as the camera's request 1. For those others resultCode selects the branch:
	 * RESULT_OK or 101 from the photo viewer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PhotoReportActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		
		// The customer or address change belongs to the document frame.
		if (requestCode == 6000) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (progressDialog != null) progressDialog.dismiss();
		
		// image picked from the gallery
		if (requestCode == 2) {
			// The picked image's file path is read from the MediaStore DATA column and copied into
			// param_files under a new "pr_" name. The original gallery file is left untouched.
			if (resultCode == RESULT_OK && data != null) {
				
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = this.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					
					pendingImageName = "pr_" + UUID.randomUUID().toString() + ".jpg";
					AppUtils.copyFile(picturePath, AppUtils.getFilePath("param_files/" + pendingImageName));
					this.showCommentDialog();
				}
				cursor.close();
			}
		} else if (resultCode == RESULT_OK) {				
			// The camera has already written to the file named by pendingImageName, so only the
			// comment is still needed.
			this.showCommentDialog();
		} else if (resultCode == 101) {
			// photos deleted in the photo viewer
			String[] names = data.getStringArrayExtra("todelete");
			for (String fn : names) {
				deletedFiles.add(fn);
			}
			dirty = true;
			loadPhotos();
		}
	}
	
	/**
	 * Without unsaved changes back cancels and closes. Otherwise it asks: yes goes to
	 * SaveAndExitListener, no to DiscardListener2, and cancel stays on the screen.
	 */
	@Override
	public void onBackPressed() { 
		if (!dirty) {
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
	
	/**
	 * Recomputes the grid column count from the new display width before the base handling runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		updateGridColumns();		
		super.onConfigurationChanged(conf);
	}
	
	/**
	 * Order matters here: reportId must be final, and the temp table filled, before labels, photos
	 * and location are loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoreport_view);
		// documentId comes from the document frame; it is null or the empty id for a new report.
		reportId = documentId;
		typeTextView = (TextView)findViewById(R.id.tvPhotoreportType);
		gridView = (GridView)findViewById(R.id.gvPhotoReport);
		ImageButton takePhoto = (ImageButton)findViewById(R.id.btnTakePhoto);
		clientView = (TextView)findViewById(R.id.tvPRViewClient);
		addressView = (TextView)findViewById(R.id.tvPRViewAddress);
		ImageButton ibEditClient = (ImageButton)findViewById(R.id.ibEditCustomer);
		ImageButton ibEditAddress = (ImageButton)findViewById(R.id.ibEditAddress);
		ImageButton ibGallery = (ImageButton)findViewById(R.id.ibGalleryPhoto);
		ImageButton ibAddress = (ImageButton)findViewById(R.id.ibAddress);
		
		gridView.setOnItemClickListener(new PhotoItemClickListener(this));
		gridView.setOnItemLongClickListener(new PhotoItemLongClickListener(this));
		
		Log.v("PhotoReportActivity", "idPhotoReport " + reportId);
		if (reportId == null || reportId.equals(this.emptyId)) {
			isNewReport = true;
			
			boolean autoSetOnSend = ((AClientApp)getApplication()).getBooleanPreference("prefAutosetOnSend");
			// For a new report the header row is inserted right away, so later writes such as
			// refreshLocation and saveChanges update an existing row.
			this.reportId = UUID.randomUUID().toString();
			ContentValues cv = new ContentValues();
			cv.put("id_report", reportId);
			cv.put("id_address", addressId);
			cv.put("id_customer", customerId);
			// With the send preference on, the report is flagged to_send and gets the matching
			// status text; otherwise it gets the in-work status.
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
			
			// The frame's own id is switched to the generated one so its later operations target
			// the new row.
			documentId = reportId;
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
					typeId = c.getString(c.getColumnIndex("id_type"));
					String status = c.getString(c.getColumnIndex("status"));
					// editable only while the status is one of the listed ones
					for (String it : DocumentLabels.statusSuffixes) {
						// Each pass overwrites readOnly, and the loop stops at the first matching
						// status. So a match leaves it false and no match leaves it true; an empty
						// list leaves the frame's value.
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
			// Stages the saved photos for editing; for a new report there are none to copy.
			copyReportToTemp();
		}
		
		refreshLabels();
		showTypeName();
		
		loadPhotos();
		
		if (isNewReport) {
			AppUtils.showMessage("Новый фотоотчет: " + 
					customerName + " " + addressName);
		} else {
			AppUtils.showMessage("Редактирование фотоотчета: " + 
					customerName + " " + addressName);
		}
		
		AppUtils.ensureDirectory(AppUtils.getFilePath("param_files/"));
		takePhoto.setOnClickListener(new ActionClickListener(this));
		ibGallery.setOnClickListener(new GalleryClickListener(this));
		// The customer and address buttons are the document frame's (BaseDocumentActivity).
		
		takePhoto.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		// In read-only mode the camera, gallery and edit buttons are hidden, so no edits can reach
		// the temp table from them.
		ibGallery.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		ibEditAddress.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		ibEditClient.setVisibility((readOnly) ? View.GONE : View.VISIBLE);
		updateGridColumns();
		// A new report asks for its type right away; saveChanges later writes typeId into the
		// header.
		if (isNewReport) showTypeDialog();
	}
	
	/**
	 * Save, cancel and location items are hidden for read-only reports.
	 */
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
	
	/**
	 * Frees bitmaps held by the shared image loader's memory cache when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		ImageLoader il = ImageLoader.getInstance();
		il.clearMemoryCache();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		// The save item clears dirty and calls reloadDocument, which per saveTask's comment runs
		// the save in the background.
		case R.id.itSaveRequest:
			dirty = false;
			reloadDocument();
			break;
		// The cancel item calls saveAndFinish; together with saveDocument, which calls
		// cancelChanges, it leads to the discard path.
		case R.id.itCancelRequest:
			saveAndFinish();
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
	/**
	 * Tells the document frame which table, id column and date column hold this document type.
	 */
	@Override
	protected void setupContent() {
		tableName = "photoreports";
		idColumn = "id_report";
		dateColumn = "pr_datetime";
	}

	/** Leaving without saving: a new report is deleted, photos added in this session removed. */
	@Override
	protected void saveDocument() {
		cancelChanges();
	}

	/** Runs in the background from reloadDocument: the task link, then the photos. */
	@Override
	protected boolean saveTask() {
		// The base task runs first; a false return means saveChanges rolled back its transaction.
		super.saveTask();
		saveFailed = false;
		saveChanges();
		return !saveFailed;
	}

	/**
	 * The frame has changed the customer; the labels are refreshed, and only fields still null are
	 * looked up.
	 */
	@Override
	protected void onCustomerChanged() {
		super.onCustomerChanged();
		refreshLabels();
	}

	/**
	 * Invoked once the camera permission is available.
	 */
	@Override
	protected void onCameraPermissionGranted() {
		takePhoto();
	}

	/** Starts the camera; the picture goes to param_files under a new "pr_" name. */
	final void takePhoto() {
		// A fresh name is taken on every call, so a second capture never overwrites an earlier
		// pending file.
		pendingImageName = "pr_" + UUID.randomUUID().toString() + ".jpg";
		AppUtils.ensureDirectory(AppUtils.getFilePath("param_files/"));
		File file = new File(AppUtils.getFilePath("param_files/" + pendingImageName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The FileProvider authority is the package name; the write grant lets the camera app
		// store into that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			// Starting the camera can fail, for example when no app handles the capture intent;
			// the error is logged and a toast is shown.
			com.crashlytics.android.Crashlytics.logException(e);
			Toast.makeText(this, "Камера недоступна", Toast.LENGTH_SHORT).show();
		}
	}

	/** The comment was cancelled: the picture just taken is not added. */
	final void deleteItem() {
		// Removes the pending file from disk and clears its name so no stale name can be added
		// later.
		File file = new File(AppUtils.getFilePath("param_files/" + pendingImageName));
		if (file.exists()) {
			file.delete();
		}
		pendingImageName = "";
	}

	/** Asks before reloading the photos of the report, or reloads at once. */
	final void showReloadDialog(boolean ask) {
		// With ask false the photos reload at once; otherwise the positive button goes through
		// ReloadDialogListener.
		if (!ask) {
			loadPhotos();
			return;
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Обновить список фотографий?");
		ad.setPositiveButton("Да", new ReloadDialogListener(this));
		ad.setNegativeButton("Отмена", null);
		ad.create().show();
	}

	/** The type list (photoreport_types); a choice goes through ListChoiceDialogListener. */
	final void showTypeDialog() {
		// ids and names are parallel lists in name order and go together to
		// ListChoiceDialogListener.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		int selected = -1;
		DatabaseHelper dbh = new DatabaseHelper(this);
		// Opened with openDefault and guarded by the DatabaseHelper class lock.
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				Cursor c = dbh.database.query("photoreport_types", new String[] {"_id", "name"}, null, null, null, null, "name");
				while (c.moveToNext()) {
					// selected is the index of the current type; for example with rows x and y and
					// typeId y it becomes 1. If no row matches it stays -1 and nothing is checked.
					if (c.getString(0).equals(typeId)) selected = ids.size();
					ids.add(c.getString(0));
					names.add(c.getString(1));
				}
				c.close();
			} catch (Exception e) {
				com.crashlytics.android.Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
		// With no types in the table no dialog is shown and typeId stays as it was.
		if (ids.size() == 0) return;
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Тип фотоотчета");
		ad.setSingleChoiceItems(names.toArray(new String[names.size()]), selected, new ListChoiceDialogListener(this, ids, names));
		ad.create().show();
	}

	/**
	 * Shows the name of the current type; an unknown type id leaves the label text unchanged.
	 */
	private void showTypeName() {
		if (typeTextView == null || typeId == null) return;
		DatabaseHelper dbh = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbh.openDefault();
				Cursor c = dbh.database.query("photoreport_types", new String[] {"name"}, "_id=?", new String[] {typeId}, null, null, null);
				if (c.moveToFirst()) typeTextView.setText(c.getString(0));
				c.close();
			} catch (Exception e) {
				com.crashlytics.android.Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbh.close();
			}
		}
	}
}

