/*
 * Shows one cash-collection request for a customer, lets the user edit its sum, date, comment and
 * collector, and stores it in the local encashment table. onCreate either builds a new
 * EncashmentItem or loads a row through clearTaskUpdated, then fills the views. readForm copies
 * the views back and reports changes. Saving runs reloadDocument, then validateCollector, then
 * SaveCallback via runTask. Each database access here locks DatabaseHelper.class and closes the
 * helper in finally.
 */
package com.gartedex.aclient.documents.encashment;

import com.crashlytics.android.Crashlytics;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.aclient.StringHelper;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.EncashmentDebtItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.items.EncashmentItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Класс отображающий заявку инкассатору
 */
public class EncashmentActivity extends BaseDocumentActivity {

	/**
	 * The document being edited. It is created in onCreate for a new record or by clearTaskUpdated
	 * for an existing one, and read by the listeners and saveTask.
	 */
	EncashmentItem encashment;

	EditText cashSumEdit;
	Button dateButton;
	EditText commentEdit;
	TextView collectorNameView;
    Button documentsButton;
    TextView balanceView;

    /**
     * Set from prefOldDatePicker in onCreate; true picks DateTimeDialog instead of
     * DefaultDateSlider.
     */
    boolean useOldDatePicker = false;
    /**
     * Format pattern for all money fields. onCreate replaces it with the prefDecimalCount pattern.
     */
    String decimalFormat = "%2.2f";

    /**
     * Customer balance read in loadCustomerAndAddress; it keeps its previous value when no
     * customers row matches.
     */
    double balance = 0.00;

    /**
     * Unpaid documents of the current customer, filled by loadDebts and toggled in place by
     * DebtItemClickListener.
     */
    ArrayList<EncashmentDebtItem> debts = new ArrayList<>();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.itBalance:
            // For example, a balance of 1234.5 with "%2.2f" shows "Баланс: 1234.50". Cancel goes
            // to saveAndFinish, which only finishes; save goes through reloadDocument.
            Toast.makeText(this, String.format(Locale.US, "Баланс: " + decimalFormat, this.balance), Toast.LENGTH_SHORT).show();
            return true;
		case R.id.itCancelRequest:
			saveAndFinish();
			return true;
		case R.id.itSaveRequest:
			reloadDocument();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encashment);
		cashSumEdit = (EditText) findViewById(R.id.edCashSum);
		dateButton = (Button) findViewById(R.id.btnCashDate);
		collectorNameView = (TextView) findViewById(R.id.tvCollectorName); 
		ImageButton changeButton = (ImageButton) findViewById(R.id.ibChangeCollector);
		commentEdit = (EditText) findViewById(R.id.edComment);
        documentsButton = (Button) findViewById(R.id.btnDocuments);
        balanceView = (TextView) findViewById(R.id.tvBalance);
		
		dateButton.setOnClickListener(new DateButtonClickListener(this));
		changeButton.setOnClickListener(new CollectorButtonClickListener(this));
		commentEdit.setOnKeyListener(new EnterKeyListener(this));

        AppPreferences preferences = AppPreferences.from(this);
        useOldDatePicker = preferences.getBoolean("prefOldDatePicker", false);
        decimalFormat = preferences.getFormatPattern("prefDecimalCount", 2);

		// A null documentId or this fixed id string starts a new record, and its generated
		// recordId becomes documentId. Otherwise clearTaskUpdated loads the row and may change
		// readOnly and the customer fields.
		if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
			unusedFlag = true;
			encashment = new EncashmentItem(true);
			documentId = encashment.recordId;
		} else clearTaskUpdated();

        // Must follow the findViewById calls, because loadDebts sets documentsButton visibility.
        // It must also follow the customerId setup, because debts are filtered by it.
        loadDebts();

		// A new record takes customer and address from the activity fields; an existing one
		// already supplied them to those fields in clearTaskUpdated.
		if(unusedFlag) {
			encashment.addressId = addressId;
			encashment.customerId = customerId;
			encashment.recordAddress = addressName;
			encashment.recordName = customerName;
			StringHelper.appendAndLog(new StringBuilder().append("Новая заявка инкассатору: ").append(customerName).append(" "), addressName);
		} else {
			StringHelper.appendAndLog(new StringBuilder().append("Редактирование заявки инкассатору: ").append(customerName).append(" "), addressName);
		}

		cashSumEdit.setText(String.format(Locale.US, decimalFormat, encashment.payment));
		// Only the date is shown; readForm appends the current time of day when another day is
		// chosen.
		dateButton.setText(AppUtils.formatDate(AppUtils.parseDateTime(encashment.recordDatetime), "dd.MM.yyyy"));
		collectorNameView.setText(encashment.collectorName);
		commentEdit.setText(encashment.comment);

        documentsButton.setOnClickListener(new DebtButtonClickListener(this));


		// Read-only documents keep their values visible but block edits. The debts button is
		// hidden when the document is read-only or no unpaid documents were found.
		cashSumEdit.setFocusable(!readOnly);
		cashSumEdit.setEnabled(!readOnly);
		dateButton.setEnabled(!readOnly);
		commentEdit.setFocusable(!readOnly);
		commentEdit.setEnabled(!readOnly);
		changeButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        documentsButton.setVisibility(readOnly || debts.size()==0 ? View.GONE : View.VISIBLE);
	}

    /**
     * Показывает диалог выбора даты
     *
     * @param button кнопка, в которую записывается выбранная дата
     *
     */
	void showDatePicker(Button button) {
		// The button's dd.MM.yyyy text seeds the picker, and both picker branches write the chosen
		// day back into the same button.
		Calendar calendar = AppUtils.parseDate(button.getText().toString(), null);
		if (!useOldDatePicker) {
            DefaultDateSlider dateSlider = new DefaultDateSlider(this, new DateSetListener(this, button), calendar);
            dateSlider.show();
        } else {
            DateTimeDialog dateslider = new DateTimeDialog(this, new ButtonDateListener(this, button), calendar, 1);
            dateslider.show();
        }
	}
	
	/**
	 * Запрос на списка инкассаторов локальной базы
	 */
	final void showCollectorDialog() {
		ArrayList<String> collectorNames = new ArrayList<>();
		ArrayList<String> collectorIds = new ArrayList<>();
		// Stays -1 when the current collector is not in the result, so the dialog opens with no
		// row checked.
		int selectedIndex = -1;
		int i = 0;
		String id;
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				// Matches collectors tied to this customer plus those whose id_customer is null or
				// empty, sorted by name_lower.
				Cursor cursor = database.database.query("cash_collectors", new String[]
						{"id_collector", "name"}, 
						"id_customer=? OR id_customer ISNULL OR id_customer = ''", 
						new String[]{customerId}, 
						null, null, "name_lower");
				while (cursor.moveToNext()) {
					collectorIds.add(id = cursor.getString(0));
					collectorNames.add(cursor.getString(1));
					if (id.equals(encashment.collectorId)) 
						selectedIndex = i;
					i++;
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		
		// Also reached when the query failed, since errors are only logged.
		if (collectorNames.size() == 0) {
			Toast.makeText(this, "Список инкассаторов пуст!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		collectorNames.trimToSize();
		CharSequence[] items = collectorNames.toArray(new String[collectorNames.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Выберите инкассатора");
		builder.setSingleChoiceItems(items, selectedIndex, 
				new CollectorChoiceListener(this, collectorIds, collectorNames));
		builder.create().show();
	}
	
	/**
	 * 
	 * @return метод проверки, задействован ли в заявке инкассатор
	 */
	private boolean validateCollector() {
		// When collectorId still equals this fixed string, the user is asked whether to cancel the
		// request. "Отменить" finishes through ExitNegativeListener, "Нет" just closes the dialog,
		// and false stops callers from saving.
		if ("00000000-0000-0000-0000-000000000000".equals(encashment.collectorId)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Инкассатор не выбран!\nОтменить заявку?");
			builder.setCancelable(true);
			builder.setPositiveButton("Отменить", new ExitNegativeListener(this));
			builder.setNegativeButton("Нет", null);
			builder.create().show();
			return false;
		}
		return true;
	}

    private void loadDebts() {
        if (readOnly) return;

        // Cleared first so that reloading after a customer change drops the previous customer's
        // rows.
        debts.clear();

        BaseDatabase database = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                database.openDefault();
                // Reads only rows of the current customer with a positive dsum, oldest
                // record_datetime first.
                Cursor cursor = database.database.query("debt_unpaid", new String[]{"*"},
                        "id_customer=? AND dsum>0", new String[]{customerId}, null, null, "record_datetime");
                while (cursor.moveToNext()) {
                    EncashmentDebtItem item = new EncashmentDebtItem();
                    item.readFromCursor(cursor);
                    debts.add(item);
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                database.close();
            }
        }

        documentsButton.setVisibility(debts.size() == 0 ? View.GONE : View.VISIBLE);
    }

	
	/**
	 * Начитывает данные формы
	 * 
	 * @return true если данные различаются с сохранёнными, иначе false
	 */
	private boolean readForm() {
		// Read-only forms report no change, so onBackPressed closes them directly.
		if (readOnly) return false;
		double cashSum = 0;
		try {
			// An unparsable sum leaves cashSum at 0.
			cashSum = Double.parseDouble(cashSumEdit.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The loaded date and time stay while the day is unchanged; another day takes the current HH:mm.
		String comment = commentEdit.getText().toString(),
			recordDatetime = dateButton.getText().toString().equals(AppUtils.formatDate(AppUtils.parseDateTime(encashment.recordDatetime), "dd.MM.yyyy"))
					? encashment.recordDatetime :
					AppUtils.formatDateTime(AppUtils.parseDate(dateButton.getText().toString() + " " + AppUtils.formatDate(Calendar.getInstance(), "HH:mm"), null)) ,
			collectorName = collectorNameView.getText().toString();
		// unusedFlag forces every field to be written, so a new record always counts as changed.
		// The collector id is not compared here, because CollectorChoiceListener writes it
		// directly; only the displayed name is copied back.
		if (cashSum != encashment.payment || unusedFlag) {
			reloadPending = true;
			encashment.payment = cashSum;
		}
		if (!comment.equals(encashment.comment) || unusedFlag) {
			reloadPending = true;
			encashment.comment = comment;
		}
		if (!recordDatetime.equals(encashment.recordDatetime) || unusedFlag) {
			reloadPending = true;
			encashment.recordDatetime = recordDatetime;
		}
		if (!collectorName.equals(encashment.collectorName) || unusedFlag) {
			reloadPending = true;
			encashment.collectorName = collectorName;
		}
		// reloadPending is set here but never cleared, so once it is true, later calls also return
		// true.
		return reloadPending;
	}

    final void showDebtDialog() {
        View view = View.inflate(this, R.layout.encashment_debt_view, null);
        ListView listView = (ListView) view.findViewById(R.id.lvDocuments);
        // The adapter and DebtItemClickListener share the same debts list, so a tap updates both
        // the row and the sum field.
        listView.setAdapter(new ItemListAdapter(this, debts));
        listView.setOnItemClickListener(new DebtItemClickListener(this, listView));

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
        builder.setTitle("Неоплаченные документы");
        builder.setView(view);
        builder.setNegativeButton("Закрыть", null);

        Dialog dialog = builder.show();

        // The width is widened to the full screen after show(), once the dialog window exists; the
        // height still wraps its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void loadCustomerAndAddress(boolean force) {
        // After the base class loads customer data, the balance for customerId is read and shown.
        // Without a customerId, the previous balance is displayed.
        super.loadCustomerAndAddress(force);
        if (customerId != null) {
            BaseDatabase database = new DatabaseHelper(this);
            synchronized (DatabaseHelper.class) {
                try {
                    database.openDefault();
                    Cursor cursor = database.database.query("customers", new String[]{"balance"},
                            "id_customer=?", new String[]{customerId}, null, null, null);
                    if (cursor.moveToFirst()) this.balance = cursor.getDouble(0);
                    cursor.close();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    database.close();
                }
            }
        }
        balanceView.setText(String.format(Locale.US, decimalFormat, this.balance));
    }

    /**
	 * Отмена документа, выход из окна
	 * 
	 * Завершает выполнение работы activity с флагом RESULT_CANCELED
	 */
	@Override
	public void saveAndFinish() {
		// Writes nothing; any pending edits are dropped.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Начитывает форму и, если выбран инкассатор, запускает сохранение документа
	 */
	@Override
	public void reloadDocument() {
		// The result of readForm is ignored, so saving proceeds even without changes, as long as a
		// collector is set.
		readForm();
		if (validateCollector()) runTask(new SaveCallback(this));
	}
	
	@Override
	protected void saveDocument() {
	}

	/**
	 * Сохраняет заявку в локальной бд
	 * 
	 * @return true если всё успешно завершено
	 */
	@Override
	protected boolean saveTask() {
		// fillValues maps the item to columns. A new record is inserted, and an existing one is
		// updated by id_record = documentId. An exception returns false, which SaveCallback turns
		// into showSaveError.
		super.saveTask();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				ContentValues values = new ContentValues();
				encashment.fillValues(values);
				database.database.beginTransaction();
				if (unusedFlag) {
					database.database.insert("encashment", null, values);
				} else {
					database.database.update("encashment", values, "id_record=?", 
					new String[]{documentId});
				}
				database.database.setTransactionSuccessful();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("Error encash: " + e.getMessage());
				return false;
			} finally {
				database.database.endTransaction();
				database.close();
			}
			return true;
		}
	}

	@Override
	protected void setupContent() {
		// Tells the base class which table, key column and date column this document uses.
		tableName = "encashment";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCustomerChanged() {
		// Order matters: the new ids go into the item first, loadCustomerAndAddress(true)
		// refreshes the names and balance, the names are copied in before saveCustomerAndAddress,
		// and debts are reloaded last.
		deleteDocumentData();
		encashment.customerId = customerId;
		encashment.addressId = addressId;
		loadCustomerAndAddress(true);
		encashment.recordName = customerName;
		encashment.recordAddress = addressName;
		saveCustomerAndAddress();
		loadDebts();
	}

	@Override
	public void onBackPressed() {
		// Unchanged forms close at once with RESULT_CANCELED. Changed ones need a collector, then
		// the prompt offers Да (save), Нет (leave without saving) or Отмена (stay).
		if (!readForm()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		if (!validateCollector()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить документ?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new SavePositiveListener(this));
		builder.setNeutralButton("Нет", new DiscardNeutralListener(this));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.encashment_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.itSaveRequest);
		// Save and cancel are hidden for read-only documents; other menu items stay as inflated.
		if (menuItem != null) menuItem.setVisible(!readOnly);
		menuItem = menu.findItem(R.id.itCancelRequest);
		if (menuItem != null) menuItem.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	protected void clearTaskUpdated() {
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				// The LEFT JOIN keeps the record even when no collector matches, in which case
				// collector_name is null. The loaded item then supplies the activity's customer
				// and address fields.
				Cursor cursor = database.database.rawQuery("SELECT encashment.*, cash_collectors.name AS collector_name FROM encashment"+
						" LEFT JOIN cash_collectors ON " +
						"cash_collectors.id_collector = encashment.id_collector" +
						" WHERE id_record = ?", new String[]{documentId});
				if (cursor.moveToFirst()) {
					encashment = new EncashmentItem(false);
					encashment.readCursor(cursor);
					customerId = encashment.customerId;
					addressId = encashment.addressId;
					customerName = encashment.recordName;
					addressName= encashment.recordAddress;
                    // The document is editable only when its status equals one of
                    // DocumentLabels.statusSuffixes. The loop stops at the first match; otherwise
                    // readOnly ends true, and with an empty array it keeps its earlier value.
                    for(String label : DocumentLabels.statusSuffixes) {
                        readOnly = !label.equals(encashment.status);
                        if(!readOnly) break;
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
	}
}
