/*
 * Toggles a status button, stores the change as a new statuses_data row marked for sending, and
 * starts the app's uploader. The button index comes from the view tag. Nothing happens while the
 * app is busy or when the button is outlined. The insert runs under a lock on
 * DatabaseHelper.class.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.UUID;

class StatusClickListener implements View.OnClickListener {
	
	final StatusesActivity owner;

	@Override
	public void onClick(View view) {
		int index = (Integer)view.getTag();
		
		StringHelper.logValue("buttonClickListener ", index, "StatusesActivity");
		if (((AClientApp) owner.getApplication()).isBusy()) {
			return;
		}
				
		StatusBackground bg = (StatusBackground) owner.statusButtons.get(index);
		if (bg.outlined) {
			return;
		}

		// The flag is flipped before the write, so the row's status is 1 when rightAligned is now
		// true and 0 otherwise.
		bg.rightAligned = !bg.rightAligned;

		DatabaseHelper helper = new DatabaseHelper(view.getContext());
		synchronized (DatabaseHelper.class) {

			long rowId = -1;
			try {
				helper.openDefault();
				ContentValues values = new ContentValues();
				values.put("to_send", 1);
				values.put("is_send", 0);
				String dateStr = AppUtils.formatDate(Calendar.getInstance());
				values.put("date", dateStr);
				values.put("status", bg.rightAligned ? 1 : 0);
				values.put("id_status", bg.text);
				values.put("id_customer", owner.selectedClientId);
				// height is added to now as minutes, and only when switching on; for example, 30
				// at 10:00 stores 10:30.
				if (bg.height > 0 && bg.rightAligned) {
					Calendar time = Calendar.getInstance();
					time.add(Calendar.MINUTE, bg.height);
					values.put("time", AppUtils.formatDate(time));
				}
				if (bg.rightAligned) {
					String newId = UUID.randomUUID().toString();
					values.put("guid", newId);
				} else {
					// Запрос на выборку guid записи для 
					// подтверждения или отмены
					// Обрабатываются только последние записи. 
					// Если последняя запись не "включающая" записи, то 
					// генерируем новый guid
					Cursor cursor = helper.database.rawQuery(
							"SELECT guid FROM (SELECT * FROM statuses_data " + 
							"WHERE id_status=? AND id_customer=? ORDER BY _id DESC LIMIT 1)" + 
							" WHERE status=1", 
							new String[] { bg.text, owner.selectedClientId});

					String guid;
					// When switching off, the row takes the guid of the latest row for this status
					// and customer, but only if that row has status 1. Otherwise a new guid is
					// made.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex("guid");
						guid = cursor.getString(columnIndex);
					} else {
						guid = UUID.randomUUID().toString();
					}
					values.put("guid", guid);
					cursor.close();
				}
				rowId = helper.database.insert("statuses_data", null, values);
				((AClientApp) owner.getApplication()).getUploader()
						.start();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				helper.close();
			}
			// insert returns -1 on failure, and the catch block leaves the initial -1, so either
			// case undoes the toggle.
			if (rowId == -1) {
				bg.rightAligned = !bg.rightAligned;
			}
		}
		// The button is redrawn with the stored state; a failed write undoes the toggle above.
		bg.applyBackground(view);
	}
	
	StatusClickListener(StatusesActivity owner) {
		this.owner = owner;
	}
}
