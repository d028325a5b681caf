/*
 * Edits the data of one product group inside one document record: a count, a slider value, a
 * comment, and three lists (competitors, products, and products with counts). All of it lives in
 * temp_* tables keyed by id_record and id_group. onCreate reads the intent extras, loads the
 * single temp_groups_data_data row and calls reloadLists, which reads the three lists from the
 * database and rebuilds their containers as text rows. Child screens opened from the tabs, such as
 * GroupProductListActivity, write to the temp tables themselves and return RESULT_CHANGED;
 * onActivityResult then reloads. Back in editable mode runs saveData, which rewrites all four
 * tables from memory.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartedex.aclient.StringHelper;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupParamsActivity extends Activity {
    /** The result a child screen (or this one, to GroupDataActivity) gives when it changed the temporary data. */
    static final int RESULT_CHANGED = 101;

    String groupId;
    String customerId;
    String addressId;
    /**
     * Overwritten in onCreate by the id_record extra, so this default holds only until onCreate
     * runs.
     */
    String recordId = "00000000-0000-0000-0000-000000000000";
    String urlicoId;

    EditText countEdit;
    TextView pieceText;
    SeekBar pieceSeekBar;
    EditText commentEdit;

    View competitorsTab;
    View productsTab;
    View productCountTab;

    LinearLayout competitorsContainer;
    LinearLayout productsContainer;
    LinearLayout productCountContainer;

    /**
     * Set from the readOnly extra; when true, onCreate hides or disables the edit controls and
     * attaches no tab listeners, and onBackPressed skips saving.
     */
    boolean readOnly=false;
    /**
     * Set only by onActivityResult when a child returns RESULT_CHANGED; onBackPressed then passes
     * RESULT_CHANGED on to its own caller.
     */
    boolean changed=false;

    /**
     * Raw lists of ProductGroupItem. reloadLists fills them and saveData writes them back, so they
     * mirror the temp tables as of the last reload.
     */
    List competitors = new ArrayList();
    List products = new ArrayList();
    List productCounts = new ArrayList();

    /**
     * Refills the three lists from the temp tables for this record and group, then rebuilds each
     * container from them. Every child result and onCreate go through here.
     */
    public void reloadLists()
    {
        // Cleared first so a reload replaces the rows instead of appending to the previous ones.
        competitors.clear();
        products.clear();
        productCounts.clear();

        String sql;
        Cursor query;
        BaseDatabase dbHelper = new DatabaseHelper(this);
        // Every database block in these screens locks DatabaseHelper.class, so two helpers never
        // open or close the database over each other.
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                // LEFT JOIN keeps a temp row even when no competitor matches its id; the name is
                // then null, but the id is still kept for saveData.
                sql = "SELECT temp_group_competitors.id_customer AS id_customer, competitors.name AS name FROM temp_group_competitors LEFT JOIN competitors ON competitors._id = temp_group_competitors.id_customer WHERE temp_group_competitors.id_record=? AND temp_group_competitors.id_group=? ";
                query = dbHelper.database.rawQuery(sql, new String[]{this.recordId, this.groupId});

                while (query.moveToNext()) {
                    ProductGroupItem item = new ProductGroupItem();
                    item.code = query.getString(query.getColumnIndex("id_customer"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    competitors.add(item);
                }
                query.close();

                sql = "SELECT temp_group_products.id_product AS id_product, products.name AS name FROM temp_group_products LEFT JOIN products ON products.id_product = temp_group_products.id_product WHERE temp_group_products.id_record=? AND temp_group_products.id_group=? ";
                query = dbHelper.database.rawQuery(sql, new String[]{this.recordId, this.groupId});

                while (query.moveToNext()) {
                    ProductGroupItem item = new ProductGroupItem();
                    item.code = query.getString(query.getColumnIndex("id_product"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    products.add(item);
                }
                query.close();

                sql = "SELECT temp_group_products_count.id_product AS id_product, temp_group_products_count.count AS count, products.name AS name FROM temp_group_products_count LEFT JOIN products ON products.id_product = temp_group_products_count.id_product WHERE temp_group_products_count.id_record=? AND temp_group_products_count.id_group=? ";
                query = dbHelper.database.rawQuery(sql, new String[]{this.recordId, this.groupId});

                while (query.moveToNext()) {
                    ProductGroupItem item = new ProductGroupItem();
                    item.code = query.getString(query.getColumnIndex("id_product"));
                    item.name = query.getString(query.getColumnIndex("name"));
                    // Only the count table has an amount; items in the other two lists keep the
                    // ProductGroupItem default.
                    item.amount = query.getDouble(query.getColumnIndex("count"));
                    productCounts.add(item);
                }
                query.close();

            }catch (Exception e){
                // A failing query leaves whatever rows were read before it in the lists, and the
                // views below are still rebuilt from them.
                Crashlytics.logException(e);
                e.printStackTrace();
            }finally {
                dbHelper.close();
            }
        }

        TextView textView;
        // Old rows are removed first, so repeated reloads after child results do not duplicate
        // entries.
        competitorsContainer.removeAllViews();
        for(Object obj : competitors)
        {
            ProductGroupItem item = (ProductGroupItem)obj;
            textView = new TextView(this);
            textView.setText(item.name);
            textView.setPadding(5,5,5,5);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            competitorsContainer.addView(textView);
        }

        productsContainer.removeAllViews();
        for(Object obj : products)
        {
            ProductGroupItem item = (ProductGroupItem)obj;
            textView = new TextView(this);
            textView.setText(item.name);
            textView.setPadding(5,5,5,5);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            productsContainer.addView(textView);
        }

        productCountContainer.removeAllViews();
        for(Object obj : productCounts)
        {
            ProductGroupItem item = (ProductGroupItem)obj;
            textView = new TextView(this);
            String text;
            // A positive amount is shown before the name; for example 3.0 and "Tea" give " 3 шт
            // Tea", because width 2 pads a one-digit number. Zero or negative amounts show the
            // name alone.
            if (item.amount > 0)
                text = String.format(Locale.getDefault(), "%2.0f шт %s", item.amount, item.name);
            else
                text = item.name;
            textView.setText(text);
            textView.setPadding(5,5,5,5);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            productCountContainer.addView(textView);
        }

    }

    /**
     * Replaces this record and group's rows in all four temp tables with the screen's current
     * values and the in-memory lists. No transaction wraps the deletes and inserts, so a throw
     * partway leaves only the rows written so far.
     */
    public void saveData()
    {
        int count=0;
        try{
            // Empty or non-numeric text throws here and count stays 0. onCreate leaves the field
            // empty for a stored 0, so that value round-trips.
            count = Integer.parseInt(countEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored value comes from the slider's progress, not from the pieceText label.
        int piece=pieceSeekBar.getProgress();
        String comment = commentEdit.getText().toString();

        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                // Deleting first makes the inserts below a replacement instead of adding duplicate
                // rows on every save.
                dbHelper.database.delete("temp_groups_data_data", "id_record=? AND id_group=?", new String[]{recordId, groupId});
                dbHelper.database.delete("temp_group_competitors", "id_record=? AND id_group=?", new String[]{recordId, groupId});
                dbHelper.database.delete("temp_group_products", "id_record=? AND id_group=?", new String[]{recordId, groupId});
                dbHelper.database.delete("temp_group_products_count", "id_record=? AND id_group=?", new String[]{recordId, groupId});

                // One ContentValues is reused; each loop calls clear() so columns from the
                // previous insert (such as piece or comment) do not leak into another table.
                ContentValues values = new ContentValues();
                values.put("id_group", groupId);
                values.put("count", count);
                values.put("piece", piece);
                values.put("comment", comment);
                values.put("id_record", recordId);
                dbHelper.database.insertOrThrow("temp_groups_data_data", null, values);

                for(Object obj : competitors)
                {
                    ProductGroupItem item = (ProductGroupItem)obj;
                    values.clear();
                    values.put("id_group", groupId);
                    values.put("id_customer", item.code);
                    values.put("id_record", recordId);
                    dbHelper.database.insertOrThrow("temp_group_competitors", null, values);
                }

                for(Object obj : products)
                {
                    ProductGroupItem item = (ProductGroupItem)obj;
                    values.clear();
                    values.put("id_group", groupId);
                    values.put("id_product", item.code);
                    values.put("id_record", recordId);
                    dbHelper.database.insertOrThrow("temp_group_products", null, values);
                }

                for(Object obj : productCounts)
                {
                    ProductGroupItem item = (ProductGroupItem)obj;
                    values.clear();
                    values.put("id_group", groupId);
                    values.put("id_product", item.code);
                    // The amount is stored as a double in the count column, matching how
                    // reloadLists reads it back with getDouble.
                    values.put("count", item.amount);
                    values.put("id_record", recordId);
                    dbHelper.database.insertOrThrow("temp_group_products_count", null, values);
                }
            }catch (Exception e){
                Crashlytics.logException(e);
                e.printStackTrace();
            }finally {
                dbHelper.close();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only the result code decides whether to reload.
        StringHelper.logValue("requestCode ", requestCode, " resultCode ", resultCode, "GroupParamsActivity");

        // A child that changed the temp tables returns RESULT_CHANGED, so the lists here are stale
        // until reloadLists reads them again.
        if (resultCode == RESULT_CHANGED)
        {
            changed = true;
            reloadLists();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // In read-only mode nothing is saved and no result is set, so the caller gets the platform
        // default RESULT_CANCELED.
        if (!readOnly)
        {
            // Saves on every back press, even without edits; the rows are then rewritten with the
            // same content.
            saveData();
            // Only a child result sets changed, so edits to the count, slider or comment alone are
            // saved but do not report RESULT_CHANGED.
            if (changed == true)
            {
                setResult(RESULT_CHANGED);
            }
        }
        // возвращаемся на предыдущий экран
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup views
        setContentView(R.layout.group_params_view);

        // get intent params
        recordId = getIntent().getStringExtra("id_record");
        // A missing extra leaves the id null; these ids are used as query and insert arguments
        // throughout.
        groupId = getIntent().getStringExtra("id_group");
        customerId = getIntent().getStringExtra("id_customer");
        addressId = getIntent().getStringExtra("id_address");
        urlicoId = getIntent().getStringExtra("id_urlico");
        readOnly = getIntent().getBooleanExtra("readOnly", false);

        countEdit = (EditText) findViewById(R.id.etCount);
        pieceText = (TextView) findViewById(R.id.etPiece);
        pieceSeekBar = (SeekBar) findViewById(R.id.sbPiece);
        commentEdit = (EditText) findViewById(R.id.etComment);
        competitorsTab = findViewById(R.id.tvCompetitor);
        productsTab = findViewById(R.id.tvProducts);
        productCountTab = findViewById(R.id.tvProductCount);
        competitorsContainer = (LinearLayout) findViewById(R.id.llCompetitors);
        productsContainer = (LinearLayout) findViewById(R.id.llProducts);
        productCountContainer = (LinearLayout) findViewById(R.id.llProductCount);

        View saveButton = findViewById(R.id.btnSaveDocument);
        View cancelButton = findViewById(R.id.btnCancelDocument);

        // setup onclick handlers
        if (readOnly) {
            // Read-only mode hides the buttons and slider and disables the text fields. The tabs
            // get no listeners, so the child screens cannot be opened.
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            countEdit.setEnabled(false);
            pieceSeekBar.setVisibility(View.GONE);
            commentEdit.setEnabled(false);
        } else {
            // Each listener receives this activity; the child screens it opens report back through
            // onActivityResult.
            competitorsTab.setOnClickListener(new GroupParamsCompetitorsClickListener(this));
            // The product lists are reached through the category tree: mode 8 fills
            // temp_group_products, mode 9 temp_group_products_count with counts.
            productsTab.setOnClickListener(new GroupParamsProductTreeClickListener(this));
            productCountTab.setOnClickListener(new GroupParamsCategoryTreeClickListener(this));
        }

        // Both buttons get listeners in either mode; in read-only mode they are hidden, so the
        // listeners are never reached.
        saveButton.setOnClickListener(new GroupParamsSaveClickListener(this));

        cancelButton.setOnClickListener(new GroupParamsCloseClickListener(this));

        pieceSeekBar.setOnSeekBarChangeListener(new GroupParamsSeekBarListener(this));

        Cursor query;

        int count = 0;
        int piece = 0;
        String comment = "";

        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                // The limit of 1 reads at most one data row; if none exists, count 0, piece 0 and
                // an empty comment are shown.
                query = dbHelper.database.query("temp_groups_data_data", new String[]{"*"}, "id_record=? AND id_group=?", new String[]{this.recordId, this.groupId}, null, null, null, "1");
                if (query.moveToFirst()) {
                    count = query.getInt(query.getColumnIndex("count"));
                    piece = query.getInt(query.getColumnIndex("piece"));
                    comment = query.getString(query.getColumnIndex("comment"));
                }
                query.close();

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }

	    /* format and display data */
        if (count > 0)
            countEdit.setText(String.valueOf(count));
        // The label is set directly so it shows the stored value even before the slider listener
        // runs.
        pieceText.setText(String.valueOf(piece));
        pieceSeekBar.setProgress(piece);
        commentEdit.setText(comment);

        // reload lists
        reloadLists();
    }

    /**
     * Turns on the action bar's up arrow, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // App Icon in Action Bar clicking should go back
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Unlike back, the up arrow finishes without calling saveData or setting a result,
                // so unsaved fields on this screen are dropped.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(menu);
    }
}
