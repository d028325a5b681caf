/*
 * Adds a column to a multi-column sort, or resets the sort, on a long press of a column header.
 * The tapped tag is added to activity.sortColumns or has its sort changed through setColumn. Each
 * sort column is then saved with its index, and the matching TableColumn gets a flag that holds
 * both order and direction.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.classes.SortColumn;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class SelectLongClickListener  implements View.OnLongClickListener {
    private final RequestActivity activity;

    SelectLongClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean inList = false;
        // определяем, есть ли тэг в списке
        String tag = (String)view.getTag();
        // если сортировки вообще нет, добавляем текущую колонку
        if (activity.sortColumns.size() == 0) {
            activity.sortColumns.add(new SortColumn(tag, false));
        }
        // проверяем, есть ли уже колонка в сортировке, и меняем тип сортировки
        for (SortColumn l : activity.sortColumns) {
            if (l.columnName.equals(tag)) {
                inList = true;
                if (!l.setColumn(tag)) return true;
            }
        }
        if (!inList) activity.sortColumns.add(new SortColumn(tag));
        // The index starts at 0 when a column was added or several columns are sorted. It is -1
        // only when the tapped column is already the single sort column, which resets the whole
        // sort.
        int selectedIndex = !inList || (activity.sortColumns.size() > 1) ? 0 : -1;
        for (SortColumn l : activity.sortColumns) {
            l.saveSortFlag(view.getContext(), selectedIndex);

            for (TableColumn col : (List<TableColumn>) activity.columns) {
                if (l.columnName.equals(col.field)) {
                    // отмечаем вид сортировки
                    if (selectedIndex > -1) {
                        // For example, the first column ascending gets 0*1000+1 = 1, and a second
                        // column descending gets 1*1000+2 = 1002.
                        col.sortFlag = selectedIndex * 1000 + (l.ascending ? 1 : 2);
                        selectedIndex++;
                    } else
                        // сброс сортировки для колонки
                        col.sortFlag = 0;
                    break;
                }
            }
        }
        // The list is cleared only after the loop, so every column is saved and unmarked first.
        if (selectedIndex == -1)
            // сброс сортировки
            activity.sortColumns.clear();
        activity.refreshColumnTitles();
        activity.refreshList();

        // Returning true consumes the long press.
        return true;
    }
}
