/*
 * Edits one payment document. onCreate either starts a new payment or loads a stored one, then
 * loads the customer's unpaid debts and fills the sum, date and comment controls. The listener
 * classes write picked dates and toggled debts straight into payment, selectedDocIds and sumEdit,
 * while collectInput folds the sum and comment back in and reports, through isSelected, whether
 * anything changed. Saving writes the payment and its joined debt ids in one transaction, as an
 * insert or an update depending on unusedFlag. A sent payment is shown read-only, and
 * reloadDocument and onBackPressed skip saving it.
 */
package com.gartedex.aclient.documents.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.EncashmentDebtItem;
import com.gartedex.aclient.PaymentItem2;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaymentActivity extends BaseDocumentActivity {
    Button dateButton;
    EditText sumEdit, commentEdit;
    View documentsButton;

    /**
     * The payment being edited; listeners in this package read and change it directly, and its
     * isSelected flag marks unsaved changes.
     */
    PaymentItem2 payment;

    /**
     * Debts shown in the documents dialog; for a sent payment, only the debts already selected are
     * kept.
     */
    List<EncashmentDebtItem> list_unpaid_docs = new ArrayList<>();
    /**
     * Ids of the debts tied to this payment, stored joined with ';' in the idDocument column and
     * split again in loadPayment.
     */
    List<String> selectedDocIds = new ArrayList<>();


    /**
     * When true, the date-time dialog is used instead of the date slider.
     */
    boolean oldDatePicker3 = false;
    /**
     * String.format pattern for the sum, replaced in onCreate from the prefDecimalCount setting.
     */
    String decimalFormat = "%2.2f";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment);

        // Настройки
        AppPreferences prefs = AppPreferences.from(this);
        this.oldDatePicker3 = prefs.getBoolean("prefOldDatePicker", false);
        this.decimalFormat   = prefs.getFormatPattern("prefDecimalCount", 2);

        // Контролы
        commentEdit     = (EditText) findViewById(R.id.edComment);
        sumEdit         = (EditText) findViewById(R.id.edPaymentSum);
        dateButton      = (Button) findViewById(R.id.btnPaymentDate);
        documentsButton = findViewById(R.id.btnDocuments);

        // События
        dateButton.setOnClickListener(new DateButtonClickListener(this));
        commentEdit.setOnKeyListener(new EnterKeyListener(this));
        documentsButton.setOnClickListener(new DocumentsClickListener(this));

        // Документ

        payment = new PaymentItem2();
        // With a null id or the fixed id checked here, a new payment is started: initNew fills it
        // for the current customer and address, and its id becomes documentId.
        if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
            // unusedFlag later makes saveTask insert rather than update.
            unusedFlag = true;
            // Создание нового - заполняем все данные нового документа
            payment.initNew(customerId, addressId);
            documentId = payment.idPayment;
        } else {
            unusedFlag = false;
            // loadPayment also sets customerId, addressId, the names and selectedDocIds, so it
            // must run before loadDebts, which filters by customerId and pre-checks the selected
            // debts.
            loadPayment();
        }
        // Only a new payment takes the names from the activity; a loaded one already carries them
        // from its row.
        if (unusedFlag) {
            payment.customerName = customerName;
            payment.address = addressName;
        }
        loadDebts();

        // Показываем данные

        sumEdit.setText(String.format(Locale.US, decimalFormat, payment.payment));

        // The stored date is in database format; the button shows it as dd.MM.yyyy, and
        // DateButtonClickListener parses that text back.
        Calendar pc = AppUtils.parseDbDate(payment.paymentDate);
        dateButton.setText(AppUtils.formatDate(pc, "dd.MM.yyyy"));

        commentEdit.setText(payment.comment);


        // A sent payment locks every input and hides the customer and address edit buttons.
        sumEdit.setFocusable(!payment.isSent);
        sumEdit.setEnabled(!payment.isSent);

        dateButton.setEnabled(!payment.isSent);

        commentEdit.setFocusable(!payment.isSent);
        commentEdit.setEnabled(!payment.isSent);


        // The documents button is hidden when the customer has no unpaid debts.
        documentsButton.setVisibility(list_unpaid_docs.size() == 0 ? View.GONE : View.VISIBLE);

        View ibCustomerEdit = findViewById(R.id.ibEditCustomer);
        View ibAddressEdit  = findViewById(R.id.ibEditAddress);

        ibCustomerEdit.setVisibility(payment.isSent ? View.GONE : View.VISIBLE);
        ibAddressEdit.setVisibility(payment.isSent ? View.GONE : View.VISIBLE);
    }

    // сборка его данных с формы
    protected boolean collectInput() {
        // A sent payment reports no change, so onBackPressed closes it without asking.
        if (payment.isSent) return false;

        // Сумма оплаты
        try {
            double sum = Double.parseDouble(sumEdit.getText().toString());
            if (payment.payment != sum) {
                payment.payment = sum;
                payment.isSelected = true;
            }
        } catch (Exception e) {
            // An unparsable sum counts as 0. For example, clearing a field that held 150.00 sets
            // the payment to 0 and marks it changed.
            if (payment.payment != 0) {
                payment.payment = 0;
                payment.isSelected = true;
            }
        }

        // Комментарий
        String comment = commentEdit.getText().toString();
        if (!payment.comment.equals(comment)) {
            payment.comment = comment;
            payment.isSelected = true;
        }

        // Returns the accumulated isSelected flag, so date changes made earlier by the picker
        // listeners count too.
        return payment.isSelected;
    }


    /**
     * Rebuilds list_unpaid_docs from the debt_unpaid rows of the current customer with a positive
     * dsum, ordered by record_datetime.
     */
    private void loadDebts() {
        list_unpaid_docs.clear();

        BaseDatabase helper = new DatabaseHelper(this);
        // Database work is serialized on the DatabaseHelper class lock, the same lock taken in
        // saveTask and loadPayment.
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();

                Cursor cursor = helper.database.query("debt_unpaid", new String[] {"*"}, "id_customer=? AND dsum>0", new String[]{ customerId }, null, null, "record_datetime");
                while (cursor.moveToNext()) {
                    EncashmentDebtItem item = new EncashmentDebtItem();
                    item.readFromCursor(cursor);
                    // Debts named in selectedDocIds come back checked, so the dialog shows the
                    // saved selection.
                    if (selectedDocIds.contains(item.id)){
                        item.checked = true;
                    }
                    // For a sent payment, unchecked debts are skipped, which leaves only the debts
                    // that payment covered.
                    if( payment.isSent && !item.checked) continue;

                    list_unpaid_docs.add(item);
                }
                cursor.close();
            } catch (Exception e) {
                // A failure is logged, and the list keeps whatever rows were read before it.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
    }


    /**
     * Builds a new list view and adapter over list_unpaid_docs on each call, so checked flags set
     * in an earlier dialog carry over.
     */
    final void showDebtsDialog() {
        View view = View.inflate(this, R.layout.encashment_debt_view, null);
        ListView listView = (ListView) view.findViewById(R.id.lvDocuments);

        ItemListAdapter adapter = new ItemListAdapter(this, list_unpaid_docs);

        listView.setAdapter(adapter);
        // Rows can be toggled only while the payment is unsent, because no item listener is
        // attached otherwise.
        if(!payment.isSent) listView.setOnItemClickListener(new DocumentItemClickListener(this, listView));


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
        builder.setTitle("Неоплаченные документы");
        builder.setView(view);
        builder.setNegativeButton("Закрыть", null);
        Dialog dialog = builder.show();

        // Растягиваем диалог на всю ширину
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps everything except the width and height the dialog
        // already has.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }



    // После загрузки контрагента и адреса переносим их названия в платеж
    @Override
    protected void loadCustomerAndAddress(boolean show) {
        // After the base call, customerName and addressName are copied into the payment so the
        // saved row carries them.
        super.loadCustomerAndAddress(show);

        payment.customerName = customerName;
        payment.address = addressName;
    }

    // Выйти
    @Override
    public void saveAndFinish() {
        // Closes without saving and returns RESULT_CANCELED; the cancel menu item calls it.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void reloadDocument() {
        // A sent payment just closes with RESULT_OK and is not written.
        if (payment.isSent) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // collectInput pulls in the sum and comment before SaveCallback runs saveTask. Its result
        // is not checked, so the payment is written even when nothing changed.
        collectInput();
        runTask(new SaveCallback(this));
    }

    // Сохранить в SQLite
    @Override
    protected boolean saveTask() {
        super.saveTask();

        BaseDatabase helper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();

                ContentValues values = new ContentValues();
                payment.fillValues(values);
                // The selected debt ids are joined with ';', the separator loadPayment splits on.
                values.put("idDocument", AppUtils.join(selectedDocIds,";"));

                // A new payment is inserted; an existing one is updated by documentId.
                // endTransaction in finally runs both after a commit and after an exception.
                helper.beginTransaction();
                if (unusedFlag) {
                    helper.database.insert("payments", null, values);
                } else {
                    helper.database.update("payments", values, "id_payment=?", new String[]{ documentId });
                }
                helper.commitTransaction();
                return true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppUtils.log("ERROR PaymentActivity.doSave "+e.getMessage());
                return false;
            } finally {
                helper.endTransaction();
                helper.close();
            }
        }
    }

    @Override
    protected void saveDocument() {

    }

    // Таблица и колонки документа
    @Override
    protected void setupContent() {
        // Names the table and columns for this document type; saveTask and loadPayment use the
        // same names directly.
        tableName = "payments";
        idColumn = "id_payment";
        dateColumn = "payment_date";
    }

    @Override
    protected void onCustomerChanged() {
        // Resets the document data and moves the payment to the new customer and address before
        // that customer's debts are loaded.
        deleteDocumentData();
        payment.idCustomer = customerId;
        payment.idAddress  = addressId;
        loadCustomerAndAddress(true);
        payment.customerName = customerName;
        payment.address = addressName;
        saveCustomerAndAddress();
        // Cleared before loadDebts, so the new customer's debts start with none checked.
        selectedDocIds.clear();
        loadDebts();
        // The button is shown or hidden again because the new customer may have no debts.
        documentsButton.setVisibility(list_unpaid_docs.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // collectInput runs first, so the check sees the latest sum and comment as well as any
        // date change.
        boolean changed = collectInput();
        // Если были изменения, выбрать что делать
        if(!changed) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Yes saves and closes through SaveConfirmListener, and No closes without saving. Cancel
        // has no listener, so it only dismisses the dialog and the screen stays open.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Сохранить платеж?");
        alert.setCancelable(true);

        alert.setPositiveButton("Да", new SaveConfirmListener(this));
        alert.setNeutralButton("Нет", new DiscardListener(this));

        alert.setNegativeButton("Отмена", null);

        alert.show();
    }

    // Меню

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.payments_menu, menu);
        MenuItem itSaveRequest = menu.findItem(R.id.itSaveRequest);
        // The save and cancel items are hidden for a sent payment; the null checks cover a menu
        // that lacks them.
        if (itSaveRequest != null) itSaveRequest.setVisible(!payment.isSent);
        MenuItem itCancelRequest = menu.findItem(R.id.itCancelRequest);
        if (itCancelRequest != null) itCancelRequest.setVisible(!payment.isSent);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itCancelRequest:
                saveAndFinish();
                return true;
            case R.id.itSaveRequest:
                reloadDocument();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the row for documentId into payment and copies its customer, address and names back
     * into the activity. readOnly is set for a sent payment.
     */
    protected void loadPayment(){
        BaseDatabase helper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();

                Cursor cursor = helper.database.query("payments", new String[] {"*"}, "id_payment=?", new String[]{ documentId }, null, null, null);
                // When no row matches, the payment keeps the values it was constructed with.
                if (cursor.moveToFirst()) {
                    payment.readFromCursor(cursor);
                    customerId     = payment.idCustomer;
                    addressId      = payment.idAddress;
                    customerName   = payment.customerName;
                    addressName    = payment.address;
                    readOnly       = payment.isSent;

                    int idDocumentColumn  = cursor.getColumnIndex("idDocument");
                    String idDocument = cursor.getString(idDocumentColumn);
                    // Empty pieces are skipped. For example, ";a;;b" splits into "", "a", "", "b",
                    // and only "a" and "b" are added.
                    if(!TextUtils.isEmpty(idDocument)){
                        String[] docs = idDocument.split(";");
                        for (String str:docs) {
                            if (!TextUtils.isEmpty(str)) {
                                selectedDocIds.add(str);
                            }
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
    }
}
