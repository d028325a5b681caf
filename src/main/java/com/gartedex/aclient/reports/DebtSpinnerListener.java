package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reloads debts when the spinner picks a contract other than the current one.
 */
class DebtSpinnerListener implements AdapterView.OnItemSelectedListener {

    final DebtReportActivity activity;

    DebtSpinnerListener(DebtReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ContractItem item = (ContractItem)parent.getItemAtPosition(position);
        // A null item at the selected position is ignored.
        if(item == null)
            return;

        // Selecting the same contract again does not reload. The loader filters by the contract id.
        if(!item.id.equals(activity.selectedClientName)) {
            activity.selectedClientName = item.id;
            activity.loadDebts(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
