/*
 * Edits one supply request: a header row in the supply table plus product lines and serial numbers
 * that are edited in the scratch tables temp_supply_data and temp_serial_supply_data and written
 * back only on save. onCreate either inserts a fresh header for a new request or reads an existing
 * one, derives read-only mode from its status and copies its lines and serials into the temp
 * tables. loadItems then builds the on-screen list from the temp lines, edits come back through
 * onActivityResult into the in-memory items, and saveChangedItems flushes them to the temp tables.
 * Saving copies the list and the temp serials into supply_data and serial_supply_data, cancelling
 * discards the temp rows, and both leave the temp tables empty. Customer, address and storage are
 * changed through dialogs whose listeners call back into the static helpers here.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class SupplyActivity extends Activity {

    /**
     * Header customer, address and their display names; filled from the intent, then overwritten
     * from the supply row when an existing request is opened.
     */
    String customerId;
    String addressId;
    String customerName;
    String addressName;
    /**
     * Chosen storage id; pickStorage treats null and "0" as nothing chosen and writes "0" itself
     * when the storage table is empty.
     */
    String storageId;
    /**
     * Key of the supply row being edited; every query on the header, the lines and the serials
     * filters by it.
     */
    String recordId;
    /**
     * Sentinel id: a recordId equal to it is handled like a missing one in onCreate, and a
     * customer storage id equal to it like no storage.
     */
    String nullId = "00000000-0000-0000-0000-000000000000";

    /**
     * Set in onCreate when the stored status matches none of DocumentTypes.statuses; it hides the
     * edit buttons and menu items and swaps the list listeners.
     */
    boolean readOnly = false;
    /**
     * True only for a request created in onCreate; cancelChanges then deletes its header row as
     * well as the temp data.
     */
    boolean isNew = false;
    /**
     * Marks changes already made to the temp tables or item values, so onBackPressed asks whether
     * to save even when saveChangedItems finds nothing.
     */
    boolean modified = false;
    boolean showSelectStorage = false;

    TextView clientLabel;
    TextView addressLabel;
    TextView totalLabel;
    TextView storageLabel;
    ListView itemsList;
    /**
     * Position in items of the line opened for editing; onActivityResult reads it for result code
     * 1000, so it must hold a valid index by then.
     */
    int selectedIndex = -1;
    /**
     * Holds SupplyItem objects only; several methods cast each entry to SupplyItem.
     */
    ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Shows the name of the storage with id storageId, or the placeholder text when no row matches
     * or the query throws; the helper is opened and closed only inside the lookup branch.
     */
    final void updateStorageLabel() {
        String name = "Не задано";

        if (storageId != null && storageId != "0") {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.open();

            try {
                Cursor c = dbHelper.db.query("storage", new String[]{"*"}, "id_storage=?", new String[]{storageId}, null, null, null);

                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex("name"));
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }

        storageLabel.setText(name);
    }

    /**
     * Static bridges that let listener classes in this package reach the private saveHeader and
     * deleteItem.
     */
    static void storeHeader(SupplyActivity activity, DatabaseHelper dbHelper) {
        activity.saveHeader(dbHelper);
    }

    static void removeItem(SupplyActivity activity, String productId) {
        activity.deleteItem(productId);
    }

    /**
     * Asks before removing a line; only the positive button acts, handing the product id to
     * ItemDeleteListener, while the negative button and back just dismiss the dialog.
     */
    static void confirmDeleteItem(SupplyActivity activity, String productId, String productName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Удалить позицию \n'" + productName + "'?");
        builder.setCancelable(true);
        builder.setPositiveButton("Да", new ItemDeleteListener(activity, productId));
        builder.setNegativeButton("Отмена", null);
        builder.create().show();
    }

    /**
     * Writes customer, address and both display names to the header row; the caller owns the open
     * helper and must close it, which pickAddress does after this call.
     */
    private void saveHeader(DatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();

        values.put("id_customer", customerId);
        values.put("id_address", addressId);
        values.put("name", customerName);
        values.put("address", addressName);

        dbHelper.db.beginTransaction();

        try {
            // Runs in its own transaction on the caller's connection, so the header update commits
            // even though the caller keeps the helper open.
            dbHelper.db.update("supply", values, "id_record=?", new String[] {recordId});
            dbHelper.db.setTransactionSuccessful();

        } finally {
            dbHelper.db.endTransaction();
        }
    }

    /**
     * Removes one product line and all of its serial numbers from the temp tables in one
     * transaction, so both go or neither; the saved tables stay untouched until saveSupply.
     */
    private void deleteItem(String productId) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        dbHelper.db.beginTransaction();

        try {
            dbHelper.db.delete("temp_supply_data", "id_record=? AND id_product=?", new String[] {
                    recordId, productId
            });

            dbHelper.db.delete("temp_serial_supply_data", "id_record=? AND id_product=?", new String[] {
                    recordId, productId
            });

            dbHelper.db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * Lists every storage and picks the row to highlight: a row whose id equals storageId wins,
     * otherwise the first master row. For rows A (master 0), B (master 1), C (master 1) and
     * storageId null, selectedItem ends at 1; with storageId equal to C's id it ends at 2. With
     * preselectOnly it only fills storageId; otherwise it opens a single-choice dialog handled by
     * StorageChoiceListener.
     */
    private void pickStorage(boolean preselectOnly) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        Cursor cursor = dbHelper.db.query("storage", new String[] {
                "id_storage", "name", "master"
        }, null, null, null, null, null);

        ArrayList<CharSequence> names = new ArrayList<CharSequence>();
        ArrayList<String> ids = new ArrayList<String>();
        int selectedItem = -1;

        int i = 0;

        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                CharSequence name = cursor.getString(1);
                int master = cursor.getInt(2);

                if (master == 1) {
                    // Master storages are shown bold with an asterisk, which turns the entry into
                    // styled text, hence the CharSequence list.
                    name = Html.fromHtml("<b>* " + name + "</b>");
                }

                ids.add(id);
                names.add(name);

                // The id match is tested first so it overrides an earlier master default, while a
                // later master row never replaces a choice already made.
                if (id.equals(storageId)) {
                    selectedItem = i;

                } else if (selectedItem == -1 && master == 1) {
                    selectedItem = i;
                }

                i++;
            }

        } finally {
            cursor.close();
            dbHelper.close();
        }

        // Only an unset storage is replaced; an existing id is kept even when it is not in the
        // list.
        if (preselectOnly) {
            if (selectedItem >= 0 && ("0".equals(storageId) || storageId == null)) {
                storageId = ids.get(selectedItem);
            }

            if (storageId == null) {
                // Reached only when nothing was preselected and storageId is still null: falls
                // back to the first storage, or "0" when the table is empty.
                storageId = ids.size() > 0 ? ids.get(0) : "0";
            }

            Log.v("SupplyActivity", "selected storage " + storageId);

        } else {
            // With no storages a toast replaces the dialog and storageId is left as it is.
            if (names.size() == 0) {
                Toast.makeText(this, "Склады не заданы!", Toast.LENGTH_SHORT).show();

            } else {
                names.trimToSize();

                CharSequence items[] = new CharSequence[names.size()];
                items = names.toArray(items);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Выбор склада");
                builder.setSingleChoiceItems(items, selectedItem, new StorageChoiceListener(this, ids));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Returns the customer's default storage id, or null when the customer row is missing, the
     * column is SQL NULL, empty or equal to nullId, or the query throws.
     */
    private String getCustomerStorageId() {
        String result = null;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        try {
            Cursor cursor = dbHelper.db.query("customers", new String[] {
                    "id_storage"
            }, "id_customer=?", new String[] { customerId }, null, null, null);

            // isNull is checked before getString so a NULL column never reaches the equals calls
            // below.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getString(0);

                if (nullId.equals(result) || result.equals("")) {
                    result = null;
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }

        return result;
    }

    /**
     * Lists customers sorted by name_lower and checks the current one; when it is not found
     * selectedItem stays -1 and no entry is checked. CustomerChoiceListener handles the choice.
     */
    static void pickCustomer(SupplyActivity activity) {
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        dbHelper.open();

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();

        Cursor cursor = dbHelper.db.query("customers", new String[] {
                "id_customer", "name"
        }, null, null, null, null, "name_lower");

        int selectedItem = -1;
        int i = 0;

        // Rows stay aligned by index in ids and names, which the dialog listener relies on to map
        // a clicked position back to an id.
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);

            ids.add(id);
            names.add(cursor.getString(1));

            if (id.equals(activity.customerId)) {
                selectedItem = i;
            }

            i++;
        }

        cursor.close();
        dbHelper.close();

        if (names.size() == 0) {
            Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();

        } else {
            names.trimToSize();

            CharSequence[] items = names.toArray(new String[names.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Выберите клиента");
            builder.setSingleChoiceItems(items, selectedItem, new CustomerChoiceListener(activity, ids));
            builder.create().show();
        }
    }

    /**
     * Sums reqSum over every line and shows it with the decimal count from prefDecimalCount, 2
     * being the default passed in; lines of 10.5 and 4.25 give 14.75, and an empty list gives
     * zero. Locale.US keeps the decimal point independent of the device locale.
     */
    final void updateTotal() {
        double total = 0.0D;

        for (ListItem item : items) {
            total += ((SupplyItem)item).reqSum;
        }

        String decimalFormat = AppUtils.getDecimalFormat(((AClientApp) getApplication()).getIntPreference("prefDecimalCount", 2));

        totalLabel.setText(String.format(Locale.US, decimalFormat, total));
    }

    /**
     * Lists the current customer's addresses and stores a choice before the dialog even opens: the
     * current address if present, else the first one, because selectedItem starts at 0. With a
     * real address both names are cleared, reloaded by loadNames and written to the header through
     * the still open helper, which is closed only afterwards. With no addresses addressId becomes
     * the same literal as nullId, the header is not rewritten and a toast replaces the dialog.
     */
    static void pickAddress(SupplyActivity activity) {
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        dbHelper.open();

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();

        Cursor cursor = dbHelper.db.query("address", new String[] {
                "id_address", "address"
        }, "id_customer=?", new String[] { activity.customerId }, null, null, null);

        int selectedItem = 0;
        int i = 0;

        while (cursor.moveToNext()) {
            String id = cursor.getString(0);

            ids.add(id);
            names.add(cursor.getString(1));

            if (id.equals(activity.addressId)) {
                selectedItem = i;
            }

            i++;
        }

        cursor.close();

        // без адресов у клиента адрес сбрасывается в пустой идентификатор
        activity.addressId = ids.size() > 0 ? ids.get(selectedItem) : "00000000-0000-0000-0000-000000000000";

        if (!"00000000-0000-0000-0000-000000000000".equals(activity.addressId)) {
            activity.customerName = null;
            activity.addressName = null;
            // Names are nulled first because loadNames only looks up names that are null.
            activity.loadNames();
            activity.saveHeader(dbHelper);
        }

        dbHelper.close();

        if (names.size() == 0) {
            Toast.makeText(activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();

        } else {
            names.trimToSize();

            CharSequence[] items = names.toArray(new String[names.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Выберите адрес");
            builder.setSingleChoiceItems(items, selectedItem, new AddressChoiceListener(activity, ids));
            builder.create().show();
        }
    }

    /**
     * Rebuilds items from temp_supply_data for this record, joining products for name, type and
     * color; the LEFT JOIN keeps lines whose product row is missing. Because it reads the temp
     * table, copyToTemp must have run for an existing request, and item edits not yet flushed by
     * saveChangedItems are lost. On a query error the list stays empty, and a new adapter is set
     * in every case.
     */
    final void loadItems() {
        items.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        try {
            Cursor cursor = dbHelper.db.rawQuery("SELECT " +
                    "temp_supply_data.*, products.name AS name, products.product_type AS product_type, products.color as color " +
                    "FROM temp_supply_data " +
                    "LEFT JOIN products ON products.id_product = temp_supply_data.id_product " +
                    "WHERE temp_supply_data.id_record=?", new String[] { recordId });

            while (cursor.moveToNext()) {
                SupplyItem item = new SupplyItem(this);
                item.load(cursor);
                items.add(item);
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }

        RemainsAdapter adapter = new RemainsAdapter(this, items);
        itemsList.setAdapter(adapter);
    }

    /**
     * Looks up only names that are null, so names taken from the intent or the header are kept; an
     * id with no matching row gets the not-found placeholder. Both labels are updated at the end.
     */
    final void loadNames() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        if (customerName == null) {
            Cursor cursor = dbHelper.db.query("customers", new String[] { "name" }, "id_customer=?", new String[] {
                    customerId
            }, null, null, null);

            if (cursor.moveToFirst()) {
                customerName = cursor.getString(0);

            } else {
                customerName = "[НЕ НАЙДЕН]";
            }

            cursor.close();
        }

        if (addressName == null) {
            Cursor cursor = dbHelper.db.query("address", new String[] { "address" }, "id_address=?", new String[] {
                    addressId
            }, null, null, null);

            if (cursor.moveToFirst()) {
                addressName = cursor.getString(0);

            } else {
                addressName = "[НЕ НАЙДЕН]";
            }

            cursor.close();
        }

        dbHelper.close();

        clientLabel.setText(customerName);
        addressLabel.setText(addressName);
    }

    /**
     * Replaces the whole content of both temp tables with the lines and serials of this record in
     * one transaction, so the temp tables hold one request at a time. If any insert throws, the
     * transaction ends without success and the earlier deletes roll back too.
     */
    private void copyToTemp() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        try {

            dbHelper.db.beginTransaction();

            try {
                // позиции заявки

                dbHelper.db.delete("temp_supply_data", null, null);

                // Lines are copied field by field with id_record set to recordId; their
                // id_record_data is not carried over, and saveSupply assigns fresh ones.
                Cursor cursor = dbHelper.db.query("supply_data", new String[]{"*"}, "id_record=?", new String[] {
                        recordId
                }, null, null, null);

                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();

                    values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
                    values.put("count", cursor.getFloat(cursor.getColumnIndex("count")));
                    values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                    values.put("req_sum", cursor.getFloat(cursor.getColumnIndex("req_sum")));
                    values.put("id_record", recordId);

                    dbHelper.db.insertOrThrow("temp_supply_data", null, values);
                }

                cursor.close();


                // серийники

                dbHelper.db.delete("temp_serial_supply_data", null, null);

                cursor = dbHelper.db.query("serial_supply_data", new String[]{"*"}, "id_record=?", new String[] {
                        recordId
                }, null, null, null);

                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();

                    values.put("id_serial", cursor.getString(cursor.getColumnIndex("id_serial")));
                    values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
                    values.put("id_record", recordId);

                    dbHelper.db.insertOrThrow("temp_serial_supply_data", null, values);
                }

                cursor.close();

                dbHelper.db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                dbHelper.db.endTransaction();
            }

        } finally {
            dbHelper.close();
        }
    }

    /**
     * In one transaction: updates the header with names, current location and the sum of reqSum
     * (three lines of 2.0 give 6.0), replaces this record's supply_data rows with the in-memory
     * items under fresh random ids, empties temp_supply_data, and moves this record's temp serials
     * into serial_supply_data before emptying the temp serial table. Lines come from items, not
     * from the temp table, so the list must be current. Any exception rolls everything back.
     */
    final void saveSupply() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        dbHelper.db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put("name", customerName);
            values.put("address", addressName);
            values.put("id_location", ((AClientApp)getApplication()).getLocation());

            double res = 0.0D;

            for (ListItem item : items) {
                res += ((SupplyItem) item).reqSum;
            }

            values.put("req_sum", res);

            dbHelper.db.update("supply", values, "id_record=?", new String[] { recordId });
            dbHelper.db.delete("supply_data", "id_record=?", new String[] { recordId });

            for (ListItem item : items) {
                SupplyItem supplyItem = ((SupplyItem)item);

                String recordDataId = UUID.randomUUID().toString();
                ContentValues itemValues = new ContentValues();

                itemValues.put("id_record_data", recordDataId);
                itemValues.put("id_product", supplyItem.productId);
                itemValues.put("count", supplyItem.count);
                itemValues.put("price", supplyItem.price);
                itemValues.put("req_sum", supplyItem.reqSum);
                itemValues.put("id_record", recordId);

                dbHelper.db.insertOrThrow("supply_data", null, itemValues);
            }

            dbHelper.db.delete("temp_supply_data", null, null);
            // Old serials are deleted before copying so that a serial removed from the temp table
            // does not survive the save.
            dbHelper.db.delete("serial_supply_data", "id_record=?", new String[] { recordId });

            Cursor cursor = dbHelper.db.query("temp_serial_supply_data", new String[] {
                    "*"
            }, "id_record=?", new String[] { recordId }, null, null, null);

            while (cursor.moveToNext()) {
                // values is reused from the header update; clear drops the header fields before
                // each serial row is built.
                values.clear();

                values.put("id_serial", cursor.getString(cursor.getColumnIndex("id_serial")));
                values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
                values.put("id_record", recordId);

                dbHelper.db.insertOrThrow("serial_supply_data", null, values);
            }

            cursor.close();

            dbHelper.db.delete("temp_serial_supply_data", null, null);

            AppUtils.showMessage("Изменения сохранены");

            dbHelper.db.setTransactionSuccessful();

        } catch(Exception e) {
            e.printStackTrace();

        } finally {
            dbHelper.db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * Writes the activity's storageId into the header row; there is no catch here, so a database
     * error propagates after the transaction is ended and the helper closed.
     */
    static void saveStorage(SupplyActivity activity) {
        ContentValues values = new ContentValues();
        values.put("id_storage", activity.storageId);

        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        dbHelper.open();

        dbHelper.db.beginTransaction();

        try {
            dbHelper.db.update("supply", values, "id_record=?", new String[] { activity.recordId });
            dbHelper.db.setTransactionSuccessful();

        } finally {
            dbHelper.db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * Drops all temp lines and serials and, for a new request, the header row created in onCreate;
     * supply_data and serial_supply_data keep their last saved state.
     */
    final void cancelChanges() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();

        dbHelper.db.beginTransaction();

        try {
            if (isNew) {
                dbHelper.db.delete("supply", "id_record=?", new String[] { recordId });
            }

            dbHelper.db.delete("temp_supply_data", null, null);
            dbHelper.db.delete("temp_serial_supply_data", null, null);

            dbHelper.db.setTransactionSuccessful();

            AppUtils.showMessage("Изменения отменены");
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbHelper.db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * Flushes every item whose isChanged is true to temp_supply_data, one transaction per item.
     * Returns true when at least one item reported a change, which onBackPressed uses to decide
     * whether to ask about saving; a failing write is only logged and still counts.
     */
    final boolean saveChangedItems() {
        boolean dataChanged = false;

        for (ListItem item : items) {
            SupplyItem changedItem = ((SupplyItem)item);

            if (changedItem.isChanged()) {
                ContentValues values = new ContentValues();

                values.put("count", changedItem.count);
                values.put("price", changedItem.price);
                values.put("req_sum", changedItem.reqSum);

                DatabaseHelper dbHelper = new DatabaseHelper(this);
                dbHelper.open();

                dbHelper.db.beginTransaction();

                try {
                    // count -1 deletes the line, initialCount -1 means the line is new and is
                    // inserted with its keys, anything else updates count, price and req_sum in
                    // place.
                    if (changedItem.count == -1) {
                        dbHelper.db.delete("temp_supply_data", "id_record=? AND id_product=?", new String[] {
                                recordId, changedItem.productId
                        });

                    } else if (changedItem.initialCount == -1) {
                        values.put("id_product", changedItem.productId);
                        values.put("id_record", recordId);

                        dbHelper.db.insert("temp_supply_data", null, values);

                    } else {
                        dbHelper.db.update("temp_supply_data", values, "id_record=? AND id_product=?", new String[] {
                                recordId, changedItem.productId
                        });
                    }

                    dbHelper.db.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    dbHelper.db.endTransaction();
                    dbHelper.close();
                }

                dataChanged = true;
            }
        }

        return dataChanged;
    }

    /**
     * Stores the app's current location in the header row; a null location gets a toast and no
     * write. The header row must already exist, which is why onCreate calls this after its insert.
     */
    private void updateLocation() {
        String location = ((AClientApp) getApplication()).getLocation();

        if (location == null) {
            Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();

        } else {
            ContentValues values = new ContentValues();
            values.put("id_location", location);

            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.open();

            dbHelper.db.beginTransaction();

            try {
                dbHelper.db.update("supply", values, "id_record=?", new String[]{recordId});
                dbHelper.db.setTransactionSuccessful();

            } finally {
                dbHelper.db.endTransaction();
                dbHelper.close();
            }

            Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on resultCode, not requestCode. 101 reloads every line from the temp table. 1000
     * carries count, price and req_sum for the line at selectedIndex: a positive count updates
     * that item in memory and recalculates it, while a zero or missing count removes the line.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("SupplyActivity", "requestCode " + requestCode + " resultCode " + resultCode);

        switch (resultCode) {
            case 101:
                modified = true;
                loadItems();
                break;

            case 1000:
                SupplyItem selectedItem = ((SupplyItem) items.get(selectedIndex));

                float count = data.getFloatExtra("count", 0);

                if (count > 0) {
                    float price = data.getFloatExtra("price", 0);
                    float reqSum = data.getFloatExtra("req_sum", 0);

                    selectedItem.count = count;
                    selectedItem.price = price;
                    selectedItem.reqSum = reqSum;
                    selectedItem.recalc();

                } else {
                    // Other pending edits are flushed first because loadItems rebuilds items from
                    // the temp table and would drop them.
                    saveChangedItems();
                    deleteItem(selectedItem.productId);
                    loadItems();
                }

                modified = true;
                break;
        }

        // Runs for every result, including unhandled codes, so the total label matches items.
        updateTotal();
    }

    /**
     * saveChangedItems is evaluated only when modified is false, flushing any edited items. When
     * neither shows a change, the temp tables are cleared (with a new request's header) and the
     * screen closes; otherwise the dialog offers save, discard or stay through the listeners.
     */
    @Override
    public void onBackPressed() {
        if (modified || saveChangedItems()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Сохранить изменения в документе?");
            builder.setCancelable(true);
            builder.setPositiveButton("Да", new SaveOnExitListener(this));
            builder.setNeutralButton("Нет", new DiscardOnExitListener(this));
            builder.setNegativeButton("Отмена", null);

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            cancelChanges();
            finish();
        }
    }

    /**
     * Hides the save, cancel, location refresh and storage items for a read-only request; each
     * lookup is null-checked so a menu without an item does not fail.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.supply_menu, menu);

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

        item = menu.findItem(R.id.itStorage);

        if (item != null) {
            item.setVisible(!readOnly);
        }

        return true;
    }

    /**
     * Save clears modified, flushes items to the temp table, writes the request and closes; cancel
     * discards the temp data and closes. Unhandled items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.itSaveRequest:
                modified = false;

                saveChangedItems();
                saveSupply();

                finish();
                break;

            case R.id.itCancelRequest:
                cancelChanges();
                finish();
                break;

            case R.id.itRefreshLocation:
                updateLocation();
                break;

            case R.id.itStorage:
                pickStorage(false);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Reads the record id and header values from the intent. With no id or nullId, a new header is
     * inserted under a random id with a default storage; otherwise the header is read, readOnly is
     * derived from its status and the lines are copied to the temp tables. Only then do loadNames,
     * loadItems, updateTotal and updateStorageLabel run, since they read that state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_view);

        recordId = getIntent().getStringExtra("idRecord");
        customerId = getIntent().getStringExtra("id_customer");
        addressId = getIntent().getStringExtra("id_address");
        customerName = getIntent().getStringExtra("customerName");
        addressName = getIntent().getStringExtra("addressName");

        itemsList = ((ListView) findViewById(R.id.lvSelectedItem));
        ImageButton btnChoice = ((ImageButton) findViewById(R.id.btnChoice));
        ImageButton ibEditCustomer = ((ImageButton) findViewById(R.id.ibEditCustomer));
        ImageButton ibEditAddress = ((ImageButton) findViewById(R.id.ibEditAddress));
        clientLabel = ((TextView) findViewById(R.id.tvClientLabel));
        addressLabel = ((TextView) findViewById(R.id.tvAddressLabel));
        totalLabel = ((TextView) findViewById(R.id.tvSummTotal));
        storageLabel = ((TextView) findViewById(R.id.tvStorageLabel));
        ImageButton ibAddress = ((ImageButton) findViewById(R.id.ibAddress));

        showSelectStorage = ((AClientApp) getApplication()).getPreference("prefShowSelectStorage");

        if (recordId == null || recordId.equals(nullId)) {
            // новая заявка

            isNew = true;
            boolean setRequest = ((AClientApp)getApplication()).getPreference("prefAutosetOnSend");

            // The customer's default storage comes first; pickStorage(true) fills storageId only
            // when it is still unset.
            storageId = getCustomerStorageId();
            pickStorage(true);

            recordId = UUID.randomUUID().toString();

            ContentValues values = new ContentValues();

            values.put("id_record", recordId);
            values.put("id_address", addressId);
            values.put("id_customer", customerId);
            values.put("id_storage", storageId);

            // With prefAutosetOnSend the new request gets to_send 1 and the send status; otherwise
            // only the in-work status is stored.
            if (setRequest) {
                values.put("to_send", 1);
                values.put("status", "(На отправку)");

            } else {
                values.put("status", "(В работе)");
            }

            values.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));

            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.open();

            dbHelper.db.beginTransaction();

            try {
                dbHelper.db.insert("supply", null, values);
                dbHelper.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.db.endTransaction();
                dbHelper.close();
            }

            // Called after the insert, because updateLocation updates the existing header row.
            updateLocation();

            // With prefShowSelectStorage the storage dialog opens straight away as well.
            if (showSelectStorage) {
                pickStorage(false);
            }
        } else {
            // документ уже есть

            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.open();

            try {
                Cursor cursor = dbHelper.db.query("supply", new String[] { "*" }, "id_record=?", new String[] { recordId }, null, null, null);

                if (cursor.moveToFirst()) {
                    customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
                    addressId = cursor.getString(cursor.getColumnIndex("id_address"));
                    customerName = cursor.getString(cursor.getColumnIndex("name"));
                    addressName = cursor.getString(cursor.getColumnIndex("address"));
                    storageId = cursor.getString(cursor.getColumnIndex("id_storage"));

                    String status = cursor.getString(cursor.getColumnIndex("status"));

                    // редактировать можно, только если статус есть в списке
                    for (String s: DocumentTypes.statuses) {
                        // The loop breaks on the first matching status, leaving readOnly false; it
                        // ends true only if no status matches, and stays false when the list is
                        // empty.
                        readOnly = !s.equals(status);

                        if (!readOnly) {
                            break;
                        }
                    }
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }

            // Runs even when no header row was found, in which case it just empties the temp
            // tables.
            copyToTemp();
        }

        loadNames();
        loadItems();
        updateTotal();
        updateStorageLabel();

        if (isNew) {
            AppUtils.showMessage("Новая заявка поступление: " + customerName + " " + addressName);
        } else {
            AppUtils.showMessage("Редактирование заявки поступление: " + customerName + " " + addressName);
        }

        btnChoice.setOnClickListener(new ChoiceClickListener(this));

        // Read-only requests get only a viewing click listener; editable ones get click and
        // long-click listeners.
        if (!readOnly) {
            itemsList.setOnItemLongClickListener(new ItemLongClickListener(this));
            itemsList.setOnItemClickListener(new ItemsClickListener(this));
        } else {
            itemsList.setOnItemClickListener(new ReadOnlyItemsClickListener(this));
        }

        ibEditCustomer.setOnClickListener(new EditCustomerListener(this));
        ibEditAddress.setOnClickListener(new EditAddressListener(this));
        ibAddress.setOnClickListener(new AddressButtonListener(this));

        // The choice and edit buttons are hidden for read-only requests, while ibAddress keeps its
        // listener and visibility.
        btnChoice.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        ibEditCustomer.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        ibEditAddress.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }
}
