/*
 * Toggles an unpaid document in the debts dialog and moves the cash sum field up or down by that
 * document's amount.
 */
package com.gartedex.aclient.documents.encashment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartedex.aclient.EncashmentDebtItem;

import java.util.Locale;

class DebtItemClickListener implements AdapterView.OnItemClickListener {
    final EncashmentActivity activity;
    final ListView listView;

    DebtItemClickListener(EncashmentActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EncashmentDebtItem item = activity.debts.get(position);
        item.checked = !item.checked;
        item.release();
        // Redraws the visible rows so the new checked state shows at once.
        listView.invalidateViews();
        // If the current sum cannot be read, the item amount is applied to zero
        double value = 0.0f;
        try {
            value = Double.parseDouble(activity.cashSumEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // With "%2.2f", a sum of 100.00 and an amount of 30 gives 130.00 when checked and
            // 70.00 when unchecked. A sum of 20.00 minus 30 would be -10, which the next line
            // clamps to 0.00; the negated test also turns NaN into 0.
            if (item.checked) value += item.amount;
            else value -= item.amount;
            if (!(value > 0)) value = 0;
            activity.cashSumEdit.setText(String.format(Locale.US, activity.decimalFormat, value));
        }
    }
}
