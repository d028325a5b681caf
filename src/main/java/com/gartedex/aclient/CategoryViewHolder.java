/*
 * Holds the icon and name views of a client_category_item row. bind must run on the inflated row
 * before CategoryItem2.bindHolder reads them, or they are still null. The adapter passed to the
 * constructor is not kept.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class CategoryViewHolder extends ListItemHolder {
   ImageView iconView;
   TextView nameView;

   @Override
   public int getLayoutId() {
      return R.layout.client_category_item;
   }

   CategoryViewHolder(BaseAdapter adapter) {
   }

   @Override
   public void bind(View view) {
      this.iconView = (ImageView)view.findViewById(R.id.viewType);
      this.nameView = (TextView)view.findViewById(R.id.tvName);
   }
}
