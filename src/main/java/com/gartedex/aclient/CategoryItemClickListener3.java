/*
 * Turns a tap on a category list row into opening ProductImageActivity for that row's product. It
 * passes the row's picture file name and id, and waits for a result under request code 4. The
 * owning CatergoryTreeActivity both starts the screen and holds the navigating flag that is set
 * after every tap.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ItemListAdapter;

class CategoryItemClickListener3 implements AdapterView.OnItemClickListener {
    final CatergoryTreeActivity activity;

    CategoryItemClickListener3(CatergoryTreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Only ItemListAdapter rows open the image screen, but navigating is set for any
        // adapter.
        if (adapter instanceof ItemListAdapter) {
            ItemListAdapter lstAdapter = (ItemListAdapter)adapter;
            // The cast assumes every row of an ItemListAdapter is a CategoryItem3; a row of
            // another type would throw ClassCastException.
            CategoryItem3 item = (CategoryItem3)lstAdapter.getItem(position);
            Intent intent = new Intent(this.activity, ProductImageActivity.class);
            String filename = item.pictureName;
            // A missing picture becomes an empty string, so the "filename" extra is always present
            // as a String.
            if (filename == null) {
                filename = "";
            }

            intent.putExtra("filename", filename);
            intent.putExtra("id_product", item.id);
            this.activity.startActivityForResult(intent, 4);
        }

        this.activity.navigating = true;
    }
}
