/*
 * Click handler for template rows: the clicked view's tag must be an Integer index into
 * activity.templates, and that entry is passed to confirmDelete.
 */
package com.gartedex.aclient;

import android.view.View;

// выбор шаблона в списке
class TemplateClickListener2 implements View.OnClickListener
{
	final CustomTemplatesActivity activity;

	TemplateClickListener2(CustomTemplatesActivity customTemplatesActivity)
	{
		activity = customTemplatesActivity;		
	}

	@Override
	public void onClick(View v)
	{
		int index = (Integer)v.getTag();
		TemplateEntry entry = (TemplateEntry) activity.templates.get(index);
		activity.confirmDelete(entry);
	}	
}
