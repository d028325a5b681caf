/*
 * Product picker for a registration-form document. It lists products joined with their counts from
 * temp_reg_form_data, with already counted products first and then the chosen sort order.
 * Selecting an item returns a quantity under result code 1000, which is applied to that item. A
 * barcode from the Bluetooth scanner counts matching products and, when any match, reuses the
 * result code 105 filter path to reload the list. The scanner listener is attached only between
 * onResume and onPause, and the back button sets RESULT_OK before running ListSaveCallback.
 */
package com.gartedex.aclient.documents.reg_form;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.CommonClasses.FilterResult;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RegFormEditItem;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.StringHelper;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class RegFromListActivity extends AbstractBaseActivity {
    /**
     * Index into products for the quantity returned under result code 1000; -1 until an item is
     * chosen.
     */
    int selectedIndex = -1;

    String recordId;
    String customerId;
    String categoryId;
    String filter;

    // список продуктовых позиций (RegFormEditItem) для адаптера
    ArrayList products = new ArrayList();

    ListView listView;
    ToggleButton sortToggle;

    SortOrder sortOrder;

    /**
     * Mode 1 checks the toggle and keeps its current "on" label. Mode 2 checks it with the
     * descending label. Any other value unchecks it and restores the ascending label, so 0 or
     * unknown values fall back to the default.
     */
    void setSortMode(int idSortMode) {
        boolean isSortMode = true;
        ToggleButton toggleButton;

        switch (idSortMode) {
            case 1: {
                toggleButton = sortToggle;
                break;
            }
            case 2: {
                sortToggle.setTextOn("Я-А");
                toggleButton = sortToggle;
                break;
            }
            default: {
                sortToggle.setTextOn("А-Я");
                toggleButton = sortToggle;
                isSortMode = false;
                break;
            }
        }

        toggleButton.setChecked(isSortMode);
    }

    /**
     * Matches the code as a substring of any product barcode (LIKE '%code%'). On at least one hit
     * it builds a barcode FilterResult and calls onActivityResult with code 105 directly, so
     * scanning and searching share one path. The toast reports the count even when it is 0.
     */
    void findProductByCode(String barcode) {
        Log.v("RegFromListActivity", "findProductByCode " + barcode);
        DatabaseHelper dbTemp = new DatabaseHelper(this);
        int itemCount = 0;

        synchronized (DatabaseHelper.class) {
            try {
                dbTemp.openDefault();
                Cursor cr = dbTemp.database.query("products", new String[]{"COUNT(id_product)"}, "barcode like ?", new String[]{"%" + barcode + "%"}, null, null, null);

                if (cr.moveToFirst()) {
                    itemCount = cr.getInt(0);
                }

                cr.close();
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.close();
            }
        }

        if (itemCount > 0) {
            Intent intent = new Intent();
            final String field = "barcode";
            final String query = barcode;
            FilterResult filter = new FilterResult("products", new String[]{field}, query.toLowerCase(Locale.getDefault()), query);
            intent.putExtra("filter", filter);
            onActivityResult(0, 105, intent);
        }

        Toast.makeText(this, "Найдено: " + itemCount + " позиций", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the query from optional parts. When isFiltered is false the filter text is dropped. A
     * category other than the all-zero id adds "id_category=?" with that id as the only argument.
     * For example, filter "x" with category C gives "WHERE x AND id_category=?" and args [C], and
     * no filter with the all-zero category gives no WHERE clause and null args.
     */
    final void loadProducts(String idCategory, boolean isFiltered, String searchFilter) {
        products.clear();
        String[] selectionArgs = null;

        if (!isFiltered) {
            searchFilter = null;
        }

        if (!idCategory.equals("00000000-0000-0000-0000-000000000000")) {
            searchFilter = (searchFilter != null ? StringHelper.concat(searchFilter, " AND id_category=?") : "id_category=?");
            selectionArgs = new String[]{idCategory};
        }

        DatabaseHelper dbTemp = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {

                dbTemp.openDefault();

                String sql = (searchFilter != null ? "SELECT products.id_product, products.name, products.name_lower, " + "products.color as color, products.product_type as product_type, temp_reg_form_data.count FROM " + "products LEFT JOIN temp_reg_form_data ON products.id_product = temp_reg_form_data.id_product" + " WHERE " + searchFilter :

                        "SELECT products.id_product, products.name, products.name_lower, " + "products.color as color, products.product_type as product_type, temp_reg_form_data.count FROM " + "products LEFT JOIN temp_reg_form_data ON products.id_product = temp_reg_form_data.id_product ");
                // Sorting by count descending puts products that already have a temp count first.
                // SQLite orders NULL below every value, so uncounted products come last, and the
                // saved sort order then applies as the secondary key.
                sql += " ORDER BY temp_reg_form_data.count DESC";
                String sortBy = sortOrder.toString();

                if (sortBy.length() > 0) sql += ", " + sortBy;

                Cursor cr = dbTemp.database.rawQuery(sql, selectionArgs);

                while (cr.moveToNext()) {
                    RegFormEditItem item = new RegFormEditItem(this);
                    item.readFromCursor(cr);
                    products.add(item);
                }

                cr.close();
            } catch (Exception ignored) {
                Crashlytics.logException(ignored);
                ignored.printStackTrace();
            } finally {
                dbTemp.close();
            }
        }

        // вывод в списочный виджет
        ItemListAdapter ia = new ItemListAdapter(this, products);
        listView.setAdapter(ia);
    }

    /**
     * Code 1000 applies the returned quantity to the selected item in place. Code 105 turns the
     * returned FilterResult into SQL filter text, resets the category to the all-zero id so the
     * filter spans all categories, and reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1000) {
            float count = data.getFloatExtra("count", 0);
            RegFormEditItem item = (RegFormEditItem) products.get(selectedIndex);
            item.quantity = count;
            item.release();
        }

        if (resultCode == 105) {
            FilterResult filterResult = data.getParcelableExtra("filter");
            this.filter = filterResult.toString();

            categoryId = "00000000-0000-0000-0000-000000000000";

            loadProducts(categoryId, filter != null, filter);
        }
    }

    /**
     * Returns RESULT_OK with the launching intent before ListSaveCallback runs, so the caller
     * receives its result whatever the callback does.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, getIntent());
        runTask(new ListSaveCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remains_list);

        listView = findViewById(R.id.lvProductList);
        ImageButton backBtn = findViewById(R.id.btnBack);
        ImageButton expandBtn = findViewById(R.id.ibSearch);

        sortToggle = findViewById(R.id.tbSort);
        View useFilter = findViewById(R.id.btnUseFilter);
        View editFilter = findViewById(R.id.btnEditFilter);

        Intent intent = getIntent();
        recordId = intent.getStringExtra("id_record");
        customerId = intent.getStringExtra("id_customer");
        intent.getStringExtra("id_address");

        categoryId = intent.getStringExtra("id_category");
        intent.getStringExtra("id_urlico");

        filter = intent.getStringExtra("filter");
        intent.getStringExtra("id_pt");
        // Filter buttons are hidden here; searching goes through the search button and the scanner
        // instead.
        useFilter.setVisibility(View.GONE);
        editFilter.setVisibility(View.GONE);

        backBtn.setOnClickListener(new ListBackClickListener(this));

        backBtn.setOnLongClickListener(new ForceCloseLongClickListener(this));

        // кнопка поиска
        expandBtn.setOnClickListener(new SearchClickListener(this));

        // выбор позиции в списке
        listView.setOnItemClickListener(new ListItemClickListener(this));

        // Sort order starts from rule 2 and is then overwritten by the stored preference before
        // the toggle state is set from it.
        sortOrder = new SortOrder(2);
        sortOrder.load(this);

        setSortMode(sortOrder.sortRule);
        sortToggle.setOnClickListener(new ListApplyClickListener(this));
        sortToggle.setOnLongClickListener(new SortingHintLongClickListener(this));

        loadProducts(categoryId, filter != null, filter);

    }

    /**
     * Receives scanner messages while the activity is registered as a listener.
     */
    final Handler handler = new ScannerMessageHandler(this);

    /**
     * Removing the listener on pause stops scans from reaching an activity that is no longer in
     * front; onResume adds it back.
     */
    @Override
    protected void onPause() {
        ((AClientApp) getApplication()).bluetoothScanner.removeListener(handler);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((AClientApp) getApplication()).bluetoothScanner.addListener(handler);
        super.onResume();
    }

}
