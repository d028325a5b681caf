/*
 * Locates and maintains the app's SQLite file, client_data.db. It picks the folder the file lives
 * in from a shared preference, reads and writes typed values in the sys_params table, runs single
 * SQL statements, and brings an older file up to the current schema. The static helpers each build
 * a fresh instance, open it, work while holding the lock on DatabaseHelper.class, and close it in
 * finally; any exception goes to Crashlytics rather than to the caller. readParam and writeParam
 * take an instance that is already open and do no locking. upgradeSchema works on the open
 * instance and ends by storing the current version under DB_VERSION.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

/**
 * Adds to BaseDatabase the fixed file name, the rule for choosing the storage folder, sys_params
 * access and the schema upgrade. The inherited database, context and fileName members are used
 * directly throughout.
 */
public class DatabaseHelper extends BaseDatabase {
	/* Version DB */
	private int dbVersion = Integer.MIN_VALUE;
	
	public DatabaseHelper(Context ctx)
	{
		// Every instance passes the same file name, so the static helpers and upgradeSchema all
		// work on one database file; the folder it sits in comes from getDirectory below.
		super("client_data.db", ctx);
        // Nothing else assigns this field, so the version is read once per instance; a changed
        // value only reaches instances built after the change.
        dbVersion = AppUtils.getDbVersion(ctx);
	}
	
	/**
	 * Returns the stored value of paramName as type c. It returns defValue when there is no row,
	 * when the value is NULL, or when anything inside the locked block throws. Example:
	 * getParam(ctx, "X", 0, Integer.class) returns 0 until a row with param X exists, and after
	 * that returns the row's value read with getInt.
	 */
	static public <T> T getParam(Context ctx, String paramName, Object defValue, Class<T> c)
	{
       // The cast runs before the try, so defValue must be null or an instance of c. A mismatch,
       // such as 0 with Long.class, throws ClassCastException straight to the caller instead of
       // being logged. Setting result here is what makes every failure below fall back to the
       // default.
       T result = c.cast(defValue);
       // The instance is built outside the lock, but opening, reading and closing all happen
       // inside it, so calls through these static helpers use the file one at a time.
       DatabaseHelper db = new DatabaseHelper(ctx);
       // getParam, execSql, checkColumn and putParam share this one lock on the class object, so
       // their open-work-close sequences run one after another. The instance methods, readParam
       // and writeParam take no lock of their own.
       synchronized (DatabaseHelper.class){
           try
           {
               db.openDefault();
               // The query and the type conversion happen in readParam; if it throws, result keeps
               // the default set above.
               result = readParam(db, paramName, defValue, c);
           }
           catch (Exception ex)
           {
               // Failures are only reported and printed. The caller gets the default value and no
               // sign that the read failed.
               Crashlytics.logException(ex);
               ex.printStackTrace();
           }
           finally
           {
               // Runs on success and on failure, so the instance opened for this one call is
               // closed before the method returns, even when openDefault itself threw.
               db.close();
           }
       }
       return result;
	}

    /**
     * Reads the value column of the first sys_params row whose param equals paramName and converts
     * it with the cursor getter that matches c. Boolean, Short, Integer, Long, Float and Double
     * use numeric getters; any other class gets the text, cast to c. The instance must already be
     * open. This method neither opens nor closes it and takes no lock, so callers such as getParam
     * hold the lock around it.
     */
    static public <T> T readParam(DatabaseHelper db, String paramName, Object defValue, Class<T> c)
    {
        // As in getParam, defValue must be null or an instance of c. No row, or a NULL value,
        // leaves this default as the result.
        T result = c.cast(defValue);
        // paramName is bound to the ? placeholder rather than pasted into the SQL, so any text
        // works as a parameter name. Only the value column is selected, which is why index 0 is
        // read below.
        Cursor cursor = db.database.query("sys_params", new String[]{"value"}, "param=?",
                new String[]{paramName}, null, null, null);
        // Only the first matching row is used; if several rows share one name, the rest are
        // ignored.
        if (cursor.moveToFirst())
        {
            // SQL NULL is checked first because the numeric getters would turn it into 0 and hide
            // the fact that no value was stored.
            if (!cursor.isNull(0))
            {
                // Booleans are stored as integers, and only 1 reads as true; a stored 0, 2 or -1
                // all give false. The final else casts text to c, so asking for any class outside
                // this list other than String throws ClassCastException.
                if (c.equals(Boolean.class))
                    result = c.cast(cursor.getInt(0) == 1);
                else if (c.equals(Short.class))
                    result = c.cast(cursor.getShort(0));
                else if (c.equals(Integer.class))
                    result = c.cast(cursor.getInt(0));
                else if (c.equals(Long.class))
                    result = c.cast(cursor.getLong(0));
                else if (c.equals(Float.class))
                    result = c.cast(cursor.getFloat(0));
                else if (c.equals(Double.class))
                    result = c.cast(cursor.getDouble(0));
                else
                    result = c.cast(cursor.getString(0));
            }
        }
        // The value has already been copied into result at this point, so closing the cursor here
        // loses nothing.
        cursor.close();
        return result;
    }

    /**
     * Runs one SQL statement on a freshly opened instance under the class lock, binding args to
     * its ? placeholders in order. Nothing is returned and errors are only logged, so a caller
     * cannot tell whether the statement ran. Android's execSQL is meant for statements that do not
     * return rows.
     */
    static public void execSql(Context ctx, String exec, Object[] args)
    {
        BaseDatabase db = new DatabaseHelper(ctx);
        synchronized (DatabaseHelper.class){
            try
            {
                db.openDefault();
                db.database.execSQL(exec,args);
            }
            catch (Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
            finally
            {
                db.close();
            }
        }
    }

    /**
     * Despite its name, this answers whether tableName has a row whose columnName equals
     * columnValue. It returns BaseDatabase.hasRow for those three arguments on a freshly opened
     * instance. Any exception while opening or checking leaves the result false, so false can mean
     * either no matching row or a check that failed.
     */
    static public boolean checkColumn(Context ctx, String tableName, String columnName, String columnValue) {
        boolean result = false;
        BaseDatabase db = new DatabaseHelper(ctx);
        synchronized (DatabaseHelper.class){
            try {
                db.openDefault();
                result = db.hasRow(tableName, columnName, columnValue);
            }catch (Exception ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            } finally {
                db.close();
            }
        }
        // The initial false is what reaches the caller whenever the try did not finish.
        return result;
    }

	/**
	 * Stores value under paramName in sys_params, replacing an existing row or adding a new one,
	 * on a freshly opened instance under the class lock. writeParam casts value to the type named
	 * by c. A mismatch, or a null Boolean, is caught and logged here, so nothing is written and
	 * the caller is not told.
	 */
	static public void putParam(Context ctx, String paramName, Object value, Class c)
	{
        DatabaseHelper db = new DatabaseHelper(ctx);
        synchronized (DatabaseHelper.class){
            try
            {
                db.openDefault();
                // The lookup and the write inside writeParam both run between beginTransaction and
                // commitTransaction, so they are committed as one unit.
                db.beginTransaction();
                // writeParam takes the already open instance and starts no transaction of its own;
                // the one begun above covers it.
                writeParam(db, paramName, value, c);
                // Reached only if writeParam did not throw. On an exception, control goes to the
                // catch and then to endTransaction without this call.
                db.commitTransaction();
            }
            catch (Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
            finally
            {
                // Runs in every case and is placed before close, so the transaction is finished
                // while the database is still open.
                db.endTransaction();
                db.close();
            }
        }
	}

    /**
     * Puts value into a ContentValues under the column value, converted according to c. It then
     * updates every sys_params row whose param equals paramName, or, if there is none, inserts one
     * new row with both param and value. The instance must already be open; this method takes no
     * lock and starts no transaction, which putParam supplies. Example: writeParam(db, "X", true,
     * Boolean.class) stores 1, and with false it stores 0.
     */
    static public void writeParam(DatabaseHelper db, String paramName, Object value, Class c){
        ContentValues values = new ContentValues();
        // This query only tests whether a row for paramName already exists; its value column is
        // never read.
        Cursor cursor = db.database.query("sys_params", new String[]{"value"}, "param=?",
                new String[]{paramName}, null, null, null);
        if (c.equals(Boolean.class)) {
            // Unboxing throws NullPointerException when value is null, and the cast throws
            // ClassCastException when value is not a Boolean. The same cast rule holds in each
            // numeric branch; for example, an Integer passed with Long.class fails.
            Integer bln = ((Boolean) value) ? 1 : 0;
            values.put("value", bln);
        } else if (c.equals(Short.class)) {
            values.put("value", (Short) value);
        } else if (c.equals(Integer.class)) {
            Integer i = (Integer) value;
            values.put("value", i);
        } else if (c.equals(Long.class)) {
            values.put("value", (Long) value);
        } else if (c.equals(Float.class)) {
            values.put("value", (Float) value);
        } else if (c.equals(Double.class)) {
            values.put("value", (Double) value);
        } else if (c.equals(String.class)) {
            // String.valueOf accepts any object, so this branch never fails on type. A null value
            // is stored as the four-letter text null, not as SQL NULL.
            values.put("value", String.valueOf(value));
        }
        // The cursor is closed before the write, so the update or insert does not run while this
        // query's cursor is still open.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        // The choice rests on the lookup made before the values were built. Without a surrounding
        // transaction or lock, such as the ones putParam supplies, the table could change in
        // between.
        if (exists) {
            // Every row with this param is updated, so duplicate rows all receive the new value,
            // while readParam only ever reads the first of them.
            db.database.update("sys_params",
                    values, "param=?", new String[]{paramName});
        } else {
            // The param column is set only on the insert path. The update path selects its rows by
            // param in the WHERE clause and leaves that column unchanged.
            values.put("param", paramName);
            db.database.insert("sys_params",
                    null, values);
        }
    }

	/**
	 * Only logs. When oldVersion is lower than dbVersion, it writes both numbers to logcat and to
	 * AppUtils.writeLog; an equal or higher oldVersion produces nothing. It changes no data, and
	 * upgradeSchema calls it just before stamping DB_VERSION. Example: oldVersion 5 with dbVersion
	 * 7 logs onUpgrade oldVersion 5 newVersion 7.
	 */
	public void checkVersion(int oldVersion) {
        if (oldVersion < dbVersion) {
            Log.v("SqliteDBHelper", "onUpgrade 1 oldVersion " + oldVersion + " newVersion " + dbVersion);
            AppUtils.writeLog("onUpgrade oldVersion " + oldVersion + " newVersion " + dbVersion);
        }
    }

    /**
     * Returns the folder, ending in a slash, where the database file should be opened. It orders
     * two candidates, the platform's own database folder and the databases folder under
     * AppUtils.getAppDataPath, into a preferred folder and a fallback. If the file is missing from
     * the preferred folder but present in the fallback, it flips the prefMoveDB preference and
     * returns the fallback instead.
     */
    @Override
    protected String getDirectory(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the preference is absent this reads 0, which keeps the platform folder preferred.
        // Any other value prefers the app-data folder, but only while external storage is
        // available.
        int moveDb = prefs.getInt("prefMoveDB", 0);
        String dbDir = AppUtils.getAppDataPath("databases/");
        // getDatabasePath gives the full path of the file; getParent removes the file name, and
        // the trailing slash lets fileName be appended directly below.
        String primaryDir = context.getDatabasePath(fileName).getParent() + "/";
        // the database stays in the internal folder unless moving is enabled and external storage is usable
        if (moveDb == 0 || !AppUtils.isExternalStorageAvailable()) {
            // After this swap, dbDir holds the preferred folder and primaryDir the fallback,
            // whichever branch ran.
            String internalDir = primaryDir;
            primaryDir = dbDir;
            dbDir = internalDir;
        }

        // test is the file in the preferred folder and test2 the file in the fallback folder.
        File test = new File(dbDir + fileName);
        File test2 = new File(primaryDir + fileName);

        // A file in both folders, or in neither, leaves the preferred folder as the answer; only a
        // file found solely in the fallback switches. Example: prefMoveDB is 1, external storage
        // is available, and the file is only in the platform folder. The preference becomes 0 and
        // the platform folder is returned.
        if (!test.exists() && test2.exists()) {
            // The flag is flipped relative to the value read above: 0 becomes 1 and anything else
            // becomes 0. commit writes it synchronously, so the next call already sees the new
            // setting.
            prefs.edit().putInt("prefMoveDB", moveDb == 0 ? 1 : 0).commit();
            Log.v("SqliteDBHelper", "fix another db path in settings");
            dbDir = primaryDir;
        }
        return dbDir;
    }

    /**
     * Before running the inherited copy, deletes each image file named in
     * products_temp.picture_name from the products_pics folder under the app-data path. It reads
     * through the currently open database, so it needs an open instance in which products_temp
     * exists.
     */
    @Override
    public void copyFromAssets() throws IOException {
        Cursor cursor = database.query("products_temp",
                new String[]{"picture_name"}, null, null, null, null, null);
        // A NULL picture_name becomes the text null in the path and matches no file. Names with no
        // file on disk are simply passed over.
        while (cursor.moveToNext()) {
            String picName = cursor.getString(cursor.getColumnIndex("picture_name"));
            String pic = AppUtils.getAppDataPath("products_pics/" + picName);
            File file = new File(pic);
            // The result of delete is not checked, so a file that cannot be removed stays in place
            // with no report.
            if (file.exists())
                file.delete();
        }
        cursor.close();
        // Runs last, after the listed files are handled and the cursor is closed; an exception
        // thrown while reading the cursor skips it.
        super.copyFromAssets();
    }

    /**
     * Brings the open database to the current layout in fixed stages: create missing tables, add
     * missing columns, seed missing rows in columns, drop the by_store row, run column migrations
     * that also fill data, rebuild matrix when its first index is unique, index sellspeed, and
     * stamp DB_VERSION. Each stage checks the current state first, so a second run on an
     * up-to-date database changes nothing. Stages up to the tasks migration log failures and carry
     * on. The matrix, sellspeed and version stages have no catch, so their exceptions leave the
     * method.
     */
    public void upgradeSchema() {
        Log.v("SqliteDBHelper", "doUpgrade");
        // Pairs of table name and column definition list. Each even index holds a name, and the
        // next index holds the text placed inside CREATE TABLE name ( ... ). The length must stay
        // even or the loop reads past the end. A table that already exists is left untouched even
        // if its definition here differs, so new columns for existing tables belong in the alters
        // list below.
        String tables[] = {
            "price_on_customer",
                "id_product VARCHAR(36), id_customer VARCHAR(36), custom_price NUMERIC(15, 8), discount NUMERIC(15, 4)",
            "messages",
                "id_message VARCHAR(36), message_datetime DATETIME, message_text VARCHAR(1000), is_read INT DEFAULT (0)",
            "discounts",
                "id_discount CHAR(36),  discount_info VARCHAR(100), discount_date datetime",
            "products_temp",
                "id_product CHAR(36),  picture_name VARCHAR(50), picture_datetime DATETIME, flag INT DEFAULT 0",
            "product_pt",
                "id_product VARCHAR(36),  id_pt VARCHAR(36), price NUMERIC(15, 2), id_storage CHAR(36)",
            "price_type",
                "id_pt VARCHAR(36), pt_name VARCHAR(50)",
            "storage",
                "id_storage CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(100), master INT DEFAULT 0",
            "payments",
                "id_payment VARCHAR(36), id_customer VARCHAR(36), id_address VARCHAR(36), payment NUMERIC(15, 2), comment VARCHAR(150), requests VARCHAR(500), is_send INT DEFAULT(0), to_send INT DEFAULT(0), payment_date DATE",
            "product_pt_customer",
                "id_customer CHAR(36), id_product CHAR(36), id_pt CHAR(36), id_address CHAR(36)",
            "remains",
                "id_remain CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), status VARCHAR(30), rem_datetime DATETIME, id_location CHAR(36)",
            "remain_data",
                "id_remain_data CHAR(36) PRIMARY KEY NOT NULL, id_remain CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "temp_remain_data",
                "id_remain_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_remain CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "documents",
                "uid INT PRIMARY KEY NOT NULL, idDocument CHAR(36), visibility INT",
            "photoreports",
                "id_report CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), status VARCHAR(30), pr_datetime DATETIME, id_type CHAR(36)",
            "photoreport_data",
                "id_report_data CHAR(36) PRIMARY KEY NOT NULL, id_report CHAR(36), reportImage VARCHAR(100), reportComment VARCHAR(100)",
            "temp_photoreport_data",
                "id_report_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_report CHAR(36), reportImage VARCHAR(100), reportComment VARCHAR(100)",
            "writeoff",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), record_datetime DATETIME",
            "writeoff_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "temp_writeoff_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "debt",
                "id_customer CHAR(36), name VARCHAR(256), record_datetime DATETIME, dsum NUMERIC(15, 4)",
            "debt_unpaid",
                "id_customer CHAR(36), name VARCHAR(256), record_datetime DATETIME, dsum NUMERIC(15, 4)",
            "encashment",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), payment NUMERIC(15, 4), id_collector CHAR(36), comment VARCHAR(150), status VARCHAR(30), record_datetime DATETIME",
            "refunds",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), type CHAR(36), status VARCHAR(30), record_datetime DATETIME",
            "refunds_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_product CHAR(36), data_type VARCHAR(36), count FLOAT(15, 4)",
            "temp_refunds_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), data_type VARCHAR(36), count FLOAT(15, 4)",
            "refund_type",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(36)",
            "unit_type",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(36)",
            "equipment",
                "id_equipment  CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(100), id_equip_type CHAR(36)",
            "customers_equipment",
                "id_customer CHAR(36), id_address CHAR(36), id_equipment CHAR(36)",
            "equipment_params",
                "id_equip_type CHAR(36) NOT NULL, id_param CHAR(36) NOT NULL, label VARCHAR(30) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(100), control_params VARCHAR(200), visibility INT NOT NULL DEFAULT 1, PRIMARY KEY (id_equip_type, id_param)",
            "passon_equip",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), type INT NOT NULL DEFAULT 1, status VARCHAR(30), record_datetime DATETIME",
            "passon_equip_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_equipment CHAR(36), price FLOAT(15, 4)",
            "inventory_equip",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), comment VARCHAR(150), status VARCHAR(30), record_datetime DATETIME",
            "inventory_equip_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_equipment CHAR(36), id_param CHAR(36), value VARCHAR(100)",
            "temp_inventory_equip_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_equipment CHAR(36), id_param CHAR(36), value VARCHAR(100)",
            "customers_params",
                "id_param CHAR(36) NOT NULL, label VARCHAR(50) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(200), control_params VARCHAR(200), edited INT NOT NULL DEFAULT 0",
            "customers_params_data",
                "id_customer CHAR(36) NOT NULL, id_param CHAR(36) NOT NULL, value VARCHAR(200)",
            "edited_customers",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_customer CHAR(36) NOT NULL, name VARCHAR(100), status VARCHAR(30), record_action INT NOT NULL DEFAULT 0, record_datetime DATETIME",
            "edited_customers_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_param CHAR(36) NOT NULL, value VARCHAR(200)",
            "matrix",
                "id_record CHAR(36), name VARCHAR(100) NOT NULL, id_customer CHAR(36), id_address CHAR(36), main INT NOT NULL DEFAULT 0",
            "matrix_data",
                "id_record CHAR(36) NOT NULL, id_product VARCHAR(100) NOT NULL, color INT NOT NULL DEFAULT 0",
            "product_pt_category",
                "id_category CHAR(36), id_pt VARCHAR(36), id_customer CHAR(36), id_address CHAR(36)",
            "cash_collectors",
                "id_collector CHAR(36), name VARCHAR(100), name_lower VARCHAR(100), id_customer CHAR(36)",
            "multipayment",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, comment VARCHAR(150), status VARCHAR(30), record_datetime DATETIME",
            "multipayment_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_customer CHAR(36), payment NUMERIC(15, 4), comment VARCHAR(150)",
            "pictures_to_upload",
                "picture_name VARCHAR(50), flag INT NOT NULL DEFAULT 1",
            "serial_numbers",
                "id_serial CHAR(36), id_storage CHAR(36) DEFAULT '0', id_product CHAR(36), sold_date DATETIME, activate_date DATETIME, mobile_number CHAR(36), id_customer CHAR(36), code1c CHAR(36)",
            "serial_sold_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_request CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "temp_serial_sold_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_request CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "supply",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), req_sum NUMERIC(15, 4), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000)",
            "supply_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4), price FLOAT(15, 4), req_sum FLOAT(15, 4)",
            "temp_supply_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4), price FLOAT(15, 4), req_sum FLOAT(15, 4)",
            "reg_form",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), count NUMERIC(15, 4), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000)",
            "reg_form_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "temp_reg_form_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), count FLOAT(15, 4)",
            "serial_active_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "temp_serial_active_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "serial_supply_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "temp_serial_supply_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "tasks",
                "id_task CHAR(36), id_customer CHAR(36), id_address CHAR(36), name VARCHAR(100), address VARCHAR(100), date DATETIME, subject VARCHAR(1000), document_type CHAR(36), accept INT NOT NULL DEFAULT 0, comment VARCHAR(512), flag INT NOT NULL DEFAULT 0, task_type INT NOT NULL DEFAULT 0",
            "tasks_data",
                "id_task CHAR(36), idDocument CHAR(36), id_location CHAR(36), date DATETIME, comment VARCHAR(512), to_send INT NOT NULL DEFAULT 0, is_send INT NOT NULL DEFAULT 0, status INT NOT NULL DEFAULT 0",
            "worksheet",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_type CHAR(36), id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), record_datetime DATETIME, id_location CHAR(36), to_send INT NOT NULL DEFAULT 0",
            "worksheet_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_param CHAR(36) NOT NULL, value VARCHAR(200), is_send INT NOT NULL DEFAULT 0",
            "worksheet_params",
                "id_type CHAR(36), id_param CHAR(36) NOT NULL, label VARCHAR(50) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(200), control_params VARCHAR(200)",
            "worksheet_types",
                "id_type CHAR(36), name VARCHAR(50)",
            "templates",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value VARCHAR(256)",
            "discounts_product",
                "id_discount CHAR(36), begin_date DATETIME, end_date DATETIME, name VARCHAR(100), description VARCHAR(1024)",
            "discounts_product_data",
                "id_customer CHAR(36), id_product CHAR(36), id_discount CHAR(36)",
            "statuses",
                "id_status CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(256), color CHAR(10), lock_ids VARCHAR(1024), time INT NOT NULL DEFAULT 0",
            "statuses_place",
                "label VARCHAR(1024)",
            "statuses_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_status CHAR(36), date DATETIME, status INT NOT NULL DEFAULT 0, to_send INT NOT NULL DEFAULT 0, is_send INT NOT NULL DEFAULT 0",
            "vehicles_req",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "vehicles_req_data",
                "id_record_data CHAR(36) PRIMARY KEY NOT NULL, id_record CHAR(36), id_type CHAR(36), id_view CHAR(36), _id CHAR(36), count FLOAT(15, 4), time FLOAT(15, 4), date DATETIME",
            "temp_vehicles_req_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_type CHAR(36), id_view CHAR(36), _id CHAR(36), count FLOAT(15, 4), time FLOAT(15, 4), date DATETIME",
            "vehicle_types",
                "id_type CHAR(36), name VARCHAR(256)",
            "vehicle_views",
                "id_type CHAR(36), id_view CHAR(36), name VARCHAR(256)",
            "employees",
                "_id CHAR(36) PRIMARY KEY NOT NULL, label VARCHAR(256)",
            "client_employees",
                "id_customer CHAR(36), id_employee CHAR(36)",
            "calculation_types",
                "_id CHAR(36) PRIMARY KEY NOT NULL, label VARCHAR(256), default_value INT NOT NULL DEFAULT 0",
            "shift_types",
                "_id CHAR(36) PRIMARY KEY NOT NULL, label VARCHAR(256), default_value INT NOT NULL DEFAULT 0",
            "dt_sheet",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "dt_sheet_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_employee CHAR(36), time CHAR(5), begin_date DATETIME, end_date DATETIME, id_calc CHAR(36), id_shift CHAR(36), id_customer CHAR(36)",
            "temp_dt_sheet_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_employee CHAR(36), time CHAR(5), begin_date DATETIME, end_date DATETIME, id_calc CHAR(36), id_shift CHAR(36), id_customer CHAR(36)",
            "works_req",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "works_req_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_view CHAR(36), count NUMERIC(15, 4)",
            "work_types",
                "id_view CHAR(36) PRIMARY KEY NOT NULL, label VARCHAR(256), measure VARCHAR(50)",
            "work_clients",
                "id_customer CHAR(36), id_view CHAR(36), count NUMERIC(15, 4)",
            "serial_new_data",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), id_serial CHAR(36)",
            "document_tabs",
                "_id CHAR(36), name VARCHAR(256)",
            "documents_deleted",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, document_type CHAR(36)",
            "similar_product",
                "id_product CHAR(36), id_similar CHAR(36)",
            "ignore_send_documents",
                "_id CHAR(36), document_type CHAR(36)",
            "base_product",
                "id_customer CHAR(36), id_address CHAR(36), id_product CHAR(36)",
            "remains_report",
                "id_remain CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), status VARCHAR(30), rem_datetime DATETIME, id_location CHAR(36), address VARCHAR(100), name VARCHAR(100), message VARCHAR(1000), to_send INT NOT NULL DEFAULT 0, color INT NOT NULL DEFAULT -1",
            "remains_params",
                "id_param CHAR(36) NOT NULL, label VARCHAR(50) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(200), control_params VARCHAR(200)",
            "remains_params_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_param CHAR(36) NOT NULL, value VARCHAR(200), is_send INT NOT NULL DEFAULT 0",
            "contracts",
                "id_contract CHAR(36) PRIMARY KEY NOT NULL, name VARCHAR(256)",
            "contracts_product",
                "id_contract CHAR(36), id_product CHAR(36)",
            "merchandising",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), id_contract CHAR(36), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "merchandising_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_product CHAR(36), count_first FLOAT(15, 4), count_second FLOAT(15, 4)",
            "merchandising_photo",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), image VARCHAR(100), type INT NOT NULL DEFAULT 0, is_send INT NOT NULL DEFAULT 0",
            "client_contracts",
                "id_contract CHAR(36) NOT NULL, id_customer CHAR(36), id_address CHAR(36), name VARCHAR(256), id_pt CHAR(36), req_sum  NUMERIC(15, 4), sum_notify NUMERIC(15, 4), sum_max NUMERIC(15, 4), blocked INT NOT NULL DEFAULT 0",
            "writeoff_params",
                "id_param CHAR(36) NOT NULL, label VARCHAR(50) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(200), control_params VARCHAR(200)",
            "writeoff_params_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_param CHAR(36) NOT NULL, value VARCHAR(200), is_send INT NOT NULL DEFAULT 0",
            "attributes",
                "id_attribute CHAR(36) NOT NULL, name VARCHAR(256)",
            "product_attributes",
                "id_product CHAR(36) NOT NULL, id_attribute CHAR(36) NOT NULL, value VARCHAR(200)",
            "nomen_units",
                "id_record CHAR(36), name VARCHAR(36), id_product CHAR(36), count NUMERIC(15, 4), weight NUMERIC(15, 8)",
            "sales_plan",
                "title VARCHAR(256), id_category CHAR(36), plan VARCHAR(50), plan_day VARCHAR(50), fact_day VARCHAR(50), fact VARCHAR(50), failure VARCHAR(50), forecast VARCHAR(50)",
            "client_categories",
                "id_category CHAR(36) PRIMARY KEY NOT NULL, id_parent CHAR(36), name VARCHAR(50), minAmount NUMERIC(15, 4)",
            "registry_encashment",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, begin_date DATETIME, end_date DATETIME, count NUMERIC(15, 4), type CHAR(36), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "registry_encashment_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), idDocument CHAR(36)",
            "registry_encashment_photo",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), image VARCHAR(100), is_send INT NOT NULL DEFAULT 0",
            "delivery_address",
                "id_customer CHAR(36), id_address CHAR(36), position INT NOT NULL DEFAULT 0, name VARCHAR(256), address VARCHAR(256), sector VARCHAR(128)",
            "delivery_address_data",
                "id_customer CHAR(36), id_address CHAR(36), position INT NOT NULL DEFAULT 0, name VARCHAR(256), address VARCHAR(256), sector VARCHAR(128), is_send INT NOT NULL DEFAULT 0",
            "other_documents",
                "id_customer CHAR(36), name VARCHAR(256), record_datetime DATETIME, dsum NUMERIC(15, 4), _id CHAR(36)",
            "custom_params_list",
                "_id CHAR(36), id_param CHAR(36), value VARCHAR(256)",
            "realization",
                "_id CHAR(36), date DATETIME, id_customer CHAR(36), id_address CHAR(36), name VARCHAR(256), address VARCHAR(256), req_sum  NUMERIC(15, 4), comment VARCHAR(512)",
            "realization_data",
                "id_record CHAR(36), _id CHAR(36), id_product CHAR(36), name VARCHAR(256), place_measure VARCHAR(50), place_count NUMERIC(15, 4), measure VARCHAR(50), count NUMERIC(15, 4), price NUMERIC(15, 4), discount NUMERIC(15, 4), req_sum NUMERIC(15, 4)",
            "sales_history",
                "id_customer CHAR(36), id_address CHAR(36), id_product CHAR(36), req_sum NUMERIC(15, 4), weight NUMERIC(15, 4), count NUMERIC(15, 4), date DATETIME",
            "tasks_params",
                "id_param CHAR(36) NOT NULL, label VARCHAR(50) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(200), control_params VARCHAR(200), func VARCHAR(1024), edited INT NOT NULL DEFAULT 1",
            "tasks_params_data",
                "id_task CHAR(36), id_param CHAR(36), value VARCHAR(256), is_send INT NOT NULL DEFAULT 1",
            "equipment_data",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "equipment_data_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_equipment CHAR(36), id_param CHAR(36), value VARCHAR(100), is_send INT NOT NULL DEFAULT 0",
            "temp_equipment_data_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_equipment CHAR(36), id_param CHAR(36), value VARCHAR(100)",
            "equipment_data_params",
                "id_param CHAR(36) NOT NULL, label VARCHAR(30) NOT NULL, type VARCHAR(30) NOT NULL, default_value VARCHAR(100), control_params VARCHAR(200), visibility INT NOT NULL DEFAULT 1, flag INT NOT NULL DEFAULT 0",
            "product_groups",
                "_id CHAR(36) NOT NULL, name VARCHAR(256)",
            "competitors",
                "_id CHAR(36) NOT NULL, name VARCHAR(256)",
            "groups_data",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "groups_data_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), count NUMERIC(15, 4), piece NUMERIC(15, 4), comment VARCHAR(256)",
            "temp_groups_data_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), count NUMERIC(15, 4), piece NUMERIC(15, 4), comment VARCHAR(256)",
            "group_competitors",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_customer CHAR(36)",
            "temp_group_competitors",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_customer CHAR(36)",
            "group_products",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_product CHAR(36)",
            "temp_group_products",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_product CHAR(36)",
            "group_products_count",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_product CHAR(36), count NUMERIC(15, 4)",
            "temp_group_products_count",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_group CHAR(36), id_product CHAR(36), count NUMERIC(15, 4)",
            "customer_discounts",
                "id_customer CHAR(36), id_address CHAR(36), id_product CHAR(36), price NUMERIC(15, 4), discount NUMERIC(15, 4)",
            "product_types",
                "_id INT, name VARCHAR(256)",
            "request_category_plan",
                "id_record CHAR(36), id_category CHAR(36), value NUMERIC(15, 4)",
            "tasks_statuses",
                "id_record CHAR(36), id_location CHAR(36), old_status INT NOT NULL DEFAULT 0, new_status INT NOT NULL DEFAULT 0, fact_datetime DATETIME",
            "photoreport_types",
                "_id CHAR(36), name VARCHAR(256)",
            "firms",
                "_id CHAR(36), name VARCHAR(256), address_l VARCHAR(256), address_f VARCHAR(256), bank_name VARCHAR(256), bank_bik CHAR(36), calc_r CHAR(36), corr_r CHAR(36), innkpp1 CHAR(36), code1c CHAR(36), boss_name VARCHAR(36), entrepreneur_name VARCHAR(36), bookkeeper_name VARCHAR(36), economic_entity VARCHAR(64)",
            "receiptpayment",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, id_address CHAR(36), id_customer CHAR(36), address VARCHAR(100), name VARCHAR(100), type VARCHAR(30), status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "receiptpayment_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_param CHAR(36), value VARCHAR(256)",
            "series_request_data",
                "id_request CHAR(36), id_product CHAR(36), id_series CHAR(36), temp_count FLOAT(15, 4)",
            "temp_series_request_data",
                "id_request CHAR(36), id_product CHAR(36), id_series CHAR(36), temp_count FLOAT(15, 4)",
            "expired_debt",
                "id_customer CHAR(36), req_sum NUMERIC(15, 4), date DATETIME, debt_days NUMERIC(15, 4)",
            "matching_expired_debt",
                "id_record CHAR(36) PRIMARY KEY NOT NULL, status VARCHAR(30), to_send INT NOT NULL DEFAULT 0, record_datetime DATETIME, id_location CHAR(36), message VARCHAR(1000), color INT NOT NULL DEFAULT -1",
            "matching_expired_debt_data",
                "id_record_data INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_record CHAR(36), id_customer CHAR(36), req_sum NUMERIC(15, 4), date DATETIME, payment_date DATETIME, payment NUMERIC(15, 4), comment VARCHAR(256)",
            "pdz_requests",
                "id_record CHAR (36) PRIMARY KEY NOT NULL, id_address CHAR (36), id_customer CHAR (36), address VARCHAR (100), name VARCHAR (100), pdz_request_limit FLOAT(15, 4), pdz_request_block INT, pdz_request_days INT, pdz_close_date DATETIME, pdz_comment_ta VARCHAR (512), status VARCHAR (512), record_datetime DATETIME"
        };
        // Steps by two, so i is always a table name and i + 1 its definition.
        for (int i = 0; i < tables.length; i += 2) {
            String table = tables[i];
            String create = tables[i + 1];
            if (!tableExists(table))
            {
                // Each table gets its own transaction, so a definition that fails is rolled back
                // and logged while the tables around it are still created. Example: with messages
                // missing, the SQL run is CREATE TABLE messages (id_message VARCHAR(36),
                // message_datetime DATETIME, message_text VARCHAR(1000), is_read INT DEFAULT
                // (0));.
                database.beginTransaction();
                try {
                    database.execSQL("CREATE TABLE " + table + " (" + create + ");");
                    Log.v("SqliteDBHelper", table + " created");
                    // Reached only if execSQL did not throw. Without this call, endTransaction
                    // rolls the statement back; the same pattern guards every transaction in this
                    // method.
                    database.setTransactionSuccessful();
                }  catch (Exception e) {
                    // The error is reported and written to the app log with the table name, then
                    // the loop moves on. The table stays missing and is tried again on the next
                    // run.
                    Crashlytics.logException(e);
                    AppUtils.writeLog("ERROR doUpgrade " + table + ": " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }

        // Triples of table, column and column type for ALTER TABLE ... ADD COLUMN; the length must
        // stay a multiple of three. hasColumn skips columns already present, including those the
        // CREATE definitions above give to new tables. SQLite refuses to add a NOT NULL column
        // without a non-null default, which is why every NOT NULL type here carries a DEFAULT. It
        // also cannot add a PRIMARY KEY or UNIQUE column this way.
        String alters[] = {
            "price_on_customer", "discount", "NUMERIC(15, 4)",
            "requests", "req_sum", "NUMERIC(15, 4)",
            "requests", "req_weight", "NUMERIC(15, 4)",
            "requests", "req_positions", "INT",
            "requests", "req_count", "INT",
            "requests", "id_storage", "CHAR(36)",
            "requests", "id_pt", "VARCHAR(36)",
            "requests", "color", "INT NOT NULL DEFAULT -1",
            "requests", "payment", "NUMERIC(15, 2)",
            "requests", "id_contract", "CHAR(36)",
            "requests", "filename", "CHAR(50)",
            "requests", "id_delivery_address", "CHAR(36)",
            "requests", "product_type", "INT",
            "requests", "idDocument", "CHAR(36)",
            "requests", "source", "CHAR(36)",
            "custom_params", "required_param", "INT",
            "custom_params", "visibility", "INT NOT NULL DEFAULT 0",
            "products_temp", "id_record", "CHAR(36)",
            "products_temp", "is_send", "INT DEFAULT 0",
            "address", "id_pt", "VARCHAR(36)",
            "address", "status", "CHAR(50)",
            "address", "color", "CHAR(36)",
            "address", "blocked", "INT NOT NULL DEFAULT 0",
            "products", "picture_name", "VARCHAR(50)",
            "products", "picture_datetime", "DATETIME",
            "products", "color", "INT NOT NULL DEFAULT 0",
            "products", "product_type", "INT NOT NULL DEFAULT 0",
            "products", "min_count", "FLOAT(15, 4) NOT NULL DEFAULT 0",
            "products", "min_count2", "FLOAT(15, 4) NOT NULL DEFAULT 0",
            "products", "id_pt_Cost", "VARCHAR(36)",
            "products", "profit", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "products", "barcode", "VARCHAR(36)",
            "products", "measure", "VARCHAR(50)",
            "products", "lock_discount", "INT NOT NULL DEFAULT 0",
            "products", "description", "VARCHAR(1024)",
            "products", "min_price", "FLOAT(15, 8)",
            "products", "tax_level", "NUMERIC(15, 4)",
            "products", "id_pt_min", "VARCHAR(36)",
            "columns", "sort_flag", "INT DEFAULT 0",
            "series", "id_storage", "CHAR(36) DEFAULT '0'",
            "storage", "master", "INT DEFAULT 0",
            "storage", "visibility", "INT NOT NULL DEFAULT 1",
            "temp_request_data", "id_pt", "VARCHAR(36)",
            "temp_request_data", "temp_price", "NUMERIC(15, 4)",
            "temp_request_data", "price_edited", "INT NOT NULL DEFAULT 0",
            "temp_request_data", "discount", "NUMERIC(15,4) NOT NULL DEFAULT 0",
            "temp_request_data", "price_client", "NUMERIC(15, 4)",
            "temp_request_data", "comment", "VARCHAR(256)",
            "temp_request_data", "message", "VARCHAR(256)",
            "temp_request_data", "price_discount", "NUMERIC(15, 4)",
            "temp_request_data", "of_base", "INT NOT NULL DEFAULT 1",
            "temp_request_data", "id_discount", "VARCHAR(36)",
            "temp_request_data", "id_measure", "VARCHAR(36)",
            "request_data", "id_pt", "VARCHAR(36)",
            "request_data", "price", "NUMERIC (15, 4)",
            "request_data", "price_edited", "INT NOT NULL DEFAULT 0",
            "request_data", "discount", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "request_data", "price_client", "NUMERIC (15, 4)",
            "request_data", "comment", "VARCHAR(256)",
            "request_data", "message", "VARCHAR(256)",
            "request_data", "of_base", "INT NOT NULL DEFAULT 0",
            "request_data", "id_discount", "VARCHAR(36)",
            "request_data", "id_measure", "VARCHAR(36)",
            "remains", "message", "VARCHAR(1000)",
            "remains", "to_send", "INT NOT NULL DEFAULT 0",
            "remains", "color", "INT NOT NULL DEFAULT -1",
            "photoreports", "id_location", "CHAR(36)",
            "photoreports", "message", "VARCHAR(1000)",
            "photoreports", "to_send", "INT NOT NULL DEFAULT 0",
            "photoreports", "color", "INT NOT NULL DEFAULT -1",
            "photoreports", "id_visitplan", "CHAR(36)",
            "photoreports", "id_type", "CHAR(36)",
            "writeoff", "id_location", "CHAR(36)",
            "writeoff", "message", "VARCHAR(1000)",
            "writeoff", "to_send", "INT NOT NULL DEFAULT 0",
            "writeoff", "color", "INT NOT NULL DEFAULT -1",
            "writeoff", "writeoff_datetime", "DATETIME",
            "writeoff", "comment", "VARCHAR(1000)",
            "customers", "name_lower", "VARCHAR(256)",
            "customers", "id_pt", "VARCHAR(36)",
            "customers", "status", "CHAR(50)",
            "customers", "color", "CHAR(36)",
            "customers", "blocked", "INT NOT NULL DEFAULT 0",
            "customers", "debt_days", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "customers", "id_storage", "CHAR(36)",
            "customers", "req_params", "VARCHAR(200)",
            "customers", "profit", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "customers", "minAmount", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "customers", "source", "CHAR(36)",
            "customers", "rebate", "NUMERIC(15, 4) NOT NULL DEFAULT 0",
            "customers", "id_category", "CHAR(36)",
            "encashment", "id_collector", "CHAR(36)",
            "encashment", "message", "VARCHAR(1000)",
            "encashment", "color", "INT NOT NULL DEFAULT -1",
            "refunds", "id_location", "CHAR(36)",
            "refunds", "message", "VARCHAR(1000)",
            "refunds", "to_send", "INT NOT NULL DEFAULT 0",
            "refunds", "color", "INT NOT NULL DEFAULT -1",
            "refunds", "idDocument", "VARCHAR(512)",
            "refunds_data", "filename", "CHAR(50)",
            "refunds_data", "comment", "CHAR(1000)",
            "refunds_data", "record_datetime", "DATETIME",
            "refunds_data", "r_type", "VARCHAR(36)",
            "temp_refunds_data", "filename", "CHAR(50)",
            "temp_refunds_data", "comment", "CHAR(1000)",
            "temp_refunds_data", "record_datetime", "DATETIME",
            "temp_refunds_data", "r_type", "VARCHAR(36)",
            "passon_equip", "id_location", "CHAR(36)",
            "passon_equip", "message", "VARCHAR(1000)",
            "passon_equip", "to_send", "INT NOT NULL DEFAULT 0",
            "passon_equip", "color", "INT NOT NULL DEFAULT -1",
            "inventory_equip", "id_location", "CHAR(36)",
            "inventory_equip", "message", "VARCHAR(1000)",
            "inventory_equip", "to_send", "INT NOT NULL DEFAULT 0",
            "inventory_equip", "color", "INT NOT NULL DEFAULT -1",
            "edited_customers", "message", "VARCHAR(1000)",
            "edited_customers", "to_send", "INT NOT NULL DEFAULT 0",
            "edited_customers", "color", "INT NOT NULL DEFAULT -1",
            "matrix", "main", "INT NOT NULL DEFAULT 0",
            "price_type", "id_base", "VARCHAR(36)",
            "price_type", "coeff", "NUMERIC (15, 3)",
            "price_type", "round_side", "INT",
            "request_params", "is_send", "INT NOT NULL DEFAULT 0",
            "serial_numbers", "code1c", "CHAR(36)",
            "supply", "id_storage", "CHAR(36)",
            "supply", "color", "INT NOT NULL DEFAULT -1",
            "reg_form", "color", "INT NOT NULL DEFAULT -1",
            "tasks", "flag", "INT NOT NULL DEFAULT 0",
            "tasks", "task_type", "INT NOT NULL DEFAULT 0",
            "tasks", "address", "VARCHAR(100)",
            "tasks", "name", "VARCHAR(100)",
            "tasks", "filename", "CHAR(50)",
            "tasks", "end_date", "DATETIME",
            "tasks", "id_parent_task", "CHAR(36)",
            "tasks", "updated", "INT NOT NULL DEFAULT 0",
            "tasks", "id_employee", "CHAR(36)",
            "tasks", "task_flag", "INT NOT NULL DEFAULT 0",
            "tasks", "document_types", "VARCHAR(512)",
            "tasks", "id_delivery_address", "CHAR(36)",
            "tasks", "color", "INT NOT NULL DEFAULT -1",
            "tasks_data", "status", "INT NOT NULL DEFAULT 0",
            "tasks_params", "edited", "INT NOT NULL DEFAULT 1",
            "worksheet", "id_type", "CHAR(36)",
            "worksheet_params", "id_type", "CHAR(36)",
            "statuses", "time", "INT NOT NULL DEFAULT 0",
            "statuses_data", "id_customer", "CHAR(36)",
            "statuses_data", "guid", "CHAR(36)",
            "statuses_data", "time", "DATETIME",
            "debt", "date", "DATETIME",
            "debt", "id_contract", "CHAR(36)",
            "debt_unpaid", "_id", "CHAR(36)",
            "customers_params", "debt_field", "INT NOT NULL DEFAULT 0",
            "customers_params", "new_doc_field", "INT NOT NULL DEFAULT 0",
            "customers_params", "flag", "INT NOT NULL DEFAULT 0",
            "messages", "flag", "INT NOT NULL DEFAULT 0",
            "messages", "filename", "CHAR(50)",
            "vehicles_req", "comment", "VARCHAR(256)",
            "vehicles_req_data", "message", "VARCHAR(256)",
            "vehicles_req_data", "comment", "VARCHAR(256)",
            "temp_vehicles_req_data", "comment", "VARCHAR(256)",
            "documents", "name", "name VARCHAR(50)",
            "documents", "name2", "name2 VARCHAR(50)",
            "dt_sheet_data", "id_customer", "CHAR(36)",
            "sellspeed", "ship_price", "FLOAT(15, 8)",
            "sellspeed", "shipping_date", "DATETIME",
            "matrix_data", "price", "FLOAT(15, 8)",
            "employees", "flag", "INT NOT NULL DEFAULT 0",
            "client_contracts", "id_pt", "CHAR(36)",
            "client_contracts", "req_sum", "NUMERIC(15, 4)",
            "client_contracts", "sum_notify", "NUMERIC(15, 4)",
            "client_contracts", "sum_max", "NUMERIC(15, 4)",
            "client_contracts", "blocked", "INT NOT NULL DEFAULT 0",
            "categories", "minAmount", "NUMERIC(15, 4)",
            "payments", "idDocument", "VARCHAR(512)",
            "payments", "is_encashed", "INT NOT NULL DEFAULT 0",
            "payments", "status", "VARCHAR(30)",
            "payments", "message", "VARCHAR(1000)",
            "payments", "color", "INT NOT NULL DEFAULT -1",
            "delivery_address_data", "id_customer", "CHAR(36)",
            "delivery_address_data", "position", "INT NOT NULL DEFAULT 0",
            "product_pt_customer", "id_address", "CHAR(36)",
            "customer_discounts", "discount", "NUMERIC(15, 4)",
            "groups_data", "comment", "VARCHAR(512)",
            "groups_data", "end_date", "DATETIME",
            "tasks_statuses", "fact_datetime", "DATETIME",
            "product_pt", "id_storage", "CHAR(36)",
            "sales_history", "count", "NUMERIC(15, 4)",
            "expired_debt", "debt_days", "NUMERIC(15, 4)",
            "visitplan", "visited", "INT NOT NULL DEFAULT 0"
        };
        for (int i = 0; i < alters.length; i += 3) {
            String table = alters[i];
            String column = alters[i + 1];
            String type = alters[i + 2];
            // Only missing columns are added, so an entry for a column that already exists costs
            // one check and nothing more.
            if (!hasColumn(table, column)) {
                database.beginTransaction();
                try {
                    // The type text is appended verbatim after the column name. For example, the
                    // first entry runs ALTER TABLE price_on_customer ADD COLUMN discount
                    // NUMERIC(15, 4).
                    database.execSQL("ALTER TABLE " + table + " ADD COLUMN "
                            + column + " " + type);
                    Log.v("SqliteDBHelper", table + " column " + column + " added.");
                    database.setTransactionSuccessful();
                } catch (Exception exc) {
                    // A failed addition is logged as table.column and retried on the next run; the
                    // later entries still run.
                    Crashlytics.logException(exc);
                    AppUtils.writeLog("ERROR doUpgrade " + table + "." + column + ": " + exc.getMessage());
                    exc.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }

        // Pairs of a col_field key and a full row for the columns table. Each row is inserted as
        // INSERT INTO columns VALUES(row) with no column list, so it must give a value for every
        // column of that table, in table order. hasRow looks for the key in col_field, so the key
        // must be the same text the row stores there; otherwise the row is never found and is
        // inserted again on every run.
        String datas[] = {
                "total_price",
                "18,'Сумма',100,17,1,'total_price','float', 0",
                "total_weight",
                "19,'Общий вес',100,18,1,'total_weight','float', 0",
                "price_type",
                "20,'Тип цен', 100, 19, 1, 'price_type','string', 0",
                "storage_count",
                "21,'На складе', 100, 20, 1, 'storage_count','float', 0",
                "min_count",
                "22,'Кратность', 100, 21, 1, 'min_count','float', 0",
                "markup",
                "23,'Наценка', 100, 22, 1, 'markup','float', 0",
                "sumProfit",
                "24,'Начисление', 100, 23, 1, 'sumProfit','float', 0",
                "picture_name",
                "25,'Изображение', 100, 24, 1, 'picture_name','string', 0",
                "discount",
                "26,'Скидка', 80, 25, 1, 'discount','float', 0",
                "price_client",
                "27,'Цена клиента', 110, 26, 1, 'price_client','float', 0",
                "comment",
                "28,'Комментарий', 110, 27, 1, 'comment','string', 0",
                "measure",
                "29,'Единица измерения', 100, 28, 1, 'measure','string', 0",
                "message",
                "30,'Сообщение', 100, 29, 1, 'message','string', 0",
                "price_discount",
                "31,'Цена со скидкой', 110, 30, 1, 'price_discount','float', 0",
                "total_price_c",
                "32,'Сумма ц.к.', 100, 31, 1, 'total_price_c','float', 0",
                "total_price_d",
                "33,'Сумма ск', 100, 32, 1, 'total_price_d','float', 0",
                "discount1c",
                "34,'Скидка 1С', 100, 33, 0, 'discount1c','float', 0",
                "description",
                "35,'Описание', 100, 34, 0, 'description','string', 0",
                "product_price",
                "36,'Базовая цена', 100, 35, 0, 'product_price','float', 0",
                "of_base",
                "37,'От базовой', 100, 36, 0, 'of_base','string', 0",
                "action",
                "38,'Акция', 100, 37, 0, 'action','string', 0",
                "totalProfit",
                "39,'Сумма начислений', 100, 38, 1, 'totalProfit','float', 0",
                "similar",
                "40,'Аналоги', 100, 39, 0, 'similar','string', 0",
                "cost_price",
                "41,'Себестоимость', 100, 40, 0, 'cost_price','float', 0",
                "income",
                "42,'Доход', 100, 41, 0, 'income','float', 0",
                "marginality",
                "43,'Маржинальность', 100, 42, 0, 'marginality','float', 0",
                "min_price",
                "44,'М Цена', 100, 43, 0, 'min_price','float', 0",
                "total_sum",
                "45,'Итоговая сумма', 100, 44, 0, 'total_sum','float', 0",
                "ship_price",
                "46,'Последняя цена', 100, 45, 0, 'ship_price','float', 0",
                "category_name",
                "47,'Категория', 180, 46, 0, 'category_name','string', 0"
        };
        for (int i = 0; i < datas.length; i += 2) {
            String column = datas[i];
            String data = datas[i + 1];
            // A row already stored under this key is left as it is, so later edits to its labels
            // or values here do not reach databases that already have the row.
            if (!hasRow("columns", "col_field", column)) {
                database.beginTransaction();
                try {
                    // The row text is pasted into the SQL, so a single quote inside a label would
                    // have to be doubled for the statement to parse.
                    database.execSQL("INSERT INTO columns VALUES(" + data + ");");
                    database.setTransactionSuccessful();
                    Log.v("SqliteDBHelper", "Data COLUMNS." + column + " added.");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    AppUtils.writeLog("ERROR doUpdgrade COLUMNS." + column + ": " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }

        // Runs after the seeding loop and removes every columns row whose col_field is by_store.
        // The check avoids opening a transaction when there is nothing to delete.
        if (hasRow("columns", "col_field", "by_store")) {
            database.beginTransaction();
            try {
                database.execSQL("DELETE FROM columns WHERE col_field='by_store';");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.writeLog("doUpgrade(): " + e.getMessage());
            } finally {
                database.endTransaction();
            }

        }
        // request_data.price_discount is not in the alters list; it is added only here, together
        // with a fill of existing rows. The fill uses request_data.price and
        // request_data.discount, which the alters loop above adds first if they were missing.
        if (!hasColumn("request_data", "price_discount")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE request_data ADD COLUMN price_discount NUMERIC (15,4)");
                // Derives the discounted price from price and a percentage discount: a price of
                // 200 with a discount of 15 gives 200 * 85 / 100 = 170, and a NULL price gives
                // NULL. ALTER TABLE is transactional in SQLite, so a failure here also rolls back
                // the new column, and the next run sees it missing and repeats both statements.
                database.execSQL("UPDATE request_data SET price_discount=price*(100-discount)/100");
                database.setTransactionSuccessful();
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                exc.printStackTrace();
                AppUtils.writeLog(exc.getMessage());
            } finally {
                database.endTransaction();
            }
        }

        // The check looks only at address. Both address and name are added and filled in one
        // transaction, so if any statement fails, both columns are rolled back and the step is
        // retried next time.
        if (!hasColumn("remains", "address")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE remains ADD COLUMN address VARCHAR(100)");
                database.execSQL("ALTER TABLE remains ADD COLUMN name VARCHAR(100)");
                // Copies the current address text and customer name by id from the address and
                // customers tables. A row whose id has no match gets NULL, because a scalar
                // subquery that finds no row yields NULL.
                database.execSQL("UPDATE remains SET address = (SELECT address FROM address WHERE id_address=remains.id_address),"
                        + "name = (SELECT name FROM customers WHERE id_customer=remains.id_customer)");
                database.setTransactionSuccessful();
                Log.v("SqliteDBHelper", "REMAINS_TABLE column ADDRESS_NAME & CUSTOMER_NAME added.");
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                AppUtils.writeLog("doUpdgrade(): " + exc.getMessage());
                exc.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        // The same two-column addition and fill as for remains, applied to photoreports. The table
        // stage above creates photoreports, without these two columns, when it is missing.
        if (!hasColumn("photoreports", "address")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE photoreports ADD COLUMN address VARCHAR(100)");
                database.execSQL("ALTER TABLE photoreports ADD COLUMN name VARCHAR(100)");
                database.execSQL("UPDATE photoreports SET address = (SELECT address FROM address WHERE id_address=photoreports.id_address),"
                        + "name = (SELECT name FROM customers WHERE id_customer=photoreports.id_customer)");
                database.setTransactionSuccessful();
                Log.v("SqliteDBHelper", "PHOTOREPORTS_TABLE column ADDRESS_NAME & CUSTOMER_NAME added.");
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                AppUtils.writeLog("doUpdgrade(): " + exc.getMessage());
                exc.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        // The same pattern for requests. This method never creates requests, so the step relies on
        // the table already being in the file.
        if (!hasColumn("requests", "address")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE requests ADD COLUMN address VARCHAR(100)");
                database.execSQL("ALTER TABLE requests ADD COLUMN name VARCHAR(100)");
                database.execSQL("UPDATE requests SET address = (SELECT address FROM address WHERE id_address=requests.id_address)," +
                        " name = (SELECT name FROM customers WHERE id_customer=requests.id_customer)");
                database.setTransactionSuccessful();
                Log.v("SqliteDBHelper", "REQUESTS_TABLE column ADDRESS_NAME & CUSTOMER_NAME added.");
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                AppUtils.writeLog("doUpdgrade(): " + exc.getMessage());
                exc.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        // The same pattern for payments. A payments table just created above has no rows yet, so
        // the UPDATE only adds the two columns and fills nothing.
        if (!hasColumn("payments", "address")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE payments ADD COLUMN address VARCHAR(100)");
                database.execSQL("ALTER TABLE payments ADD COLUMN name VARCHAR(100)");
                database.execSQL("UPDATE payments SET address = (SELECT address FROM address WHERE id_address=payments.id_address)," +
                        "name = (SELECT name FROM customers WHERE id_customer=payments.id_customer)");
                database.setTransactionSuccessful();
                Log.v("SqliteDBHelper", "PAYMENTS column ADDRESS_NAME & CUSTOMER_NAME added.");
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                AppUtils.writeLog("doUpdgrade(): " + exc.getMessage());
                exc.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        // Only tasks is checked, yet tasks and tasks_data both get fact_datetime in the same
        // transaction, so the two columns are added together or not at all.
        if (!hasColumn("tasks", "fact_datetime")) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE tasks ADD COLUMN fact_datetime DATETIME");
                database.execSQL("ALTER TABLE tasks_data ADD COLUMN fact_datetime DATETIME");
                database.setTransactionSuccessful();
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                AppUtils.writeLog("doUpdgrade(): " + exc.getMessage());
                exc.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        Cursor cursor = database.rawQuery("PRAGMA index_list('matrix')", null);

        if (cursor.moveToFirst()){
            // A unique first index triggers a rebuild into a table with no key and no unique
            // constraint, copying the same five columns.
            if (cursor.getInt(2) == 1){
                //идет старая версия база, необходимо преобразовать
                Log.v("SqliteDBHelper", "START UPDATE matrix");
                database.beginTransaction();
                try {
                    // This definition matches the matrix entry in the table list, so a matrix
                    // created by the first stage has no index and never triggers this rebuild.
                    database.execSQL("CREATE TABLE matrix2 ("
                            + " id_record CHAR(36),"
                            + " name VARCHAR(100) NOT NULL,"
                            + " id_customer CHAR(36),"
                            + " id_address CHAR(36),"
                            + " main INT NOT NULL DEFAULT 0"
                            + " );");
                    // Only these five columns are copied, so any other column an old matrix table
                    // had is not carried over. main must exist by now, and the alters loop adds it
                    // first when it is missing.
                    database.execSQL("INSERT INTO matrix2 ("
                            + "id_record, name, id_customer, id_address, main)"
                            + " SELECT id_record, name, id_customer, id_address, main FROM matrix;");
                    // Dropping matrix also drops its indexes, so the renamed copy has none, and
                    // this check finds nothing to do on later runs.
                    database.execSQL("DROP TABLE matrix;");
                    database.execSQL("ALTER TABLE matrix2 RENAME TO matrix;");

                    database.setTransactionSuccessful();
                    Log.v("SqliteDBHelper", "UPDATE matrix DONE");
                } finally {
                    database.endTransaction();
                }
            }
        }
        cursor.close();
        // This method never creates sellspeed, so the step relies on the table already existing.
        cursor = database.rawQuery("PRAGMA index_list('sellspeed')", null);
        // The indexes are created only when sellspeed has none at all; if any index already
        // exists, none of these three are added.
        if (!cursor.moveToFirst()) {
            // These statements run outside a transaction and without a catch, so an error here
            // stops upgradeSchema before the version stamp below is written.
            database.execSQL("CREATE INDEX idx_sellspeed_id_product ON sellspeed (id_product);");
            database.execSQL("CREATE INDEX idx_sellspeed_id_customer ON sellspeed (id_customer);");
            database.execSQL("CREATE INDEX idx_sellspeed_id_address ON sellspeed (id_address);");
        }
        cursor.close();
        // DB_VERSION holds the version last stamped by this method. Reading it decides whether
        // checkVersion logs and whether the stamp moves forward.
        cursor = database.query("sys_params", new String[]{"value"}, "param=?",
                new String[]{"DB_VERSION"}, null, null, null);
        // A missing row counts as version 1, and ver records whether a row exists, which chooses
        // between update and insert below.
        int dbVer = 1;
        boolean ver = false;
        if (cursor.moveToFirst()) {
            dbVer = cursor.getInt(0);
            ver = true;
        }
        cursor.close();
        // The stamp only moves forward; a stored version equal to or above dbVersion is left
        // alone. Examples: a stored 5 with dbVersion 7 becomes 7. With no row and dbVersion 3, a
        // new row holding 3 is inserted. With no row and dbVersion 1, nothing is written.
        if (dbVer < dbVersion) {
            database.beginTransaction();
            try {
                // Logs the old and new numbers before the stamp changes; it does not touch the
                // schema itself.
                checkVersion(dbVer);
                ContentValues values = new ContentValues();
                values.put("value", dbVersion);
                // ver comes from the lookup above, so an existing row is updated in place and a
                // missing one is inserted with its param name.
                if (ver) {
                    database.update("sys_params",
                            values, "param=?", new String[]{"DB_VERSION"});
                } else {
                    values.put("param", "DB_VERSION");
                    database.insert("sys_params",
                            null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                // There is no catch here. A failed write is rolled back, the old stamp stays, and
                // the exception passes to the caller of upgradeSchema.
                database.endTransaction();
            }

        }

    }
}
