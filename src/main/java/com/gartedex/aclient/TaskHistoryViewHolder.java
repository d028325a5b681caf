/*
 * Holds the icon, subject, date and type views of a task_history_item row, found by bind on the
 * inflated row; the fields stay null until bind runs. The adapter passed to the constructor is not
 * kept.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class TaskHistoryViewHolder extends ListItemHolder {
   ImageView icon;
   TextView typeText;
   TextView dateText;
   TextView subjectText;

   @Override
   public int getLayoutId() {
      return R.layout.task_history_item;
   }

   public TaskHistoryViewHolder(BaseAdapter adapter) {
   }

   @Override
   public void bind(View view) {
      this.icon = (ImageView)view.findViewById(R.id.ivDocumentIcon);
      this.subjectText = (TextView)view.findViewById(R.id.tvSubject);
      this.dateText = (TextView)view.findViewById(R.id.tvDate);
      this.typeText = (TextView)view.findViewById(R.id.tvTaskType);
   }
}
