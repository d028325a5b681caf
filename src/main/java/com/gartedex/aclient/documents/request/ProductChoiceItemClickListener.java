/*
 * Sorts the product choice list by the column whose name is in the clicked header's tag. Only one
 * sort column is kept. When the sort field reports a change, the matching table column gets
 * sortFlag 1 or 2 for its direction, the flag is saved in slot 0, pending edits are saved, and the
 * products are reloaded.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class ProductChoiceItemClickListener implements View.OnClickListener {
	
	final ProductChoiceActivity activity;

	@Override
	public void onClick(View view) {
		final String columnName = (String) view.getTag();

		// An empty sort list is seeded with this column, starting descending.
		if (this.activity.sortColumns.size() == 0) {
			this.activity.sortColumns.add(new SortColumn(columnName, false));
		}
		if (this.activity.sortColumns.size() > 1) {
			// Extra sort columns are dropped, so only the first one drives the order.
			this.activity.sortColumns = this.activity.sortColumns.subList(0, 1);
		}
		SortColumn sortField = this.activity.sortColumns.get(0);
		if (sortField.setColumn(columnName)) {
			this.activity.hasChanges = true;
			for (TableColumn column : (List<TableColumn>) this.activity.columns) {
				if (sortField.columnName.equals(column.field)) {
					// 1 means ascending and 2 means descending, with sort index 0 in the
					// thousands.
					column.sortFlag = (sortField.ascending ? 1 : 2);
					break;
				}
			}
			sortField.saveSortFlag(view.getContext(), 0);

			// Pending edits are saved before the reload.
			if (this.activity.hasPendingChanges) {
				this.activity.saveData();
			}
			this.activity.reloadProducts();
		}
	}

	ProductChoiceItemClickListener(ProductChoiceActivity act) {
		this.activity = act;
	}
}
