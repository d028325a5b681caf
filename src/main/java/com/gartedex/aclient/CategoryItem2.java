/*
 * One category entry in a list, filled from a database cursor and drawn into a CategoryViewHolder.
 * An entry whose categoryId is empty is the way back up: it shows an arrow icon and "..." instead
 * of a folder icon and its name.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;

public class CategoryItem2 extends ListGroup {
   public String categoryId;
   public String parentId;
   public String name;

   public CategoryItem2(Context context) {
      super(context);
   }

   /**
    * The cursor must sit on a row that has the id_category, id_parent and name columns.
    */
   public void readFromCursor(Cursor cursor) {
      this.categoryId = cursor.getString(cursor.getColumnIndex("id_category"));
      this.parentId = cursor.getString(cursor.getColumnIndex("id_parent"));
      this.name = cursor.getString(cursor.getColumnIndex("name"));
   }

   @Override
   public void bindHolder(ListItemHolder holder) {
      CategoryViewHolder categoryHolder = (CategoryViewHolder)holder;
      ImageView iconView = categoryHolder.iconView;
      int iconRes;
      if(TextUtils.isEmpty(this.categoryId)) {
         iconRes = R.drawable.ic_arrow_up;
      } else {
         iconRes = R.drawable.ic_file_folder;
      }

      iconView.setImageResource(iconRes);
      TextView nameView = categoryHolder.nameView;
      String text;
      if(TextUtils.isEmpty(this.categoryId)) {
         text = "...";
      } else {
         text = this.name;
      }

      nameView.setText(text);
   }

   @Override
   public int getLayoutId() {
      return R.layout.client_category_item;
   }

   @Override
   public ListItemHolder createHolder() {
      // The holder gets no adapter; its bind method fills the view fields that bindHolder reads.
      return new CategoryViewHolder(null);
   }

   @Override
   public void loadChildren() {
      // Only makes sure children is an empty list rather than null; no child entries are loaded.
      if(this.children == null) {
         this.children = new ArrayList();
      }

   }
}
