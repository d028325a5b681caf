/*
 * Edits one multi-customer payment document, stored as a header row in multipayment plus one
 * multipayment_data row per customer with a positive amount. onCreate either reads the header's
 * status to set readOnly or creates a new header. clearTaskUpdated then fills the shared items
 * list, which the list adapter and the click listeners all work on. The listeners write
 * selectedItem and new amounts back into items, and updateTotal re-sums them. Leaving goes through
 * onBackPressed: with no edited items it goes straight to saveDocument, otherwise a dialog chooses
 * between saveTask and saveDocument.
 */
package com.gartedex.aclient.documents.multipayment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.PaymentItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class MultiPaymentActivity extends BaseDocumentActivity
{

    /**
     * Returns true as soon as any loaded item reports an edit; an empty list counts as unchanged.
     * onBackPressed uses this to decide whether to ask before leaving.
     */
    private boolean hasUnsavedChanges()
    {
        for(PaymentItem item: (ArrayList<PaymentItem>)items)
        {
            if(item.isChanged())
                return true;
        }

        return false;
    }

    /**
     * Sums every item's amount, including zero ones that saveTask will not store, and shows the
     * result in the total view.
     */
    final void updateTotal()
    {
        double total = 0;
        for(PaymentItem item: (ArrayList<PaymentItem>)items)
        {
            total += item.payment;
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale: 1234.5 is
        // shown as "1234.50", and an empty list shows "0.00".
        totalView.setText(String.format(Locale.US, "%2.2f", total));
    }

    @Override
    public void reloadDocument()
    {
        hasUnsavedChanges();
        super.reloadDocument();
    }

    /**
     * Writes no amounts. Inside a transaction it deletes the header row only when unusedFlag is
     * set, which onCreate does for a document it has just created, so leaving a new document this
     * way removes it. For an existing document it only commits an empty transaction and logs.
     */
    @Override
    protected void saveDocument()
    {
        final BaseDatabase db = new DatabaseHelper(this);
        // Locking the DatabaseHelper class object makes this block wait for any other block in the
        // process that locks the same object, as every database block in this activity does.
        synchronized(DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                db.beginTransaction();
                if(unusedFlag)
                    db.database.delete("multipayment", "id_record=?", new String[]{documentId});
                db.commitTransaction();
                AppUtils.log("Изменения отменены");
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
            finally
            {
                // Kept in finally so the transaction is ended and the connection closed even when
                // a step throws; the catch only reports the exception, so the caller sees no
                // failure.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Replaces the document's amounts wholesale: all its multipayment_data rows are deleted, then
     * one row is inserted per item whose amount is above zero, so an amount changed to 0 simply
     * disappears. The delete and the inserts share one transaction. insertOrThrow turns a failed
     * insert into an exception, which makes the method return false; true is returned only after
     * the commit.
     */
    @Override
    protected boolean saveTask()
    {
        // The inherited saveTask runs first and its result is not used; the returned outcome
        // depends only on the database steps below.
        super.saveTask();

        final BaseDatabase db = new DatabaseHelper(this);
        synchronized(DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                db.beginTransaction();
                db.database.delete("multipayment_data", "id_record=?", new String[]{documentId});
                for(ListItem listItem: (ArrayList<ListItem>)items)
                {
                    final PaymentItem item = (PaymentItem)listItem;
                    if(item.payment > 0)
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("id_customer", item.customerId);
                        cv.put("payment", item.payment);
                        cv.put("id_record", documentId);
                        db.database.insertOrThrow("multipayment_data", null, cv);
                    }
                }
                db.commitTransaction();
                AppUtils.log("Изменения сохранены");
                return true;
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                return false;
            }
            finally
            {
                // Runs before either return value reaches the caller.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Points the inherited table, key and date column fields at the multipayment header table.
     */
    @Override
    protected void setupContent()
    {
        tableName = "multipayment";
        idColumn = "id_record";
        dateColumn = "record_datetime";
    }

    /**
     * Creates a header row under a fresh random UUID, which becomes documentId, with the initial
     * status text and the current date and time. It returns false only when an exception is
     * thrown, and onCreate then closes the activity.
     */
    @Override
    protected boolean createDocument()
    {
        documentId = UUID.randomUUID().toString();
        final ContentValues cv = new ContentValues();
        cv.put("id_record", documentId);
        cv.put("status", "(На отправку)");
        cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
        final BaseDatabase db = new DatabaseHelper(this);
        synchronized(DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                db.beginTransaction();
                db.database.insert("multipayment", null, cv);
                db.commitTransaction();
                return true;
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                return false;
            }
            finally
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * With no edited item it leaves through saveDocument, so an untouched new document is removed.
     * Otherwise a cancelable dialog offers saving through saveTask, leaving through saveDocument,
     * or a dismiss button with no listener that keeps the screen open.
     */
    @Override
    public void onBackPressed()
    {
        if(!hasUnsavedChanges())
        {
            saveDocument();
            finish();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Сохранить изменения в документе?");
        builder.setCancelable(true);
        builder.setPositiveButton("Да", new SaveAndExitListener(this));
        builder.setNeutralButton("Нет", new DiscardAndExitListener(this));
        builder.setNegativeButton("Отмена", null);
        builder.create().show();
    }
    ListView listView;
    /**
     * Raw list of PaymentItem objects, refilled in place by clearTaskUpdated; the adapter is built
     * on it, and PaymentItemClickListener maps tapped row positions straight onto its indexes.
     */
    final ArrayList items = new ArrayList();
    TextView totalView;
    /**
     * Item being edited: set by PaymentItemClickListener before its dialog opens, and cleared by
     * PaymentAmountConfirmListener once a different amount is stored.
     */
    PaymentItem selectedItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which find nothing without
        // it.
        setContentView(R.layout.multipayment);

        listView = (ListView)findViewById(R.id.lvCustomers);
        totalView = (TextView)findViewById(R.id.tvTotalPayment);

        // For an existing document, readOnly is settled here from the header's status. This must
        // happen before clearTaskUpdated, whose query depends on it; if no header row is found,
        // readOnly keeps its inherited value.
        if(documentId != null && !"00000000-0000-0000-0000-000000000000".equals(documentId))
        {
            final BaseDatabase db = new DatabaseHelper(this);
            synchronized(DatabaseHelper.class)
            {
                try
                {
                    db.openDefault();

                    Cursor cursor = db.database.query(
                            "multipayment",
                            new String[]{"status"},
                            "id_record=?",
                            new String[]{documentId},
                            null, null, null);
                    if(cursor.moveToFirst())
                    {
                        final String status = cursor.getString(cursor.getColumnIndex("status"));
                        // The document stays editable only if its status is one of the listed ones
                        for(String sfx: DocumentLabels.statusSuffixes)
                        {
                            // Ends false at the first suffix equal to the status, and true if none
                            // matches; with an empty suffix list it is left unchanged.
                            readOnly = !sfx.equals(status);
                            if(!readOnly)
                                break;
                        }
                    }
                    cursor.close();
                }
                catch(Exception ex)
                {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }
                finally
                {
                    db.close();
                }
            }
        }
        else
        {
            // Marks the document as created here, so saveDocument later deletes its header and the
            // log line below reports a new document.
            unusedFlag = true;
            if(!createDocument())
            {
                finish();
                return;
            }
        }

        AppUtils.log(unusedFlag ? "Новые платежи контрагентов" : "Редактирование платежей контрагентов");

        // Amounts can be edited only when the document is not read-only; otherwise taps on rows do
        // nothing.
        if(!readOnly)
            listView.setOnItemClickListener(new PaymentItemClickListener(this));

        // Items are loaded before totalling, since updateTotal sums whatever the list holds at
        // that moment.
        clearTaskUpdated();
        updateTotal();
    }

    /**
     * Hides the save and cancel menu items for a read-only document; the null checks cover a menu
     * resource that lacks either id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.payments_menu, menu);
        final MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
        if(saveItem != null)
            saveItem.setVisible(!readOnly);
        final MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
        if(cancelItem != null)
            cancelItem.setVisible(!readOnly);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.itSaveRequest:
                reloadDocument();
                return true;
            case R.id.itCancelRequest:
                saveAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the customer and address pickers and their labels after the base setup has run. Each
     * view is hidden only if the layout contains it, since findViewById returns null for an absent
     * id.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        final View ibEditCustomer = findViewById(R.id.ibEditCustomer);
        final View ibCustomer = findViewById(R.id.ibCustomer);
        final View ibEditAddress = findViewById(R.id.ibEditAddress);
        final View ibAddress = findViewById(R.id.ibAddress);
        final View tvCustomer = findViewById(R.id.tvCustomerName);
        final View tvAddress = findViewById(R.id.tvAddressName);

        if(ibEditCustomer != null)
            ibEditCustomer.setVisibility(View.GONE);
        if(ibCustomer != null)
            ibCustomer.setVisibility(View.GONE);
        if(ibEditAddress != null)
            ibEditAddress.setVisibility(View.GONE);
        if(ibAddress != null)
            ibAddress.setVisibility(View.GONE);
        if(tvCustomer != null)
            tvCustomer.setVisibility(View.GONE);
        if(tvAddress != null)
            tvAddress.setVisibility(View.GONE);
    }

    /**
     * Rebuilds items from the database and attaches a new adapter. A read-only document lists only
     * its stored rows, with customer names joined in. An editable one lists customers together
     * with any stored amount. The customer comes from customerId or, when that is empty, from the
     * document's first stored row. If that customer has a category, only customers in that
     * category are listed; otherwise all customers are.
     */
    protected void clearTaskUpdated()
    {
        // Cleared first, so a failed query leaves an empty or partial list rather than rows from a
        // previous load.
        items.clear();

        final BaseDatabase db = new DatabaseHelper(this);
        synchronized(DatabaseHelper.class)
        {
            try
            {
                db.openDefault();

                String[] params = new String[]{documentId};
                String query;
                if(readOnly)
                {
                    // The LEFT JOIN keeps stored rows whose customer is absent from customers;
                    // their name is then NULL.
                    query = "SELECT multipayment_data.id_customer AS id_customer, customers.name AS name, multipayment_data.payment AS payment " +
                            "FROM multipayment_data " +
                            "LEFT JOIN customers ON customers.id_customer=multipayment_data.id_customer " +
                            "WHERE multipayment_data.id_record=? ORDER BY customers.name_lower";
                }
                else
                {
                    String idCategory = null;
                    if(TextUtils.isEmpty(customerId))
                    {
                        final Cursor cur = db.database.query(
                                "multipayment_data",
                                new String[]{"id_customer"},
                                "id_record=?",
                                new String[]{documentId},
                                null, null, null, "1");
                        if(cur.moveToFirst())
                        {
                            customerId = cur.getString(cur.getColumnIndex("id_customer"));
                        }
                        cur.close();
                    }

                    if(!TextUtils.isEmpty(customerId))
                    {
                        final Cursor cur = db.database.query(
                                "customers",
                                new String[]{"id_category"},
                                "id_customer=?",
                                new String[]{customerId},
                                null, null, null);
                        if(cur.moveToFirst())
                        {
                            idCategory = cur.getString(cur.getColumnIndex("id_category"));
                        }
                        cur.close();
                    }

                    // The placeholder order fixes the array order: documentId fills the one in the
                    // join condition and the category fills the one in WHERE. Without a category
                    // only the first placeholder exists, and params keeps just documentId.
                    if(idCategory != null)
                        params = new String[]{documentId, idCategory};

                    // The LEFT JOIN keeps customers with no stored amount for this document; for
                    // them the payment column is NULL.
                    query = "SELECT customers.id_customer AS id_customer, customers.name AS name, multipayment_data.payment AS payment " +
                            "FROM customers " +
                            "LEFT JOIN multipayment_data ON multipayment_data.id_record=? AND multipayment_data.id_customer=customers.id_customer " +
                            (idCategory != null ? "WHERE customers.id_category=? " : "") +
                            "ORDER BY customers.name_lower";
                }

                final Cursor cursor = db.database.rawQuery(query, params);
                while(cursor.moveToNext())
                {
                    final PaymentItem item = new PaymentItem();
                    item.loadFromCursor(cursor);
                    items.add(item);
                }
                cursor.close();
            }
            catch(Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
            finally
            {
                db.close();
            }
        }
        // The adapter is set even after a failed load, so the list then shows whatever items
        // holds.
        final ItemListAdapter adapter = new ItemListAdapter(this, items);
        listView.setAdapter(adapter);
    }
}
