package com.gartedex.aclient.documents.request;

import android.widget.ArrayAdapter;

import com.commonsware.cwac.tlv.TouchListView;
import com.gartedex.aclient.classes.TableColumn;

/**
 * A column row dragged to another place in the column editor moves there; the order is saved on
 * leaving the editor.
 */
class ColumnRowMoveListener implements TouchListView.DropListener {
	final ColumnEditorActivity activity;

	ColumnRowMoveListener(ColumnEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void drop(int from, int to) {
		ArrayAdapter adapter = (ArrayAdapter) activity.listView.getAdapter();
		TableColumn column = (TableColumn) adapter.getItem(from);
		adapter.remove(column);
		adapter.insert(column, to);
	}
}
