package com.gartedex.aclient.documents.dt_sheet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;

import java.util.ArrayList;

/**
 * Picks an employee from the employees table; returns RESULT_OK with id_employee and its name.
 */
public class EmployeesListActivity extends AbstractActivity {

    final ArrayList<String> ids = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ответственный");
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.query("employees", new String[]{"_id", "label"}, null, null, null, null, "label");
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                    names.add(c.getString(1));
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("id_employee", ids.get(position)).putExtra("name", names.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
