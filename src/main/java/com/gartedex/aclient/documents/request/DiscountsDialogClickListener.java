/*
 * Handles a click on a product row's action cell. It records the row as the activity's current row
 * and rebuilds the activity's discountItems list. The list holds a first no-discount entry and
 * then each discount in effect today for the customer and product, ordered by end date. The list
 * is shown in a full-screen dialog, and a pick goes to ActionChoiceListener. Database access is
 * serialized with other code by locking DatabaseHelper.class.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DiscountItem;
import com.gartedex.aclient.DiscountItem2;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.Calendar;

class DiscountsDialogClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    DiscountsDialogClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductChoiceActivity.hideKeyboard(activity);

        // The clicked view's parent must carry an Integer tag with the row position; a missing tag
        // throws on unboxing.
        int position = (Integer) ((View) v.getParent()).getTag();

        Log.d("ProductChoiceActivity", "onActionColClick " + position);

        activity.selectedPosition = position;

        activity.currentRow = (ProductRow) activity.rows.get(position);

        // Today's date is bound twice in the query: a discount counts when it began on or before
        // now and ends after now.
        String now = AppUtils.formatDate(Calendar.getInstance());

        activity.discountItems.clear();

        // The first entry stands for no discount. It is built with true when the row's discountId
        // is null or empty.
        activity.discountItems.add(new DiscountItem(TextUtils.isEmpty(activity.currentRow.discountId)));

        BaseDatabase db = new DatabaseHelper(v.getContext());

        // Locking the class serializes this open, query and close with other code that locks it,
        // such as SimilarProductsClickListener.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();

                Cursor discountsCursor = db.database.rawQuery(
                        "SELECT discounts_product_data.id_discount AS id_discount, discounts_product.begin_date AS begin_date, discounts_product.end_date AS end_date, discounts_product.name AS name, discounts_product.description AS description FROM discounts_product_data LEFT JOIN discounts_product ON discounts_product.id_discount=discounts_product_data.id_discount WHERE discounts_product_data.id_customer=? AND discounts_product_data.id_product=? AND discounts_product.begin_date<=? AND discounts_product.end_date>? ORDER BY discounts_product.end_date",
                        new String[]{activity.customerId, activity.currentRow.productId, now, now});

                while (discountsCursor.moveToNext()) {
                    DiscountItem2 discountItem = new DiscountItem2();

                    discountItem.readCursor(discountsCursor);

                    // Marks the discount already applied to the row.
                    discountItem.checked = discountItem.discountId.equals(activity.currentRow.discountId);

                    activity.discountItems.add(discountItem);
                }

                discountsCursor.close();
            } catch (Exception e) {
                // The error is logged and swallowed. The dialog below still shows whatever items
                // were added before the failure.
                Crashlytics.logException(e);

                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the database is always closed.
                db.close();
            }
        }

        if (activity.discountItems.size() > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    v.getContext());

            dialog.setTitle("Акции");

            // Picks from the list go to ActionChoiceListener, which is built with this listener.
            dialog.setAdapter(new ItemListAdapter(v.getContext(), activity.discountItems),
                    new ActionChoiceListener(this));

            dialog.setNegativeButton("Закрыть", null);

            AlertDialog alert = dialog.create();

            // The full-screen size is copied over the dialog's own attributes and set after
            // show().
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.copyFrom(alert.getWindow().getAttributes());

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            alert.show();

            alert.getWindow().setAttributes(params);
        }
    }
}
