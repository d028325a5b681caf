package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.TextView;

import com.gartedex.aclient.R;

/**
 * Switches the request to the legal-entity tab that was tapped.
 */
class UrlicoTabClickListener implements View.OnClickListener {
	final RequestActivity activity;

	UrlicoTabClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((TextView) activity.tabLayout.findViewById(activity.selectedTabId)).setBackgroundResource(R.drawable.urlico_tab);

		v.setBackgroundResource(R.drawable.urlico_tab_selected);

		// tabUrlicoIds is keyed by the tab view's id.
		activity.urlicoId = activity.tabUrlicoIds.get(v.getId());

		activity.selectedTabId = v.getId();

		activity.refreshItems();
	}
}
