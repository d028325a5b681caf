/*
 * Long-click handler that only shows a short fixed toast on the pressed view's context and
 * consumes the event.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

class ChangeDiscountLongClickListener implements View.OnLongClickListener {
	ChangeDiscountLongClickListener(ProductChoiceActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), "Изменить скидку", Toast.LENGTH_SHORT).show();
		return true;
	}
}
