/*
 * Shows or hides the owner's date bar on each click and swaps the bar button's arrow to match: up
 * while the bar is visible, down while it is hidden.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.LinearLayout;

class ToggleVisibilityClickListener implements View.OnClickListener {
	final TasksActivity owner;

	ToggleVisibilityClickListener(TasksActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.dateBarLayout.getVisibility() == LinearLayout.GONE) {
			owner.customBarButton
					.setImageResource(R.drawable.ic_oarrow_up);
			owner.dateBarLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			owner.customBarButton
					.setImageResource(R.drawable.ic_oarrow_down);
			owner.dateBarLayout.setVisibility(LinearLayout.GONE);
		}
	}
}
