/*
 * Sets the request list's single sort column from a tapped column header. The column named by the
 * view's tag becomes the only SortColumn, and its matching TableColumn gets the sort mark. The
 * choice is saved with index 0, and the titles and list are refreshed.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class SelectClickListener  implements View.OnClickListener {
    private final RequestActivity activity;

    SelectClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int selectedIndex = 0;
        String tag = (String)view.getTag();

        // для одной сортировки всегда берем первый итем из списка и меняем колонку
        if (activity.sortColumns.size() == 0) {
            activity.sortColumns.add(new SortColumn(tag, false));
        }
        // допускаем только одну колонку сортировки
        if (activity.sortColumns.size() > 1)
            activity.sortColumns = activity.sortColumns.subList(0, 1);

        SortColumn item = activity.sortColumns.get(0);
        // When setColumn returns false, nothing is saved or refreshed.
        if (!item.setColumn(tag)) return;

        for (TableColumn col : (List<TableColumn>) activity.columns) {
            if (item.columnName.equals(col.field)) {
                // Flag 1 marks ascending and 2 descending. Only the first matching column is
                // marked.
                col.sortFlag = item.ascending ? 1 : 2;
                break;
            }
        }

        // selectedIndex stays 0 here, since this listener keeps a single sort column.
        item.saveSortFlag(view.getContext(), selectedIndex);

        activity.refreshColumnTitles();
        activity.refreshList();
    }
}
