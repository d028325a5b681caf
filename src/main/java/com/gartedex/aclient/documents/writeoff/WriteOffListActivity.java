/*
 * Shows the products for one write-off record, each with its remainder in a storage and the
 * quantity already entered in temp_writeoff_data. The list can be narrowed by category, by an SQL
 * filter, by a scanned barcode and by price or remainder limits. loadItems builds one SQL query
 * from filter, categoryId, storageId and sortState, then applies filterState in memory;
 * reloadItems rereads those fields, so creation and filter results both end in the same reload.
 * The items list is shared by the adapter and by onBackPressed, which checks quantity multiplicity
 * before a background task saves. The scanner handler is registered only between onResume and
 * onPause.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.QuantityItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class WriteOffListActivity extends AbstractBaseActivity {

    /**
     * Storage whose series counts are summed into each item's storage_count; it is always bound as
     * the first query argument.
     */
    String storageId;
    /**
     * Raw SQL condition placed into the WHERE clause; null means no condition. It comes from the
     * launching intent or from a 105 filter result.
     */
    String filter;
    String categoryId;

    String recordId;

    ListView productList;
    ToggleButton sortToggle;
    View useFilterButton;
    /**
     * Supplies the ORDER BY tail after the count ordering and the state of the sort toggle.
     */
    SortOrder sortState;

    ProductFilter filterState = null;

    /**
     * Backing list of the adapter; loadItems clears and refills it in place, and onBackPressed and
     * saveItems read it.
     */
    final ArrayList<QuantityItem> items = new ArrayList<>();

    /**
     * Receives Bluetooth scanner messages, but only while the activity is resumed.
     */
    final Handler handler = new ScannerMessageHandler(this);

    /**
     * With multiplicity enabled (parameter above 0), every changed item must have a count that is
     * a multiple of its minCount. The first violation stops the loop and shows a dialog naming the
     * product and the required step with two decimals; for example, minCount 0.5 shows 0.50.
     * Otherwise the result is set to OK and saving is handed to a SaveRecordsCallback task.
     */
    @Override
    public void onBackPressed() {
        boolean show_multiplicity_error = false;
        boolean enableMultiplicity = DatabaseHelper.getParam(this, "prefEnableWriteOffMultiplicity", 0, Integer.class) > 0;
        String message = "";
        if (enableMultiplicity) {
            int precision = AppPreferences.from(this).getIntPreference("prefCountPrecision", 2);
            for (QuantityItem item : items) {
                if (item.isChanged()) {
                    if (!this.isQuantityValid(precision, item)) {
                        // minCount rounded half-up (BigDecimal rounding mode 4) to the configured
                        // count precision, for display in the message only.
                        double quantity = new BigDecimal(item.minCount).setScale(precision, 4).doubleValue();
                        show_multiplicity_error = true;
                        message = item.name + "\n" + "Требуемая кратность количества " + String.format(Locale.US, "%2.2f", quantity);
                        break;
                    }
                }
            }
        }
        if (show_multiplicity_error) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
            dialog.setTitle("Невозможно сохранить");
            dialog.setMessage(message);
            dialog.setNegativeButton("Отмена", new DismissListDialogListener(this));
            dialog.show();
        } else {
            this.setResult(Activity.RESULT_OK, this.getIntent());
            runTask(new SaveRecordsCallback(this));
        }
    }

    /**
     * Maps the stored sort rule onto the toggle. Rule 1 checks it and leaves its on-text as it is,
     * rule 2 checks it with the Я-А label, and any other value unchecks it with the А-Я label.
     */
    void updateSortToggle(int sortState) {
        if (sortState == 1) {
            this.sortToggle.setChecked(true);
        } else if (sortState == 2) {
            this.sortToggle.setTextOn("Я-А");
            this.sortToggle.setChecked(true);
        } else {
            this.sortToggle.setTextOn("А-Я");
            this.sortToggle.setChecked(false);
        }
    }

    /**
     * Counts products whose barcode contains code anywhere (LIKE %code%). If any match, it builds
     * a barcode FilterResult and feeds it through onActivityResult with result code 105, so a
     * scanned code follows the same path as a chosen filter: the filter is replaced, the category
     * is reset and the list is reloaded. The toast reports the count even when it is zero.
     */
    void findProductByCode(String code) {
        Log.v("WriteOffListActivity", "findProductByCode " + code);
        int found = 0;
        BaseDatabase dbHelper = new DatabaseHelper(this);
        // Every database block in these activities locks DatabaseHelper.class, so only one of them
        // uses the database at a time.
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                String query = "barcode like ?";
                Cursor cursor = dbHelper.database.query("products", new String[]{"COUNT(id_product)"}, query,
                        new String[]{"%" + code + "%"}, null, null, null);
                if (cursor.moveToFirst()) {
                    found = cursor.getInt(0);
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
        if (found > 0) {
            Intent i = new Intent();
            // Passes the code lowercased with the default locale and also unchanged;
            // onActivityResult turns this FilterResult's toString into the SQL filter.
            i.putExtra("filter", new CommonClasses.FilterResult("products", new String[]{"barcode"}, code.toLowerCase(Locale.getDefault()), code));
            onActivityResult(0, 105, i);
        }
        Toast toast = Toast.makeText(this, "Найдено: " + String.valueOf(found) + " позиций", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Rebuilds items from one SQL query and installs a new adapter. The WHERE clause combines
     * filter, used only when filterEnabled, with an id_category condition.
     */
    private void loadItems(String categoryId, boolean filterEnabled, String filter) {
        this.items.clear();
        String selection = null;
        String[] selectionArgs = null;
        if (!filterEnabled) {
            filter = null;
        }
        selection = filter;
        // The category condition is added unless categoryId equals the constant onActivityResult
        // assigns. For example, filter "x>1" with category c gives "x>1 and id_category=?" bound
        // to c.
        if (!categoryId.equals("00000000-0000-0000-0000-000000000000")) {
            if (filter != null) {
                selection = filter + " and id_category=?";
            } else {
                selection = "id_category=?";
            }
            selectionArgs = new String[]{categoryId};
        }
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                // Setting 2 reads products.min_count2 as the multiplicity step, and any other
                // value keeps products.min_count. Any positive value turns on useMinCount for the
                // loaded items.
                int enable_multiplicity_setting = DatabaseHelper.readParam(dbHelper, "prefEnableWriteOffMultiplicity", 0, Integer.class);
                String mincount_field = "products.min_count";
                if (enable_multiplicity_setting == 2) {
                    mincount_field = "products.min_count2";
                }

                // The LEFT JOIN keeps products with no entered quantity and leaves their count
                // NULL. storage_count is NULL when the product has no series in that storage.
                String query = "SELECT products.id_product, products.name, products.name_lower, (SELECT SUM(series.count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) as storage_count, " + mincount_field + " AS min_count, products.in_pack AS in_pack, products.color AS color, products.price AS price, temp_writeoff_data.count FROM products LEFT JOIN temp_writeoff_data on products.id_product = temp_writeoff_data.id_product ";
                ArrayList<String> queryArgs = new ArrayList<>();
                // storageId must come first because the subquery's placeholder precedes any WHERE
                // placeholder; category arguments follow it.
                queryArgs.add(String.valueOf(storageId));
                if (selectionArgs != null) {
                    for (String arg : selectionArgs) {
                        queryArgs.add(arg);
                    }
                }
                if (selection != null) {
                    query = query + "WHERE " + selection;
                }
                // Sorting by entered count descending lists products with a quantity first,
                // because SQLite sorts NULL lowest. The user's sort rule only orders rows with
                // equal counts, and an empty rule adds nothing.
                query = query + " ORDER BY temp_writeoff_data.count DESC";
                String sortRule = this.sortState.toString();
                if (sortRule.length() > 0) {
                    query = query + ", " + sortRule;
                }
                Cursor cursor = dbHelper.database.rawQuery(query, queryArgs.toArray(new String[0]));

                while (cursor.moveToNext()) {
                    QuantityItem item = new QuantityItem(this);
                    item.useMinCount = enable_multiplicity_setting > 0;
                    item.loadFromCursor(cursor);
                    // filterState is applied in memory after loading. When their flags are set, it
                    // drops items with zero remainder, zero price, or a price above priceToValue
                    // or below priceFromValue. For example, with from 10 and to 50, a product
                    // priced 30 stays and one priced 60 is dropped.
                    if (!this.filterState.filterActive) {
                        this.items.add(item);
                    } else {
                        if (this.filterState.hideNullRemains && item.storageCount == 0)
                            continue;
                        if (this.filterState.hideNullPrices && item.price == 0) continue;
                        if (this.filterState.priceToChecked && item.price > this.filterState.priceToValue)
                            continue;
                        if (this.filterState.priceFromChecked && item.price < this.filterState.priceFromValue) continue;
                        this.items.add(item);
                    }
                }

                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }

        ItemListAdapter adapter = new ItemListAdapter(this, items);
        this.productList.setAdapter(adapter);
    }

    /**
     * Rounds count and minCount half-up to precision decimals. It rejects only a positive quantity
     * that is not a multiple of a positive step, so a zero count or a zero step passes; for
     * example, count 0 with minCount 0.5 is valid.
     */
    private boolean isQuantityValid(int precision, QuantityItem item) {
        double quantity = new BigDecimal(item.count).setScale(precision, 4).doubleValue();
        double minQuantity = new BigDecimal(item.minCount).setScale(precision, 4).doubleValue();
        if (minQuantity > 0.0 && !AppUtils.isMultipleOf(quantity, minQuantity, precision) && quantity > 0.0) {
            return false;
        }
        return true;
    }

    /**
     * The filter counts as enabled exactly when it is non-null.
     */
    final void reloadItems() {
        loadItems(this.categoryId, this.filter != null, this.filter);
    }

    @Deprecated
    final void saveItems() {
        int precision = AppPreferences.from(this).getIntPreference("prefCountPrecision", 2);
        boolean enableMultiplicity = DatabaseHelper.getParam(this, "prefEnableWriteOffMultiplicity", 0, Integer.class) > 0;
        for (QuantityItem item : items) {
            if (!item.isChanged()) continue;
            if (enableMultiplicity && !isQuantityValid(precision, item)) {
                continue;
            }

            setResult(101, WriteOffListActivity.this.getIntent());
            ContentValues values = new ContentValues();
            values.put("count", item.count);
            BaseDatabase dbHelper = new DatabaseHelper(WriteOffListActivity.this.getBaseContext());
            synchronized (DatabaseHelper.class) {
                try {
                    dbHelper.openDefault();
                    dbHelper.beginTransaction();
                    if (item.count == item.unsetValue) {
                        dbHelper.database.delete("temp_writeoff_data", "id_record=? AND id_product=?",
                                new String[]{WriteOffListActivity.this.recordId, item.productId});
                    } else if (item.originalCount == item.unsetValue) {
                        values.put("id_product", item.productId);
                        values.put("id_record", WriteOffListActivity.this.recordId);
                        dbHelper.database.insert("temp_writeoff_data", null, values);
                    } else {
                        dbHelper.database.update("temp_writeoff_data", values, "id_record=? AND id_product=?",
                                new String[]{WriteOffListActivity.this.recordId, item.productId});
                    }
                    dbHelper.commitTransaction();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Only result code 105 is handled, whatever the requestCode. The FilterResult becomes the SQL
     * filter string, and categoryId is set to the constant that makes loadItems add no category
     * condition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 105:
                CommonClasses.FilterResult result = data.getParcelableExtra("filter");
                this.filter = result.toString();
                this.categoryId = "00000000-0000-0000-0000-000000000000";
                reloadItems();
                break;
        }
    }

    /**
     * Reads the record context from the launching intent and wires the toolbar buttons. Sort and
     * filter state are restored before the first reloadItems, since loadItems reads sortState and
     * filterState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remains_list);

        this.productList = (ListView) this.findViewById(R.id.lvProductList);
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        ImageButton ibSearch = (ImageButton) this.findViewById(R.id.ibSearch);
        this.sortToggle = (ToggleButton) this.findViewById(R.id.tbSort);
        this.useFilterButton = this.findViewById(R.id.btnUseFilter);
        View editFilterButton = this.findViewById(R.id.btnEditFilter);

        this.recordId = getIntent().getStringExtra("id_record");
        String customerId = getIntent().getStringExtra("id_customer");
        String addressId = getIntent().getStringExtra("id_address");
        this.categoryId = getIntent().getStringExtra("id_category");
        String urlicoId = getIntent().getStringExtra("id_urlico");
        this.storageId = getIntent().getStringExtra("id_storage");
        this.filter = getIntent().getStringExtra("filter");

        btnBack.setOnClickListener(new BackClickListener(this));
        btnBack.setOnLongClickListener(new ForceCloseLongClickListener(this));

        ibSearch.setOnClickListener(new SearchProductsClickListener(this));

        // Created with rule 2 before load(this); the toggle then reflects the resulting sortRule.
        this.sortState = new SortOrder(2);
        this.sortState.load(this);
        this.updateSortToggle(this.sortState.sortRule);
        this.sortToggle.setOnClickListener(new SortClickListener(this));
        this.sortToggle.setOnLongClickListener(new SortingTooltipListener(this));

        this.filterState = new ProductFilter();
        this.filterState.load(this);
        // The filter button's selected state mirrors whether filterState is active.
        this.useFilterButton.setSelected(this.filterState.filterActive);
        this.useFilterButton.setOnClickListener(new FilterToggleClickListener(this));
        this.useFilterButton.setOnLongClickListener(new FilterTooltipListener(this));

        editFilterButton.setOnClickListener(new ShowFilterDialogClickListener(this));
        editFilterButton.setOnLongClickListener(new EditFilterTooltipListener(this));

        reloadItems();
    }

    /**
     * Removing the handler here and adding it in onResume keeps scanner messages from reaching a
     * paused activity.
     */
    @Override
    protected void onPause() {
        AClientApp app = (AClientApp) this.getApplication();
        app.bluetoothScanner.removeListener(this.handler);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AClientApp app = (AClientApp) this.getApplication();
        app.bluetoothScanner.addListener(this.handler);
        super.onResume();
    }
}
