/*
 * Toggles which customer parameter is skipped when a field view is clicked, then reloads the
 * parameter list.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.view.View;

class FieldClickListener implements View.OnClickListener {
	final CusromersInfoActivity activity;

	FieldClickListener(CusromersInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	  Log.v("CusromersInfoActivity", "onClick " + v.getId());
		// paramsById maps view ids to parameter ids, and views without an entry are ignored.
		// Clicking the skipped field again clears skipParamId.
		String paramId = activity.paramsById.get(v.getId());
		if (paramId != null) {
			if (paramId.equals(activity.skipParamId)) {
				activity.skipParamId = null;
			} else {
				activity.skipParamId = paramId;
			}
			activity.loadParams();
		}
	}
}
