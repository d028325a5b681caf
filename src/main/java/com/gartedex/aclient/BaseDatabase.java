/*
 * Wraps one SQLite file that ships in the app's assets. On first open, the asset named fileName is
 * copied into the directory returned by the subclass's getDirectory, and the copy is then opened
 * read-write. Callers set the path with openAt, openDefault or open. Most query helpers reopen the
 * connection on demand through openDatabase and keep it in database. Transactions go
 * beginTransaction, commitTransaction, endTransaction, and each step is skipped when there is no
 * open connection.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDatabase implements Closeable {
   public SQLiteDatabase database;
   /** The same connection as database, under the name most callers use. */
   public SQLiteDatabase db;
   protected String fileName;
   protected String directory;
   protected String databasePath;
   protected Context context;

   /**
    * getDirectory is called here, before any subclass field initializer has run, so an
    * implementation must not rely on the subclass's own fields. databasePath stays null until
    * openAt or copyDataBase sets it.
    */
   public BaseDatabase(String fileName, Context context) {
      this.context = context;
      this.fileName = fileName;
      this.directory = this.getDirectory();
   }

   /**
    * databasePath must already be set, because fileExists builds a File from it and a null path
    * throws. A failed asset copy is only printed. If no file was written, the open then fails,
    * since flags 0 mean read-write without creating the file.
    */
   public synchronized SQLiteDatabase openDatabase() {
      if(!this.fileExists()) {
         try {
            this.copyDataBase(this.context.getAssets().open(this.fileName));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      SQLiteDatabase opened = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
      this.db = opened;
      return opened;
   }

   public void copyFromAssets() throws IOException {
      this.copyDataBase(this.context.getAssets().open(this.fileName));
   }

   public void beginTransaction() {
      if(this.database != null && this.database.isOpen()) {
         this.database.beginTransaction();
      }

   }

   public void executeSql(String sql) {
      if(this.database == null || !this.database.isOpen()) {
         this.database = this.openDatabase();
      }

      this.database.execSQL(sql);
   }

   /**
    * Column names come from the result set even when it has no rows, so an empty table still
    * answers. The table name goes into the SQL as is, and any failure, such as a missing table, is
    * sent to Crashlytics and returns false.
    */
   public boolean hasColumn(String table, String column) {
      if(this.database == null || !this.database.isOpen()) {
         this.database = this.openDatabase();
      }

      boolean found;
      try {
         Cursor cursor = this.database.rawQuery("SELECT * FROM " + table + " LIMIT 0, 1", (String[])null);
         if(cursor.getColumnIndex(column) != -1) {
            found = true;
         } else {
            found = false;
         }

         cursor.close();
      } catch (Exception e) {
         Crashlytics.logException(e);
         e.printStackTrace();
         found = false;
      }

      return found;
   }

   /**
    * With column and value both given, this looks for a matching row: hasRow("t", "id", "42")
    * queries "id=?" with ["42"]. If either is null, it only checks that the table has any row.
    */
   public boolean hasRow(String table, String column, String value) {
      boolean found;
      if(column != null && value != null) {
         found = this.hasRows(table, column + "=?", new String[]{value});
      } else {
         found = this.hasRows(table, (String)null, (String[])null);
      }

      return found;
   }

   /**
    * Fetches at most one row (limit "1") and reports whether one came back. A selection is used
    * only when its args are non-null too, so a selection without args is dropped and any row
    * matches. Errors are logged and give false.
    */
   public boolean hasRows(String table, String selection, String[] selectionArgs) {
      if(this.database == null || !this.database.isOpen()) {
         this.database = this.openDatabase();
      }

      boolean found = false;

      try {
         Cursor cursor;
         if(selection != null && selectionArgs != null) {
            cursor = this.database.query(table, new String[]{"*"}, selection, selectionArgs, (String)null, (String)null, (String)null, "1");
         } else {
            cursor = this.database.query(table, new String[]{"*"}, (String)null, (String[])null, (String)null, (String)null, (String)null, "1");
         }

         int count = cursor.getCount();
         cursor.close();
         if(count > 0) {
            found = true;
         } else {
            found = false;
         }
      } catch (Exception e) {
         Crashlytics.logException(e);
         e.printStackTrace();
      }

      return found;
   }

   /**
    * An already open connection is kept even when path names another file; only databasePath
    * changes.
    */
   public void openAt(String path) {
      this.databasePath = path;
      if(this.database == null || !this.database.isOpen()) {
         this.database = this.openDatabase();
      }

   }

   public boolean fileExists() {
      return (new File(this.databasePath)).exists();
   }

   protected abstract String getDirectory();

   /**
    * The target is directory + fileName joined with no separator, so directory must end with one,
    * and databasePath is reset to that target. Data moves in 1024-byte chunks until read returns 0
    * or less.
    */
   public void copyDataBase(InputStream input) throws IOException {
      Log.v("SqlManager", "copyDataBase");
      File dir = new File(this.directory);
      if(!dir.exists()) {
         dir.mkdirs();
      }

      this.databasePath = this.directory + this.fileName;
      OutputStream output = new FileOutputStream(this.databasePath);
      byte[] buffer = new byte[1024];
      int totalBytes = 0;

      while(true) {
         int read = input.read(buffer);
         if(read <= 0) {
            output.flush();
            output.close();
            input.close();
            Log.v("SqlManager", "copyDataBase totalBytes: " + totalBytes);
            return;
         }

         output.write(buffer, 0, read);
         totalBytes += read;
      }
   }

   public void openDefault() {
      this.openAt(this.directory + this.fileName);
   }

   public void open() {
      this.openDefault();
   }

   /** Replaces the file with the fresh copy from the assets. */
   public void createDatabase() throws IOException {
      this.copyFromAssets();
   }

   public boolean tableExists(String table) {
      if(this.database == null || !this.database.isOpen()) {
         this.database = this.openDatabase();
      }

      Cursor cursor = this.database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{String.valueOf(table)});
      boolean exists;
      if(cursor.getCount() > 0) {
         exists = true;
      } else {
         exists = false;
      }

      cursor.close();
      return exists;
   }

   /**
    * Only marks the transaction successful. The commit itself happens in endTransaction, which
    * rolls back when this mark is missing.
    */
   public void commitTransaction() {
      if(this.database != null && this.database.isOpen() && this.database.inTransaction()) {
         this.database.setTransactionSuccessful();
      }

   }

   public void endTransaction() {
      if(this.database != null && this.database.isOpen() && this.database.inTransaction()) {
         try {
            this.database.endTransaction();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public synchronized void close() {
      if(this.database != null && this.database.isOpen()) {
         this.database.close();
      }

   }
}
