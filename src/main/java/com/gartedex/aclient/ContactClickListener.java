/*
 * Acts on a tapped contact row by reading the view tag. A phone, e-mail or website tag passes the
 * row's displayed value to the matching AppUtils action. A file or photo tag resolves a local file
 * path from the item's fields and opens that file.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.view.View;

import java.io.File;

class ContactClickListener implements View.OnClickListener {
	final CustomerInfoItem holder;

	ContactClickListener(CustomerInfoItem holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if ("TELEPHONE".equals(tag))
			AppUtils.callPhone(v.getContext(), holder.holder.valueView.getText().toString());
		else if ("EMAIL".equals(tag))
			AppUtils.sendEmail(v.getContext(), holder.holder.valueView.getText().toString());
		else if ("WEBSITE".equals(tag))
			AppUtils.openWebsite(v.getContext(), holder.holder.valueView.getText().toString());
		else {
			File file;
			String imagePath;
			// For a file, a non-empty dataValue wins and is looked up under "param_files/".
			// Otherwise the path comes from value, falling back to defaultValue.
			if ("FILE".equals(tag)) {
				imagePath = holder.value != null ? holder.value : holder.defaultValue;
				if (!TextUtils.isEmpty(holder.dataValue))
					file = new File(AppUtils.getFilePath("param_files/" + holder.dataValue, holder.context));
				else
					file = new File(AppUtils.getFilePath(imagePath, holder.context));
				// A missing file asks to download imagePath instead of opening it, even when the
				// checked path came from dataValue.
				if (!file.exists()) {
					holder.confirmDownload(imagePath);
					return;
				}
			} else if ("PHOTO".equals(tag)) {
				file = new File(AppUtils.getFilePath("param_files/" + holder.dataValue, holder.context));
				// A missing photo is silently ignored, and any unknown tag also does nothing.
				if (!file.exists())
					return;
			} else
				return;
			holder.openFile(file);
		}
	}
}
