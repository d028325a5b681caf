package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.classes.RequestFilter;
import com.gartedex.aclient.classes.CustomerDataRecord;
import com.gartedex.aclient.classes.PassonEquipItem;
import com.gartedex.aclient.documents.DocumentsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestPageActivity extends Activity {
	private static final String LOG_TAG = "RequestPageActivity";
    /**
     * All three request codes are 0, so a result cannot be told apart by request code alone.
     */
    private static final int REQUEST_DOCUMENT = 0;
    private static final int REQUEST_SUMMARY = 0;
    private static final int REQUEST_MESSAGE = 0;
    public static final String EXTRA_ADDRESS = "addressName";
    private static final String KEY_HIDE_ALL_DOCUMENTS = "prefHideAllDocuments";
    ListItem selectedItem;
	RequestFilter filter;
	String selectedId = null;
	boolean showAkb = false;
	List items = new ArrayList<>();
    d.a.a.f actionHandler;
    FileDownloadTask adapter = null;
    
	String decimalFormat = "%2.2f";
	int documentCount = 0;
	double requestTotal = 0,
			clientTotal = 0, endLatitude = 0,	// Вес 
			debtTotal = 0, discountTotal = 0;
	int akbFirst = 0, akbSecond = 0;
	int draftCount = 0, doneCount = 0;
	
	private static void insertDeletedDocument(ClientDataDbHelper helper, String idDocument, String idType,
		String sql) {
		// если метод задан SQL запросом
		if (idDocument == null) {
			// With no document id, sql is a format pattern. Its %s receives idType, and the result
			// must yield the two columns id_record and document_type after the INSERT column list.
			helper.executeSql("INSERT INTO documents_deleted (id_record,document_type) " + String.format(sql, idType));
		} else {
			ContentValues tableRow = new ContentValues();
			tableRow.put("id_record", idDocument);
			tableRow.put("document_type", idType);
	    	helper.database.insert("documents_deleted", null, tableRow);
		}
	}

	private ExecutorService executor;
	
	/**
	 * The pool is created on the first call and reused after.
	 */
	protected ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		
		return executor;
	}

	private void openFile(File file) {
		
		String fileUrl = file.toString();
		// getMimeTypeFromExtension returns null for an unknown extension, and then the intent
		// carries no type.
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl), 
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		Log.v(LOG_TAG, "extension " + extension);
		Log.v(LOG_TAG, "mimetype " + mimeType);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName(), file), mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(file), mimeType);
		}
		
		startActivity(Intent.createChooser(intent, "Открыть"));
	}

    
	private void editDocument(String idDocument, String classId) {
		Log.v(LOG_TAG, "Редактирование заявки " + idDocument);
		AppUtils.writeLog("Редактирование заявки " + idDocument);
		
		Intent intent = DocumentsActivity.createDocumentIntent(this, classId);
		
		// selectedId changes even when no editor intent exists and nothing opens.
		selectedId = idDocument;
		if (intent == null)
			return;
		
		if ("request".equals(classId))
			intent.putExtra("isNewRequest", false);
		else if ("cust_data".equals(classId))
			intent.putExtra("isEdited", true);
		intent.putExtra("idDocument", idDocument);
		startActivityForResult(intent, REQUEST_DOCUMENT);
	}
	
	
	private void openCustomerAddress(String idCustomer, String idAddress, String idType) {
		Intent intent = DocumentsActivity.createDocumentIntent(this, idType);
		
		if (intent == null)
			return;
		
		intent.putExtra("id_customer", idCustomer);
		intent.putExtra("id_address", idAddress);
		// An empty id and the zero GUID both get the "---" address name; other ids pass no name.
		if (TextUtils.isEmpty(idAddress) || "00000000-0000-0000-0000-000000000000".equals(idAddress))
			intent.putExtra(EXTRA_ADDRESS, "---");
		
		startActivityForResult(intent, REQUEST_DOCUMENT);
		
		((AClientApp)getApplication()).getHelper().refresh();
	}

	
	private ListItem findRequestById(String id) {
		ListItem item;
		RecordInfo request;
		
		for (int i = 0; i < items.size(); i++) {
			item = (ListItem) items.get(i);
			if (!(item instanceof RecordInfo)) 
				continue;
			
			request = (RecordInfo)item;
			// The id is compared with getPhone(); records with an empty phone never match.
			if (TextUtils.isEmpty(request.getPhone()))
				continue;
			if (request.getPhone().equals(id)) 
				return item;
		}

		return null;
	}

	/**
	 * Показ диалога ВИДИМОСТИ документов 
	 */
	final void showVisibilityFilter() {
		ArrayList<String> idTypes = new ArrayList<>(), 
				docNames = new ArrayList<>();
		

		//-- формируем ИД всех типов документов
		idTypes.add("00000000-0000-0000-0000-000000000000");
		idTypes.addAll(Arrays.asList(DocumentLabels.documentTypeKeys));
		//-- формируем названия всех типов документов
		docNames.add("Все документы");
		docNames.addAll(Arrays.asList(DocumentLabels.getDocumentNames(this, false)));
		
		//-- находим закрытые
		BaseDatabase database = new ClientDataDbHelper(this);
		int index;
		
		// Locking on the helper class serializes this open/query/close with other code that locks
		// the same class object.
		synchronized (ClientDataDbHelper.class) {

			try {
				database.openDefault();
				
				Cursor cursor = database.database.query("documents", new String[]{"idDocument"}, "visibility=?", 
						new String[]{"0"}, null, null, null);
				
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("idDocument"));
					// Removing the same index from both lists keeps idTypes and docNames aligned,
					// so a dialog position maps straight to its type id in the listener.
					if ((index = idTypes.indexOf(id)) > -1) {
						idTypes.remove(index);
						docNames.remove(index);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		
		boolean hideAll = (boolean) ClientDataDbHelper.getParam(this,
                KEY_HIDE_ALL_DOCUMENTS, false, Boolean.class);
		
		// An empty list means every type, including the "Все документы" entry, was found hidden.
		if (hideAll || docNames.size() == 0) {
			Toast.makeText(this, "Все документы скрыты!", Toast.LENGTH_SHORT).show();
		} else {
			
			// This is -1 when filter.type was hidden or is not in the list, and the dialog then
			// opens with nothing checked.
			index = idTypes.indexOf(filter.type);
			
			docNames.trimToSize();
			CharSequence[] items = docNames.toArray(new CharSequence[docNames.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
			builder.setTitle("Фильтр видимости документов");
			
			builder.setSingleChoiceItems(items, index, new DocumentTypeSelectListener(this, idTypes));
			builder.show();
		}
	}
	

	private void openMessageScreen(ListItem item) {
		if (!(item instanceof RecordInfo)) 
			return;
		
		RecordInfo request = (RecordInfo) item;
		
		int iconId = DocumentLabels.getDocumentIcon(request.getName());
		String title = DocumentLabels.getDocumentName(this, request.getName(), true),
				status = request.getStatus(),
				dateTime = request.getCode(),
				customer = request.getDate(),
				address = request.getAddress();
		String message = request.getMessage();
		
		// View types 20 and 24 are cast without a check, so any other class reporting these types
		// throws ClassCastException. The icon and title overrides are applied before the message
		// check.
		if (item.getViewType() == 20) {
			PassonEquipItem item2 = (PassonEquipItem) item;
			iconId = DocumentLabels.documentIcons[7];
			title = (item2.type == 1) ? 
					"Передача оборудования" : "Возврат оборудования";
		} else if (item.getViewType() == 24) {
			CustomerDataRecord item3 = (CustomerDataRecord) item;
			iconId = DocumentLabels.documentIcons[9];
			title = item3.reversed ? "Добавление клиента" : "Редактирование клиента";
		}
		
		// Only null is rejected; an empty message still opens the message screen.
		if (message == null) {
			Toast.makeText(this, "Сообщение отсутствует", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, RequestMessageActivity.class);
		intent.putExtra("classId", item.getViewType());
		intent.putExtra("icon", iconId);
		intent.putExtra("label", title);
		intent.putExtra("status", status);
		intent.putExtra("dateTime", dateTime);
		intent.putExtra("customer", customer);
		intent.putExtra("address", address);
		intent.putExtra("msg", message);
		startActivityForResult(intent, REQUEST_MESSAGE);
	}

	
	final void showCreateDocumentDialog() {
		ArrayList<String> idTypes = new ArrayList<>(), docNames = new ArrayList<>();
		
		
		// Only these three types can be created, minus any hidden in the documents table.
		idTypes.add("registry_encashment");
		docNames.add(DocumentLabels.getDocumentName(this, "registry_encashment", true));
		idTypes.add("multipayment");
		docNames.add(DocumentLabels.getDocumentName(this, "multipayment", true));
		idTypes.add("receiptpayment");
		docNames.add(DocumentLabels.getDocumentName(this, "receiptpayment", true));
		
		BaseDatabase database = new ClientDataDbHelper(this);
		int index;
		
		synchronized (ClientDataDbHelper.class) {
			try {
				
				database.openDefault();
				
				Cursor cursor = database.database.query("documents", new String[]{"idDocument"}, "visibility=?", 
						new String[]{"0"}, null, null, null);
				
				while (cursor.moveToNext()) {
					String documentId = cursor.getString(cursor.getColumnIndex("idDocument"));
					if ((index = idTypes.indexOf(documentId)) > -1) {
						idTypes.remove(index);
						docNames.remove(index);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		
		boolean hideAll = (boolean) ClientDataDbHelper.getParam(this,
                KEY_HIDE_ALL_DOCUMENTS,
				false, Boolean.class);
		
		if (hideAll || docNames.size() == 0) {
			Toast.makeText(this, "Все документы скрыты!", Toast.LENGTH_SHORT).show();
		} else {
			
			docNames.trimToSize();
			CharSequence[] items = docNames.toArray(new CharSequence[docNames.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
			builder.setTitle("Создание документа");
			
			// Passing -1 opens the list with no item preselected.
			builder.setSingleChoiceItems(items, -1, new RequestPageClickListener(this, idTypes));
			builder.show();
		}
	}

	
	final void openSummary(String idRecord) {
		Intent intent = new Intent(this, RequestSummaryActivity.class);
		intent.putExtra("id_record", idRecord);
		
		startActivityForResult(intent, REQUEST_SUMMARY);
	}
	
	View progressBar, container;
    TextView summaryView;
	ImageButton actionButton;
	
	final void updateSummaryText() {
		StringBuilder sb = new StringBuilder();
		String summary;

		sb.append("Док-ов: <b>").append(documentCount).append("</b>;");
		// The summary depends on filter.type; any other type shows only the document count.
		if ("payment".equals(filter.type)) {
			// With "%2.2f" and Locale.US, 1234.5 prints as "1234.50" with a dot separator,
			// whatever the device locale.
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, debtTotal)).append("</b>;");
		} else if ("encashment".equals(filter.type)) {
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, discountTotal)).append("</b>;");
		} else if ("00000000-0000-0000-0000-000000000000".equals(filter.type) || "request".equals(filter.type)) {
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, requestTotal)).append("</b>;");
			sb.append(" Кол-во: <b>").append(String.format(Locale.US, decimalFormat, clientTotal)).append("</b>;");
			sb.append(" Вес: <b>").append(String.format(Locale.US, decimalFormat, endLatitude)).append("</b>");
			if (showAkb) {
				// A negative counter is shown as "-" instead of a number.
				sb.append("; ").append("АКБ: <b>").append(akbFirst > -1 ? akbFirst : "-").append("</b> / <b>").append(akbSecond > -1 ? akbSecond : "-").append("</b>");
				sb.append("; ").append("SKU: <b>").append(draftCount > -1 ? draftCount : "-").append("</b> / <b>").append(doneCount > -1 ? doneCount : "-");
			}
		}
		
		summary = sb.toString();
		
        // fromHtml turns the <b> tags into bold spans.
        summaryView.setText(Html.fromHtml(summary));
	}


	final void startLoading(String url) {
		// Each call starts a new task and keeps only the latest one in adapter.
		adapter = new FileDownloadTask(this, url, new OpenFileCallback(this, url));
		adapter.execute();
	}

	protected void openLocationOnMap(ListItem item) {
		if (!(item instanceof RecordInfo)) 
			return;
		
		RecordInfo record = (RecordInfo)item;
		String idGps = record.getAmount();
		if (TextUtils.isEmpty(idGps))
			return;
		
		BaseDatabase gpsDatabase = new GpsDatabaseHelper(this);
		String where = "id_gps=?";
		double latitude = 0, longitude = 0;
		
		synchronized (GpsDatabaseHelper.class) {
			try {
				
				gpsDatabase.openDefault();
	
				Cursor cursor = gpsDatabase.database.query("gps_data", new String[]{"*"}, where, 
						new String[]{idGps}, null, null, null);
	
				if (!cursor.moveToFirst()) {
					latitude = 0;
					longitude = 0;
				} else {
					longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			} finally {
				gpsDatabase.close();
			}
		}

		// A missing row leaves longitude at 0 and lands here. Any longitude not above zero is
		// reported as undefined coordinates.
		if (!(longitude > 0)) {
			Toast.makeText(this,
					"Координаты не определены!\nОбновите из меню редактирования заявки.",
					Toast.LENGTH_SHORT).show();
			return;
		}

		final String format = "geo:%s,%s?q=%s,%s(Записанные координаты заявки)";
		String map = String.format(format, latitude, longitude, latitude, longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
		
		try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "Приложение Карты не установлено!", Toast.LENGTH_LONG).show();
        	AppUtils.writeLog("Приложение Карты не установлено!");
        }
	}

}
