/*
 * Long-press handler for request list rows. When the row holds a RecordInfo, it resets the shared
 * session state and opens that record for editing by phone and name.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.RecordInfo;

class RequestPageItemLongClickListener implements AdapterView.OnItemLongClickListener
{
final RequestPageActivity activity;

RequestPageItemLongClickListener(RequestPageActivity activity)
{
	this.activity = activity;
}

@Override
public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
{
	// Every branch returns true and so consumes the long press; null rows and other item types are
	// silently ignored.
	Object item = parent.getItemAtPosition(position);

	if(item == null)
		return true;

	if(!(item instanceof RecordInfo))
		return true;

	RecordInfo record = (RecordInfo)item;


	final AClientApp app = (AClientApp)activity.getApplication();

	// The reset happens before editDocument, so editing starts from a reset session state.
	app.getSessionState().reset();

	Log.v("RequestPageActivity", "onItemLongClick: " + record.getName());

	this.activity.editDocument(record.getPhone(), record.getName());

	return true;
}
}
