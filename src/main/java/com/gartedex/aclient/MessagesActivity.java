package com.gartedex.aclient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;

import java.util.ArrayList;

/**
 * Message list. selectedId starts from the "id_message" extra and is the row that deleteMessage
 * removes.
 */
public class MessagesActivity extends AbstractActivity {

	ListView lv;
	String selectedId = null;
	ArrayList t_messages = new ArrayList();
	
	// Очищает список и загружает сообщения заново.
	static void reloadMessages(MessagesActivity activity) {
		// Cleared before loading so rows from the previous load are not kept alongside the new
		// ones.
		activity.t_messages.clear();
		DataLoader.getInstance().loadInContext(activity, new MessagesLoadTask(activity));
	}
	
	/**
	 * Deletes the row whose id_message equals selectedId, inside a transaction and under the
	 * helper class lock. Failures are only logged, so the caller cannot tell whether the row is
	 * gone.
	 */
	final void deleteMessage() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (db.getClass()) {
			try { //Откроем базу и удалим выбранное сообщение.
				db.openDefault();
				db.beginTransaction();
				db.database.delete("messages", "id_message=?", new String[] {
					selectedId
				});
				db.commitTransaction();
			} catch (Exception e)  {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	final void showDeleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Удалить сообщение ?");
		alert.setPositiveButton("Да", new MessagesClearListener(this));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		
		selectedId = getIntent().getStringExtra("id_message");
		Log.v("MessagesActivity", "selectedID " + selectedId);
		lv = (ListView) findViewById(R.id.lvMessages);
		lv.setOnItemClickListener(new MessageClickListener(this));
		lv.setOnItemLongClickListener(new MessageLongClickListener(this));
		
		t_messages.clear();
		DataLoader.getInstance().loadInContext(this, new MessagesLoadTask(this));
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	if (getActionBar() != null) {
			getActionBar().setTitle("Сообщения");
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
