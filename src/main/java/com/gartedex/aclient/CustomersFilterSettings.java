/*
 * Filter state for the customer list, stored as DatabaseHelper parameters with the cs_ prefix.
 * Only filterActive, statusFilter and groupMode are saved and loaded; searchText stays in memory.
 * Both methods open their own helper while holding the DatabaseHelper class lock, so they do not
 * overlap with other code that locks that class.
 */
package com.gartedex.aclient;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

class CustomersFilterSettings {
   boolean filterActive = false;
   String statusFilter = "00000000-0000-0000-0000-000000000000";
   String searchText = "";
   boolean groupMode = false;

   /**
    * Both arguments are ignored.
    */
   CustomersFilterSettings(CustomersListAcivity activity, NewCustomerLongClickListener listener) {
   }

   public void loadSettings(Context context) {
      DatabaseHelper helper = new DatabaseHelper(context);
      synchronized(DatabaseHelper.class) {

         // Fields are read in order, so if one read throws, the fields before it keep the new
         // values and the rest keep their old ones.
         try {
            helper.openDefault();
            this.filterActive = DatabaseHelper.readParam(helper, "cs_filterActive", Boolean.valueOf(this.filterActive), Boolean.class).booleanValue();
            this.statusFilter = DatabaseHelper.readParam(helper, "cs_byStatus", this.statusFilter, String.class);
            this.groupMode = DatabaseHelper.readParam(helper, "cs_groupMode", Boolean.valueOf(this.groupMode), Boolean.class).booleanValue();
         } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
         } finally {
            helper.close();
         }

      }
   }

   public void saveSettings(Context context) {
      DatabaseHelper helper = new DatabaseHelper(context);
      synchronized(DatabaseHelper.class) {

         // All three writes share one transaction. commitTransaction is reached only if every
         // write succeeds, and endTransaction in finally ends the transaction before close.
         try {
            helper.openDefault();
            helper.beginTransaction();
            DatabaseHelper.writeParam(helper, "cs_filterActive", Boolean.valueOf(this.filterActive), Boolean.class);
            DatabaseHelper.writeParam(helper, "cs_byStatus", this.statusFilter, String.class);
            DatabaseHelper.writeParam(helper, "cs_groupMode", Boolean.valueOf(this.groupMode), Boolean.class);
            helper.commitTransaction();
         } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
         } finally {
            helper.endTransaction();
            helper.close();
         }

      }
   }
}
