/*
 * Keeps a blank row per product in activity.items as counts change, where blank means a row whose
 * count equals its unsetValue. A positive count inserts a blank copy of the product right after
 * the changed item unless the scan first meets another blank row for it. A zero or negative count
 * removes the first other blank row of that product and deletes its temporary record. accept
 * returns false in both branches.
 */
package com.gartedex.aclient.documents.refund;

import android.text.TextUtils;

import com.gartedex.aclient.RefundItem;
import com.gartedex.aclient.SelectionFilter;

import com.gartedex.aclient.StringHelper;

class RefundItemChangeListener implements SelectionFilter {
    final RefundListActivity activity;

    RefundItemChangeListener(RefundListActivity refundlistactivity) {
        activity = refundlistactivity;
    }

    @Override
    public boolean accept(RefundItem refunditem) {
        StringHelper.appendAndLog(new StringBuilder("onItemChange id_product "), refunditem.productId, "RefundListActivity");
        // Zero and negative counts both take the removal branch.
        if(refunditem.count > 0.0D)
        {
            // Add a blank row for the product after this item unless one already exists
            int i = 0;
            // j holds the changed item's index and flag1 whether a blank row for the product was
            // met. The loop stops at the first such row, so when it sits before the item j stays
            // -1 and nothing is inserted either way.
            int j = -1;
            boolean flag1 = false;
            do
            {
                if(i >= activity.items.size())
                    break;
                RefundItem refunditem1 = activity.items.get(i);
                // Identity comparison keeps the item from being taken as its own blank row.
                if(refunditem == refunditem1)
                    j = i;
                else
                if(refunditem1.count == (double)refunditem1.unsetValue && refunditem.productId.equals(refunditem1.productId))
                {
                    flag1 = true;
                    break;
                }
                i++;
            } while(true);
            if(!flag1 && j > -1)
            {
                // Trace: items [X(product P, count 2)] with no blank row gives j=0 and inserts the
                // new row at index 1; the next change to X finds that row and inserts nothing.
                RefundItem refunditem2 = new RefundItem(activity, activity.itemClickListener);
                refunditem2.requireDate = refunditem.requireDate;
                refunditem2.requireType = refunditem.requireType;
                refunditem2.listener = activity.itemCallback;
                refunditem2.productId = refunditem.productId;
                refunditem2.dataType = refunditem.dataType;
                refunditem2.dataName = refunditem.dataName;
                // Count and originalCount both at unsetValue mark the row as blank and not yet
                // stored, which RefundSaveCallback.execute uses to choose between insert and
                // delete.
                refunditem2.count = refunditem.unsetValue;
                refunditem2.originalCount = refunditem.unsetValue;
                String s;
                String s1;
                String s2;
                // Date and type are cleared when the item requires the user to set them, otherwise
                // copied so the new row inherits them.
                if(refunditem.requireDate)
                    s = "";
                else
                    s = refunditem.recordDate;
                refunditem2.recordDate = s;
                if(refunditem.requireType)
                    s1 = "";
                else
                    s1 = refunditem.refundType;
                refunditem2.refundType = s1;
                if(refunditem.requireType)
                    s2 = "\u041D\u0435 \u0437\u0430\u0434\u0430\u043D\u043E";
                else
                    s2 = refunditem.refundName;
                refunditem2.refundName = s2;
                // Inserted directly after the changed item.
                activity.items.add(j + 1, refunditem2);
            }
        } else
        {
            // Remove the product's other blank row
            RefundItem refunditem3 = null;
            // l holds the index of the blank row to remove, or stays -1 if there is none.
            int k = 0;
            int l = -1;
            do
            {
                if(k >= activity.items.size())
                    break;
                RefundItem refunditem4 = activity.items.get(k);
                // Skips the item itself, rows that are not blank and rows of other products.
                if(refunditem == refunditem4 || refunditem4.count != (double)refunditem4.unsetValue || !refunditem.productId.equals(refunditem4.productId))
                {
                    k++;
                    continue;
                }
                refunditem3 = refunditem4;
                l = k;
                break;
            } while(true);
            if(l > -1)
            {
                // Only a row with a non-empty recordDataId has a stored temporary record to
                // delete; otherwise it is just dropped from the list.
                if(!TextUtils.isEmpty(refunditem3.recordDataId))
                    activity.deleteTempRecord(refunditem3.recordDataId);
                activity.items.remove(l);
            }
        }
        return false;
    }
}
