package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the edit dialog: stores the new text of the template.
 */
class TemplateRenameListener implements DialogInterface.OnClickListener {
	final CustomTemplatesActivity activity;
	final EditText text;
	final TemplateEntry template;

	TemplateRenameListener(CustomTemplatesActivity activity, EditText text, TemplateEntry template) {
		this.activity = activity;
		this.text = text;
		this.template = template;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.updateTemplate(template.index, text.getText().toString());
	}
}
