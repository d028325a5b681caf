package com.gartedex.aclient;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;

public class ColumnEditorActivity extends ListActivity {
	ArrayList columns = new ArrayList();
	ColumnAdapter adapter = null;
	
	private TouchListView.RemoveListener removeListener = new ColumnReorderListener(this);

	private TouchListView.DragListener dragListener = new ColumnDropListener(this);
	
	// Shows a dialog for editing the width of the column at the given position
	static boolean showWidthDialog(ColumnEditorActivity activity, int position, Button widthButton) {
		ColumnInfo ci = (ColumnInfo)activity.columns.get(position);
		Dialog dialog = new Dialog(activity, R.style.AB_Dialog);
		dialog.setContentView(R.layout.column_width_edit);
		dialog.setCancelable(true);
		dialog.setTitle("Ширина колонки " + ci.label);
		
		EditText edWidth = (EditText)dialog.findViewById(R.id.edWidth);
		edWidth.setText(String.valueOf(ci.width));
		
		Button btnInc = (Button)dialog.findViewById(R.id.btnInc);
		Button btnDec = (Button)dialog.findViewById(R.id.btnDec);
		Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		
		btnInc.setOnClickListener(new WidthIncreaseListener(activity, edWidth));
		btnDec.setOnClickListener(new WidthDecreaseListener(activity, edWidth));
		btnOk.setOnClickListener(new WidthConfirmListener(activity, edWidth, ci, widthButton, dialog));
		btnCancel.setOnClickListener(new WidthCancelListener(activity, dialog));
		
		dialog.show();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// All columns are saved in one transaction. If any update throws, setTransactionSuccessful
		// is skipped and endTransaction rolls every row back; the helper is closed either way.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
         dbHelper.open();
         dbHelper.db.beginTransaction();
     	
        try {
 			// Write columns info to database
 			ContentValues values = new ContentValues();
 	 		for (int i = 0; i < columns.size(); i++) {
 	 			values.clear();
 	 			
 	 			ColumnInfo ci = (ColumnInfo)columns.get(i);
 	 			// The current list position becomes col_order, so the order left by dragging is
 	 			// what gets stored. The in-memory item is updated as well.
 	 			ci.order = i;
 				values.put("col_width", ci.width);
 				values.put("col_order", ci.order);
 				if (ci.visible)
 					values.put("col_visibility", 1);
 				else
 					values.put("col_visibility", 0);
 				
 				dbHelper.db.update("columns", values, "id_column=?", new String[] {String.valueOf(ci.id)});
 	 		}
	       
            dbHelper.db.setTransactionSuccessful();
        } finally {
            dbHelper.db.endTransaction();
            dbHelper.close();
        }		
		
		// Result code 106 is returned instead of the default back handling, so finish is called
		// directly.
		setResult(106);
		finish();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_order);
        
        // Read columns list from database
		String columnListTable = "columns";
		DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.open();
		// Sorted by col_order so the list opens in the saved order.
		Cursor c = dbHelper.db.query(columnListTable, new String[] {"id_column", "col_label", "col_order", 
        		"col_field", "sort_flag", "col_visibility", "col_width", "data_type"}, 
        		null, null, null, null, "col_order");
        
        int defaultWidth = 15;
        double textSize = 1;
        
        // Screens at least 800 pixels wide get default width 18 and text size 1.5 instead of 15
        // and 1.
        if (getResources().getDisplayMetrics().widthPixels >= 800) {
        	defaultWidth = 18;
        	textSize = 1.5;
        }
        
		while (c.moveToNext()) {
			ColumnInfo ci = new ColumnInfo(c, defaultWidth, textSize);
	    	columns.add(ci);
	    }
		c.close();
		dbHelper.close();

    	TouchListView tlv = (TouchListView)getListView();
    	adapter = new ColumnAdapter(this);
    	setListAdapter(adapter);
    	
    	tlv.setRemoveListener(removeListener);
    	tlv.setDragListener(dragListener);
    }
}
