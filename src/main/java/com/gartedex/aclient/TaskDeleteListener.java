package com.gartedex.aclient;

import android.content.DialogInterface;

class TaskDeleteListener implements DialogInterface.OnClickListener {
   final TasksActivity activity;
   final TaskListItem task;

   TaskDeleteListener(TasksActivity activity, TaskListItem task) {
      this.activity = activity;
      this.task = task;
   }

   /**
    * Deletes the task by taskId through TasksActivity.deleteTask, then refreshes the list with
    * refresh2(false).
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.deleteTask(this.task.taskId);
      this.activity.refresh2(false);
   }
}
