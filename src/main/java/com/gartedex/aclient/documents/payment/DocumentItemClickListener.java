/*
 * Toggles an unpaid debt in the debts dialog, keeps the activity's selected id list in step, and
 * adds or subtracts the debt's amount in the sum field.
 */
package com.gartedex.aclient.documents.payment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartedex.aclient.EncashmentDebtItem;

import java.util.Locale;

class DocumentItemClickListener implements AdapterView.OnItemClickListener {

	final ListView listView;
	final PaymentActivity activity;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		EncashmentDebtItem debt = activity.list_unpaid_docs.get(i);
		debt.checked     = !debt.checked;

		// An id is added only when newly checked and not already listed, so the list holds no
		// duplicates; unchecking removes it.
		if(debt.checked && !activity.selectedDocIds.contains(debt.id)){
			activity.selectedDocIds.add(debt.id);
		}else{
			activity.selectedDocIds.remove(debt.id);
		}
		debt.release();
		listView.invalidateViews();
		double sum = 0.;
		try{
			sum = Double.parseDouble(activity.sumEdit.getText().toString());
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		} finally {
			if(debt.checked){
				sum += debt.amount;
			}else{
				sum -= debt.amount;
			}
			activity.sumEdit.setText( String.format(Locale.US, activity.decimalFormat, sum>0?sum:0) );
		}
	}

	DocumentItemClickListener(PaymentActivity paymentactivity, ListView listview) {
		activity = paymentactivity;
		listView = listview;
	}
}
