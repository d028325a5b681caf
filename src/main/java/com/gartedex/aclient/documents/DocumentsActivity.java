package com.gartedex.aclient.documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CusromersInfoActivity;
import com.gartedex.aclient.CustomersCardActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.TaskActivity;
import com.gartedex.aclient.TaskListItem;
import com.gartedex.aclient.documents.dt_sheet.DailyTimeSheetActivity;
import com.gartedex.aclient.documents.encashment.EncashmentActivity;
import com.gartedex.aclient.documents.equipment_data.EquipmentDataActivity;
import com.gartedex.aclient.documents.expired_debt.MatchingExpiredDebtActivity;
import com.gartedex.aclient.documents.inventory_eqip.InventoryEquipActivity;
import com.gartedex.aclient.documents.merchandising.MerchandisingActivity;
import com.gartedex.aclient.documents.multipayment.MultiPaymentActivity;
import com.gartedex.aclient.documents.passon_eqip.PassOnEqipActivity;
import com.gartedex.aclient.documents.payment.PaymentActivity;
import com.gartedex.aclient.documents.pdz_request.PdzRequestActivity;
import com.gartedex.aclient.documents.photoreport.PhotoReportActivity;
import com.gartedex.aclient.documents.product_groups_data.GroupDataActivity;
import com.gartedex.aclient.documents.receiptpayment.ReceiptPaymentActivity;
import com.gartedex.aclient.documents.refund.RefundActivity;
import com.gartedex.aclient.documents.reg_form.RegFormActivity;
import com.gartedex.aclient.documents.registry_encashment.RegistryEncashmentActivity;
import com.gartedex.aclient.documents.worksheet.WorksheetActivity;
import com.gartedex.aclient.documents.remains.RemainsActivity;
import com.gartedex.aclient.documents.request.RequestActivity;
import com.gartedex.aclient.documents.supply.SupplyActivity;
import com.gartedex.aclient.documents.u_vehicle.VehicleActivity;
import com.gartedex.aclient.documents.works.WorksActivity;
import com.gartedex.aclient.documents.writeoff.WriteOffActivity;
import com.gartedex.aclient.R;

/**
 * The new-document chooser for a customer and address: the document types that are not hidden,
 * each with the date of the latest such document for this client and address (DocumentsLoaderTask),
 * and the customer's parameters marked for new documents. Tapping a row opens that document's
 * screen (DocumentItemClickListener).
 * The static part maps a document type to its screen for every caller (journal, customer card,
 * calendar, tasks, reports).
 */
public class DocumentsActivity extends Activity {
	
	ListView listView;
	View progressView;
	ViewGroup paramsContainer;
	String customerId, addressId, customerName, addressName;
	String visitPlanId;
	/** The customer's source ("MT" for a client made on the device), and the ';'-list of document
	 * types such clients may not get (prefDisableDocForNewClient). */
	String documentType;
	String hiddenTypes = "";
	boolean clientBlocked = false;
	boolean addressBlocked = false;

	/** Header table and id column of each document type, for getDocumentType. */
	private static final String[][] DOCUMENT_TABLES = {
		{"request", "requests", "id_request"}, {"payment", "payments", "id_payment"},
		{"remains", "remains", "id_remain"}, {"remains_report", "remains_report", "id_remain"},
		{"photoreport", "photoreports", "id_report"}, {"writeoff", "writeoff", "id_record"},
		{"encashment", "encashment", "id_record"}, {"refund", "refunds", "id_record"},
		{"passon_eqip", "passon_equip", "id_record"}, {"inventory_eqip", "inventory_equip", "id_record"},
		{"cust_data", "edited_customers", "id_record"}, {"multipayment", "multipayment", "id_record"},
		{"supply", "supply", "id_record"}, {"reg_form", "reg_form", "id_record"},
		{"worksheet", "worksheet", "id_record"}, {"u_vehicle", "vehicles_req", "id_record"},
		{"dt_sheet", "dt_sheet", "id_record"}, {"works", "works_req", "id_record"},
		{"merchandising", "merchandising", "id_record"}, {"registry_encashment", "registry_encashment", "id_record"},
		{"equipment_data", "equipment_data", "id_record"}, {"product_groups_data", "groups_data", "id_record"},
		{"receiptpayment", "receiptpayment", "id_record"}, {"matching_expired_debt", "matching_expired_debt", "id_record"},
		{"pdz_request", "pdz_requests", "id_record"}
	};

	/**
	 * The screen of a document type, with the type as its "document_type". A type with no screen
	 * (an unknown one) gives null.
	 */
	public static Intent createDocumentIntent(Context context, String type) {
		Class<?> screen = null;
		if ("request".equals(type) || "request_approve".equals(type) || "request_previously".equals(type))
			screen = RequestActivity.class;
		else if ("payment".equals(type))
			screen = PaymentActivity.class;
		else if ("remains".equals(type) || "remains_report".equals(type))
			screen = RemainsActivity.class;
		else if ("photoreport".equals(type))
			screen = PhotoReportActivity.class;
		else if ("writeoff".equals(type))
			screen = WriteOffActivity.class;
		else if ("encashment".equals(type))
			screen = EncashmentActivity.class;
		else if ("refund".equals(type))
			screen = RefundActivity.class;
		else if ("passon_eqip".equals(type))
			screen = PassOnEqipActivity.class;
		else if ("inventory_eqip".equals(type))
			screen = InventoryEquipActivity.class;
		else if ("cust_data".equals(type))
			screen = CusromersInfoActivity.class;
		else if ("multipayment".equals(type))
			screen = MultiPaymentActivity.class;
		else if ("supply".equals(type))
			screen = SupplyActivity.class;
		else if ("reg_form".equals(type))
			screen = RegFormActivity.class;
		else if ("u_vehicle".equals(type))
			screen = VehicleActivity.class;
		else if ("dt_sheet".equals(type))
			screen = DailyTimeSheetActivity.class;
		else if ("works".equals(type))
			screen = WorksActivity.class;
		else if ("merchandising".equals(type))
			screen = MerchandisingActivity.class;
		else if ("equipment_data".equals(type))
			screen = EquipmentDataActivity.class;
		else if ("product_groups_data".equals(type))
			screen = GroupDataActivity.class;
		else if ("receiptpayment".equals(type))
			screen = ReceiptPaymentActivity.class;
		else if ("matching_expired_debt".equals(type))
			screen = MatchingExpiredDebtActivity.class;
		else if ("pdz_request".equals(type))
			screen = PdzRequestActivity.class;
		else if ("registry_encashment".equals(type))
			screen = RegistryEncashmentActivity.class;
		else if ("tasks".equals(type))
			screen = TaskActivity.class;
		else if ("worksheet".equals(type))
			screen = WorksheetActivity.class;
		if (screen == null)
			return null;
		Intent intent = new Intent(context, screen);
		intent.putExtra("document_type", type);
		return intent;
	}

	/** Opens the task (its card, with the task's documents). */
	public static void openDocument(Activity activity, TaskListItem task) {
		Intent intent = createDocumentIntent(activity, "tasks");
		intent.putExtra("id_task", task.taskId);
		activity.startActivity(intent);
	}

	/** The type of the stored document with this id, or null when no header table holds it. */
	public static String getDocumentType(Context context, String documentId) {
		BaseDatabase db = new DatabaseHelper(context);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				for (String[] table : DOCUMENT_TABLES) {
					if (db.hasRow(table[1], table[2], documentId))
						return table[0];
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return null;
	}

	/** Taps wait while the app exchanges data. */
	boolean isBusy() {
		return ((AClientApp) getApplication()).isBusy();
	}

	/**
	 * The customer's open tasks at this address (or with no address); the chosen one opens
	 * (DocumentTypeDialogListener).
	 */
	void openNewDocumentMenu() {
		List<TaskListItem> tasks = new ArrayList<TaskListItem>();
		List<CharSequence> names = new ArrayList<CharSequence>();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT tasks.id_task AS id_task, tasks.id_customer AS id_customer, tasks.id_address AS id_address"
						+ ", tasks.date AS date, tasks.subject AS subject, tasks.document_type AS document_type, tasks_data.idDocument AS idDocument"
						+ " FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task"
						+ " WHERE tasks.id_customer=? AND (tasks.id_address=? OR IFNULL(tasks.id_address,'')='')"
						+ " AND IFNULL(tasks_data.status,0) IN (0,2) ORDER BY tasks.date",
						new String[]{customerId, addressId});
				while (c.moveToNext()) {
					TaskListItem task = new TaskListItem(this);
					task.loadFromCursor(c);
					tasks.add(task);
					names.add(AppUtils.formatDateTime(AppUtils.parseDateTime(task.date)) + " " + task.subject);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		if (tasks.isEmpty()) {
			Toast.makeText(this, "Нет открытых задач", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
		builder.setTitle("Задачи клиента");
		builder.setItems(names.toArray(new CharSequence[names.size()]), new DocumentTypeDialogListener(this, tasks));
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dates of the latest documents change after a document is made, so the list reloads.
		progressView.setVisibility(View.VISIBLE);
		paramsContainer.removeAllViews();
		DataLoader.getInstance().loadInContext(this, new DocumentsLoaderTask(this));
	}
	
	
	
	/**
	 * The card opens with request code 10, which onActivityResult passes through without any extra
	 * handling.
	 */
	protected final void openCustomerCard() {
		
		final Intent i = new Intent(this, CustomersCardActivity.class);
		
		i.putExtra("id_customer", customerId);
		i.putExtra("id_address", addressId);
		i.putExtra("customerName", customerName);
		i.putExtra("addressName", addressName);
	
		startActivityForResult(i, 10);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result from a child screen is forwarded to this screen's caller. The result
		// carries the request code, added to this screen's own intent.
		getIntent().putExtra("requestCode", requestCode);
		setResult(resultCode, getIntent());
		
		switch (requestCode) {
		
		case 100: {
		
			// Result code 100 from the requests screen closes this screen as well.
			if (resultCode == 100) {
				finish();
			}
			break;
		}
		case 200: {
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(this, "Создан платеж для клиента " + customerName + " по адресу " + addressName + ".", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Платеж не создан.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		default: break;			
			
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.documents_view);
        
        /**
         * 	Поучаем из Intent'а значения customerId, addressId, customerName и addressName
         */
        
        customerId = getIntent().getStringExtra("id_customer");
	    addressId = getIntent().getStringExtra("id_address");
	    
	    // A missing or empty address is normalised to the same constant that the click checks
	    // compare against.
	    if (addressId == null || addressId.equals("")) addressId = "00000000-0000-0000-0000-000000000000";
	    
	    customerName = getIntent().getStringExtra("customerName");
	    addressName = getIntent().getStringExtra("addressName");
	    visitPlanId = getIntent().getStringExtra("id_visitplan");
	    hiddenTypes = DatabaseHelper.getParam(this, "prefDisableDocForNewClient", "", String.class);
	    documentType = readCustomerSource();
        
	    
	    
	    /**
         * Настраиваем TextView'а на странице с информацией о клиенте и обработчики кликов для кнопок открытия карточки клиента и адреса
         */
        TextView tvName = (TextView)findViewById(R.id.tvName);
        TextView tvAddress = (TextView)findViewById(R.id.tvAddress);
        
        ImageButton ibCustomerCard = (ImageButton)findViewById(R.id.ibCustomerCard);
        ImageButton ibAddress = (ImageButton)findViewById(R.id.ibAddress);
        
        listView = (ListView) findViewById(R.id.lvDocumentsAction);
        listView.setOnItemClickListener(new DocumentItemClickListener(this));
        progressView = findViewById(R.id.progressBar);
        paramsContainer = (ViewGroup) findViewById(R.id.llParams);
        findViewById(R.id.ibTasks).setOnClickListener(new ButtonClickListener(this));
        
        /**
         * 	Обработчик нажатия на кнопку открытия карточки клиента
         * 	В Intent'е передаем id и название клиента, id адреса и сам адрес
         */
        ibCustomerCard.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				openCustomerCard();
			}
		});
        
        /**
         * 	Обработчик нажатия на кнопку адреса: поделиться адресом
         */
        ibAddress.setOnClickListener(new ShareClickListener(this));
        
        /**
         * 	Заносим информацию о клиенте и адресе в соответствующие TextView
         */
        tvName.setText(customerName);
        tvAddress.setText(addressName);
	}

	/** "MT" for a client made on the device (edited_customers, record_action=1), else customers.source. */
	private String readCustomerSource() {
		String source = null;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT source FROM customers WHERE id_customer=?"
						+ " UNION ALL SELECT 'MT' AS source FROM edited_customers WHERE record_action=1 AND id_customer=?",
						new String[]{customerId, customerId});
				if (c.moveToFirst())
					source = c.getString(0);
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return source;
	}
}
