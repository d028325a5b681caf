/*
 * Applies the multi-choice price-type selection to the activity, and reloads products when the
 * list is already loaded.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

class CategoryCheckListener implements DialogInterface.OnClickListener {
		final CatergoryTreeActivity activity;
		/**
		 * Parallel to activity.priceTypes: index i holds the choice for item i, so the array must
		 * be at least as long as that list.
		 */
		final boolean[] checked;

		CategoryCheckListener(CatergoryTreeActivity activity, boolean[] checked) {
			this.activity = activity;
			this.checked = checked;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			List<String> keys = new ArrayList<>();
			for (int i = 0; i < activity.priceTypes.size(); i++) {
				CategoryItem4 item = activity.priceTypes.get(i);
				item.setChecked(checked[i]);
				if (item.isChecked()) {
					keys.add(item.getKey());
				}
			}
			// Stores the checked keys joined by AppUtils.joinKeys; with nothing checked, an empty
			// list is joined.
			activity.checkedPriceTypeIds = AppUtils.joinKeys(keys);
			// The reload is skipped until listLoaded is set, but the new ids stay stored on the
			// activity.
			if (activity.listLoaded) activity.loadProductsRest(activity.currentCategoryId, activity.filterEnabled, activity.filterText);
		}
	}
