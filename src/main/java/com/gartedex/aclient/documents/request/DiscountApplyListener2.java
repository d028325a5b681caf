/*
 * Applies a discount typed into a dialog to the product rows of the choice screen. It parses the
 * text, rejects values above 100, and writes the discount into each row that is not locked. It
 * then updates that row's discount, discounted price and discounted total cells, notifies the list
 * adapter and marks the activity as having pending changes. A parse error or a value out of range
 * shows a toast and reopens the discount dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.gartedex.aclient.CommonClasses.ProductChoiceItem;
import com.gartedex.aclient.ReportCell;

import java.util.List;
import java.util.Locale;

class DiscountApplyListener2 implements DialogInterface.OnClickListener {
	
	final ProductChoiceActivity activity;
	final EditText discountText;
	
	DiscountApplyListener2(ProductChoiceActivity act, EditText discount) {
		this.activity = act;
		this.discountText = discount;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String strD = discountText.getText().toString();
		float d;
		try {
			d = Float.parseFloat(strD);
			// Values above 100 go down the same error path as text that does not parse; 100 and
			// negative values pass.
			if (d > 100) {
				throw new Exception();
			}
			
			for (ProductRow item : (List<ProductRow>) this.activity.rows)
			{
				// Rows with discountLocked keep their own discount.
				if (item.discountLocked)
					continue;
				item.discount = d; 
				item.setCellText("discount", String.format(Locale.US, activity.priceFormat, item.discount));
				ReportCell cell = item.findCell("price_discount");
				if (cell != null)
					cell.text = item.discount != 0 ? String.format(Locale.US, activity.priceFormat, item.getDiscountPrice()) : "";
				cell = item.findCell("total_price_d");
				if (cell != null)
					cell.text = item.discount != 0 ? String.format(Locale.US, activity.priceFormat, item.getDiscountTotal()) : "";
			}
			((BaseAdapter)activity.listView.getAdapter()).notifyDataSetChanged();
			this.activity.refreshList();
			activity.hasPendingChanges = true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Неверно введена скидка!", Toast.LENGTH_SHORT).show();
			activity.showDiscountDialog();
		}
	}
}
