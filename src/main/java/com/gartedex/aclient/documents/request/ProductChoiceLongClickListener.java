/*
 * Long-pressing a column header edits the sort order of ProductChoiceActivity. It updates
 * sortColumns, saves a flag for each sort column and sets the matching TableColumn.sortFlag, then
 * writes pending edits and reloads.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

class ProductChoiceLongClickListener implements View.OnLongClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceLongClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        String columnName = (String) view.getTag();
        boolean columnMatch = false;

        if (activity.sortColumns.size() == 0) {
            activity.sortColumns.add(new SortColumn(columnName, false));
        }

        for (SortColumn c: activity.sortColumns) {
            if (c.columnName.equals(columnName)) {
                // A false result abandons the press with nothing changed and no reload.
                if (!c.setColumn(columnName)) {
                    return true;
                }

                columnMatch = true;
            }
        }

        if (!columnMatch) {
            activity.sortColumns.add(new SortColumn(columnName));
        }

        activity.hasChanges = true;

        // The value is -1 when the pressed column matched and is the only sort column. In that
        // case every flag becomes 0 and the list is cleared below.
        int columnOrder = columnMatch && (activity.sortColumns.size() == 1) ? -1 : 0;

        for (SortColumn c: activity.sortColumns) {
            c.saveSortFlag(view.getContext(), columnOrder);

            for (TableColumn i: activity.columns) {
                if (c.columnName.equals(i.field)) {
                    if (columnOrder > -1) {
                        // The order goes in the thousands and the direction in the units. For
                        // example, a first ascending column gives 1 and a second descending one
                        // gives 1002. The order advances only when a table column matches.
                        i.sortFlag = (columnOrder * 1000) + (c.ascending ? 1 : 2);
                        columnOrder += 1;
                    } else {
                        i.sortFlag = 0;
                    }

                    break;
                }
            }
        }

        if (columnOrder == -1) {
            activity.sortColumns.clear();
        }

        // Unsaved edits are written before the list is loaded again in the new order.
        if (activity.hasPendingChanges) {
            activity.saveData();
        }

        activity.reloadProducts();
        return true;
    }
}
