package com.gartedex.aclient;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A plain customer list with a name search; a tap opens the customer's data form.
 */
public class CustomersListManualActivity extends AbstractActivity {

    ArrayList customers = new ArrayList();
    String searchText;
    EditText searchView;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customers_manual_list);
        searchView = (EditText) findViewById(R.id.etManualSearch);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(searchText == null ? "" : searchText)) {
                    searchText = s.toString();
                    reload();
                }
            }
        });
        findViewById(R.id.btnManualClear).setOnClickListener(new ClearSearchListener(this));
        listView = (ListView) findViewById(R.id.lvManualCustomers);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerItem customer = (CustomerItem) customers.get(position);
                startActivity(new Intent(CustomersListManualActivity.this, CusromersInfoActivity.class)
                        .putExtra("id_customer", customer.customerId));
            }
        });
        reload();
    }

    void reload() {
        customers.clear();
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c;
                if (TextUtils.isEmpty(searchText))
                    c = db.database.query("customers", new String[]{"id_customer", "name", "name_lower", "status", "color"},
                            null, null, null, null, "name_lower");
                else
                    c = db.database.query("customers", new String[]{"id_customer", "name", "name_lower", "status", "color"},
                            "name_lower LIKE ?", new String[]{"%" + searchText.trim().toLowerCase(Locale.getDefault()).replace(' ', '%') + "%"},
                            null, null, "name_lower");
                while (c.moveToNext()) {
                    CustomerItem item = new CustomerItem();
                    item.fromCursor(c);
                    customers.add(item);
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        listView.setAdapter(new ItemListAdapter(this, customers));
    }
}
