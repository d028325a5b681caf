/*
 * Edits one request for a customer's address. While the screen is open, the request's lines live
 * in temp_request_data and temp_serial_sold_data. They reach request_data, series_request_data,
 * serial_sold_data and the requests header only when saveRequest runs. onCreate either inserts a
 * new requests row or loads an existing one and copies its saved lines into the temp tables;
 * onStart then fixes the storage, and reloadProducts rebuilds the rows, the items list and the
 * totals for the current urlico tab. applyAddress, the repricing helpers and the result codes in
 * onActivityResult update the fields and the temp rows, and requestModified decides whether
 * leaving asks to save. Saving from the menu goes through saveDocData, which checks the minimum
 * amount, and then closeRequest, which returns the request id and opens custom params, whose
 * result closes the screen.
 */
package com.gartedex.aclient.documents.request;

import android.view.Gravity;
import android.text.InputType;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.aclient.CommonClasses.ProductItem;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.CustomersCardActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DeliveryAddress;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.DiscountItem3;
import com.gartedex.aclient.MainActivity;
import com.gartedex.aclient.RequestPageActivity;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.NamedAmount;
import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RequestActivity extends android.app.Activity {
    /**
     * Maps the view ids that loadUrlicoTabs gives its tabs (10080 upward) to their id_urlico
     * values. It is static, so every instance of this screen shares it, and a later loadUrlicoTabs
     * overwrites the entries for ids it reuses.
     */
    static final Hashtable<Integer, String> urlicoIdsByViewId = new Hashtable<Integer, String>();

    /**
     * The all-zero id is what the code stores when no urlico or price type is chosen:
     * loadUrlicoTabs and findPriceTypeId fall back to it.
     */
    String customerId, addressId, urlicoId = "00000000-0000-0000-0000-000000000000",
            customerName,
            addressName,
            priceTypeId = "00000000-0000-0000-0000-000000000000",
            storageId = null, // selected storage on current request
            customerReqParams;
    /**
     * Set from the idDocument extra, or to a fresh UUID when onCreate inserts a new requests row;
     * the request tables are queried and updated by it.
     */
    String requestId;
    // a line's own values that the pickers and the card keep in temp_request_data and a save keeps in request_data
    static final String[] LINE_VALUES = {"discount", "price_client", "price_discount", "comment", "of_base", "id_discount", "id_measure", "price_edited"};
    double balance; // customers balance
    /**
     * Customer's profit percent from customers.profit; when it is above zero, reloadProducts uses
     * it for sumProfit instead of each product's own profit.
     */
    double customerProfit = 0;
    /**
     * Tells onBackPressed whether to ask about saving. saveRequest also sets it to true when its
     * transaction fails, and saveDocData clears it first so that, after the call, it signals that
     * failure.
     */
    boolean requestModified = false;
    /**
     * True for a request that this screen inserted; only then do discardChanges(true) and
     * cancelRequest delete its requests and request_params rows.
     */
    boolean isNewRequest = true;
    /**
     * Set in onCreate when the stored status matches none of DocumentLabels.statusSuffixes. It
     * hides the edit buttons and menu items, and it leaves rows clickable only for serial
     * products.
     */
    boolean readOnly = false;
    boolean hasMultipleUrlico = false;
    /**
     * When true, a result code 0 in onActivityResult finishes the screen; closeRequest sets it
     * before opening custom params, and the Additional menu item clears it.
     */
    boolean finishOnResult = false;
    /**
     * hidePriceType hides the price type menu item. hasCustomParams is true when custom_params has
     * any row; when it is false, the Additional item is hidden.
     */
    boolean hidePriceType = false, hasCustomParams = true;
    /**
     * From prefShowSelectStorage; when it is set, a new request opens the storage dialog at once.
     */
    boolean showStorageSelect = false;
    /**
     * Request type: 0 ordinary products, 1 by serial numbers, higher values add that product type.
     */
    int productType = 0;
    /**
     * Type picked in the type dialog, copied into productType by applySelectedType.
     */
    int selectedType = 0;
    String documentType = "request";
    String deliveryAddressId;
    /**
     * The line chosen in ItemSelectListener, its id and its related id.
     */
    RequestLine selectedLine;
    String lineId, relatedId;
    boolean choiceMode = false;
    /**
     * True while reloadProducts rebuilds the rows; its finally block resets it.
     */
    boolean loading = false;
    TextView customerView;
    TextView addressView;
    TextView summTotalView;
    TextView posCountView;
    TextView reqCountView;
    TextView weightTotalView;
    TextView profitCountView;

    /**
     * Totals that reloadProducts fills for the lines shown on the current urlico tab; saveRequest
     * writes them to the requests header without recounting.
     */
    double totalSum = 0;
    float totalCount = 0;
    float totalWeight = 0;
    int positionCount = 0;
    /**
     * Payment amount read from the requests row, edited in the payment dialog and stored by
     * saveRequest.
     */
    double payment = 0;
    TableLayout requestTable;
    /**
     * Lines of the current tab, in the order of the table rows; each row's tag is its index here,
     * and saveRequest writes exactly these lines to request_data.
     */
    ArrayList<ProductItem> items = new ArrayList<ProductItem>();
    /**
     * Visible columns from the columns table in col_order; sortColumns holds the columns that have
     * a sort flag, in sort position order.
     */
    ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
    List<SortColumn> sortColumns = new ArrayList<SortColumn>();

    /**
     * Default formats that onCreate replaces with AppUtils.decimalFormat and the precision
     * preferences; they are applied with Locale.US, which gives a point as the decimal separator.
     */
    String sumFormat = "%2.2f", countFormat = "%2.2f", packFormat = "%2.2f", restFormat = "%2.2f",
            sortColumn = "id_request_data";
    boolean sortAscending = true;
    LinearLayout urlicoLayout, columnTitlesLayout;
    /**
     * View id of the highlighted urlico tab; after loadUrlicoTabs it is the first tab.
     */
    int selectedUrlicoViewId;

    // Find price type id for the selected address, else for its customer
    private String findPriceTypeId(DatabaseHelper db) {
        // An address row counts only when its id_pt is neither NULL nor the all-zero id. Otherwise
        // the customer's id_pt is tried with the same test, and when that also fails the all-zero
        // id selects the default prices. Each cursor is closed on its branch before the next
        // query.
        Cursor c = db.database.query("address", new String[]{"id_pt"}, "id_address=?", new String[]{String.valueOf(this.addressId)}, null, null, null);
        String s;
        if (c.moveToFirst() && !c.isNull(0) && !c.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
            s = c.getString(0);
            c.close();
        } else {
            c.close();
            c = db.database.query("customers", new String[]{"id_pt"}, "id_customer=?", new String[]{this.customerId}, null, null, null);
            if (c.moveToFirst() && !c.isNull(0) && !c.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
                s = c.getString(0);
                c.close();
            } else {
                c.close();
                s = "00000000-0000-0000-0000-000000000000";
            }
        }

        return s;
    }

    /**
     * Reprices this request's temp lines for the current priceTypeId and storageId. Each line
     * first gets the product's base price; findPriceInfo may then name a price type, stored in
     * id_pt, and replaces the price only when its amount is above zero. Example: base 80 with an
     * amount of 95 gives 95, while an amount of 0 keeps 80 but still sets id_pt. The update
     * matches id_request and id_product, so a product's series lines take the same values.
     */
    final void applyPriceTypePrices() {
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            Cursor c = db.database.rawQuery("SELECT temp_request_data.id_product AS id_product, " +
                            "products.id_category AS id_category, " +
                            "products.price AS price " +
                            "FROM temp_request_data " +
                            "LEFT JOIN products ON products.id_product=temp_request_data.id_product " +
                            "WHERE temp_request_data.id_request=?",
                    new String[]{this.requestId});
            // The cursor is already open when the transaction starts; the updates commit together,
            // and an exception in the loop rolls all of them back.
            db.database.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                while (c.moveToNext()) {
                    cv.clear();
                    String id_product = c.getString(c.getColumnIndex("id_product"));
                    String id_category = c.getString(c.getColumnIndex("id_category"));
                    cv.put("temp_price", c.getDouble(c.getColumnIndex("price")));
                    NamedAmount priceInfo = ((AClientApp) this.getApplication()).findPriceInfo(this.priceTypeId, id_product, id_category, this.storageId);
                    if (priceInfo != null) {
                        cv.put("id_pt", priceInfo.getName());
                        if (priceInfo.getAmount() > 0) {
                            cv.put("temp_price", priceInfo.getAmount());
                        }
                    }
                    db.database.update("temp_request_data", cv, "id_request=? AND id_product=?", new String[]{this.requestId, id_product});
                }
                db.database.setTransactionSuccessful();
            } finally {
                db.database.endTransaction();
            }
            c.close();
        } finally {
            db.close();
        }
    }

    /**
     * Asks before deleting a line: the Yes button hands the product id to ConfirmValueListener,
     * and Cancel only closes the dialog.
     */
    static void confirmDeleteProduct(RequestActivity activity, String productId, String productName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Удалить позицию \n'" + productName + "'?");
        builder.setCancelable(true);
        builder.setPositiveButton("Да", new ConfirmValueListener(activity, productId));
        builder.setNegativeButton("Отмена", null);
        builder.create().show();
    }

    /**
     * Starts CustomParamsActivity with request code 0 and passes the request id, readOnly, force
     * and the customer's req_params text. The reply comes back in onActivityResult, where result
     * code 0 finishes this screen if finishOnResult is set.
     */
    final void openCustomParams(String requestId, boolean force) {
        Intent i = new Intent(getBaseContext(), CustomParamsActivity.class);
        i.putExtra("id_request", requestId);
        i.putExtra("readOnly", readOnly);
        i.putExtra("force", force);
        i.putExtra("req_params", customerReqParams);
        startActivityForResult(i, 0);
    }

    /**
     * Empties both temp tables whole, not only this request's rows, in one transaction.
     * clearRequest matters only for a new request: its requests and request_params rows are
     * deleted too, so an abandoned new request leaves no header behind. The request_data of an
     * existing request is not touched here.
     */
    void discardChanges(boolean clearRequest) {
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        db.database.beginTransaction();
        try {
            // drop an unsaved new request, then all temp request data
            if (this.isNewRequest && clearRequest) {
                db.database.delete("requests", "id_request=?", new String[]{this.requestId});
                db.database.delete("request_params", "id_request=?", new String[]{this.requestId});
            }
            db.database.delete("temp_request_data", null, null);
            db.database.delete("temp_serial_sold_data", null, null);
            db.database.setTransactionSuccessful();
            AppUtils.log("Изменения отменены");
        } finally {
            db.database.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the customer's default storage, or null when the column is NULL, empty or the
     * all-zero id. A null lets chooseStorage(true) fall back to the master storage.
     */
    private String loadStorageId(DatabaseHelper db) {
        String lStorageId = null;
        Cursor c = db.database.query("customers", new String[]{"id_storage"}, "id_customer=?", new String[]{this.customerId}, null, null, null);
        if (c.moveToFirst() && !c.isNull(0)) {
            String item = c.getString(0);
            if (!"00000000-0000-0000-0000-000000000000".equals(item) && !item.equals("")) {
                lStorageId = item;
            }
        }
        c.close();
        return lStorageId;
    }

    // Save request from temp tables
    final void saveRequest() {
        // The database stays open for the whole save. Exceptions never reach the caller: both
        // catch blocks log them and set requestModified, which saveDocData reads as the failure
        // signal.
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("payment", this.payment);
            String loc = ((AClientApp) getApplication()).getLocationId();
            if (loc != null) {
                cv.put("id_location", loc);
            }
            db.database.beginTransaction();
            try {
                // This header update with payment and location is inside the transaction, so a
                // failure later in the save rolls it back along with the line and serial rewrites.
                db.database.update("requests", cv, "id_request=?", new String[]{this.requestId});
                // Saved lines of the current urlico tab are replaced, not merged. Each save writes
                // the current items again under fresh id_request_data UUIDs.
                db.database.delete("request_data", "id_request=? AND id_urlico=?", new String[]{this.requestId, this.urlicoId});
                // items holds only the lines of the current urlico tab, so lines saved under other
                // tabs keep their request_data rows, since the delete above is limited to this
                // tab.
                for (ProductItem rdi : this.items) {
                    ContentValues reqData = new ContentValues();
                    // Fresh ids mean a line's id_request_data changes on every save; the previous
                    // ids are not kept.
                    reqData.put("id_request_data", UUID.randomUUID().toString());
                    reqData.put("id_product", rdi.getString("id_product"));
                    reqData.put("id_urlico", rdi.getString("id_urlico"));
                    reqData.put("id_series", rdi.getString("id_series"));
                    reqData.put("id_pt", rdi.getString("id_pt"));
                    // Float values go through BigDecimal and are rounded half up to two places
                    // before being stored as text. For example, a count of 0.125f is saved as
                    // "0.13". The count is the whole line, its series lines included; the export
                    // takes the series amounts back out of it.
                    reqData.put("count", new BigDecimal(rdi.getFloat("temp_count") + rdi.getFloat("by_series")).setScale(2, RoundingMode.HALF_UP).toString());
                    reqData.put("price", new BigDecimal(rdi.getFloat("price")).setScale(2, RoundingMode.HALF_UP).toString());
                    reqData.put("prod_rest", new BigDecimal(rdi.getFloat("temp_rest")).setScale(2, RoundingMode.HALF_UP).toString());
                    // LINE_VALUES keys are written only when the item has a value, so a NULL
                    // leaves that column out of the insert.
                    for (String key : LINE_VALUES) {
                        if (rdi.getString(key) != null) reqData.put(key, rdi.getString(key));
                    }
                    reqData.put("id_request", this.requestId);
                    db.database.insertOrThrow("request_data", null, reqData);
                }
                // Series lines are the temp rows whose id_series is set and non-zero. They are
                // copied for the whole request, every tab included, while their amounts stay
                // inside the parent line's count as written above. Example: a line of 5 with
                // series lines of 3 and 2 is saved as count 10 plus series rows of 3 and 2, and
                // copyRequestToTemp subtracts them again on load.
                db.database.delete("series_request_data", "id_request=?", new String[]{this.requestId});
                db.database.execSQL("INSERT INTO series_request_data (id_request, id_product, id_series, temp_count) SELECT id_request, id_product, id_series, temp_count FROM temp_request_data WHERE id_request=? AND NOT id_series IS NULL AND id_series <> 0", new Object[]{this.requestId});
                // temp_request_data is emptied for every request once its rows are stored; the
                // in-memory items and totals are left as they were and are used just below.
                db.database.delete("temp_request_data", null, null);
                ContentValues cv2 = new ContentValues();
                cv2.put("req_sum", this.totalSum);
                cv2.put("req_weight", this.totalWeight);
                cv2.put("req_positions", this.positionCount);
                cv2.put("req_count", this.totalCount);
                cv2.put("id_pt", this.priceTypeId);
                cv2.put("id_storage", this.storageId);
                cv2.put("product_type", this.productType);
                cv2.put("id_delivery_address", this.deliveryAddressId);
                cv2.put("name", this.customerName);
                cv2.put("address", this.addressName);
                db.database.update("requests", cv2, "id_request=?", new String[]{this.requestId});
                // Sold serial numbers are replaced the same way: the request's stored rows are
                // deleted, then rebuilt from temp_serial_sold_data, which is emptied afterwards.
                db.database.delete("serial_sold_data", "id_request=?", new String[]{this.requestId});
                ContentValues soldData = new ContentValues();
                Cursor c = db.database.query("temp_serial_sold_data", new String[]{"*"}, "id_request=?", new String[]{this.requestId}, null, null, null);
                while (c.moveToNext()) {
                    soldData.clear();
                    soldData.put("id_serial", c.getString(c.getColumnIndex("id_serial")));
                    soldData.put("id_product", c.getString(c.getColumnIndex("id_product")));
                    soldData.put("id_request", this.requestId);
                    db.database.insertOrThrow("serial_sold_data", null, soldData);
                }
                c.close();
                db.database.delete("temp_serial_sold_data", null, null);
                db.database.setTransactionSuccessful();
                AppUtils.log("Записана заявка");
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.log("Ошибка сохранения заявки: " + e.getMessage());
                // Marks the failure for saveDocData; the transaction ends without success, so
                // endTransaction rolls everything back.
                this.requestModified = true;
            } finally {
                db.database.endTransaction();
            }
        } catch (Exception e2) {
            AppUtils.log("Ошибка сохранения заявки: " + e2.getMessage());
            this.requestModified = true;
            e2.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Removes one product from this request's temp data in one transaction, including its series
     * lines and its temp serial rows. The table rows are rebuilt only by a later reloadProducts.
     */
    static void deleteProduct(RequestActivity activity, String productId) {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDefault();
        db.database.beginTransaction();
        try {
            db.database.delete("temp_request_data", "id_request=? AND id_product=?", new String[]{activity.requestId, productId});
            db.database.delete("temp_serial_sold_data", "id_request=? AND id_product=?", new String[]{activity.requestId, productId});
            db.database.setTransactionSuccessful();
        } finally {
            db.database.endTransaction();
            db.close();
        }
    }

    static void cancelChanges(RequestActivity activity, boolean clearRequest) {
        activity.discardChanges(clearRequest);
    }

    /**
     * Without force, shows discounts only when prefShowDiscounts is on and the isNewRequest intent
     * extra is true; the extra defaults to true when it is absent. The list holds discounts whose
     * discount_date is not before now, ordered by date, and no dialog appears when no row matches.
     * The checkbox starts unticked while the preference is on, and ShowDiscountsClickListener gets
     * the preference, the checkbox and the dialog.
     */
    private void showDiscounts(boolean force) {
        boolean discountsPref;
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        discountsPref = ((AClientApp) getApplication()).getBooleanPreference("prefShowDiscounts");
        boolean isNewRequest = getIntent().getBooleanExtra("isNewRequest", true);
        if (force || (discountsPref && isNewRequest)) {
            ArrayList<DiscountItem3> discountItems = new ArrayList<DiscountItem3>();
            String condition = "(discount_date >= '" + AppUtils.formatDateTime(Calendar.getInstance()) + "')";
            Cursor c = db.database.query("discounts", new String[]{"id_discount", "discount_info", "discount_date"}, condition, null, null, null, "discount_date");
            while (c.moveToNext()) {
                final DiscountItem3 item = new DiscountItem3();
                item.readFromCursor(c);
                discountItems.add(item);
            }
            c.close();
            if (discountItems.size() > 0) {
                final Dialog dialog = new Dialog(this, R.style.AB_Dialog);
                dialog.setContentView(R.layout.discounts_view);
                dialog.setTitle("Информация о скидках");
                dialog.setCancelable(true);
                final CheckBox checkDiscounts = (CheckBox) dialog.findViewById(R.id.checkDiscounts);
                checkDiscounts.setChecked(discountsPref ? false : true);
                ((Button) dialog.findViewById(R.id.buttDisOk)).setOnClickListener(new ShowDiscountsClickListener(this, discountsPref, checkDiscounts, dialog));
                ((ListView) dialog.findViewById(R.id.listDiscounts)).setAdapter(new ItemListAdapter(this, discountItems));
                dialog.show();
            }
        }
        db.close();
    }

    /**
     * Returns 0 when the customer row is missing or profit is NULL, which makes reloadProducts use
     * each product's own profit.
     */
    private double loadCustomerProfit(DatabaseHelper db) {
        Cursor c = db.database.query("customers", new String[]{"profit"}, "id_customer=?", new String[]{this.customerId}, null, null, null);
        double d = (c.moveToFirst() && !c.isNull(0)) ? c.getDouble(0) : 0.0d;
        c.close();
        return d;
    }

    static String resolvePriceTypeId(RequestActivity activity, DatabaseHelper db) {
        return activity.findPriceTypeId(db);
    }

    /**
     * Loads the saved request into the temp tables that the screen edits. Temp rows of every
     * request are dropped first. Then each request_data row of this request, every urlico tab
     * included, becomes a temp row, with count, prod_rest and price moved to temp_count, temp_rest
     * and temp_price. Series lines and sold serials follow, all inside one transaction.
     */
    private void copyRequestToTemp() {
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            db.database.beginTransaction();
            try {
                db.database.delete("temp_request_data", null, null);
                Cursor c = db.database.query("request_data", new String[]{"*"}, "id_request=?", new String[]{this.requestId}, null, null, null);
                while (c.moveToNext()) {
                    ContentValues ccv = new ContentValues();
                    ccv.put("id_urlico", c.getString(c.getColumnIndex("id_urlico")));
                    ccv.put("id_product", c.getString(c.getColumnIndex("id_product")));
                    ccv.put("id_series", c.getString(c.getColumnIndex("id_series")));
                    ccv.put("id_pt", c.getString(c.getColumnIndex("id_pt")));
                    ccv.put("temp_count", Float.valueOf(c.getFloat(c.getColumnIndex("count"))));
                    ccv.put("temp_rest", Float.valueOf(c.getFloat(c.getColumnIndex("prod_rest"))));
                    ccv.put("temp_price", Float.valueOf(c.getFloat(c.getColumnIndex("price"))));
                    for (String key : LINE_VALUES) {
                        if (!c.isNull(c.getColumnIndex(key))) ccv.put(key, c.getString(c.getColumnIndex(key)));
                    }
                    ccv.put("id_request", this.requestId);
                    db.database.insertOrThrow("temp_request_data", null, ccv);
                }
                c.close();
                // The saved count holds the series amounts: they go back to their own lines.
                db.database.execSQL("UPDATE temp_request_data SET temp_count = temp_count - (SELECT TOTAL(s.temp_count) FROM series_request_data s WHERE s.id_request = temp_request_data.id_request AND s.id_product = temp_request_data.id_product) WHERE id_request=?", new Object[]{this.requestId});
                // Series rows come back as their own temp lines and take id_urlico from their
                // product's line. This insert runs after the subtraction, so the series lines keep
                // their full amounts; TOTAL gives 0.0 for a product without series, which leaves
                // its count unchanged. Example: a saved count of 10 with series of 3 and 2 gives a
                // parent line of 5 plus lines of 3 and 2, and reloadProducts shows 5 + 5 = 10
                // again.
                db.database.execSQL("INSERT INTO temp_request_data (id_request, id_urlico, id_product, id_series, temp_count) SELECT s.id_request, t.id_urlico, s.id_product, s.id_series, s.temp_count FROM series_request_data s JOIN temp_request_data t ON t.id_request = s.id_request AND t.id_product = s.id_product WHERE s.id_request=?", new Object[]{this.requestId});
                db.database.delete("temp_serial_sold_data", null, null);
                Cursor c2 = db.database.query("serial_sold_data", new String[]{"*"}, "id_request=?", new String[]{this.requestId}, null, null, null);
                while (c2.moveToNext()) {
                    ContentValues rsd = new ContentValues();
                    rsd.put("id_serial", c2.getString(c2.getColumnIndex("id_serial")));
                    rsd.put("id_product", c2.getString(c2.getColumnIndex("id_product")));
                    rsd.put("id_request", this.requestId);
                    db.database.insertOrThrow("temp_serial_sold_data", null, rsd);
                }
                c2.close();
                db.database.setTransactionSuccessful();
            } finally {
                db.database.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Reprices the request's temp lines for newPriceTypeId. Prices are collected first and written
     * after the cursor is closed, in one transaction. A calculatePrice result of exactly 0 counts
     * as no price, and the product's base price from the join is used instead; for example, 0 with
     * a base of 80 stores 80. Each update matches id_product alone, so every temp_request_data row
     * of that product, series lines included, takes the price and the id_pt.
     */
    static void applyPriceType(RequestActivity activity, String newPriceTypeId) {
        ArrayList<Pair<String, Double>> prices = new ArrayList<Pair<String, Double>>();
        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDefault();
        try {
            Cursor c = db.database.rawQuery("SELECT temp_request_data.id_product, products.price FROM temp_request_data LEFT JOIN products ON products.id_product = temp_request_data.id_product WHERE id_request = ?",
                    new String[]{activity.requestId});
            while (c.moveToNext()) {
                String productId = c.getString(0);
                double price = ((AClientApp) activity.getApplication()).calculatePrice(newPriceTypeId, productId, activity.storageId);
                // fall back to the base product price
                if (price == 0.0) {
                    price = c.getDouble(1);
                }
                prices.add(new Pair<String, Double>(productId, Double.valueOf(price)));
            }
            c.close();
            db.database.beginTransaction();
            try {
                for (int i = 0; i < prices.size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_pt", newPriceTypeId);
                    cv.put("temp_price", prices.get(i).second);
                    db.database.update("temp_request_data", cv, "id_product=?", new String[]{prices.get(i).first});
                }
                db.database.setTransactionSuccessful();
            } finally {
                db.database.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /**
     * With initialSelect it only settles storageId and shows no dialog; otherwise it lists the
     * storages, and StorageChangeWarningListener handles the pick. The preselected row is the
     * request's storage wherever it appears in the list, else the first master storage. Example:
     * with A as master, then B, and storageId B, A is checked first and B then replaces it. Master
     * storages are shown bold with a leading asterisk.
     */
    private void chooseStorage(boolean initialSelect) {
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        Cursor c = db.database.query("storage", new String[]{"id_storage", "name", "master"}, null, null, null, null, null);
        ArrayList<CharSequence> storageItems = new ArrayList<CharSequence>();
        ArrayList<String> storageIds = new ArrayList<String>();
        int checkedItem = -1;
        try {
            while (c.moveToNext()) {
                String id = c.getString(0);
                CharSequence name = c.getString(1);
                int master = c.getInt(2);
                if (master == 1) {
                    name = Html.fromHtml("<b>* ".concat(name.toString()).concat("</b>"));
                }
                storageIds.add(id);
                storageItems.add(name);
                if (id.equals(storageId)) {
                    checkedItem = storageIds.size() - 1;
                }
                // the master storage is preselected unless the request has its own
                if (checkedItem == -1 && master == 1) {
                    checkedItem = storageIds.size() - 1;
                }
            }
        } finally {
            c.close();
            db.close();
        }
        if (initialSelect) {
            // Only a null or "0" storageId is replaced by the preselected row, which is then a
            // master storage, since nothing matches null; any other storageId is kept, even one
            // missing from the list.
            if (checkedItem >= 0 && ("0".equals(storageId) || storageId == null)) {
                storageId = storageIds.get(checkedItem);
            }
            if (storageId == null) {
                // With no master and no storage on the request, the first listed storage is taken;
                // with no storages at all, storageId becomes the text "0".
                storageId = storageIds.size() > 0 ? storageIds.get(0) : "0";
            }
            Log.v("RequestActivity", "selected storage " + storageId);
        } else {
            if (storageItems.size() == 0) {
                Toast.makeText(this, "Склады не заданы!", Toast.LENGTH_SHORT).show();
                return;
            }
            storageItems.trimToSize();
            CharSequence[] storageNames = storageItems.toArray(new CharSequence[storageItems.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Выбор склада");
            builder.setSingleChoiceItems(storageNames, checkedItem, new StorageChangeWarningListener(this, storageIds));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Lists a default entry with the all-zero id first, then every price_type row. The current
     * priceTypeId is checked, or the default entry when it matches no row. PriceTypeChoiceListener
     * receives the ids in the same order as the names.
     */
    private void showPriceTypeDialog() {
        ArrayList<String> priceTypeIds = new ArrayList<String>();
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        int checkedItem = 0;
        CharSequence[] items = null;
        try {
            Cursor c = db.database.query("price_type", new String[]{"id_pt", "pt_name"}, null, null, null, null, null);
            ArrayList<String> ptNames = new ArrayList<String>();
            ptNames.add("По умолчанию");
            priceTypeIds.add("00000000-0000-0000-0000-000000000000");
            if (priceTypeId.equals("00000000-0000-0000-0000-000000000000")) {
            }
            while (c.moveToNext()) {
                ptNames.add(c.getString(1));
                priceTypeIds.add(c.getString(0));
                if (c.getString(0).equals(priceTypeId)) {
                    checkedItem = priceTypeIds.size() - 1;
                }
            }
            c.close();
            ptNames.trimToSize();
            items = ptNames.toArray(new String[ptNames.size()]);
        } finally {
            db.close();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Тип цен");
        builder.setSingleChoiceItems(items, checkedItem, new PriceTypeChoiceListener(this, priceTypeIds));
        AlertDialog alert = builder.create();
        alert.show();
    }

    static void showCustomParams(RequestActivity activity, String requestId) {
        activity.openCustomParams(requestId, false);
    }

    /**
     * A name already set, as from a saved request header, is kept. Balance and req_params are read
     * whenever the customer row exists. If there is no customerId, or the row is missing and no
     * name is set, the header shows the not-found text.
     */
    final void loadCustomerInfo(DatabaseHelper db) {
        if (this.customerId != null) {
            Cursor c = db.database.query("customers", new String[]{"name", "balance", "req_params"}, "id_customer=?", new String[]{this.customerId}, null, null, null);
            if (c.moveToFirst()) {
                if (this.customerName == null) {
                    this.customerName = c.getString(c.getColumnIndex("name"));
                }
                this.balance = c.getFloat(c.getColumnIndex("balance"));
                this.customerReqParams = c.getString(c.getColumnIndex("req_params"));
            } else if (this.customerName == null) {
                this.customerName = "[НЕ НАЙДЕН]";
            }
            c.close();
        } else {
            this.customerName = "[НЕ НАЙДЕН]";
        }
        this.customerView.setText(this.customerName);
        this.customerView.setSelected(true);
    }

    /**
     * Writes the application's current location id to the request header at once, outside
     * saveRequest. A null id means location is off, and only a toast is shown. onCreate calls it
     * for a new request after requestId is assigned.
     */
    private void refreshLocation() {
        String loc = ((AClientApp) getApplication()).getLocationId();
        if (loc == null) {
            Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("id_location", loc);
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        db.database.beginTransaction();
        try {
            db.database.update("requests", cv, "id_request=?", new String[]{this.requestId});
            db.database.setTransactionSuccessful();
        } finally {
            db.database.endTransaction();
            db.close();
        }
        Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the address text only when addressName is null, so a name saved in the request
     * header wins; applyAddress clears it first to force a reread.
     */
    final void loadAddressName(DatabaseHelper db) {
        if (this.addressId != null) {
            if (this.addressName == null) {
                Cursor c = db.database.query("address", new String[]{"address"}, "id_address=?", new String[]{this.addressId}, null, null, null);
                if (c.moveToFirst()) {
                    this.addressName = c.getString(0);
                } else {
                    this.addressName = "[НЕ НАЙДЕН]";
                }
                c.close();
            }
        } else {
            this.addressName = "[НЕ НАЙДЕН]";
        }
        this.addressView.setText(this.addressName);
        this.addressView.setSelected(true);
    }

    /**
     * Opens the customer card with request code 400; onActivityResult dispatches on the result
     * code, not on this request code.
     */
    final void openCustomerCard() {
        Intent i = new Intent(this, CustomersCardActivity.class);
        i.putExtra("id_customer", this.customerId);
        i.putExtra("id_address", this.addressId);
        i.putExtra("customerName", this.customerName);
        i.putExtra("addressName", this.addressName);
        startActivityForResult(i, 400);
    }

    /**
     * Rebuilds the urlico tabs of the current address and resets urlicoId, which filters the rows
     * in reloadProducts and is set on new lines. Tabs get view ids 10080, 10081 and so on,
     * recorded in urlicoIdsByViewId, and the first tab is selected. Without an address, or without
     * urlico rows, urlicoId stays the all-zero id and no tab is shown.
     */
    final void loadUrlicoTabs(DatabaseHelper db) {
        this.urlicoId = "00000000-0000-0000-0000-000000000000";
        this.urlicoLayout.removeAllViews();
        if (this.addressId != null) {
            Cursor c = db.database.query("urlico", new String[]{"id_urlico", "name"}, "id_address=?", new String[]{this.addressId}, null, null, null);
            this.hasMultipleUrlico = c.getCount() > 1;
            int id = 10080;
            int textSize = 15;
            // Screens 800 or more pixels wide get a tab text size of 18 instead of 15.
            if (getResources().getDisplayMetrics().widthPixels >= 800) {
                textSize = 18;
            }
            while (c.moveToNext()) {
                TextView tv = new TextView(this);
                tv.setId(id);
                String urlName = c.getString(c.getColumnIndex("name"));
                String urlId = c.getString(c.getColumnIndex("id_urlico"));
                urlicoIdsByViewId.put(Integer.valueOf(id), urlId);
                tv.setText(urlName);
                tv.setBackgroundResource(R.drawable.urlico_tab);
                tv.setPadding(5, 0, 5, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setClickable(true);
                tv.setTextSize(textSize);
                tv.setMaxWidth(250);
                this.urlicoLayout.addView(tv);
                id++;
                tv.setOnClickListener(new UrlicoTabClickListener(this));
            }
            // moveToFirst goes back to the first row to read its id, because the loop has already
            // moved past it.
            if (c.getCount() > 0) {
                TextView tv2 = (TextView) this.urlicoLayout.getChildAt(0);
                this.selectedUrlicoViewId = tv2.getId();
                tv2.setBackgroundResource(R.drawable.urlico_tab_selected);
                c.moveToFirst();
                this.urlicoId = c.getString(c.getColumnIndex("id_urlico"));
            }
            c.close();
        }
    }

    /**
     * Reads the visible columns (col_visibility=1) in col_order, each with a two-decimal value
     * format, and rebuilds sortColumns from their sort flags; the first sort column becomes
     * sortColumn and sortAscending. onCreate and result codes 101 and 102 call it, each time
     * followed by refreshColumnTitles and reloadProducts.
     */
    private void loadColumns() {
        this.columns.clear();
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        Cursor columnsCursor = db.database.query("columns", new String[]{"id_column", "col_label", "col_order", "col_field", "sort_flag", "col_visibility", "col_width", "data_type"}, "col_visibility=1", null, null, null, "col_order");
        // Screens at least 800 pixels wide get larger text and a width factor of 1.5 (TableColumn).
        this.sortColumns.clear();
        ArrayList<Integer> sortFlags = new ArrayList<Integer>();
        while (columnsCursor.moveToNext()) {
            TableColumn column = new TableColumn(this, columnsCursor);
            column.setValueFormat(AppUtils.decimalFormat(2));
            this.columns.add(column);
            // A positive sort_flag is the sort position times 1000 plus the direction (1 ascending,
            // 2 descending); sortColumns is kept in sort position order.
            if (column.sortFlag > 0) {
                // The insertion keeps sortFlags ascending. Example: flags read as 2002 and then
                // 1001 give sortColumns [1001 ascending, 2002 descending], because 1001 % 1000 is
                // 1 and 2002 % 1000 is 2.
                int at = 0;
                while (at < sortFlags.size() && sortFlags.get(at) < column.sortFlag) at++;
                sortFlags.add(at, column.sortFlag);
                this.sortColumns.add(at, new SortColumn(column.field, column.sortFlag % 1000 == 1));
            }
        }
        if (!this.sortColumns.isEmpty()) {
            this.sortColumn = this.sortColumns.get(0).columnName;
            this.sortAscending = this.sortColumns.get(0).ascending;
        }
        columnsCursor.close();
        db.close();
    }

    /**
     * Fills the field with the current payment in sumFormat under Locale.US, so the text uses the
     * point that the decimal field expects, and selects it so that typing replaces it.
     * AmountEditListener gets the field when OK is pressed.
     */
    static void showPaymentDialog(RequestActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Внесение платежа");
        builder.setMessage("Введите сумму платежа");
        EditText paymentText = new EditText(activity);
        // number with decimal fraction
        paymentText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        paymentText.setText(String.format(Locale.US, activity.sumFormat, Double.valueOf(activity.payment)));
        paymentText.selectAll();
        builder.setView(paymentText);
        builder.setPositiveButton("Ок", new AmountEditListener(activity, paymentText));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    /**
     * Writes customer, address, price type and their names to the header at once. A customer whose
     * blocked flag is 2 also forces to_send 0 and the in-work status. Every saved and temp line of
     * the request is then moved to urlicoId, which loadUrlicoTabs has just reset to the first tab
     * of the new address, so reloadProducts still finds the lines.
     */
    final void saveRequestHeader(DatabaseHelper db) {
        ContentValues cv = new ContentValues();
        cv.put("id_customer", this.customerId);
        cv.put("id_address", this.addressId);
        cv.put("id_pt", this.priceTypeId);
        cv.put("name", this.customerName);
        cv.put("address", this.addressName);
        boolean blocked = isCustomerBlocked(db);
        if (blocked) {
            cv.put("to_send", 0);
            cv.put("status", "(В работе)");
        }
        db.database.beginTransaction();
        try {
            db.database.update("requests", cv, "id_request=?", new String[]{this.requestId});
            cv.clear();
            cv.put("id_urlico", this.urlicoId);
            db.database.update("request_data", cv, "id_request=?", new String[]{this.requestId});
            db.database.update("temp_request_data", cv, "id_request=?", new String[]{this.requestId});
            db.database.setTransactionSuccessful();
        } finally {
            db.database.endTransaction();
        }
    }

    /**
     * These fields can't be sorted in the query: markup and sumProfit are selected as the constant
     * 0 and computed per row in Java, and the other fields are not selected at all. reloadProducts
     * falls back to id_request_data for them.
     */
    final boolean isSortByComputedColumn() {
        return this.sortColumn.equals("urlico_name") || this.sortColumn.equals("rest_on_date") || this.sortColumn.equals("in_date") || this.sortColumn.equals("ship") || this.sortColumn.equals("sells_a_day") || this.sortColumn.equals("sells_a_week") || this.sortColumn.equals("sells_a_month") || this.sortColumn.equals("markup") || this.sortColumn.equals("sumProfit");
    }

    /**
     * Only the value 2 of blocked counts here, and a missing customer counts as not blocked;
     * chooseCustomer separately hides customers whose blocked value is 1.
     */
    private boolean isCustomerBlocked(DatabaseHelper db) {
        boolean blocked;
        Cursor c = db.database.query("customers", new String[]{"blocked"}, "id_customer=?", new String[]{this.customerId}, null, null, null);
        if (c.moveToFirst() && c.getInt(c.getColumnIndex("blocked")) == 2) {
            blocked = true;
        } else {
            blocked = false;
        }
        c.close();
        return blocked;
    }

    /**
     * Each header cell's tag is compared with sortColumn; the match is set bold and gets " v" when
     * ascending or " ^" when descending. The tag is cast to String, so addHeaderCell must set a
     * String tag. The listeners are the fields created when the activity is constructed.
     */
    final void refreshColumnTitles() {
        this.columnTitlesLayout.removeAllViews();
        for (TableColumn col : this.columns) {
            TextView textView = col.addHeaderCell(this.columnTitlesLayout);
            textView.setOnClickListener(this.columnClickListener);
            textView.setOnLongClickListener(this.columnLongClickListener);
            if (((String) textView.getTag()).equals(this.sortColumn)) {
                if (this.sortAscending) {
                    textView.append(" v");
                } else {
                    textView.append(" ^");
                }
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Offers customers whose blocked value is not 1, ordered by name_lower. The current customer
     * is checked, or no row (-1) when it is not listed, and CustomerChoiceListener gets the ids in
     * the same order as the names.
     */
    static void chooseCustomer(RequestActivity activity) {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDefault();
        ArrayList<String> customerNames = new ArrayList<String>();
        ArrayList<String> customerIds = new ArrayList<String>();
        Cursor c = db.database.query("customers", new String[]{"id_customer", "name"}, "blocked!=?", new String[]{"1"}, null, null, "name_lower");
        int checkedItem = -1;
        int index = 0;
        while (c.moveToNext()) {
            String id = c.getString(0);
            customerIds.add(id);
            customerNames.add(c.getString(1));
            checkedItem = id.equals(activity.customerId) ? index : checkedItem;
            index++;
        }
        c.close();
        db.close();
        if (customerNames.size() == 0) {
            Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
        } else {
            customerNames.trimToSize();
            CharSequence[] names = customerNames.toArray(new String[customerNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Выберите клиента");
            builder.setSingleChoiceItems(names, checkedItem, new CustomerChoiceListener(activity, customerIds));
            builder.create().show();
        }
    }

    /**
     * Marks the request as changed, then applies the current address, or the customer's first
     * address when the current one is not among them, before the dialog opens; cancelling the
     * dialog keeps that address. With no addresses, the address becomes the all-zero id,
     * applyAddress is skipped and only a toast is shown.
     */
    static void chooseAddress(RequestActivity activity) {
        activity.requestModified = true;
        ArrayList<String> addressNames = new ArrayList<String>();
        ArrayList<String> addressIds = new ArrayList<String>();
        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDefault();
        int checkedItem;
        try {
            Cursor c = db.database.query("address", new String[]{"id_address", "address"}, "id_customer=?", new String[]{activity.customerId}, null, null, null);
            int index = 0;
            checkedItem = 0;
            while (c.moveToNext()) {
                String id = c.getString(0);
                addressIds.add(id);
                addressNames.add(c.getString(1));
                checkedItem = id.equals(activity.addressId) ? index : checkedItem;
                index++;
            }
            c.close();
            activity.addressId = addressIds.size() > 0 ? addressIds.get(checkedItem) : "00000000-0000-0000-0000-000000000000";
            if (!"00000000-0000-0000-0000-000000000000".equals(activity.addressId)) {
                activity.applyAddress(activity.addressId);
            }
        } finally {
            db.close();
        }
        if (addressNames.size() == 0) {
            Toast.makeText(activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();
        } else {
            addressNames.trimToSize();
            CharSequence[] names = addressNames.toArray(new String[addressNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Выберите адрес");
            builder.setSingleChoiceItems(names, checkedItem, new AddressChoiceListener(activity, addressIds));
            builder.create().show();
        }
    }

    /**
     * Makes newAddressId the request's address: header names, urlico tabs, price type, storage and
     * the customer's price caches are read again, and the lines are repriced.
     */
    final void applyAddress(String newAddressId) {
        this.requestModified = true;
        this.addressId = newAddressId;
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            // Clearing the names makes loadCustomerInfo and loadAddressName read them again
            // instead of keeping the old ones.
            this.customerName = null;
            this.addressName = null;
            this.loadCustomerInfo(db);
            this.loadAddressName(db);
            // loadUrlicoTabs resets urlicoId before saveRequestHeader writes it onto the lines.
            this.loadUrlicoTabs(db);
            this.priceTypeId = this.findPriceTypeId(db);
            // storageId becomes the customer's default, or null, and chooseStorage(true) then
            // falls back to the master storage.
            this.storageId = this.loadStorageId(db);
            this.customerProfit = this.loadCustomerProfit(db);
            this.chooseStorage(true);
            ((AClientApp) this.getApplication()).updateCustomerPrices(this.customerId, this.addressId);
            ((AClientApp) this.getApplication()).updateDiscountProducts(this.customerId);
            // The header and urlico are saved before repricing, and the rows are rebuilt last from
            // the repriced temp data.
            this.saveRequestHeader(db);
            this.applyPriceTypePrices();
            this.reloadProducts();
        } finally {
            db.close();
        }
    }

    /**
     * Saves the request from the temp tables. Returns true, with the request left open, when the
     * save fails, or when the sum is below prefMinimumAmount: then a warning is shown, and
     * cancelling it runs onCancel.
     */
    final boolean saveDocData(int mode, DialogInterface.OnCancelListener onCancel) {
        // Cleared first so that, after the call, only a failure inside saveRequest has set it
        // again.
        this.requestModified = false;
        saveRequest();
        if (this.requestModified) {
            Toast.makeText(this, "Ошибка сохранения заявки", Toast.LENGTH_SHORT).show();
            return true;
        }
        float minAmount = DatabaseHelper.getParam(this, "prefMinimumAmount", 0f, Float.class);
        // Only mode 1 checks the minimum, and a sum of 0 or a prefMinimumAmount of 0 skips the
        // check. Example: a minimum of 500 and a sum of 320 show the warning and return true, so
        // the menu handler does not close the request, though the data is already saved.
        if (mode == 1 && minAmount > 0 && this.totalSum > 0 && this.totalSum < minAmount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Уведомление");
            builder.setMessage(String.format(Locale.US, "Сумма заявки меньше минимальной (" + this.sumFormat + ")!", minAmount));
            builder.setPositiveButton("Ок", null);
            builder.setOnCancelListener(onCancel);
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Hands the saved request back to the caller (result 100 with id_request) and opens its extra
     * parameters; their result closes this screen.
     */
    final void closeRequest() {
        Intent data = new Intent();
        data.putExtra("id_request", this.requestId);
        // The result goes to the parent when this screen is embedded in one; result code 100
        // carries the request id.
        if (getParent() == null) {
            setResult(100, data);
        } else {
            getParent().setResult(100, data);
        }
        Activity parent = getParent();
        // Inside a RequestPageActivity hosted by MainActivity, MainActivity.updateTab(4) is called
        // as well.
        if (parent != null && parent.getClass() == RequestPageActivity.class) {
            Activity grandParent = parent.getParent();
            if (grandParent.getClass() == MainActivity.class) {
                ((MainActivity) grandParent).updateTab(4);
            }
        }
        // Set before custom params opens, so that their result code 0 closes this screen.
        this.finishOnResult = true;
        openCustomParams(this.requestId, false);
    }

    final void cancelRequest() {
        // Drops the temp data and, for a new request, its header rows; clearing requestModified
        // before finish means nothing asks to save.
        discardChanges(true);
        this.requestModified = false;
        finish();
    }

    /**
     * Opens a line: the serials screen for serial products, the product card otherwise.
     */
    final void openItem(ProductItem item) {
        // The line is passed as a parcelable under ProductItem's canonical class name, with the
        // storage, urlico, customer, address, price type and request ids. The reply is handled by
        // result code in onActivityResult, where 1000 carries a ProductItem under the same key.
        Class target = item.getInt("product_type") == 1 ? SerialsSellActivity.class : ProductItemActivity.class;
        Intent intent = new Intent(this, target)
                .putExtra(ProductItem.class.getCanonicalName(), item)
                .putExtra("id_storage", this.storageId)
                .putExtra("id_urlico", this.urlicoId)
                .putExtra("id_customer", this.customerId)
                .putExtra("id_address", this.addressId)
                .putExtra("id_pt", this.priceTypeId)
                .putExtra("id_request", this.requestId);
        startActivityForResult(intent, 0);
    }

    /**
     * Takes the first sort column chosen in the column titles and reloads the lines.
     */
    final void refreshList() {
        // Without sort columns, rows are ordered by temp_request_data._id ascending.
        if (this.sortColumns.isEmpty()) {
            this.sortColumn = "id_request_data";
            this.sortAscending = true;
        } else {
            this.sortColumn = this.sortColumns.get(0).columnName;
            this.sortAscending = this.sortColumns.get(0).ascending;
        }
        refreshColumnTitles();
        reloadProducts();
    }

    /**
     * The request type (its product type) chosen in the type dialog; it is saved with the header.
     */
    final void updateLine() {
        // Only marks the request as changed, so leaving the screen asks whether to save.
        this.requestModified = true;
    }

    /**
     * Copies the type picked in the dialog into productType, which saveRequest stores in the
     * header, and marks the request as changed.
     */
    final void applySelectedType() {
        this.productType = this.selectedType;
        this.requestModified = true;
    }

    /**
     * Writes the chosen delivery address into the request header.
     */
    final void updateDeliveryAddress(boolean initial) {
        // The initial call does not count as a change. The update is written at once, outside
        // saveRequest, so for an existing request it stays even when other changes are discarded.
        if (!initial) {
            this.requestModified = true;
        }
        ContentValues cv = new ContentValues();
        cv.put("id_delivery_address", this.deliveryAddressId);
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            db.database.update("requests", cv, "id_request=?", new String[]{this.requestId});
        } finally {
            db.close();
        }
    }

    /**
     * Offers the customer's delivery addresses; the list's button opens their editor.
     */
    final void chooseDeliveryAddress() {
        // Each delivery address of the customer is joined with its delivery_address_data row for
        // the same customer, when one exists, and listed by position. StorageChoiceListener
        // receives the same list as the adapter.
        ArrayList<DeliveryAddress> addresses = new ArrayList<DeliveryAddress>();
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        try {
            Cursor c = db.database.rawQuery("SELECT delivery_address.id_address AS id_address, delivery_address.name AS name, " +
                    "delivery_address.address AS address, delivery_address.sector AS sector, delivery_address.position AS position, " +
                    "delivery_address_data.name AS data_name, delivery_address_data.address AS data_address, delivery_address_data.sector AS data_sector " +
                    "FROM delivery_address LEFT JOIN delivery_address_data ON delivery_address_data.id_address = delivery_address.id_address " +
                    "AND delivery_address_data.id_customer = delivery_address.id_customer " +
                    "WHERE delivery_address.id_customer=? ORDER BY delivery_address.position", new String[]{this.customerId});
            while (c.moveToNext()) {
                DeliveryAddress da = new DeliveryAddress(this);
                da.readCursor(c);
                addresses.add(da);
            }
            c.close();
        } finally {
            db.close();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Адрес доставки");
        builder.setAdapter(new ItemListAdapter(this, addresses), new StorageChoiceListener(this, addresses));
        builder.setNeutralButton("Адреса", new DeliveryAddressClickListener(this));
        builder.show();
    }

    /**
     * Reads prefAutosetOnSend and treats any failure to read it as false after logging it;
     * onCreate uses it to decide whether a new request is filed as ready to send.
     */
    private boolean isAutosetOnSend() {
        boolean pref = false;
        try {
            pref = ((AClientApp) getApplication()).getBooleanPreference("prefAutosetOnSend");
        } catch (Exception e) {
            AppUtils.log(getClass().getName() + " : " + e.getMessage());
        }
        return pref;
    }

    /**
     * Rebuilds the table rows, items and totals of the current urlico tab from temp_request_data
     * joined with products, price types and pictures. Each product with a line in this request and
     * tab gives one row, whose quantity is its own temp_count plus the sum of its series lines.
     * Exceptions are logged and swallowed, leaving whatever rows were built, and loading is reset
     * in every case.
     */
    final void reloadProducts() {
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        this.loading = true;
        try {
            // A sort on a field computed in Java, or absent from the query, falls back to id
            // order; sortColumn itself is overwritten, so later calls keep that order.
            if (isSortByComputedColumn()) {
                this.sortColumn = "id_request_data";
                this.sortAscending = true;
            }
            this.totalSum = 0;
            this.totalCount = 0;
            this.totalWeight = 0;
            this.positionCount = 0;
            this.requestTable.removeAllViews();
            // the storage id is bound as the first argument, before the WHERE arguments
            String sql = "SELECT products.id_product as id_product, products.id_category as id_category, products.name as name,"
                    + " products.weight as weight, products.in_pack as in_pack, products.price as price,"
                    + " products.color as color, products_temp.picture_name as picture_name, products.picture_datetime as picture_datetime,"
                    + " products.product_type as product_type, products.min_count as min_count, products.id_pt_Cost as id_pt_Cost, products.profit as profit,"
                    + " 0 as markup, 0 as sumProfit,"
                    + " (temp_request_data.temp_count * products.weight) as total_weight,"
                    + " (temp_request_data.temp_count * products.price) as total_price,"
                    + " temp_request_data._id as id_request_data,"
                    + " temp_request_data.id_urlico as id_urlico,"
                    + " temp_request_data.id_series as id_series,"
                    + " temp_request_data.temp_count as temp_count,"
                    + " temp_request_data.temp_rest as temp_rest,"
                    + " temp_request_data.temp_price as temp_price,"
                    + " temp_request_data.discount as discount, temp_request_data.price_client as price_client, temp_request_data.price_discount as price_discount, temp_request_data.comment as comment,"
                    + " temp_request_data.of_base as of_base, temp_request_data.id_discount as id_discount, temp_request_data.id_measure as id_measure, temp_request_data.price_edited as price_edited,"
                    + " temp_request_data.id_request as id_request,"
                    + " temp_request_data.temp_count/products.in_pack as packs,"
                    + " (SELECT SUM(count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) as storage_count,"
                    + " (SELECT SUM(count) FROM series WHERE series.id_product=products.id_product) as series_count,"
                    + " (SELECT SUM(temp_request_data.temp_count) FROM temp_request_data WHERE temp_request_data.id_product = products.id_product and (not temp_request_data.id_series is null and temp_request_data.id_series <> 0)) as by_series,"
                    + " temp_request_data.id_pt as id_pt, price_type.pt_name as price_type, product_pt.price as pt_price"
                    + " FROM products"
                    + " LEFT JOIN temp_request_data on products.id_product = temp_request_data.id_product and (temp_request_data.id_series is null or temp_request_data.id_series = 0)"
                    + " LEFT JOIN price_type on price_type.id_pt = temp_request_data.id_pt"
                    + " LEFT JOIN product_pt on product_pt.id_pt = temp_request_data.id_pt"
                    + " LEFT JOIN products_temp ON products_temp.id_product=products.id_product";
            Cursor c;
            // The products join keeps only non-series temp lines, and the outer WHERE on
            // id_request and id_urlico drops products without a line of this request and tab.
            // Grouping by id_product leaves one row per product, although the joins could give
            // several; the extra temp_price column is aliased as price.
            c = db.database.query("(" + sql + ") b", new String[]{"*", "temp_price as price"}, "id_request=? and id_urlico=?", new String[]{String.valueOf(this.storageId), this.requestId, this.urlicoId}, "id_product", null, this.sortColumn + (this.sortAscending ? "" : " desc"));
            // startManagingCursor is overridden below to do nothing from API 11 on, so this cursor
            // is closed further down.
            startManagingCursor(c);
            this.items.clear();
            int counter = 0;
            double totalProfit = 0;
            while (c.moveToNext()) {
                ProductItem item = new ProductItem(this);
                item.loadFromCursor(c);
                for (String key : LINE_VALUES) {
                    // LINE_VALUES are put on the item as text when they are not NULL, so
                    // saveRequest writes them back unchanged.
                    if (!c.isNull(c.getColumnIndex(key))) item.put(key, c.getString(c.getColumnIndex(key)));
                }
                this.items.add(item);
                TableRow row = new TableRow(this);
                // counter is the 0-based index into items, kept as the row tag; counter2 is the
                // 1-based row number used for the striping below.
                int counter2 = counter + 1;
                row.setTag(Integer.valueOf(counter));
                // by_series is kept on the item because saveRequest adds it to temp_count when it
                // writes count.
                item.put("by_series", c.getFloat(c.getColumnIndex("by_series")));
                // Example: a temp_count of 5 with series lines of 3 and 2 gives a by_series of 5
                // and a quantity of 10, the same count that saveRequest stores.
                float itemQty = c.getFloat(c.getColumnIndex("temp_count")) + item.getFloat("by_series");
                for (TableColumn col : this.columns) {
                    if (col.field.equals("name")) {
                        TextView tv = col.addCell(c, row);
                        int color = c.getInt(c.getColumnIndex("color"));
                        if (color != 0) {
                            // plain RGB values get an opaque alpha
                            if (color >= 0) {
                                // Example: 0x00FF0000 (16711680) becomes 0xFFFF0000; a negative
                                // value already has its top bit set and is used unchanged.
                                color ^= -16777216;
                            }
                            tv.setTextColor(color);
                        }
                    } else if (col.field.equals("total_price")) {
                        // The line total is the cursor's price times the full quantity, series
                        // included.
                        double d = c.getDouble(c.getColumnIndex("price")) * itemQty;
                        col.addCell(c, row).setText(String.format(Locale.US, this.sumFormat, Double.valueOf(d)));
                    } else if (col.field.equals("price")) {
                        TextView tv2 = col.addCell(c, row);
                        double itemPrice = c.getDouble(c.getColumnIndex("temp_price"));
                        tv2.setText(String.format(Locale.US, this.sumFormat, Double.valueOf(itemPrice)));
                        item.put("price", Double.valueOf(itemPrice));
                        // totalSum grows only in this branch, so it is summed only while a visible
                        // column has the field price.
                        this.totalSum += itemPrice * itemQty;
                    } else if (col.field.equals("markup") || col.field.equals("sumProfit")) {
                        // The markup is the line price minus the price of the product's id_pt_Cost
                        // price type, per unit, and stays 0 when the product has none. For
                        // sumProfit it is scaled by the customer's profit percent when that is
                        // above zero, else by the product's. Example: a price of 120, a cost of
                        // 100 and 15 percent give 3 per unit; with a quantity of 10, the cell
                        // shows 30 and 30 is added to totalProfit.
                        double d2 = 0;
                        String priceTypeId = c.getString(c.getColumnIndex("id_pt_Cost"));
                        if (priceTypeId != null && !priceTypeId.equals("")) {
                            double itemPrice2 = c.getDouble(c.getColumnIndex("temp_price"));
                            AClientApp app = (AClientApp) getApplication();
                            d2 = itemPrice2 - app.calculatePrice(priceTypeId, item.getString("id_product"), this.storageId);
                            item.put("markup", Float.valueOf((float) d2));
                        }
                        if (col.field.equals("sumProfit")) {
                            double customerProfit2;
                            if (this.customerProfit > 0) {
                                customerProfit2 = this.customerProfit;
                            } else {
                                customerProfit2 = c.getDouble(c.getColumnIndex("profit"));
                            }
                            d2 = (d2 * customerProfit2) / 100;
                            item.put("sumProfit", Float.valueOf((float) d2));
                            // Like totalSum, totalProfit is summed only while a sumProfit column
                            // is visible.
                            totalProfit += d2 * itemQty;
                        }
                        col.addCell(c, row).setText(String.format(Locale.US, this.sumFormat, Double.valueOf(d2 * itemQty)));
                    } else {
                        col.addCell(c, row);
                    }
                }
                // Editable requests get click and long-click handlers on each row; read-only ones
                // only open serial products.
                if (!this.readOnly) {
                    row.setBackgroundResource(R.drawable.cell_selector);
                    row.setOnClickListener(new ItemClickListener(this));
                    row.setOnLongClickListener(new ItemLongClickListener(this));
                } else if (item.getInt("product_type") == 1) {
                    row.setBackgroundResource(R.drawable.cell_selector);
                    row.setOnClickListener(new SerialsOpenClickListener(this));
                }
                // The striping sets the background again after the handlers above: rows with an
                // even row number are gray.
                if (counter2 % 2 == 0) {
                    row.setBackgroundResource(R.drawable.cell_gray_selector);
                } else {
                    row.setBackgroundResource(R.drawable.cell_selector);
                }
                if (!this.readOnly || item.getInt("product_type") == 1) {
                    row.setClickable(true);
                } else {
                    row.setClickable(false);
                }
                this.requestTable.addView(row);
                // Count, weight and position totals take every row, unlike the sum and profit
                // totals.
                this.totalCount += itemQty;
                this.positionCount++;
                this.totalWeight += c.getFloat(c.getColumnIndex("weight")) * itemQty;
                counter = counter2;
            }
            this.posCountView.setText(String.valueOf(this.positionCount));
            // The footer uses countFormat for the quantity and sumFormat for the sum, weight and
            // profit.
            this.reqCountView.setText(String.format(Locale.US, this.countFormat, Float.valueOf(this.totalCount)));
            this.summTotalView.setText(String.format(Locale.US, this.sumFormat, Double.valueOf(this.totalSum)));
            this.weightTotalView.setText(String.format(Locale.US, this.sumFormat, Float.valueOf(this.totalWeight)));
            this.profitCountView.setText(String.format(Locale.US, this.sumFormat, Double.valueOf(totalProfit)));
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.log(e.getMessage());
        } finally {
            this.loading = false;
            db.close();
        }
    }

    /**
     * Dispatches on resultCode alone, whatever the request code was. 0 is also
     * Activity.RESULT_CANCELED, so a child screen closed without a result also finishes this
     * screen while finishOnResult is set.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("RequestActivity", "onActivityResult resultCode = " + resultCode);
        switch (resultCode) {
            case 0:
                // closeRequest sets finishOnResult, so the custom params screen opened on save
                // ends this screen.
                if (this.finishOnResult) {
                    finish();
                }
                break;
            case 1:
                // Reloads the saved lines into the temp tables, then deletes this request's
                // request_data, so until the next save those lines exist only in
                // temp_request_data; requestModified makes leaving ask to save.
                this.requestModified = true;
                copyRequestToTemp();
                DatabaseHelper db = new DatabaseHelper(this);
                db.openDefault();
                db.database.beginTransaction();
                try {
                    db.database.delete("request_data", "id_request=?", new String[]{this.requestId});
                    db.database.setTransactionSuccessful();
                } finally {
                    db.database.endTransaction();
                    db.close();
                }
                break;
            default:
                // Code 102 rereads the columns without marking a change, while 101 does the same
                // and marks the request as changed. The default label placed before case 101 does
                // not change which case matches.
                if (resultCode == 102) {
                    loadColumns();
                    refreshColumnTitles();
                    reloadProducts();
                }
                break;
            case 101:
                this.requestModified = true;
                loadColumns();
                refreshColumnTitles();
                reloadProducts();
                break;
            case 1000:
                // 1000 carries an edited ProductItem under its canonical class name.
                this.requestModified = true;
                ProductItem item = (ProductItem) data.getParcelableExtra(ProductItem.class.getCanonicalName());
                DatabaseHelper db2 = new DatabaseHelper(this);
                db2.openDefault();
                db2.database.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    // A null requestDataId marks a product without a temp line yet, which is
                    // inserted below; otherwise the line is matched by id_product and _id.
                    String where = "id_product" + "=? and " + "_id" + "=?";
                    String[] args = new String[]{item.getString("id_product"), item.requestDataId};
                    // A line is deleted only when it exists and its count, rest and series amounts
                    // are all zero or below; a new line is inserted even with zero amounts.
                    if (item.getFloat("temp_count") <= 0.0f && item.getFloat("temp_rest") <= 0.0f && item.getFloat("by_series") <= 0.0f && item.requestDataId != null) {
                        db2.database.delete("temp_request_data", where, args);
                    } else {
                        cv.put("temp_count", item.getString("temp_count"));
                        cv.put("temp_price", item.getString("price"));
                        // A rest of zero or below is stored as "0".
                        cv.put("temp_rest", item.getFloat("temp_rest") > 0.0f ? item.getString("temp_rest") : "0");
                        // the card's own values (unit, discount, customer price, comment) go with the line
                        for (String key : LINE_VALUES) {
                            if (item.getString(key) != null) cv.put(key, item.getString(key));
                        }
                        if (item.requestDataId == null) {
                            cv.put("id_request", this.requestId);
                            cv.put("id_product", item.getString("id_product"));
                            // A new line goes under the current urlico tab, so reloadProducts
                            // shows it.
                            cv.put("id_urlico", this.urlicoId);
                            db2.database.insertOrThrow("temp_request_data", null, cv);
                        } else {
                            db2.database.update("temp_request_data", cv, where, args);
                        }
                    }
                    db2.database.setTransactionSuccessful();
                } catch (Exception e) {
                    // A failed write is logged and rolled back; the rows are still reloaded below.
                    AppUtils.log("Error: RequestActivity.doSaveProduct() :" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    db2.database.endTransaction();
                    db2.close();
                }
                reloadProducts();
                break;
        }
    }

    public void onBackPressed() {
        // An unchanged request is discarded, a new one together with its header rows, and the
        // screen closes. Otherwise RequestConfirmListener and RequestDiscardListener handle Yes
        // and No, and Cancel keeps editing.
        if (!this.requestModified) {
            discardChanges(true);
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Сохранить изменения в заявке?").setCancelable(true).setPositiveButton("Да", new RequestConfirmListener(this)).setNeutralButton("Нет", new RequestDiscardListener(this)).setNegativeButton("Отмена", null);
        builder.create().show();
    }

    public void onCreate(Bundle savedInstanceState) {
        String status;
        super.onCreate(savedInstanceState);
        // The order matters: the columns load before their titles, the preferences set the
        // formats, and the request is created or loaded before the tabs, names and profit are
        // read. The customer price and discount caches are updated after the database is closed,
        // and the button handlers are attached last.
        setContentView(R.layout.request_view);
        this.customerView = (TextView) findViewById(R.id.tvReqViewCustomer);
        this.addressView = (TextView) findViewById(R.id.tvReqViewAddress);
        this.columnTitlesLayout = (LinearLayout) findViewById(R.id.lColumnTitles);
        ImageButton ibAddProduct = (ImageButton) findViewById(R.id.btnProductChoice);
        this.requestTable = (TableLayout) findViewById(R.id.tableLayout1);
        this.posCountView = (TextView) findViewById(R.id.tvPosCount);
        this.reqCountView = (TextView) findViewById(R.id.tvReqCount);
        this.summTotalView = (TextView) findViewById(R.id.tvSummTotal);
        this.weightTotalView = (TextView) findViewById(R.id.tvWeightTotal);
        this.profitCountView = (TextView) findViewById(R.id.tvProfitCount);
        ImageButton ibPayment = (ImageButton) findViewById(R.id.btnPayment);
        ImageButton ibCustomerCard = (ImageButton) findViewById(R.id.btnCard);
        this.urlicoLayout = (LinearLayout) findViewById(R.id.layoutUrlico);
        ImageButton ibEditCustomer = (ImageButton) findViewById(R.id.ibEditCustomer);
        ImageButton ibEditAddress = (ImageButton) findViewById(R.id.ibEditAddress);
        ImageButton ibAddress = (ImageButton) findViewById(R.id.ibAddress);
        loadColumns();
        refreshColumnTitles();
        DatabaseHelper db = new DatabaseHelper(this);
        db.openDefault();
        AClientApp app = (AClientApp) getApplication();
        try {
            int decimalCount = app.getIntPreference("prefDecimalCount", 2);
            int prefCountPrecision = app.getIntPreference("prefCountPrecision", 2);
            int prefPackPrecision = app.getIntPreference("prefPackPrecision", 2);
            int prefRestsPrecision = app.getIntPreference("prefRestsPrecision", 2);
            this.sumFormat = AppUtils.decimalFormat(decimalCount);
            this.countFormat = AppUtils.decimalFormat(prefCountPrecision);
            this.packFormat = AppUtils.decimalFormat(prefPackPrecision);
            this.restFormat = AppUtils.decimalFormat(prefRestsPrecision);
            this.showStorageSelect = app.getBooleanPreference("prefShowSelectStorage");
            // prefHidePriceType is read from sys_params directly, and any value containing "true"
            // hides the price type item.
            Cursor c = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"prefHidePriceType"}, null, null, null);
            if (c.moveToFirst() && !c.isNull(0) && c.getString(0).indexOf("true") >= 0) {
                this.hidePriceType = true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.log(e.getMessage());
        } finally {
            db.close();
        }
        db = new DatabaseHelper(this);
        db.openDefault();
        try {
            Cursor cp = db.database.query("custom_params", new String[]{"id_param"}, null, null, null, null, null);
            // Any row in custom_params enables the Additional menu item.
            this.hasCustomParams = cp.moveToFirst();
            cp.close();
            this.requestId = getIntent().getStringExtra("idDocument");
            if (getIntent().getStringExtra("document_type") != null) {
                this.documentType = getIntent().getStringExtra("document_type");
            }
            // A missing or all-zero idDocument opens a new request.
            if (this.requestId == null || this.requestId.equals("00000000-0000-0000-0000-000000000000")) {
                this.isNewRequest = true;
                this.customerId = getIntent().getStringExtra("id_customer");
                this.addressId = getIntent().getStringExtra("id_address");
                String newRequestId = UUID.randomUUID().toString();
                // findPriceTypeId and loadStorageId read the customer and address that were set
                // just above.
                this.priceTypeId = findPriceTypeId(db);
                this.storageId = loadStorageId(db);
                ContentValues cv = new ContentValues();
                cv.put("id_request", newRequestId);
                cv.put("id_customer", this.customerId);
                cv.put("id_address", this.addressId);
                boolean blocked = isCustomerBlocked(db);
                // A new request is filed as ready to send (to_send 1) only when prefAutosetOnSend
                // is on and the customer's blocked value is not 2; otherwise it stays in work with
                // to_send 0.
                if (!isAutosetOnSend() || blocked) {
                    cv.put("to_send", 0);
                    status = "(В работе)";
                    cv.put("status", status);
                } else {
                    cv.put("to_send", 1);
                    status = "(На отправку)";
                    cv.put("status", status);
                }
                cv.put("req_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
                db.database.beginTransaction();
                try {
                    db.database.insert("requests", null, cv);
                    db.database.setTransactionSuccessful();
                } finally {
                    db.database.endTransaction();
                }
                // An untouched new request counts as unchanged, so Back deletes its header row
                // again.
                this.requestModified = false;
                this.requestId = newRequestId;
                // refreshLocation needs the new requestId assigned just above.
                refreshLocation();
                this.readOnly = false;
                if (this.showStorageSelect) {
                    chooseStorage(false);
                }
            } else {
                this.isNewRequest = false;
                Cursor cr = db.database.query("requests", new String[]{"*"}, "id_request=?", new String[]{this.requestId}, null, null, null);
                startManagingCursor(cr);
                if (cr.moveToFirst()) {
                    this.customerId = cr.getString(cr.getColumnIndex("id_customer"));
                    this.addressId = cr.getString(cr.getColumnIndex("id_address"));
                    this.customerName = cr.getString(cr.getColumnIndex("name"));
                    this.addressName = cr.getString(cr.getColumnIndex("address"));
                    this.storageId = cr.getString(cr.getColumnIndex("id_storage"));
                    // A NULL id_pt is read as the all-zero default price type.
                    this.priceTypeId = cr.isNull(cr.getColumnIndex("id_pt")) ? "00000000-0000-0000-0000-000000000000" : cr.getString(cr.getColumnIndex("id_pt"));
                    status = cr.getString(cr.getColumnIndex("status"));
                    // the request stays editable only in one of the editable statuses
                    for (String s : DocumentLabels.statusSuffixes) {
                        // readOnly ends false at the first status in statusSuffixes that equals
                        // the stored status, and true when none matches; an empty list leaves it
                        // false.
                        this.readOnly = !s.equals(status);
                        if (!this.readOnly) {
                            break;
                        }
                    }
                    this.payment = cr.getDouble(cr.getColumnIndex("payment"));
                    this.productType = cr.getInt(cr.getColumnIndex("product_type"));
                    this.deliveryAddressId = cr.getString(cr.getColumnIndex("id_delivery_address"));
                } else {
                    // A missing requests row leaves the customer and address at the all-zero id
                    // and the request editable.
                    this.customerId = "00000000-0000-0000-0000-000000000000";
                    this.addressId = "00000000-0000-0000-0000-000000000000";
                }
                // 8 and 0 are View.GONE and View.VISIBLE: read-only requests hide the add, payment
                // and edit buttons, but not the card and address buttons.
                ibAddProduct.setVisibility(this.readOnly ? 8 : 0);
                ibPayment.setVisibility(this.readOnly ? 8 : 0);
                ibEditCustomer.setVisibility(this.readOnly ? 8 : 0);
                ibEditAddress.setVisibility(this.readOnly ? 8 : 0);
                if (!cr.isClosed()) {
                    cr.close();
                }
                // The saved lines are copied into the temp tables that reloadProducts reads in
                // onStart.
                copyRequestToTemp();
            }
            loadUrlicoTabs(db);
            loadCustomerInfo(db);
            loadAddressName(db);
            this.customerProfit = loadCustomerProfit(db);
            if (this.isNewRequest) {
                AppUtils.log("Новая заявка: " + this.customerName + " " + this.addressName);
            } else {
                AppUtils.log("Редактирование заявки: " + this.customerName + " " + this.addressName);
            }
            // Discounts appear automatically only when the preference and the isNewRequest extra
            // allow it.
            showDiscounts(false);
        } catch (Exception e2) {
            // Any failure above is only logged; the screen still opens with whatever state was
            // set.
            AppUtils.log("RequestActivity: " + e2.getMessage());
        } finally {
            db.close();
        }
        ((AClientApp) getApplication()).updateCustomerPrices(this.customerId, this.addressId);
        ((AClientApp) getApplication()).updateDiscountProducts(this.customerId);
        ibAddProduct.setOnClickListener(new CategoryTreeOpenClickListener(this));
        ibPayment.setOnClickListener(new RequestClickListener(this));
        ibCustomerCard.setOnClickListener(new RequestActionClickListener(this));
        ibEditCustomer.setOnClickListener(new UnblockedLoadClickListener(this));
        ibEditAddress.setOnClickListener(new RequestReloadClickListener(this));
        ibAddress.setOnClickListener(new AddressButtonListener(this));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.request_menu, menu);
        // Read-only requests hide save, cancel and location refresh; the price type item follows
        // hidePriceType, Additional follows hasCustomParams, and a missing item is skipped.
        MenuItem it = menu.findItem(R.id.itSaveRequest);
        if (it != null) {
            it.setVisible(!this.readOnly);
        }
        MenuItem it2 = menu.findItem(R.id.itCancelRequest);
        if (it2 != null) {
            it2.setVisible(!this.readOnly);
        }
        MenuItem it3 = menu.findItem(R.id.itRefreshLocation);
        if (it3 != null) {
            it3.setVisible(!this.readOnly);
        }
        MenuItem it4 = menu.findItem(R.id.itPriceType);
        if (it4 != null && this.hidePriceType) {
            it4.setVisible(false);
        }
        if (!this.hasCustomParams) {
            MenuItem it5 = menu.findItem(R.id.itAdditional);
            if (it5 != null) {
                it5.setVisible(false);
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.itSaveRequest:
                // Below the minimum amount the request is saved and stays open.
                if (!saveDocData(1, null)) {
                    // A failed save also keeps the screen open with an error toast; only a request
                    // stored at or above the minimum is closed.
                    closeRequest();
                }
                break;
            case R.id.itCancelRequest:
                cancelRequest();
                break;
            case R.id.itBalance:
                // Shows the balance read by loadCustomerInfo, in sumFormat.
                Toast.makeText(this, String.format(Locale.US, "Баланс клиента: " + this.sumFormat, Double.valueOf(this.balance)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.itRefreshLocation:
                refreshLocation();
                break;
            case R.id.itStorage:
                chooseStorage(false);
                break;
            case R.id.itPriceType:
                showPriceTypeDialog();
                break;
            case R.id.itAdditional:
                // Cleared so that closing custom params opened from the menu returns here instead
                // of finishing; force is true here and false when opened from closeRequest.
                this.finishOnResult = false;
                openCustomParams(this.requestId, true);
                break;
            case R.id.itShowDiscounts:
                showDiscounts(true);
                break;
            case R.id.itShowCard:
                openCustomerCard();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onStart() {
        super.onStart();
        // This runs on every return to the screen. Rows are rebuilt after the initial storage
        // choice, so this reload binds the chosen storageId.
        chooseStorage(true);
        reloadProducts();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so
     * refreshColumnTitles in onCreate already has these listeners even though they are declared
     * last.
     */
    private View.OnClickListener columnClickListener = new SelectClickListener(this);
    private View.OnLongClickListener columnLongClickListener = new SelectLongClickListener(this);

    /**
     * The framework manages cursors only before API 11; from API 11 on this does nothing, and the
     * callers close their cursors themselves.
     */
    @Override // android.app.Activity
    public void startManagingCursor(Cursor cursor) {
        if (Build.VERSION.SDK_INT < 11) {
            super.startManagingCursor(cursor);
        }
    }
}
