package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Activity holding a list view of items. copyRequest duplicates a stored document by type and id,
 * and selectItem scrolls the list to an item by id.
 */
public class RequestPageActivity extends Activity
{

    ListView        listView;
    View            container, progressBar;
    /**
     * Set by copyRequest to the id of the copy it just made; null until then.
     */
    String selectedId = null;

    //===========================================================================================================
    protected void copyRequest(String req_id, int dockType){
	DatabaseManager cdb = new ClientDataDbHelper(RequestPageActivity.this);
	Cursor c = null;
	ContentValues cv = new ContentValues();
	String newId = null;

	// Locking ClientDataDbHelper.class serializes the whole copy with any other code that
	// synchronizes on the same class object. The database is opened and closed inside the lock.
	synchronized (ClientDataDbHelper.class)
	{
	    try
	    {
		cdb.openDefault();

		AppUtils.writeLog("Копирование заявки тип: "+dockType+" id: "+req_id);

		switch(dockType){

		case 5:
		    // Заявка
		    c = cdb.database.query("requests", new String[] { "*" }, "id_request=?", new String[] { req_id }, null, null, null);

		    // Only the first matching request is copied. With no match nothing is written and
		    // newId stays null.
		    if (c.moveToFirst()) {
			newId = UUID.randomUUID().toString();

			cv.put("id_address", c.getString(c.getColumnIndex("id_address")));
			cv.put("id_customer", c.getString(c.getColumnIndex("id_customer")));
			cv.put("name", c.getString(c.getColumnIndex("name")));
			cv.put("address", c.getString(c.getColumnIndex("address")));
			cv.put("req_comment", c.getString(c.getColumnIndex("req_comment")));
			cv.put("req_params", c.getString(c.getColumnIndex("req_params")));
			// req_datetime, status, to_send and id_request are set fresh for the copy. Every other
			// listed column is carried over from the source row.
			cv.put("req_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			cv.put("delivery_date", c.getString(c.getColumnIndex("delivery_date")));
			cv.put("delivery", c.getString(c.getColumnIndex("delivery")));
			cv.put("req_sum", c.getString(c.getColumnIndex("req_sum")));
			cv.put("req_weight", c.getString(c.getColumnIndex("req_weight")));
			cv.put("req_positions", c.getString(c.getColumnIndex("req_positions")));
			cv.put("req_count", c.getString(c.getColumnIndex("req_count")));
			cv.put("status", "(В работе)");
			cv.put("id_storage", c.getString(c.getColumnIndex("id_storage")));
			cv.put("id_pt", c.getString(c.getColumnIndex("id_pt")));
			cv.put("code1c", c.getString(c.getColumnIndex("code1c")));
			cv.put("id_contract", c.getString(c.getColumnIndex("id_contract")));
			cv.put("id_request", newId);
			cv.put("to_send", 0);

			//вставляем запись
			int newRow = (int) cdb.database.insert("requests", null , cv);

			c.close();

			// Child rows are copied only when the header insert succeeded; insert returns -1 on
			// failure.
			if(newRow != -1){
			    c = cdb.database.query("request_data", new String[] { "*" }, "id_request" + "=?", new String[] { req_id }, null, null, null);

			    cdb.beginTransaction();
			    try
			    {    
				while (c.moveToNext()) {
				    // cv still holds the header values from above. Clearing it keeps them out of
				    // each line.
				    cv.clear();
				    cv.put("id_request", newId);

				    cv.put("id_urlico", c.getString(c.getColumnIndex("id_urlico")));
				    cv.put("id_product", c.getString(c.getColumnIndex("id_product")));
				    cv.put("id_series", c.getString(c.getColumnIndex("id_series")));
				    // Numeric columns are read with typed getters, so the copy keeps them as
				    // numbers rather than text.
				    cv.put("prod_rest", c.getFloat(c.getColumnIndex("prod_rest")));
				    cv.put("count", c.getFloat(c.getColumnIndex("count")));
				    cv.put("id_pt", c.getString(c.getColumnIndex("id_pt")));
				    cv.put("price", c.getDouble(c.getColumnIndex("price")));
				    cv.put("price_edited", c.getInt(c.getColumnIndex("price_edited")));
				    cv.put("discount", c.getFloat(c.getColumnIndex("discount")));
				    cv.put("price_client", c.getFloat(c.getColumnIndex("price_client")));
				    cv.put("price_discount", c.getFloat(c.getColumnIndex("price_discount")));
				    cv.put("comment", c.getString(c.getColumnIndex("comment")));
				    cv.put("of_base", c.getInt(c.getColumnIndex("of_base")));
				    cv.put("id_measure", c.getString(c.getColumnIndex("id_measure")));
				    // Each copied line gets its own new key, while id_request ties it to the
				    // copied header.
				    cv.put("id_request_data", UUID.randomUUID().toString());

				    cdb.database. insert("request_data", null , cv);
				}
				cdb.commitTransaction();
			    } finally {
				// Удаляем курсор и завершаем транзакцию
				c.close();
				cdb.endTransaction();
			    }

			    c = cdb.database.query("request_params", new String []{"id_param", "value"}, "id_request=?", new String[]{req_id}, null, null, null);

			    cdb.beginTransaction();
			    try{
				// A separate ContentValues is used for the params. cv is cleared before the series
				// loop below, so its earlier contents do not leak in.
				ContentValues values = new ContentValues();
				while(c.moveToNext()){
				    values.clear();
				    values.put("id_param", c.getString(0));
				    values.put("value", c.getString(1));
				    values.put("id_request", newId);

				    cdb.database.insert("request_params", null, values);
				}
				// Blanks the copied values of parameters whose custom_params control type is
				// SIGNATURE or PHOTO, so a copied request never carries the source's signature or
				// photo. It must run after the insert loop and inside the same transaction. The
				// WHERE on custom_params drops params with no matching custom_params row, so those
				// keep their copied value. newId is a freshly generated UUID string, so the
				// concatenated text holds only hex digits and dashes.
				cdb.database.execSQL("UPDATE request_params SET value='' WHERE id_request_param IN(SELECT request_params.id_request_param FROM request_params LEFT JOIN custom_params on custom_params.id_param = request_params.id_param WHERE custom_params.control_params IN('SIGNATURE','PHOTO') AND request_params.id_request='"+newId+"')");
				cdb.commitTransaction();
			    }finally{
				c.close();
				cdb.endTransaction();
			    }

			    c = cdb.database.query("series_request_data", new String[] { "*" }, "id_request" + "=?", new String[] { req_id }, null, null, null);

			    cdb.beginTransaction();
			    try
			    {    
				while (c.moveToNext()) {
				    cv.clear();
				    cv.put("temp_count", c.getFloat(c.getColumnIndex("temp_count")));
				    cv.put("id_series", c.getString(c.getColumnIndex("id_series")));
				    cv.put("id_product", c.getString(c.getColumnIndex("id_product")));
				    cv.put("id_request", newId);

				    // insertOrThrow raises on a failed insert. The finally then ends the
				    // transaction without commit, so only this batch of series rows is rolled
				    // back, and the exception goes on to the outer catch.
				    cdb.database.insertOrThrow("series_request_data", null , cv);
				}
				cdb.commitTransaction();
			    } finally {
				// Удаляем курсор и завершаем транзакцию
				c.close();
				cdb.endTransaction();
			    }
			}
		    }
		    break;

		case 6:

		    // Оплата
		    c = cdb.database.query("payments", new String[] { "*" }, "id_payment" + "=?", new String[] { req_id }, null, null, null);

		    // The transaction opens before moveToFirst, so the finally must always call
		    // endTransaction, whether or not a row was found.
		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			// commitTransaction is reached only when a source row exists. With no row,
			// endTransaction in the finally closes a transaction that wrote nothing, and newId
			// stays null.
			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    // Every column is read with getString, so the copy carries each value as text or
			    // null. The fields put after this loop overwrite the copied ones, because put
			    // replaces an existing key.
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("payment_date", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_payment", newId);
			    cv.put("is_send", 0);
			    // Unlike the other cases, a copied payment is marked to_send = 1 with is_send = 0.
			    cv.put("to_send", 1);

			    //вставляем запись
			    cdb.database.insert("payments", null , cv);

			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;

		case 7:
		    // Остаток
		    c = cdb.database.query("remains", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("rem_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_remain", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    // message and id_location are left out of the insert, so the copy gets the table's
			    // default for them instead of the source's values.
			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();
			    int newRow = (int) cdb.database.insert("remains", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("remain_data", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_remain", newId);
				    // Each copied line gets a fresh id_remain_data, so it never reuses the source
				    // line's key.
				    cv.put("id_remain_data", UUID.randomUUID().toString());
				    cdb.database.insert("remain_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 55:
		    // Отчёт по остаткам
		    c = cdb.database.query("remains_report", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("rem_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_remain", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();
			    int newRow = (int) cdb.database.insert("remains_report", null , cv);

			    if(newRow != -1){
				// Report lines live in remain_data, the same table case 7 copies, matched on
				// id_remain.
				c = cdb.database.query("remain_data", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_remain", newId);
				    cv.put("id_remain_data", UUID.randomUUID().toString());
				    cdb.database.insert("remain_data", null , cv);
				}
				c.close();
			    }

			    // The parameter copy sits outside the newRow check, so it runs even when the
			    // report header insert returned -1.
			    c = cdb.database.query("remains_params_data", new String []{"id_param", "value"}, "id_record" + "=?", new String[]{req_id}, null, null, null);

			    while(c.moveToNext()){
				cv.clear();
				cv.put("id_param", c.getString(0));
				cv.put("value", c.getString(1));
				cv.put("id_record", newId);

				cdb.database.insert("remains_params_data", null, cv);
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 9:
		    // Фоторепорт
		    c = cdb.database.query("photoreports", new String[] { "*" }, "id_report=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("pr_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_report", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("photoreports", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("photoreport_data", new String[] { "*" }, "id_report" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_report", newId);
				    cv.put("id_report_data", UUID.randomUUID().toString());
				    cdb.database.insert("photoreport_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 15:
		    // Инкассация
		    c = cdb.database.query("encashment", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    // An encashment copy goes straight to "(На отправку)". to_send keeps the copied
			    // value, and only message is dropped.
			    cv.put("status", "(На отправку)");
			    cv.remove("message");

			    //вставляем запись
			    cdb.database.insert("encashment", null , cv);

			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 12:
		    // Списание
		    c = cdb.database.query("writeoff", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("writeoff", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("writeoff_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("writeoff_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 17:
		    // Возврат
		    c = cdb.database.query("refunds", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("refunds", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("refunds_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("refunds_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 20:
		    c = cdb.database.query("passon_equip", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("passon_equip", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("passon_equip_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("passon_equip_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 22:
		    // инвентаризация оборудования
		    c = cdb.database.query("inventory_equip", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("inventory_equip", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("inventory_equip_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);

				    // id_record_data is left out, so the copied line does not reuse the source
				    // key; its value comes from the table definition.
				    cv.remove("id_record_data");

				    cdb.database.insert("inventory_equip_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 27:
		    // мультиплатёж
		    c = cdb.database.query("multipayment", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    // A multipayment copy sets no to_send and drops neither message nor id_location.
			    cv.put("status", "(На отправку)");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("multipayment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("multipayment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);

				    cv.remove("id_record_data");

				    cdb.database.insert("multipayment_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 33:
		    // поставка
		    c = cdb.database.query("supply", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("supply", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("supply_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("supply_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 35:
		    // Анкета на реги
		    c = cdb.database.query("reg_form", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("reg_form", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("reg_form_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("reg_form_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 47:
		    // Заявка на ТС
		    c = cdb.database.query("vehicles_req", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("vehicles_req", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("vehicles_req_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("vehicles_req_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 50:
		    // ДТ-анкета
		    c = cdb.database.query("dt_sheet", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("dt_sheet", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("dt_sheet_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("dt_sheet_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 53:
		    // Работы по заявке
		    c = cdb.database.query("works_req", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("works_req", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("works_req_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("works_req_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 44:
		    // Рабочий лист
		    c = cdb.database.query("worksheet", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    // Only id_location is dropped here; the worksheet's message is copied as is.
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("worksheet", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("worksheet_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);
				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    // is_send is left out of each copied line, so the line takes the table default
				    // rather than the source's send state.
				    cv.remove("is_send");
				    cdb.database.insert("worksheet_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 57:
		    // Мерчандайзинг
		    c = cdb.database.query("merchandising", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("merchandising", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("merchandising_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("merchandising_data", null , cv);
				}
				c.close();

				// Photos are copied as a second child table, and only when the header insert
				// succeeded.
				c = cdb.database.query("merchandising_photo", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    // As with the lines, the photo's is_send and key are left out, so neither is
				    // carried over from the source.
				    cv.remove("is_send");
				    cv.remove("id_record_data");
				    cdb.database.insert("merchandising_photo", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 71:
		    // Чек
		    c = cdb.database.query("receiptpayment", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    // Receipts get status "(На отправку)" but still to_send = 0.
			    cv.put("status", "(На отправку)");
			    cv.put("to_send", 0);

			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("receiptpayment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("receiptpayment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("receiptpayment_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 59:
		    // Реестр инкассации
		    c = cdb.database.query("registry_encashment", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("registry_encashment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("registry_encashment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("registry_encashment_data", null , cv);
				}
				c.close();

				// Photos are the second child table here too. The data cursor is closed above
				// before c is reassigned.
				c = cdb.database.query("registry_encashment_photo", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("is_send");
				    cv.remove("id_record_data");
				    cdb.database.insert("registry_encashment_photo", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 65:
		    // Учёт оборудования
		    c = cdb.database.query("equipment_data", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    // Lines are copied only after the header insert succeeds; insert returns -1 on
			    // failure.
			    int newRow = (int) cdb.database.insert("equipment_data", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("equipment_data_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cdb.database.insert("equipment_data_data", null , cv);
				}
				c.close();
			    }

			    // Like the report case, the parameter copy sits outside the newRow check and runs
			    // even if the header insert returned -1.
			    c = cdb.database.query("equipment_data_params", new String []{"id_param", "value"}, "id_record" + "=?", new String[]{req_id}, null, null, null);

			    while(c.moveToNext()){
				cv.clear();
				cv.put("id_param", c.getString(0));
				cv.put("value", c.getString(1));
				cv.put("id_record", newId);

				cdb.database.insert("equipment_data_params", null, cv);
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 69:
		    // Данные по группам
		    c = cdb.database.query("groups_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("groups_data", null , cv);

			    // Child tables are copied only when the header insert succeeded.
			    if(newRow != -1){
				// Копируем все подчинённые таблицы группы
				String[] tables = new String[] { "groups_data_data", "group_competitors", "group_products", "group_products_count" };
				for (String table : tables) {
				    c = cdb.database.query(table, new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				    columnCount = c.getColumnCount();
				    while (c.moveToNext()) {
					cv.clear();
					for (int i = 0; i < columnCount; i++) {
					    cv.put(c.getColumnName(i), c.getString(i));
					}
					cv.put("id_record", newId);
					cv.remove("id_record_data");
					cdb.database.insert(table, null , cv);
				    }
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		case 73:
		    // Дебиторка
		    c = cdb.database.query("matching_expired_debt", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(На отправку)");

			    cv.remove("message");
			    // color is dropped along with message and id_location. The status goes straight to
			    // "(На отправку)", and to_send keeps the copied value.
			    cv.remove("color");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("matching_expired_debt", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("matching_expired_debt_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("matching_expired_debt_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		case 24:
		    // Редактирование клиента
		    c = cdb.database.query("edited_customers", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    // Edited customers keep id_location; only message and color are dropped.
			    cv.remove("color");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("edited_customers", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("edited_customers_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("edited_customers_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		default:

		    break;
		}

	    } catch (Exception e) {
		// Only exceptions from opening the database and from case 5 reach this catch. Every other
		// case catches and logs its own, so a failure there never skips the reload below.
		Crashlytics.logException(e);
		e.printStackTrace();
	    } finally{
		// Закрываем подключение к БД
		cdb.close();
	    }
	}

	// newId is assigned as soon as the source row is found, before any insert. So the reload runs
	// whenever a source row existed, whether or not the inserts went through. An unknown dockType
	// or a missing source row leaves it null, and nothing reloads.
	if(newId != null){
	    selectedId = newId;
	    runLoadTask();
	}
    }

    /**
     * Rows behind the list. selectItem takes a row's position from here, so this list must be in
     * the same order as the rows shown.
     */
    List items = new ArrayList<>();

    //-----------------------------------------------------------------------------------------------------------
    public boolean selectItem(String req_id) {
	ListItem requestItem = findRequestById(req_id);
	if (requestItem != null) {
	    // indexOf compares with equals, so the found item must be equal to one held in items for
	    // the position to match.
	    int item_index = items.indexOf(requestItem);
	    listView.setSelection(item_index);
	    return true;
	}
	return false;
    }
}
