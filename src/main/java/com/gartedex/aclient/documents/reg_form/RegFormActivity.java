/*
 * Edits one registration-form acceptance document through temporary tables: opening an existing
 * document copies its saved product rows and serials into temp_reg_form_data and
 * temp_serial_active_data, and the on-screen list is always rebuilt from that temp copy. Quantity
 * changes live in the RegFormEditItem objects until saveTempData writes the changed ones back to
 * the temp table. saveTask copies the temp state into reg_form_data and serial_active_data and
 * clears the temp tables, while saveDocument discards them. Every database step takes the
 * DatabaseHelper.class lock and opens its own helper, so each step must finish before the next one
 * reads the tables.
 */
package com.gartedex.aclient.documents.reg_form;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RegFormEditItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class RegFormActivity extends BaseDocumentActivity {
    /**
     * Position in items that the value returned under result code 1000 applies to; -1 means
     * nothing is selected.
     */
    int selectedIndex = -1;
    String urlicoId = "00000000-0000-0000-0000-000000000000";

    ListView listSelected;
    TextView totalCountView;

    // данные для адаптера списка выбранной продукции
    ArrayList items = new ArrayList();

    /**
     * Registered on every adapter that clearTaskUpdated creates, so a fresh adapter keeps
     * reporting data changes.
     */
    DataSetObserver dataObserver = new DataChangeObserver(this);

    /**
     * Writes only the items whose quantity differs from initialQuantity into temp_reg_form_data
     * and returns true if at least one did. A quantity of -1 deletes the row, an initialQuantity
     * of -1 inserts a new row, and anything else updates the count. For example, initial -1 and
     * quantity 3 inserts count 3, while initial 2 and quantity -1 deletes the row. Each changed
     * item gets its own helper and transaction, so a failure is logged and skips only that item.
     */
    final boolean saveTempData() {
        boolean needSave = false;

        for (Object obj : items) {
            RegFormEditItem item = (RegFormEditItem) obj;

            if (item.quantity == item.initialQuantity)
                continue;

            needSave = true;

            ContentValues dt = new ContentValues();
            dt.put("count", item.quantity);

            DatabaseHelper dbTemp = new DatabaseHelper(this);

            // Class-level lock that every database block in these activities takes, so their
            // transactions on the shared database do not interleave.
            synchronized (DatabaseHelper.class) {
                try {
                    dbTemp.openDefault();
                    dbTemp.beginTransaction();

                    if (item.quantity == -1) {
                        dbTemp.database.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[]{documentId, item.name});
                    } else if (item.initialQuantity == -1) {
                        dt.put("id_product", item.name);
                        dt.put("id_record", documentId);
                        dbTemp.database.insert("temp_reg_form_data", null, dt);
                    } else {
                        dbTemp.database.update("temp_reg_form_data", dt, "id_record=? AND id_product=?", new String[]{documentId, item.name});
                    }

                    dbTemp.commitTransaction();
                } catch (Exception ignored) {
                    Crashlytics.logException(ignored);
                    ignored.printStackTrace();
                } finally {
                    // Runs after success or failure, so the transaction is always ended and the
                    // helper closed even when commitTransaction was never reached.
                    dbTemp.endTransaction();
                    dbTemp.close();
                }
            }
        }

        return needSave;
    }

    /**
     * Removes the product from the temp product rows and from the temp serials in a single
     * transaction, so a removed position leaves no serials behind.
     */
    final void removeProduct(String id_product) {
        DatabaseHelper dbTemp = new DatabaseHelper(this);

        synchronized (DatabaseHelper.class) {
            try {
                dbTemp.openDefault();
                dbTemp.beginTransaction();

                dbTemp.database.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[]{documentId, id_product});
                dbTemp.database.delete("temp_serial_active_data", "id_record=? AND id_product=?", new String[]{documentId, id_product});

                dbTemp.commitTransaction();
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.endTransaction();
                dbTemp.close();
            }
        }
    }

    /**
     * Asks for confirmation before deleting a position; only the positive button acts, through
     * ApplyDialogListener with the product id, and Cancel or a back press does nothing.
     */
    final void confirmDeleteItem(final String id_product, String name) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("Удалить позицию \n'" + name + "'?");
        ab.setCancelable(true);
        ab.setPositiveButton("Да", new ApplyDialogListener(this, id_product));
        ab.setNegativeButton("Отмена", null);
        ab.create().show();
    }

    /**
     * Seeds the temp tables from the saved document. Each temp table is emptied completely, not
     * just for this record, and then refilled with this record's rows from reg_form_data and
     * serial_active_data. insertOrThrow makes a failing row abort the whole copy, so nothing is
     * committed in that case.
     */
    private void loadTempData() {
        DatabaseHelper dbTemp = new DatabaseHelper(this);

        synchronized (DatabaseHelper.class) {
            try {
                dbTemp.openDefault();
                dbTemp.beginTransaction();

                dbTemp.database.delete("temp_reg_form_data", null, null);

                Cursor cr = dbTemp.database.query("reg_form_data", new String[]{"*"}, "id_record=?", new String[]{documentId}, null, null, null);

                while (cr.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_product", cr.getString(cr.getColumnIndex("id_product")));
                    cv.put("count", cr.getFloat(cr.getColumnIndex("count")));
                    cv.put("id_record", documentId);
                    dbTemp.database.insertOrThrow("temp_reg_form_data", null, cv);
                }

                cr.close();

                dbTemp.database.delete("temp_serial_active_data", null, null);
                cr = dbTemp.database.query("serial_active_data", new String[]{"*"}, "id_record=?", new String[]{documentId}, null, null, null);

                while (cr.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_serial", cr.getString(cr.getColumnIndex("id_serial")));
                    cv.put("id_product", cr.getString(cr.getColumnIndex("id_product")));
                    cv.put("id_record", documentId);
                    dbTemp.database.insertOrThrow("temp_serial_active_data", null, cv);
                }

                cr.close();

                dbTemp.commitTransaction();
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.endTransaction();
                dbTemp.close();
            }
        }
    }

    /**
     * Sums the quantities of all listed items and shows the total, formatted with the
     * preference-driven pattern (2 decimals by default). Locale.US keeps a dot as the decimal
     * separator.
     */
    final void updateTotal() {
        double totalCount = 0;

        for (Object obj : items) {
            RegFormEditItem item = (RegFormEditItem) obj;
            totalCount += item.quantity;
        }

        String prefCountFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
        totalCountView.setText(String.format(Locale.US, prefCountFormat, totalCount));
    }

    /**
     * Clears the pending flag and flushes in-memory quantities to the temp table before the base
     * class reloads, so the reload sees the latest edits.
     */
    @Override
    public void reloadDocument() {
        reloadPending = false;
        saveTempData();
        super.reloadDocument();
    }

    /**
     * Discards the edit. A document that was created in this session (unusedFlag) also loses its
     * reg_form header row, and both temp tables are emptied in the same transaction.
     */
    @Override
    protected void saveDocument() {
        DatabaseHelper dbTemp = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {

            try {
                dbTemp.openDefault();
                dbTemp.beginTransaction();

                if (unusedFlag) {
                    dbTemp.database.delete("reg_form", "id_record=?", new String[]{documentId});
                }

                dbTemp.database.delete("temp_reg_form_data", null, null);
                dbTemp.database.delete("temp_serial_active_data", null, null);

                dbTemp.commitTransaction();
                AppUtils.showMessage("Изменения отменены");
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.endTransaction();
                dbTemp.close();
            }
        }
    }

    /**
     * Commits the edit in one transaction. It updates the reg_form header with the customer name,
     * address, optional location and total count. It replaces all reg_form_data rows of this
     * record with one row per item under a new UUID, and replaces serial_active_data with the temp
     * serials. Then it empties the temp tables. It returns true only if everything succeeded, and
     * false after logging otherwise.
     */
    @Override
    protected boolean saveTask() {
        super.saveTask();
        DatabaseHelper dbTemp = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbTemp.openDefault();

                dbTemp.beginTransaction();

                ContentValues cv = new ContentValues();
                cv.put("name", customerName);
                cv.put("address", addressName);
                String loc = ((AClientApp) getApplication()).getLocationId();
                // Location is written only when the application has one, so an existing
                // id_location stays untouched otherwise.
                if (loc != null) cv.put("id_location", loc);

                double totalCount = 0;

                for (Object obj : items) {
                    RegFormEditItem item = (RegFormEditItem) obj;
                    totalCount += item.quantity;
                }

                cv.put("count", totalCount);

                dbTemp.database.update("reg_form", cv, "id_record=?", new String[]{documentId});
                // Rows are rebuilt from items rather than merged, so deleting first prevents
                // duplicates of earlier saves.
                dbTemp.database.delete("reg_form_data", "id_record=?", new String[]{documentId});

                for (Object obj : items) {
                    RegFormEditItem item = (RegFormEditItem) obj;
                    String id_record_data = UUID.randomUUID().toString();

                    cv = new ContentValues();
                    cv.put("id_record_data", id_record_data);
                    cv.put("id_product", item.name);
                    cv.put("count", item.quantity);
                    cv.put("id_record", documentId);

                    dbTemp.database.insertOrThrow("reg_form_data", null, cv);
                }

                dbTemp.database.delete("temp_reg_form_data", null, null);

                // Serials come from the temp table and not from items, so the saved set is
                // replaced wholesale with what was collected during editing.
                dbTemp.database.delete("serial_active_data", "id_record=?", new String[]{documentId});
                Cursor cr = dbTemp.database.query("temp_serial_active_data", new String[]{"*"}, "id_record=?", new String[]{documentId}, null, null, null);

                while (cr.moveToNext()) {
                    cv.clear();
                    cv.put("id_serial", cr.getString(cr.getColumnIndex("id_serial")));
                    cv.put("id_product", cr.getString(cr.getColumnIndex("id_product")));
                    cv.put("id_record", documentId);
                    dbTemp.database.insertOrThrow("serial_active_data", null, cv);
                }

                cr.close();
                dbTemp.database.delete("temp_serial_active_data", null, null);

                AppUtils.showMessage("Изменения сохранены");
                dbTemp.commitTransaction();

                return true;
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
                return false;
            } finally {
                dbTemp.endTransaction();
                dbTemp.close();
            }
        }
    }

    /**
     * Points the base document logic at the reg_form table, its id_record key and its
     * record_datetime date column.
     */
    @Override
    protected void setupContent() {
        tableName = "reg_form";
        idColumn = "id_record";
        dateColumn = "record_datetime";
    }

    /**
     * Branches on resultCode, not requestCode. Code 101 rebuilds the list from the temp table and
     * marks a reload as pending. Code 1000 applies the returned count to the selected item, where
     * a count of -1 removes the product from the temp tables and rebuilds the list. The total is
     * recomputed for any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        StringHelper.logValue("requestCode ", requestCode, " resultCode ", resultCode, "RegFormActivity");

        switch (resultCode) {
            case 101: {
                reloadPending = true;
                clearTaskUpdated();
                break;
            }

            case 1000: {
                // A missing extra yields 0, which is stored as a normal quantity, not treated as a
                // removal.
                float count = data.getFloatExtra("count", 0);
                RegFormEditItem item = (RegFormEditItem) items.get(selectedIndex);

                if (count == -1) {
                    removeProduct(item.name);
                    clearTaskUpdated();
                } else {
                    item.quantity = count;
                    item.release();
                }

                reloadPending = true;

                break;
            }
        }

        updateTotal();
    }

    /**
     * Closes immediately only when no reload is pending and saveTempData reports no changed item.
     * Because of short-circuit evaluation, saveTempData is not called here when a reload is
     * already pending. Otherwise a three-way dialog offers Yes (DialogCloseListener), No
     * (DialogSaveListener) or Cancel.
     */
    @Override
    public void onBackPressed() {
        if (!reloadPending && !saveTempData()) {
            saveAndFinish();
            return;
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("Сохранить изменения в документе?");
        ab.setCancelable(true);
        ab.setPositiveButton("Да", new DialogCloseListener(this));
        ab.setNeutralButton("Нет", new DialogSaveListener(this));
        ab.setNegativeButton("Отмена", null);
        ab.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regform_view);

        listSelected = findViewById(R.id.lvSelectedItem);
        ImageButton btnChoice = findViewById(R.id.btnChoice);
        totalCountView = findViewById(R.id.tvCountTotal);

        // A null id or the all-zero id means a new document. It is created and flagged with
        // unusedFlag so that discarding removes it, and the activity closes if creation fails.
        if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
            // инициализация нового документа приема регистрационных форм
            unusedFlag = true;

            if (!createDocument()) {
                finish();
                return;
            }

        } else {
            DatabaseHelper dbTemp = new DatabaseHelper(this);
            synchronized (DatabaseHelper.class) {
                try {
                    dbTemp.openDefault();
                    Cursor cr = dbTemp.database.query("reg_form", new String[]{"*"}, "id_record=?", new String[]{documentId}, null, null, null);

                    if (cr.moveToFirst()) {
                        customerId = cr.getString(cr.getColumnIndex("id_customer"));
                        addressId = cr.getString(cr.getColumnIndex("id_address"));
                        customerName = cr.getString(cr.getColumnIndex("name"));
                        addressName = cr.getString(cr.getColumnIndex("address"));

                        String status = cr.getString(cr.getColumnIndex("status"));

                        // readOnly ends false as soon as the status equals one of the editable
                        // suffixes, and the loop then stops. If nothing matches, it stays true. If
                        // the list is empty or no row is found, readOnly keeps its previous value.
                        for (String documentStatus : DocumentLabels.statusSuffixes) {
                            if (!(readOnly = !documentStatus.equals(status))) {
                                break;
                            }
                        }
                    }

                    cr.close();
                } catch (Exception ignored) {
                    Crashlytics.logException(ignored);
                    ignored.printStackTrace();
                } finally {
                    dbTemp.close();
                }
            }

            // Only existing documents copy their saved rows into the temp tables; a new document
            // starts from whatever the temp tables hold for its fresh id.
            loadTempData();
        }

        clearTaskUpdated();
        updateTotal();

        AppUtils.showMessage((unusedFlag ? "Новый акт приема рег. форм: " : "Редактирование акта приема рег. форм: ") + customerName + " " + addressName);

        btnChoice.setOnClickListener(new OpenCategoryTreeListener(this));

        // Long-click actions on list items are attached only for editable documents; plain clicks
        // are always handled.
        if (!readOnly) {
            listSelected.setOnItemLongClickListener(new ItemLongClickListener(this));
        }

        listSelected.setOnItemClickListener(new ItemClickListener(this));

        btnChoice.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Save, cancel and refresh-location entries are hidden for read-only documents.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remains_menu, menu);

        MenuItem item = menu.findItem(R.id.itSaveRequest);

        if (item != null) {
            item.setVisible(!readOnly);
        }

        item = menu.findItem(R.id.itCancelRequest);

        if (item != null) {
            item.setVisible(!readOnly);
        }

        item = menu.findItem(R.id.itRefreshLocation);

        if (item != null) {
            item.setVisible(!readOnly);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save goes through reloadDocument, which flushes edits first, and cancel goes straight to
        // saveAndFinish.
        switch (item.getItemId()) {
            case R.id.itRefreshLocation: {
                updateLocation();
                return true;
            }

            case R.id.itSaveRequest: {
                reloadDocument();
                return true;
            }

            case R.id.itCancelRequest: {
                saveAndFinish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // очистка и заполнение списка фактически выбранных позиций номенклатуры
    protected void clearTaskUpdated() {
        items.clear();

        DatabaseHelper dbTemp = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbTemp.openDefault();
                // The LEFT JOIN keeps temp rows even when the product is missing from products, in
                // which case name, color and type read as null.
                String sql = "SELECT temp_reg_form_data.*, products.name AS name, products.color as color,products.product_type FROM " + "temp_reg_form_data LEFT JOIN products ON products.id_product = temp_reg_form_data.id_product WHERE temp_reg_form_data.id_record=?";
                Cursor cr = dbTemp.database.rawQuery(sql, new String[]{documentId});

                while (cr.moveToNext()) {
                    RegFormEditItem item = new RegFormEditItem(this);
                    item.readFromCursor(cr);
                    item.readOnly = readOnly;
                    items.add(item);
                }

                cr.close();
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.close();
            }
        }

        // A new adapter is created on each rebuild, so the observer is registered again every
        // time.
        ItemListAdapter ia = new ItemListAdapter(this, items);
        ia.registerDataSetObserver(dataObserver);
        listSelected.setAdapter(ia);
    }

}
