/*
 * Callback pair for the product list screen. execute writes to temp_reg_form_data, and onFinished
 * closes the activity only when execute reported success. A quantity of -1 means the item has no
 * row, so a change to -1 deletes the row, a change from -1 inserts one, and any other change
 * updates count. Each changed item gets its own DatabaseHelper connection and transaction under
 * the DatabaseHelper class lock. A failing item only clears the success flag, and the loop goes on
 * with the rest.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.ContentValues;

import com.gartedex.aclient.RegFormEditItem;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.Toggleable;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;

/**
 * Saves the sort order, then writes each item whose quantity differs from its initial value.
 */
class ListSaveCallback implements Toggleable
{
	final RegFromListActivity activity;
	
	ListSaveCallback(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	@Override
	public boolean execute()
	{
		activity.sortOrder.save(activity.getBaseContext());
		boolean saved = true;
		Iterator iterator = activity.products.iterator();
		while (iterator.hasNext())
		{
			RegFormEditItem item = (RegFormEditItem)iterator.next();
			if (item.quantity != item.initialQuantity)
			{
				// Result 101 is set as soon as one quantity differs, even if that item's write
				// then fails.
				activity.setResult(101, activity.getIntent());
				ContentValues values = new ContentValues();
				values.put("count", Float.valueOf(item.quantity));
				BaseDatabase db = new DatabaseHelper(activity.getBaseContext());
				synchronized (DatabaseHelper.class)
				{
					try
					{
						db.openDefault();
						db.beginTransaction();
						// Example: initial 2 and new -1 deletes the row; initial -1 and new 3
						// inserts count 3; initial 2 and new 5 updates count to 5.
						if (item.quantity == -1.0F) {
							db.database.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[] { activity.recordId, item.name });
						} else if (item.initialQuantity == -1.0F) {
							values.put("id_product", item.name);
							values.put("id_record", activity.recordId);
							db.database.insert("temp_reg_form_data", null, values);
						} else {
							db.database.update("temp_reg_form_data", values, "id_record=? AND id_product=?", new String[] { activity.recordId, item.name });
						}
						db.commitTransaction();
						
					}
					catch (Exception e)
					{
						saved = false;
						Crashlytics.logException(e);
						e.printStackTrace();
					}
					finally
					{
						db.endTransaction();
						db.close();
					}
				}
			}
		}
		// This returns false when any write failed.
		return saved;
	}
	
	@Override
	public void onFinished(boolean result)
	{
		if (result)
			activity.finish();
	}
}
