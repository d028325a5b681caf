/*
 * Toggleable task for closing the remains list: execute saves the sort settings and writes each
 * changed product count to temp_remain_data under the activity's requestId, and onFinished then
 * finishes the activity. Each item is compared with its stored remain and with its original count
 * to choose between deleting, inserting and updating its temporary row.
 */
package com.gartedex.aclient.documents.remains;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseItem;
import com.gartedex.aclient.Toggleable;

import java.util.ArrayList;

class SaveRemainsTask
  implements Toggleable
{
  final RemainsListActivity activity;

  SaveRemainsTask(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onFinished(boolean result)
  {
    this.activity.finish();
  }

  @Override
  public boolean execute()
  {
    // Sort settings are saved first, even when no product changed.
    this.activity.sortSettings.save(this.activity.getBaseContext());
    for (BaseItem item : (ArrayList<BaseItem>)this.activity.products)
    {
      if (!item.isChanged())
        continue;
      // Result code 101 with the activity's intent is set as soon as any product changed; later
      // changed items set it again unchanged.
      this.activity.setResult(101, this.activity.getIntent());
      ContentValues values = new ContentValues();
      values.put("count", Double.valueOf(item.count));
      BaseDatabase db = new DatabaseHelper(this.activity.getBaseContext());
      // Each changed item opens, locks and closes its own database connection and transaction.
      synchronized (DatabaseHelper.class)
      {
        try {
          db.openDefault();
          db.beginTransaction();
          double quantity = item.count;
          // Example: stored remain 5, original count 5, new count 7; 7 is not 5 and the original
          // equals 5, so a row is inserted, and a later save back to 5 deletes it.
          int remainQuantity = item.unsetValue;
          // back to the stored remain: drop the temporary row; first change: insert it; otherwise update it
          if (quantity == remainQuantity) {
            String[] deleteArgs = new String[2];
            deleteArgs[0] = this.activity.requestId;
            deleteArgs[1] = item.productId;
            db.database.delete("temp_remain_data", "id_remain=? AND id_product=?", deleteArgs);
          } else if (item.originalCount == remainQuantity) {
            values.put("id_product", item.productId);
            values.put("id_remain", this.activity.requestId);
            db.database.insert("temp_remain_data", null, values);
          } else {
            String[] updateArgs = new String[2];
            updateArgs[0] = this.activity.requestId;
            updateArgs[1] = item.productId;
            db.database.update("temp_remain_data", values, "id_remain=? AND id_product=?", updateArgs);
          }
          db.commitTransaction();
        }
        catch (Exception e)
        {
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
    // Always reports success, and onFinished ignores the flag anyway.
    return true;
  }
}
