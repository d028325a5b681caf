/*
 * List adapter for custom templates. Each row shows a TemplateEntry label and has edit and delete
 * buttons wired to the activity's shared listeners, which find the row through the position stored
 * in each button's tag.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

class TemplatesAdapter extends ArrayAdapter{
	final CustomTemplatesActivity activity;
	
	public TemplatesAdapter(CustomTemplatesActivity activity, Context context, List objects) {
		// Resource id 0 is never used, because getView inflates custom_templates_item itself.
		super(context, 0, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final Context context = parent.getContext();

		TemplateEntry item = (TemplateEntry) getItem(position);
		
		// A recycled row is reused as it is; its text, tags and listeners are set again below for
		// every non-null item, so it does not keep an old position.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.custom_templates_item, parent, false);			
		}

		if(item != null)
		{
			TextView values = (TextView) convertView.findViewById(R.id.tvValue);
			ImageButton ibEdit = (ImageButton) convertView.findViewById(R.id.ibEditTemplate);
			ImageButton ibDelete = (ImageButton) convertView.findViewById(R.id.ibDeleteTemplate);

			
			values.setText(item.label);	
			ibEdit.setTag(position);
			ibDelete.setTag(position);
			
			ibEdit.setOnClickListener(activity.editListener);
			ibDelete.setOnClickListener(activity.deleteListener);
		}
		
		return convertView;
	}

}
