/*
 * Shows the saved text templates from the templates table and lets the user add, rename and delete
 * them. Insert, update and delete each run in a transaction under the DatabaseHelper class lock
 * and then call refreshList. refreshList reads the table again, newest _id first, and sets a new
 * adapter on the list. Dialogs and list rows pass user actions to listener objects constructed
 * with this activity. onCreate must set templateList before its refreshList call, because
 * refreshList writes to it.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class CustomTemplatesActivity extends AbstractActivity {

    ListView templateList;
    ArrayList templates = new ArrayList();

    /**
     * Deletes the row with this _id. On an error the exception is logged and the list is still
     * refreshed, showing whatever the table holds.
     */
    void deleteTemplate(int id) {
        BaseDatabase helper =  new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                helper.beginTransaction();
                helper.database.delete("templates", "_id=?", new String[]{String.valueOf(id)});
                // If the delete throws, this commit is skipped, but endTransaction and close still
                // run in the finally block.
                helper.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.endTransaction();
                helper.close();
            }
        }
        refreshList();
    }

    /**
     * Overwrites the value column of the row with this _id; the name is stored as given, with no
     * check for empty text.
     */
    final void updateTemplate(int id, String name) {
        BaseDatabase helper =  new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                helper.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("value", name);
                helper.database.update("templates", cv, "_id=?", new String[]{String.valueOf(id)});
                helper.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.endTransaction();
                helper.close();
            }
        }
        refreshList();
    }

    /**
     * _id is not set here, so the database assigns it.
     */
    void insertTemplate(String templateValue) {
        BaseDatabase helper =  new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                helper.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("value", templateValue);
                helper.database.insert("templates", null, cv);
                helper.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.endTransaction();
                helper.close();
            }
        }
        refreshList();
    }

    /**
     * Shows the template text as the message. Pressing Yes hands the entry to
     * TemplateDeleteListener.
     */
    void confirmDelete(TemplateEntry entry) {
        AlertDialog.Builder lDialog = new AlertDialog.Builder(this);
        lDialog.setTitle("Удалить шаблон?");
        lDialog.setMessage(entry.label);
        lDialog.setPositiveButton("Да", new TemplateDeleteListener(this, entry));
        lDialog.setNegativeButton("Отмена", null);
        lDialog.show();
    }

    final void showAddDialog() {

        // A new EditText is created for each dialog and handed to the OK listener.
        final EditText input = new EditText(this);
        input.setOnKeyListener(new EnterKeyListener(this));
        AlertDialog.Builder lDialog = new AlertDialog.Builder(this);
        lDialog.setTitle("Добавление шаблона");
        lDialog.setView(input);
        lDialog.setPositiveButton("\u041e\u041a", new TemplateNameListener(this, input));
        lDialog.setNegativeButton("Отмена", null);
        lDialog.show();
    }

    /**
     * Fills the field with the current text and places the cursor after its last character.
     */
    final void showEditDialog(TemplateEntry item){
        final EditText input = new EditText(this);
        input.setOnKeyListener(new EnterKeyListener2(this));
        input.setText(item.label);
        input.setSelection(item.label.length());
        AlertDialog.Builder lDialog = new AlertDialog.Builder(this);
        lDialog.setTitle("Редактирование шаблона");
        lDialog.setView(input);
        lDialog.setPositiveButton("\u041e\u041a", new TemplateRenameListener(this, input, item));
        lDialog.setNegativeButton("Отмена", null);
        lDialog.show();
    }

    /**
     * Rows whose value is NULL are skipped. If the query fails, the list holds the rows read so
     * far, and it is empty when the open itself fails.
     */
    private ArrayList loadTemplates() {
        ArrayList list = new ArrayList();
        BaseDatabase helper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                Cursor c = helper.database.query("templates", new String[]{"_id", "value"}, null, null, null, null, "_id DESC");
                while (c.moveToNext()){
                    if (!c.isNull(c.getColumnIndex("value"))) {
                        TemplateEntry rec = new TemplateEntry(this, null);
                        rec.index = c.getInt(c.getColumnIndex("_id"));
                        rec.label = c.getString(c.getColumnIndex("value"));
                        list.add(rec);
                    }
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
        return list;
    }

    /**
     * A new adapter is built on each call, so the list shows exactly the rows just reloaded.
     */
    private void refreshList(){
        templates = this.loadTemplates();
        TemplatesAdapter adapter = new TemplatesAdapter(this, this, templates);
        templateList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can return the list and the add button.
        setContentView(R.layout.custom_templates_view);

        templateList = (ListView) findViewById(R.id.lvTemplates);
        LinearLayout btnAddTemplate = (LinearLayout) findViewById(R.id.llAddTemplate);
        btnAddTemplate.setOnClickListener(new TemplatesButtonListener(this));

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // getActionBar can return null, for example under a theme without an action bar.
        if (getActionBar() != null) {
            getActionBar().setTitle("Шаблоны");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen, returning to the one below it on the back stack.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shared by the list rows; both listeners are created with this activity when it is
     * constructed.
     */
    View.OnClickListener editListener = new TemplateClickListener(this);

    View.OnClickListener deleteListener = new TemplateClickListener2(this);


}
