/*
 * Passes the linked TextView's text to the AppUtils phone, email or website helper, chosen by the
 * clicked view's tag.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.TextView;

class ContactLinkClickListener implements View.OnClickListener {
	final TextView textView;
	ContactLinkClickListener(TextView textView) {
		this.textView = textView;
	}
	
	@Override
	public void onClick(View v) {
		final String tag = (String) v.getTag();
		// The constant is compared to the tag, so a missing tag or any other value does nothing.
		if ("TELEPHONE".equals(tag))
			AppUtils.callPhone(v.getContext(), textView.getText().toString());
		else if ("EMAIL".equals(tag))
			AppUtils.sendEmail(v.getContext(), textView.getText().toString());
		else if ("WEBSITE".equals(tag))
			AppUtils.openWebsite(v.getContext(), textView.getText().toString());
	}
}
