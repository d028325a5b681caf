package com.gartedex.aclient;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Helper for the GPS database file "gps_data.db" (table gps_data: the fixes GpsLocationListener
 * stores and the exchange sends). It sits beside client_data.db: in the internal databases folder
 * when "prefMoveDB" is 0, in the data folder's databases/ otherwise.
 */
public class GpsDatabaseHelper extends BaseDatabase {

    public GpsDatabaseHelper(Context ctx) {
        super("gps_data.db", ctx);
    }

    @Override
    protected String getDirectory() {
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("prefMoveDB", 0) != 0
                && AppUtils.isExternalStorageAvailable())
            return AppUtils.getAppDataPath("databases/");
        return context.getDatabasePath(fileName).getParent() + "/";
    }

    /** Brings the schema up to date: creates the gps_data table when the file has none. */
    public void upgrade() {
        executeSql("CREATE TABLE IF NOT EXISTS gps_data (id_gps INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "longitude REAL, latitude REAL, accuracy REAL, gps_datetime VARCHAR(20), provider VARCHAR(20), "
                + "record_datetime VARCHAR(20), is_send INTEGER DEFAULT 0)");
    }
}
