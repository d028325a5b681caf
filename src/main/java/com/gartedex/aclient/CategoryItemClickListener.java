package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a category of the catalogue tree opens it: its subcategories, or its products when it
 * has none.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryLoadTask task;

    CategoryItemClickListener(CategoryLoadTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CategoryItem) {
            CatergoryTreeActivity.openCategoryItem(task.owner, (CategoryItem) item);
        }
    }
}
