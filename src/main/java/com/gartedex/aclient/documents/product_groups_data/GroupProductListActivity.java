/*
 * Shows a product list for one record and group, where each product can be checked and given a
 * count. Mode 8 writes to temp_group_products and any other mode to temp_group_products_count.
 * Loading runs through DataLoader with a ProductListLoader task, and loadProducts cancels a
 * still-running earlier task first. Search text goes through ProductFilterTextWatcher and a
 * ProductFilterTimer built with 300 ms values. saveData writes the checked state back inside a
 * transaction and sets RESULT_CHANGED so GroupParamsActivity reloads its lists. It runs before a
 * search toggle reloads the list and before the screen finishes on back.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;
import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SortOrder;
import com.gartedex.aclient.classes.ProductItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupProductListActivity extends Activity {
    String idRecord;
    String idGroup;
    String categoryId;
    /**
     * Taken from the matrixID and isMatrix extras, which the category tree passes in modes 8 and
     * 9.
     */
    String matrixRecordId = null;
    boolean useMatrix = false;
    /**
     * Read from the mode extra with default 0. saveData treats every value except 8 as the count
     * table, and every value except 9 ignores counts.
     */
    int mode;

    View progressView;
    ListView listView;
    View searchLayout;
    EditText searchEdit;
    TextView sortAttributeView;

    /**
     * Raw list of ProductItem; saveData reads productId, checked and count from each entry.
     */
    List productList = new ArrayList();
    SortOrder sortOrder;

    /**
     * Replaced in onCreate by the filter extra (null if absent) and set to null when the search
     * panel is hidden.
     */
    String nameFilter = "";
    CountDownTimer filterTimer;

    View filterButton;

    HashSet productAttributeKeys = new HashSet();

    /**
     * Kept so loadProducts can cancel a load that is still running before it starts the next one.
     */
    LoadTask currentLoadTask;
    ProductFilter productFilter = null;

    // сохраняет выбор и показывает или скрывает панель поиска
    static void toggleSearch(GroupProductListActivity activity) {
        activity.saveData();
        if (activity.searchLayout.getVisibility() == View.VISIBLE) {
            activity.searchLayout.setVisibility(View.GONE);
            activity.nameFilter = null;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
            activity.loadProducts();
        } else {
            activity.searchLayout.setVisibility(View.VISIBLE);
            activity.searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void loadProducts() {
        // The progress bar is shown here; loadProducts itself never hides it.
        this.progressView.setVisibility(View.VISIBLE);

        if(currentLoadTask != null && !currentLoadTask.isCancelled())
            currentLoadTask.cancel();

        DataLoader loader = DataLoader.getInstance();
        ProductListLoader pl = new ProductListLoader(this);
        // The loader keeps a reference to this activity so the task can work on its fields.
        loader.loadInContext(this, pl);
        currentLoadTask = pl;
    }

    /* Сохранение данных */
    protected void saveData()
    {
        // The parent reloads its lists. The result is set on every save, even when nothing changed.
        this.setResult(GroupParamsActivity.RESULT_CHANGED, getIntent());
        // saveData only touches the products that are in productList. A product in the table but
        // not in the current, possibly filtered, list keeps its row.
        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                // commitTransaction is reached only if the whole loop finishes without throwing;
                // endTransaction runs in finally either way.
                dbHelper.beginTransaction();
                ContentValues cv = new ContentValues();
                for(int i = 0; i < this.productList.size(); i++)
                {
                    // Cleared per item so the ids and count of the previous product do not carry
                    // over.
                    cv.clear();
                    ProductItem pi = (ProductItem)productList.get(i);
                    String tableName = "";
                    // Mode 8 keeps plain selections; every other mode, including a missing extra's
                    // 0, writes to the table that has counts.
                    if (mode == 8)
                        tableName = "temp_group_products";
                    else
                        tableName = "temp_group_products_count";
                    // Only items in productList are touched. An unchecked item loses its row, a
                    // checked one gains a row if it has none, and rows for other products stay.
                    if(!pi.checked)
                    {
                        dbHelper.database.delete(tableName, "id_record=? AND id_group=? AND id_product=?", new String[] {this.idRecord, this.idGroup, pi.productId });
                    }
                    else
                    {
                        // количество важно только в режиме 9
                        if (mode == 9)
                            cv.put("count", pi.count);
                        // An existing row is found by a query first. In mode 8 it is left as is;
                        // in mode 9 only its count is updated.
                        Cursor c = dbHelper.database.query(tableName, new String[]{"id_record_data"}, "id_record=? AND id_group=? AND id_product=?", new String[]{this.idRecord, this.idGroup, pi.productId }, null, null, null);
                        if(c.moveToFirst()) {
                            // At this point cv holds only count, because the id columns are added
                            // only in the insert branch; for example, a stored 2 becomes 5 and the
                            // keys are left unchanged.
                            if (mode == 9) {
                                // обновить количество
                                dbHelper.database.update(tableName, cv, "id_record=? AND id_group=? AND id_product=?", new String[] {this.idRecord, this.idGroup, pi.productId });
                            }
                        }
                        else {
                            // In mode 9 cv already holds the count, so the new row gets it
                            // together with the three keys; in mode 8 only the keys are inserted.
                            cv.put("id_record", this.idRecord);
                            cv.put("id_group", this.idGroup);
                            cv.put("id_product", pi.productId);
                            dbHelper.database.insertOrThrow(tableName, null, cv);
                        }
                        c.close();
                    }

                }

                dbHelper.commitTransaction();
            }catch (Exception e){
                Crashlytics.logException(e);
                AppUtils.writeLog("Error: GroupProdListActivity.saveData() :" + e.getMessage());
                e.printStackTrace();
            }finally {
                // Runs even when the try failed, so the transaction is always closed before the
                // helper is.
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the search panel open, back only hides it. The name filter and the filtered list
        // stay, and the next back saves and finishes.
        if (searchLayout.getVisibility() == View.VISIBLE)
        {
            searchLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } else  {
            // Saves before finishing so the RESULT_CHANGED set in saveData is what the parent
            // receives.
            saveData();
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup views
        setContentView(R.layout.group_product_list);

        // get intent params
        idRecord = getIntent().getStringExtra("id_record");
        idGroup = getIntent().getStringExtra("id_group");
        categoryId = getIntent().getStringExtra("id_category");
        // CatergoryTreeActivity (modes 8/9) passes the chosen category, filter and matrix; without
        // them these extras take their defaults: null or false.
        nameFilter = getIntent().getStringExtra("filter");
        // Without these extras, useMatrix is false and matrixRecordId is null.
        useMatrix = getIntent().getBooleanExtra("isMatrix", false);
        matrixRecordId = getIntent().getStringExtra("matrixID");

        // Mode 0 is the default when no mode is passed.
        mode = getIntent().getIntExtra("mode", 0);

        //get views
        progressView = findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.lvProductList);
        View backButton = findViewById(R.id.btnBack);
        View searchButton = findViewById(R.id.ibSearch);
        searchLayout = findViewById(R.id.layoutSearch);
        // The field is an AutoCompleteTextView but is held as a plain EditText, since only
        // EditText methods are used.
        searchEdit = (AutoCompleteTextView) findViewById(R.id.edSearch);
        View buttonClear = findViewById(R.id.btnClearSearch);

        View buttonFilter = findViewById(R.id.btnEditFilter);
        filterButton = findViewById(R.id.btnUseFilter);
        sortAttributeView = (TextView) findViewById(R.id.tvSortAttribute);

        // setup onclick handlers
        listView.setOnItemClickListener(new ProductItemClickListener(this));
        backButton.setOnClickListener(new GroupProductBackClickListener(this));
        backButton.setOnLongClickListener(new GroupProductCloseLongClickListener(this));
        searchButton.setOnClickListener(new GroupProductReloadClickListener(this));

        // Both values are in milliseconds: the total time, then the tick interval.
        filterTimer = new ProductFilterTimer(this, 300, 300);  // интервал в 300 мс, напоминаем каждые 300 мс
        searchEdit.addTextChangedListener(new ProductFilterTextWatcher(this));
        searchEdit.clearFocus();

        buttonClear.setOnClickListener(new GroupProductClearFilterClickListener(this));
        productFilter = new ProductFilter();
        // Loads the filter settings with this activity as context; filterActive and attributes are
        // read below.
        productFilter.load(this);

        // The selected state of the button mirrors whether the loaded filter is active.
        filterButton.setSelected(productFilter.filterActive);

        filterButton.setOnClickListener(new GroupProductSelectClickListener(this));
        filterButton.setOnLongClickListener(new GroupProductFilterLongClickListener(this));
        buttonFilter.setOnClickListener(new ProductFilterClickListener(this));
        buttonFilter.setOnLongClickListener(new FilterLongClickListener(this));
        // With no filter attributes there is nothing to filter by, so both filter buttons are
        // hidden.
        if (productFilter.attributes.size() == 0) {
            filterButton.setVisibility(View.GONE);
            buttonFilter.setVisibility(View.GONE);
        }

        sortOrder = new SortOrder(2);
        sortOrder.load(this);
        sortOrder.updateLabel(sortAttributeView);
        sortAttributeView.setOnClickListener(new SortDialogClickListener(this));
        sortAttributeView.setOnLongClickListener(new SortHintLongClickListener(this));

        // Outside mode 8, the filter and sort controls are hidden, whatever the check above
        // decided.
        if (mode != 8) {
            filterButton.setVisibility(View.GONE);
            buttonFilter.setVisibility(View.GONE);
            sortAttributeView.setVisibility(View.GONE);
        }

        // First load; later loads come from search toggles and the filter and sort listeners.
        loadProducts();
    }
}
