/*
 * Filter for the tasks list that turns its state into an SQL WHERE clause over the tasks and
 * tasks_data tables. It keeps two flags and a status list as tsm_ parameters through
 * DatabaseHelper; the start and end dates are not saved. loadSettings and saveSettings each open
 * their own helper under the DatabaseHelper class lock.
 */
package com.gartedex.aclient;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Locale;

class TasksFilterState {
   boolean filterActive = false;
   boolean filterMissed = false;
   Context context;
   Calendar startDate;
   Calendar endDate;
   String showStatuses;

   /**
    * The default range runs from the 1st of the current month (field 5 is DAY_OF_MONTH) to now,
    * showing statuses 0 and 2. The activity argument is ignored.
    */
   TasksFilterState(TasksMissedActivity activity, Context context) {
      this.context = context;
      this.startDate = Calendar.getInstance();
      this.startDate.set(5, 1);
      this.endDate = Calendar.getInstance();
      this.showStatuses = String.format(Locale.US, "%d,%d", new Object[]{Integer.valueOf(0), Integer.valueOf(2)});
   }

   String buildWhereClause() {
      String prefix;
      StringBuilder builder;
      // Missed mode takes precedence over filterActive. It always uses statuses 0 and 2, accept=0,
      // and a date before today at 00:00:00 (fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and
      // SECOND).
      if(this.filterMissed) {
         Calendar today = Calendar.getInstance();
         today.set(11, 0);
         today.set(12, 0);
         today.set(13, 0);
         builder = new StringBuilder();
         prefix = builder.append("tasks_data.status IN(").append(String.format(Locale.US, "%d,%d", new Object[]{Integer.valueOf(0), Integer.valueOf(2)})).append(") AND tasks.accept=0 AND tasks.date<\'").append(AppUtils.formatDateTime(today)).append("\' AND ").toString();
      } else if(!this.filterActive) {
         prefix = "";
      } else {
         // The opening "(" here is closed just below, so an added OR stays inside the parentheses.
         // Without one, "0,2" gives "(tasks_data.status IN(0,2)) AND ".
         String statusClause = "(tasks_data.status IN(" + this.showStatuses + ")";
         // the status value one past the last known status also selects accepted tasks
         builder = new StringBuilder(this.showStatuses.contains(String.valueOf(DocumentLabels.taskStatuses.length)) ? statusClause + " OR tasks.accept=1" : statusClause);
         prefix = builder.append(") AND ").toString();
      }

      // Copies are widened to whole days, from 00:00:00 on the start day to 23:59:59 on the end
      // day, leaving the stored dates unchanged. The range is added in every mode.
      Calendar from = (Calendar)this.startDate.clone();
      Calendar to = (Calendar)this.endDate.clone();
      from.set(11, 0);
      from.set(12, 0);
      from.set(13, 0);
      to.set(11, 23);
      to.set(12, 59);
      to.set(13, 59);
      String fromText = AppUtils.formatDateTime(from);
      String toText = AppUtils.formatDateTime(to);
      return prefix + String.format("(tasks.date BETWEEN \'%s\' AND \'%s\') ", new Object[]{fromText, toText});
   }

   public void loadSettings() {
      DatabaseHelper helper = new DatabaseHelper(this.context);
      synchronized(DatabaseHelper.class) {

         try {
            helper.openDefault();
            this.filterActive = DatabaseHelper.readParam(helper, "tsm_filterActive", Boolean.valueOf(this.filterActive), Boolean.class).booleanValue();
            this.filterMissed = DatabaseHelper.readParam(helper, "tsm_filterMissed", Boolean.valueOf(this.filterMissed), Boolean.class).booleanValue();
            this.showStatuses = DatabaseHelper.readParam(helper, "tsm_showStatuses", this.showStatuses, String.class);
         } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
         } finally {
            helper.close();
         }

      }
   }

   public void saveSettings() {
      DatabaseHelper helper = new DatabaseHelper(this.context);
      synchronized(DatabaseHelper.class) {

         // The writes are not in a transaction, so a failure part-way leaves the earlier keys
         // written.
         try {
            helper.openDefault();
            DatabaseHelper.writeParam(helper, "tsm_filterActive", Boolean.valueOf(this.filterActive), Boolean.class);
            DatabaseHelper.writeParam(helper, "tsm_filterMissed", Boolean.valueOf(this.filterMissed), Boolean.class);
            DatabaseHelper.writeParam(helper, "tsm_showStatuses", this.showStatuses, String.class);
         } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
         } finally {
            helper.close();
         }

      }
   }
}
