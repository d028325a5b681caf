/*
 * Lists stored messages and lets the user open or delete one. onCreate sets item click and
 * long-click listeners on the list, empties messages and starts loading with a MessagesLoadTask
 * through DataLoader; reloadMessages repeats that. selectedMessageId is shared state read by
 * showMessageOptions, deleteMessage and clearMessages. The options dialog either opens
 * MessageActivity for that id or asks for confirmation with showDeleteDialog. clearMessages
 * deletes the row, forgets the id and reloads.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;

import java.util.ArrayList;

public class MessagesActivity extends AbstractActivity {

	ListView listView;
	/**
	 * Starts as the "id_message" intent extra and may be null; clearMessages resets it after a
	 * delete.
	 */
	String selectedMessageId = null;
	/**
	 * Emptied before every load so a reload does not add the same messages twice.
	 */
	ArrayList messages = new ArrayList();
	/**
	 * Kept so crossDismiss can close the options dialog later.
	 */
	private AlertDialog optionsDialog;
	
	// Очищает список и загружает сообщения заново.
	static void reloadMessages(MessagesActivity activity) {
		activity.messages.clear();
		DataLoader.getInstance().loadInContext(activity, new MessagesLoadTask(activity));
	}
	
	final void deleteMessage() {
		BaseDatabase db = new DatabaseHelper(this);
		// Same class-level lock as MessageActivity.markAsRead, so the two do not touch the
		// database at once.
		synchronized (db.getClass()) {
			try { //Откроем базу и удалим выбранное сообщение.
				db.openDefault();
				db.beginTransaction();
				// Deletes every row with this id; if none match, nothing changes and the commit
				// still runs.
				db.database.delete("messages", "id_message=?", new String[] {
					selectedMessageId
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

	/**
	 * Actions on the message chosen by a long press.
	 */
	final void showMessageOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Сообщение");
		builder.setItems(new String[] {"Открыть", "Удалить"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 ("Открыть") opens MessageActivity for the selected id; item 1 asks for
				// confirmation first.
				if (which == 0) {
					startActivity(new Intent(MessagesActivity.this, MessageActivity.class).putExtra("id_message", selectedMessageId));
				} else {
					showDeleteDialog();
				}
			}
		});
		optionsDialog = builder.show();
	}

	/**
	 * Deletes the chosen message and loads the list again.
	 */
	final void clearMessages() {
		// The order matters: the delete needs the id, which is cleared only afterwards, and the
		// reload then shows the list without the row.
		deleteMessage();
		selectedMessageId = null;
		reloadMessages(this);
	}

	/**
	 * Closes the actions dialog that led to the confirmation.
	 */
	final void crossDismiss() {
		// Guards against a dialog that was never shown or is already closed; the field is cleared
		// either way.
		if (optionsDialog != null && optionsDialog.isShowing())
			optionsDialog.dismiss();
		optionsDialog = null;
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
		
		selectedMessageId = getIntent().getStringExtra("id_message");
		Log.v("MessagesActivity", "selectedID " + selectedMessageId);
		listView = (ListView) findViewById(R.id.lvMessages);
		listView.setOnItemClickListener(new MessageClickListener(this));
		listView.setOnItemLongClickListener(new MessageLongClickListener(this));
		
		// Clearing before the load keeps old entries from staying in the list.
		messages.clear();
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
