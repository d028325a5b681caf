/*
 * Shows one stored message and its optional attachment. markAsRead reads the message text and
 * attachment name for id_message from the messages table into the text and filename fields, and
 * marks the row read. showMessage draws those fields and makes the attachment row clickable
 * through AttachmentClickListener. showDownloadDialog, startDownload and onDownloadComplete form
 * the download path, which redraws the row once the task ends. openFile hands a local file to
 * another app through a chooser.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;

import java.io.File;
import java.util.Locale;

public class MessageActivity extends AbstractActivity {
	
	TextView tvText;
	View vFileLayout;
	TextView tvFileName;
	TextView tvFileExt;
	
	/**
	 * Null until markAsRead finds a row; showMessage treats a null or empty filename as "no
	 * attachment" and hides the file row.
	 */
	String id_message = null;
	String text = null;
	String filename = null;
	
	/**
	 * Non-null while a download started by startDownload is running; onDownloadComplete sets it
	 * back to null.
	 */
	FileDownloadTask task = null;

	// Показывает текст сообщения и сведения о прикреплённом файле.
	static void showMessage(MessageActivity activity) {
		activity.tvText.setText(activity.text);
		if (TextUtils.isEmpty(activity.filename)) {
			activity.vFileLayout.setVisibility(View.GONE);
		}
		else {
			activity.vFileLayout.setVisibility(View.VISIBLE);
			activity.vFileLayout.setOnClickListener(new AttachmentClickListener(activity));
			activity.tvFileName.setText(activity.filename);
			// Whether a file exists at the path AppUtils.getFilePath gives for this name picks the
			// icon below. It shows a view icon if the file exists and an upload icon otherwise.
			File file = new File(AppUtils.getFilePath(activity.filename));
			Uri uri = Uri.fromFile(file);
			// Иконка зависит от того, загружен ли уже файл.
			activity.tvFileName.setCompoundDrawablesWithIntrinsicBounds(0,
					file.exists() ? android.R.drawable.ic_menu_view : android.R.drawable.ic_menu_upload, 0, 0);
			// Upper-casing lets the checks below compare against fixed names, so "Report.pdf"
			// gives "pdf" and then "PDF".
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toUpperCase(Locale.getDefault());
			activity.tvFileExt.setText(ext);
			int color;
			// PDF, Word files (DOC, DOCX) and the listed image types each get their own badge
			// colour. Any other extension gets a fourth, shared colour.
			if ("PDF".equals(ext)) {
				color = 0xFFE40521;
			}
			else if ("DOCX".equals(ext) || "DOC".equals(ext)) {
				color = 0xFF0097D7;
			}
			else if ("JPG".equals(ext) || "JPEG".equals(ext) || "PNG".equals(ext) || "BMP".equals(ext)) {
				color = 0xFF36A910;
			}
			else {
				color = 0xFF60605A;
			}
			activity.tvFileExt.setBackgroundColor(color);
		}
	}
	
	// Открывает файл из других классов пакета.
	static void viewFile(MessageActivity activity, File file) {
		activity.openFile(file);
	}

	void startDownload() {
		///Начинаем загрузку файла по требованию.
		task = new FileDownloadTask(this, filename, new FileOpenCallback(this));
		task.execute();
	}
	
	/**
	 * The download has ended: the task is done and the attachment row shows whether the file is
	 * now here.
	 */
	void onDownloadComplete() {
		// Clearing the reference first marks that no download is running. showMessage then checks
		// the disk again, so the icon changes once the file exists.
		task = null;
		showMessage(this);
	}

	private void openFile (File f) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(f.toString());
		// Unknown extensions give a null MIME type, which is passed on to the intent as it is.
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Log.v("MessageActivity", "extension " + extension);
		Log.v("MessageActivity", "mimetype " + mimetype);
		Intent i = new Intent (Intent.ACTION_VIEW);
		// Above API level 23 the file goes out as a FileProvider content URI, with the package
		// name as authority. A read grant lets the chosen app open it. Older levels pass a plain
		// file URI.
		if (android.os.Build.VERSION.SDK_INT > 23 ) {
			Uri uri = FileProvider.getUriForFile(this, getPackageName(), f);
			i.setDataAndType(uri, mimetype);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			i.setDataAndType (Uri.fromFile(f), mimetype);
		}
		startActivity(Intent.createChooser(i, "Открыть"));
	}
	
	final void showDownloadDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Загрузить файл сейчас?");
		// Only the positive button has a listener; "Отмена" just closes the dialog.
		alert.setPositiveButton("Да", new MessageDialogClickListener(this));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}
	
	final void markAsRead() {
		BaseDatabase db = new DatabaseHelper(this);
		// Each call makes a new helper, so the lock is on its class to order this work with other
		// blocks that lock the same class.
		synchronized (db.getClass()) {
			try { //Откроем базу и найдем объект для заполнения данных.
				db.openDefault();
				Cursor c = db.database.query("messages", new String[] {
					"*"
				}, "id_message=?", new String[] {
					id_message
				}, null, null, null);
				// If no row matches, text and filename keep their earlier values, which are null
				// on first load.
				if (c.moveToFirst()) {
					text = c.getString(c.getColumnIndex("message_text"));
					filename = c.getString(c.getColumnIndex("filename"));
				}
				c.close();
				// The read flag is set inside a transaction, so it is committed only if no
				// exception came before commitTransaction; finally always ends the transaction and
				// closes the database.
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("is_read", 1);
				db.database.update("messages", values, "id_message=?", 
						new String[] {
						id_message
					});
				db.commitTransaction();
			} catch (Exception e)  {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("MessageActivity : loadData(): " + e.getMessage());
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.message_item);
        
        // May be null if the starting intent carries no "id_message" extra.
        id_message = getIntent().getStringExtra("id_message");
        tvText = (TextView) findViewById(R.id.tvMessageText);
        vFileLayout = findViewById(R.id.llFileLayout);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvFileExt = (TextView) findViewById(R.id.tvFileExt);
        
        DataLoader.getInstance().loadInContext(this, new MessageCallback(this));
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	if (getActionBar() != null) {
			getActionBar().setTitle("Сообщение");
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home arrow closes the screen; the item is still passed on to super.
		if (id == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
