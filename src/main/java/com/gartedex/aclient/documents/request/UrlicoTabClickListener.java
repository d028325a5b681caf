/*
 * Switches the selected urlico tab. The previous tab's background is reset and the clicked one
 * highlighted. The activity's urlicoId is looked up by the clicked view's id, and the products are
 * reloaded.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.TextView;

import com.gartedex.aclient.R;

class UrlicoTabClickListener implements View.OnClickListener {
	final RequestActivity activity;

	UrlicoTabClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((TextView) activity.urlicoLayout.findViewById(activity.selectedUrlicoViewId)).setBackgroundResource(R.drawable.urlico_tab);

		v.setBackgroundResource(R.drawable.urlico_tab_selected);

		// urlicoIdsByViewId must map every tab's view id.
		activity.urlicoId = activity.urlicoIdsByViewId.get(v.getId());

		// Stored so the next click can reset this tab's background.
		activity.selectedUrlicoViewId = v.getId();

		activity.reloadProducts();
	}
}
