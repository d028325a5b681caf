/*
 * Handles a pick from a storage list dialog. names and labels are parallel lists indexed by the
 * chosen item, and a new key updates the activity's storage filter and its label.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

class CategoryChoiceListener2 implements DialogInterface.OnClickListener {
	final CatergoryTreeActivity activity;
	final ArrayList names;
	final ArrayList labels;
	
	CategoryChoiceListener2(CatergoryTreeActivity activity, ArrayList names, ArrayList labels) {
		this.activity = activity;
		this.names = names;
		this.labels = labels;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        String key = (String)names.get(item);
        // Choosing the current storage again does nothing; products are reloaded only after the
        // list has loaded.
        if (!key.equals(activity.filterStorageId)) {
            activity.filterStorageId = key;
            activity.storageLabel.setText((CharSequence) labels.get(item));
            
            if (activity.listLoaded)
            	activity.loadProductsRest(activity.currentCategoryId, activity.filterEnabled, activity.filterText);
        }
    }
}
