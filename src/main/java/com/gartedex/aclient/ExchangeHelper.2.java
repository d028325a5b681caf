package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Assembles the text payload sent to the server during an exchange, section by section.
public class ExchangeHelper {

    /**
     * Построение текстовых данных документов для отправки
     */
    public static List buildExchangeData(Context context, DatabaseHelper db, int messRecId, String sender, List query_method, List send_results, boolean notice, boolean sendFiles) {
        // Builds the exchange payload as a list of text lines. It starts with a [HEAD] block. Each
        // section that follows is a bracketed name, a column header line ending in "|", data rows
        // in the same column order, and an empty separator line. Section headers are always
        // written, even when send_results or sendFiles skips the data, so every section appears in
        // the same order on every call. Calling this has side effects: session.errors and
        // session.pending may be rebuilt, statuses_data gains rows, and a GPS database is attached
        // and detached twice.
        AClientApp app = (AClientApp) context.getApplicationContext();
        NetworkEvents.SessionState session = app.getSessionState();
        List<String> unloadAll = new ArrayList<String>();

        // Stored file names are relative and are resolved against this folder for existence checks
        // and hashing.
        String fileFolder = AppUtils.getFolderPath("param_files/");
        AppPreferences preferences = AppPreferences.from(context);
        // Decimal places for money and quantity fields, 2 when the preference is unset.
        // [PDZ_REQUESTS] uses a fixed 2 instead.
        int decimalCount = preferences.getIntPreference("prefDecimalCount", 2);

        String dateStr;
        String outVersion;
        Cursor cursor;

        // [HEAD] holds key=value lines. The receiver is always CEN.
        unloadAll.add("[HEAD]");
        unloadAll.add("MessRecId=" + messRecId);
        unloadAll.add("Sender=" + sender);
        unloadAll.add("Reciver=CEN");
        // Build time in the device's default time zone and locale.
        dateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        unloadAll.add("Date=" + dateStr);
        try {
            // Any failure reading the package version falls back to "Unknown version", so
            // ClientVer is always present.
            outVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.v("ExchangeHelper", "verstion unknown");
            outVersion = "Unknown version";
        }
        unloadAll.add("ClientVer=Android " + outVersion);
        // An empty method list is sent as Method=none rather than an empty value.
        unloadAll.add((query_method.size() > 0 ? "Method=" + AppUtils.joinList(query_method) : "Method=none"));
        unloadAll.add("GCMId=" + DatabaseHelper.getParam(context, "gcm_registration_id", "", String.class));
        unloadAll.add("DefaultObject=" + DatabaseHelper.getParam(context, "prefDefaultObjectId", "", String.class));
        unloadAll.add("");

        unloadAll.add("[LIST]");
        // These column names must stay in the order of the fields appended per row below. Both the
        // header and each row end with a trailing "|".
        unloadAll.add("REP_ID|REP_DATE|REP_CONTR_ID|REP_ADDR_ID|PARAMS|REP_OTGR_DATE|COMMENT|ID_PT|PAYMENT|ID_STORAGE|CODE1C|ID_CONTRACT|ID_DELIVERY_ADDRESS|DOCUMENT_NUMBER|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            int requestCount = 0;
            // Requests are selected by the status literal, the same value every document section
            // binds.
            cursor = db.database.query("requests", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // In notice mode [LIST] keeps only the first 5 requests. The loop still walks the
                // rest of the cursor but adds nothing. Each section counts its own cap, so the 10
                // rows allowed in [DATA] and [SELLSPEED] are not tied to the 5 requests kept here.
                if (notice) {
                    if (requestCount >= 5) continue;
                    else requestCount++;
                }
                // Read directly so a null comment becomes an empty string. The replace calls below
                // would throw NullPointerException on null.
                String req_comment = cursor.getString(cursor.getColumnIndex("req_comment"));
                if (req_comment == null) req_comment = "";
                // "|" separates fields and each list entry is one line. Line breaks and pipes in
                // the comment are therefore turned into ";" to keep the row on one line with the
                // right field count. Example: "a|b\nc" becomes "a;b;c".
                req_comment = req_comment.replace("\r", ";").replace("\n", ";").replace("|", ";").trim();
                // A comment that began with a line break now begins with ";", which is cut here.
                // Math.max keeps the end index at least 1, so a comment of just ";" becomes empty
                // instead of throwing.
                if (req_comment.length() > 0 && req_comment.startsWith(";")) {
                    req_comment = req_comment.substring(1, Math.max(1, req_comment.length() - 1));
                }
                String delivery_time = getCursorString(cursor, "delivery_date");
                // The suffix is added only to a non-empty value, so a missing delivery date stays
                // empty rather than becoming ":00".
                if (delivery_time.length() > 0) {
                    delivery_time += ":00";
                }
                String req_params = getCursorString(cursor, "req_params");
                // The two known option names are sent as codes 1 and 2. Any other value, including
                // empty, passes through unchanged.
                if ("request_approve".equals(req_params)) req_params = "1";
                else if ("request_previously".equals(req_params)) req_params = "2";

                unloadAll.add(
                                getCursorString(cursor, "id_request") + "|" +
                                readTimeValue(cursor, "req_datetime") + "|" +
                                getCursorString(cursor, "id_customer") + "|" +
                                getCursorString(cursor, "id_address") + "|" +
                                req_params + "|" +
                                delivery_time + "|" +
                                req_comment + "|" +
                                getCursorString(cursor, "id_pt") + "|" +
                                readDecimalValue(cursor, "payment", decimalCount) + "|" +
                                getCursorString(cursor, "id_storage") + "|" +
                                getCursorString(cursor, "code1c") + "|" +
                                getCursorString(cursor, "id_contract") + "|" +
                                getCursorString(cursor, "id_delivery_address") + "|" +
                                getCursorString(cursor, "idDocument") + "|"
                );
            }
            cursor.close();
        }

        unloadAll.add("");
        unloadAll.add("[DATA]");
        unloadAll.add("REPDATA_LIST_ID|REPDATA_NOM_ID|REPDATA_YUR_ID|REPDATA_SER|REPDATA_ZAKAZ|REPDATA_PRICE|ID_PT|PRICE_EDITED|DISCOUNT|PRICE_CLIENT|COMMENT|PRICE_DISCOUNT|OF_BASE|ID_DISCOUNT|ID_MEASURE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            int requestCount = 0;
            // Two halves joined by UNION. The first half sends each order line with its count
            // reduced by everything already split into series rows. TOTAL returns 0.0 when there
            // are no series rows, so an unsplit line keeps its full count. The second half sends
            // one row per series split. Example: a line of 10 with splits of 3 and 4 yields a
            // remainder row of 3 plus rows of 3 and 4 carrying their series. A line of 7 split
            // into 3 and 4 still yields a remainder row of 0, because the filter tests
            // request_data.count, not the remainder. UNION, not UNION ALL, so rows identical in
            // every column collapse into one. Both halves bind the same status literal, so the
            // argument array holds it twice.
            cursor = db.database.rawQuery("SELECT request_data.id_request AS id_request, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                    "request_data.id_series AS id_series, (request_data.count - (SELECT TOTAL(series_request_data.temp_count) FROM series_request_data WHERE series_request_data.id_request = request_data.id_request AND request_data.id_product = series_request_data.id_product)) AS count, " +
                    "request_data.prod_rest AS prod_rest, request_data.price AS price, request_data.id_pt AS id_pt, request_data.price_edited AS price_edited," +
                    " request_data.discount AS discount, request_data.price_client AS price_client, request_data.comment AS comment, request_data.price_discount AS price_discount, " +
                    "request_data.of_base AS of_base, request_data.id_discount AS id_discount, request_data.id_measure AS id_measure " +
                    "FROM request_data " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                    "WHERE request_data.count > 0 AND requests.status=? " +
                    "UNION " +
                    "SELECT request_data.id_request AS id_request, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                    "series_request_data.id_series AS id_series, series_request_data.temp_count AS count, " +
                    "request_data.prod_rest AS prod_rest, request_data.price AS price, request_data.id_pt AS id_pt, request_data.price_edited AS price_edited," +
                    " request_data.discount AS discount, request_data.price_client AS price_client, request_data.comment AS comment, request_data.price_discount AS price_discount, " +
                    "request_data.of_base AS of_base, request_data.id_discount AS id_discount, request_data.id_measure AS id_measure " +
                    "FROM request_data " +
                        "LEFT JOIN series_request_data ON series_request_data.id_request = request_data.id_request AND series_request_data.id_product = request_data.id_product " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                    "WHERE request_data.count > 0 AND requests.status=? AND series_request_data.id_series NOTNULL", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)", "(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // The notice cap here is 10 rows of the union, counted separately from [LIST].
                if (notice) {
                    if (requestCount >= 10) continue;
                    else requestCount++;
                }
                // Read with getString so a null series can be detected and sent as an empty field.
                String series_id = cursor.getString(cursor.getColumnIndex("id_series"));
                if (series_id == null || "00000000-0000-0000-0000-000000000000".equals(series_id))
                    series_id = "";

                unloadAll.add(
                                getCursorString(cursor, "id_request") + "|" +
                                getCursorString(cursor, "id_product") + "|" +
                                getCursorString(cursor, "id_urlico") + "|" +
                                series_id + "|" +
                                readDecimalValue(cursor, "count", decimalCount) + "|" +
                                readDecimalValue(cursor, "price", decimalCount) + "|" +
                                getCursorString(cursor, "id_pt") + "|" +
                                getCursorString(cursor, "price_edited") + "|" +
                                readDecimalValue(cursor, "discount", decimalCount) + "|" +
                                readDecimalValue(cursor, "price_client", decimalCount) + "|" +
                                readHtmlText(cursor, "comment", true) + "|" +
                                readDecimalValue(cursor, "price_discount", decimalCount) + "|" +
                                getCursorString(cursor, "of_base") + "|" +
                                getCursorString(cursor, "id_discount") + "|" +
                                getCursorString(cursor, "id_measure") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SELLSPEED]");
        unloadAll.add("REPDATA_LIST_ID|REPDATA_NOM_ID|REPDATA_YUR_ID|REPDATA_SER|REPDATA_VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            // A failure anywhere in [SELLSPEED] is logged and reported to Crashlytics, and
            // building continues with the next section. Rows added before the failure stay in the
            // payload.
            try {
                int requestCount = 0;
                // One row per request line. The LEFT JOIN on series gives a null id_series when
                // the series row is missing, and that is sent as an empty field.
                cursor = db.database.rawQuery("SELECT requests.id_request AS id_request, requests.status AS status, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                        "request_data.prod_rest AS prod_rest, series.id_series AS id_series " +
                        "FROM request_data " +
                        "LEFT JOIN series ON series.id_series = request_data.id_series " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                        "WHERE requests.status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
                while (cursor.moveToNext()) {
                    // The notice cap here is 10 rows, counted separately from the other sections.
                    if (notice) {
                        if (requestCount >= 10) continue;
                        else requestCount++;
                    }
                    String series_id = cursor.getString(cursor.getColumnIndex("id_series"));
                    if (series_id == null || "00000000-0000-0000-0000-000000000000".equals(series_id))
                        series_id = "";

                    unloadAll.add(getCursorString(cursor, "id_request") + "|" + getCursorString(cursor, "id_product") + "|" + getCursorString(cursor, "id_urlico") + "|" + series_id + "|" + getCursorString(cursor, "prod_rest") + "|");
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.v("ExchangeHelper", "error [SELLSPEED]");
                Log.e("ExchangeHelper", new StringBuilder().append("ExchangeHelper error [SELLSPEED]: ").append(e.getMessage()).toString());
            }
        }
        unloadAll.add("");
        unloadAll.add("[CUSTOM_PARAMS]");
        unloadAll.add("ID_REPORT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            // session.errors is cleared only when this section runs. Otherwise it keeps whatever
            // an earlier call left in it.
            session.errors.clear();
            String queryText = "SELECT request_params.id_request_param AS id_request_param, request_params.id_param AS id_param, request_params.id_request AS id_request, " +
                    "request_params.value AS value, custom_params.control_params AS control_params " +
                    "FROM request_params " +
                        "LEFT JOIN custom_params ON custom_params.id_param=request_params.id_param " +
                    "WHERE request_params.id_request IN (SELECT requests.id_request FROM requests WHERE requests.status=?)";
            // The OR applies to the whole IN test. With sendFiles, every row flagged is_send=1 is
            // included whatever its request's status.
            if (sendFiles)
                queryText += " OR request_params.is_send=1";
            cursor = db.database.rawQuery(queryText, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                String control = getCursorString(cursor, "control_params");
                // SIGNATURE and PHOTO parameters whose file is missing from the param_files folder
                // are dropped entirely. They are neither sent nor listed in session.errors.
                if (("SIGNATURE".equals(control) || "PHOTO".equals(control)) && !new File(fileFolder + getCursorString(cursor, "value")).exists()) {
                    continue;
                }
                // Without sendFiles, file-backed parameters are not sent. Their id_request_param
                // goes into session.errors wrapped in single quotes, so 42 becomes '42'.
                if (!sendFiles && ("SIGNATURE".equals(control) || "PHOTO".equals(control))) {
                    session.errors.add("'" + getCursorString(cursor, "id_request_param") + "'");
                } else {
                    unloadAll.add(joinColumns("|", cursor, "id_request", "id_param", "value"));
                }
            }
            cursor.close();
        }

        unloadAll.add("");
        unloadAll.add("[GPS]");
        unloadAll.add("GPS_REP_ID|GPS_DATETIME|LONGITUDE|LATITUDE|ACCURACY|PROVIDER|LOCAL_DATETIME|");
        // The flag is raised before ATTACH and cleared in finally, so it is lowered even when a
        // query in between throws.
        app.setGpsDatabaseAttached(true);
        try {
            // The preference is stored as text. Boolean.valueOf gives true only for "true" in any
            // letter case, so any other stored value turns full tracking off. A missing value
            // defaults to "true".
            boolean full_tracking = Boolean.valueOf((String) DatabaseHelper.readParam(db, "prefFullTracking", "true", String.class));
            Log.v("ExchangeHelper", "fullTracking " + full_tracking);

            String databaseFolder = AppUtils.saveDatabaseExternal() ? AppUtils.getFolderPath("databases/") : context.getDatabasePath("gps_data.db").toString();
            // The queries below reach the GPS file through the gps_db alias. SQLite refuses to
            // attach an alias that is already in use, so the DETACH in finally must run before
            // [TASKS_STATUSES] attaches it again.
            db.database.execSQL("ATTACH DATABASE '" + databaseFolder + "gps_data.db' AS gps_db;");

            List<String> reportId = new ArrayList<String>();
            ArrayList<String> request_status = new ArrayList<String>();

            // Each subquery added in these branches has exactly one "?" and is paired with one
            // status entry. This keeps request_status the same length as the placeholders in the
            // union. Add or remove both together, or rawQuery receives the wrong number of
            // arguments.
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT requests.id_request AS id_request, requests.id_location AS id_location FROM requests WHERE requests.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains.id_remain AS id_request, remains.id_location AS id_location FROM remains WHERE remains.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT photoreports.id_report AS id_request, photoreports.id_location AS id_location FROM photoreports WHERE photoreports.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT writeoff.id_record AS id_request, writeoff.id_location AS id_location FROM writeoff WHERE writeoff.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT refunds.id_record AS id_request, refunds.id_location AS id_location FROM refunds WHERE refunds.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT passon_equip.id_record AS id_request, passon_equip.id_location AS id_location FROM passon_equip WHERE passon_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT inventory_equip.id_record AS id_request, inventory_equip.id_location AS id_location FROM inventory_equip WHERE inventory_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT supply.id_record AS id_request, supply.id_location AS id_location FROM supply WHERE supply.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT reg_form.id_record AS id_request, reg_form.id_location AS id_location FROM reg_form WHERE reg_form.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT worksheet.id_record AS id_request, worksheet.id_location AS id_location FROM worksheet WHERE worksheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT vehicles_req.id_record AS id_request, vehicles_req.id_location AS id_location FROM vehicles_req WHERE vehicles_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT dt_sheet.id_record AS id_request, dt_sheet.id_location AS id_location FROM dt_sheet WHERE dt_sheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT works_req.id_record AS id_request, works_req.id_location AS id_location FROM works_req WHERE works_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains_report.id_remain AS id_request, remains_report.id_location AS id_location FROM remains_report WHERE remains_report.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT merchandising.id_record AS id_request, merchandising.id_location AS id_location FROM merchandising WHERE merchandising.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT registry_encashment.id_record AS id_request, registry_encashment.id_location AS id_location FROM registry_encashment WHERE registry_encashment.status=? ");
            }
            // The task subquery is added whatever send_results holds. It has no placeholder, so it
            // adds nothing to request_status.
            reportId.add("SELECT tasks_data.id_task AS id_request, tasks_data.id_location AS id_location FROM tasks_data WHERE (tasks_data.to_send=1 OR tasks_data.idDocument IS NOT NULL) AND tasks_data.is_send=0 ");
            if (reportId.size() == 0) {
                reportId.add("SELECT NULL AS id_request, NULL AS id_location");
            }
            // A point is selected if it is not yet sent, or if a selected document references it
            // through id_location. The LEFT JOIN keeps unlinked points with a null id_request. A
            // point referenced by several documents appears once per document.
            String coordinatesText = "SELECT gps_db.gps_data.id_gps, rg.id_request AS id_request, " +
                    "gps_db.gps_data.gps_datetime as gps_datetime, " +
                    "gps_db.gps_data.longitude as longitude, " +
                    "gps_db.gps_data.latitude as latitude, " +
                    "gps_db.gps_data.accuracy as accuracy, " +
                    "gps_db.gps_data.provider as provider, " +
                    "gps_db.gps_data.record_datetime as record_datetime " +
                    "FROM gps_db.gps_data " +
                    "LEFT JOIN (" + TextUtils.join(" UNION ", reportId.toArray()) + ") rg ON " +
                    "rg.id_location = gps_db.gps_data.id_gps " +
                    "WHERE (gps_db.gps_data.is_send=0 OR rg.id_request IS NOT NULL) ";
            // With full tracking off, only points tied to a selected document are sent. The base
            // text already ends with a space, so the clause is appended without one.
            if (!full_tracking)
                coordinatesText += "AND rg.id_request IS NOT NULL";
            // One argument per "?" in the union, in the order the subqueries were added above.
            cursor = db.database.rawQuery(coordinatesText, request_status.toArray(new String[request_status.size()]));
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_request") + "|" +
                        getCursorString(cursor, "gps_datetime") + "|" +
                        cursor.getDouble(cursor.getColumnIndex("longitude")) + "|" +
                        cursor.getDouble(cursor.getColumnIndex("latitude")) + "|" +
                        getCursorString(cursor, "accuracy") + "|" +
                        getCursorString(cursor, "provider") + "|" +
                        getCursorString(cursor, "record_datetime") + "|"
                );
            }
            cursor.close();
        } finally {
            // Runs even after a failed query, so the later attach under the same alias can
            // succeed.
            db.database.execSQL("DETACH DATABASE gps_db;");
            app.setGpsDatabaseAttached(false);
        }

        unloadAll.add("");
        unloadAll.add("[PAYMENTS]");
        unloadAll.add("id_payment|id_customer|id_address|payment|comment|payment_date|document_ids|");
        // Payments are picked by is_send rather than status. In SQL a NULL is_send fails "<> 1",
        // so such rows are not sent.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("payment")) {
            cursor = db.database.query("payments", new String[]{"id_payment", "id_customer", "id_address", "payment", "comment", "payment_date", "idDocument"},
                    "is_send <> 1", null, null, null, null);
            while (cursor.moveToNext()) {
                String pay_date = getCursorString(cursor, "payment_date");
                // Only a date containing "-" is parsed and reformatted to dd.MM.yyyy. Any other
                // stored form is sent unchanged.
                if (pay_date.contains("-"))
                    pay_date = AppUtils.formatDate(AppUtils.parseDate(pay_date), "dd.MM.yyyy");

                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_payment")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(pay_date).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS]");
        unloadAll.add("ID_REMAIN|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
            cursor = db.database.query("remains", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(getCursorString(cursor, "id_remain") + "|" + getCursorString(cursor, "id_customer") + "|" + getCursorString(cursor, "id_address") + "|" + readTimeValue(cursor, "rem_datetime") + "|");
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS DATA]");
        unloadAll.add("ID_REMAIN|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
            cursor = db.database.rawQuery("SELECT * FROM remain_data WHERE remain_data.id_remain IN(SELECT remains.id_remain FROM remains WHERE remains.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_remain", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PHOTOREPORTS]");
        unloadAll.add("ID_REPORT|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_VISITPLAN|ID_TYPE|");
        // Photoreport headers and their images both require sendFiles, so a run without files
        // skips them even under "full".
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport"))) {
            cursor = db.database.query("photoreports", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_report")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "pr_datetime")).append("|")
                                .append(getCursorString(cursor, "id_visitplan")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PHOTOREPORTS DATA]");
        unloadAll.add("ID_REPORT|IMAGE|COMMENT|HASH|");
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport"))) {
            File photoFile;
            cursor = db.database.rawQuery("SELECT * FROM photoreport_data WHERE photoreport_data.id_report IN(SELECT photoreports.id_report FROM photoreports WHERE photoreports.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // Image rows whose file is missing are skipped. The hash is taken from the file on
                // disk when the payload is built.
                photoFile = new File(fileFolder + getCursorString(cursor, "reportImage"));
                if (!photoFile.exists())
                    continue;
                unloadAll.add(
                        getCursorString(cursor, "id_report") + "|" +
                                getCursorString(cursor, "reportImage") + "|" +
                                getCursorString(cursor, "reportComment") + "|" +
                                AppUtils.getFileHash(photoFile) + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WRITEOFF]");
        unloadAll.add("ID_WRITEOFF|ID_CUSTOMER|ID_ADDRESS|DATETIME|PARAM_DATE|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            cursor = db.database.query("writeoff", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "writeoff_datetime")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WRITEOFF DATA]");
        unloadAll.add("ID_WRITEOFF|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            cursor = db.database.rawQuery("SELECT * FROM writeoff_data WHERE writeoff_data.id_record IN(SELECT writeoff.id_record FROM writeoff WHERE writeoff.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[ENCASHMENT]");
        unloadAll.add("ID_ENCASHMENT|ID_CUSTOMER|ID_ADDRESS|DATETIME|SUM|COMMENT|ID_COLLECTOR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("encashment")) {
            cursor = db.database.query("encashment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(getCursorString(cursor, "id_collector")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PDZ_REQUESTS]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|PDZ_REQUEST_LIMIT|PDZ_REQUEST_BLOCK|PDZ_REQUEST_DAYS|PDZ_CLOSE_DATE|PDZ_COMMENT_TA|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("pdz_request")) {
            cursor = db.database.query("pdz_requests", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // The limit uses a fixed 2 decimals, not the decimalCount preference.
                unloadAll.add(
                                getCursorString(cursor, "id_record") + "|" +
                                getCursorString(cursor, "id_customer") + "|" +
                                getCursorString(cursor, "id_address") + "|" +
                                readTimeValue(cursor, "record_datetime") + "|" +
                                readDecimalValue(cursor, "pdz_request_limit", 2) + "|" +
                                getCursorString(cursor, "pdz_request_block") + "|" +
                                getCursorString(cursor, "pdz_request_days") + "|" +
                                getCursorString(cursor, "pdz_close_date") + "|" +
                                getCursorString(cursor, "pdz_comment_ta") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REFUND]");
        unloadAll.add("ID_REFUND|ID_CUSTOMER|ID_ADDRESS|TYPE|DATETIME|DOCUMENT_IDS|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
            cursor = db.database.query("refunds", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REFUND DATA]");
        unloadAll.add("ID_REFUND|ID_PRODUCT|TYPE|COUNT|PHOTO|COMMENT|DATE|REFUND_TYPE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
            cursor = db.database.rawQuery("SELECT * FROM refunds_data WHERE refunds_data.id_record IN(SELECT refunds.id_record FROM refunds WHERE refunds.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                String date = getCursorString(cursor, "record_datetime");
                // Only dates containing "-" are converted from yyyy-MM-dd HH:mm to dd.MM.yyyy.
                // Other values are sent unchanged.
                if (date.contains("-")) {
                    date = AppUtils.convertDate(date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");
                }

                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_product")).append("|")
                                .append(getCursorString(cursor, "data_type")).append("|")
                                .append(getCursorString(cursor, "count")).append("|")
                                .append(getCursorString(cursor, "filename")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(date).append("|")
                                .append(getCursorString(cursor, "r_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PASSON EQUIP]");
        unloadAll.add("ID_PASSON|ID_CUSTOMER|ID_ADDRESS|TYPE|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
            cursor = db.database.query("passon_equip", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PASSON EQUIP DATA]");
        unloadAll.add("ID_PASSON|ID_EQUIPMENT|PRICE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
            cursor = db.database.rawQuery("SELECT * FROM passon_equip_data WHERE passon_equip_data.id_record IN(SELECT passon_equip.id_record FROM passon_equip WHERE passon_equip.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "price"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[INVENTORY]");
        unloadAll.add("ID_INVENTORY|ID_CUSTOMER|ID_ADDRESS|COMMENT|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
            cursor = db.database.query("inventory_equip", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[INVENTORY DATA]");
        unloadAll.add("ID_INVENTORY|ID_EQUIPMENT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
            cursor = db.database.rawQuery("SELECT * FROM inventory_equip_data WHERE inventory_equip_data.id_record IN(SELECT inventory_equip.id_record FROM inventory_equip WHERE inventory_equip.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[EDIT CUSTOMERS]");
        unloadAll.add("ID_EDIT|ID_CUSTOMER|NAME|ACTION|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            cursor = db.database.query("edited_customers", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                StringBuilder builder = new StringBuilder();
                builder.append(getCursorString(cursor, "id_record"));
                builder.append("|");
                builder.append(getCursorString(cursor, "id_customer"));
                builder.append("|");
                // The name is sent only for record_action 1. For other actions the field is left
                // empty, and appending "" keeps its position so the column count stays fixed.
                boolean is_new_customer = cursor.getInt(cursor.getColumnIndex("record_action")) == 1;
                if (is_new_customer) {
                    builder.append(getCursorString(cursor, "name"));
                } else {
                    builder.append("");
                }
                builder.append("|");
                builder.append(getCursorString(cursor, "record_action"));
                builder.append("|");
                builder.append(readTimeValue(cursor, "record_datetime"));
                builder.append("|");
                unloadAll.add(builder.toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[EDIT CUSTOMERS DATA]");
        unloadAll.add("ID_EDIT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            cursor = db.database.rawQuery("SELECT * FROM edited_customers_data WHERE edited_customers_data.id_record IN(SELECT edited_customers.id_record FROM edited_customers WHERE edited_customers.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MULTIPAYMENT]");
        unloadAll.add("ID_MULTIPAYMENT|SUM|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
            // One row per multipayment, with total_price as the sum of its payments. A
            // multipayment with no data rows still appears through the LEFT JOIN, with a null sum.
            cursor = db.database.rawQuery("SELECT multipayment.*, SUM(multipayment_data.payment) AS total_price FROM multipayment " +
                            "LEFT JOIN multipayment_data ON multipayment_data.id_record=multipayment.id_record WHERE multipayment.status=? " +
                            " group by multipayment.id_record",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|").append(readDecimalValue(cursor, "total_price", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MULTIPAYMENT DATA]");
        unloadAll.add("ID_MULTIPAYMENT|ID_CUSTOMER|PAYMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
            cursor = db.database.rawQuery("SELECT * FROM multipayment_data WHERE multipayment_data.id_record IN(SELECT multipayment.id_record FROM multipayment WHERE multipayment.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PRODUCT IMAGES]");
        unloadAll.add("ID_PRODUCT|DATETIME|IMAGE|");
        // Product images depend only on sendFiles, not on send_results. Rows whose picture file is
        // missing are skipped.
        if (sendFiles) {
            cursor = db.database.query("products_temp", new String[]{"id_record", "picture_name", "picture_datetime"},
                    "id_record IS NOT NULL AND is_send=?",
                    new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {
                File photoFile = new File(fileFolder + getCursorString(cursor, "picture_name"));
                if (!photoFile.exists()) continue;
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(readTimeValue(cursor, "picture_datetime")).append("|")
                                .append(getCursorString(cursor, "picture_name")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SERIAL SOLD]");
        unloadAll.add("ID_REQUEST|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            cursor = db.database.rawQuery("SELECT serial_sold_data.id_request AS id_request, serial_sold_data.id_product AS id_product, serial_sold_data.id_serial AS id_serial " +
                    "FROM serial_sold_data WHERE serial_sold_data.id_request IN (SELECT requests.id_request FROM requests WHERE requests.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_request", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SUPPLY]");
        unloadAll.add("ID_SUPPLY|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_STORAGE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.query("supply", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_storage")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SUPPLY DATA]");
        unloadAll.add("ID_SUPPLY|ID_PRODUCT|COUNT|PRICE|SUM|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.rawQuery("SELECT * FROM supply_data WHERE supply_data.id_record IN(SELECT supply.id_record FROM supply WHERE supply.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // The SUM column is read from req_sum.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count", "price", "req_sum"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGFORM]");
        unloadAll.add("ID_REGFORM|ID_CUSTOMER|ID_ADDRESS|COUNT|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.query("reg_form", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_record") + "|" +
                        getCursorString(cursor, "id_customer") + "|" +
                        getCursorString(cursor, "id_address") + "|" +
                        getCursorString(cursor, "count") + "|" +
                        readTimeValue(cursor, "record_datetime") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGFORM DATA]");
        unloadAll.add("ID_REGFORM|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.rawQuery("SELECT * FROM reg_form_data WHERE reg_form_data.id_record IN(SELECT reg_form.id_record FROM reg_form WHERE reg_form.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SERIAL ACTIVATE]");
        unloadAll.add("ID_REGFORM|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.rawQuery("SELECT serial_active_data.id_record, serial_active_data.id_product, serial_active_data.id_serial " +
                    "FROM serial_active_data WHERE serial_active_data.id_record IN (" +
                    "SELECT reg_form.id_record FROM reg_form WHERE reg_form.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[SUPPLY SERIALS]");
        unloadAll.add("ID_SUPPLY|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.rawQuery("SELECT * FROM serial_supply_data WHERE serial_supply_data.id_record IN(SELECT supply.id_record FROM supply WHERE supply.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[TASKS]");
        unloadAll.add("ID_TASK|ID_DOCUMENT|DATE|COMMENT|ID_CUSTOMER|ID_ADDRESS|TO_DATE|SUBJECT|STATUS|TYPE|CUSTOMER_NAME|ADDRESS|FACT_DATETIME|ID_PARENT_TASK|USER_ID|ID_DELIVERY_ADDRESS|UPDATE_DATE|");
        // This section is gated by query_method, not send_results. The document subqueries inside
        // it still follow send_results.
        if (query_method.contains("full") || query_method.contains("download_full") || query_method.contains("tasks")) {
            List<String> reportId = new ArrayList<String>();
            List<String> request_status = new ArrayList<String>();

            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT requests.id_request AS id_request FROM requests WHERE requests.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains.id_remain AS id_request FROM remains WHERE remains.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT photoreports.id_report AS id_request FROM photoreports WHERE photoreports.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT writeoff.id_record AS id_request FROM writeoff WHERE writeoff.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT refunds.id_record AS id_request FROM refunds WHERE refunds.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT passon_equip.id_record AS id_request FROM passon_equip WHERE passon_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT inventory_equip.id_record AS id_request FROM inventory_equip WHERE inventory_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT supply.id_record AS id_request FROM supply WHERE supply.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT reg_form.id_record AS id_request FROM reg_form WHERE reg_form.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT multipayment.id_record AS id_request FROM multipayment WHERE multipayment.status=? ");
            }
            // The payment subquery filters on is_send and has no placeholder. Unlike its
            // neighbours it adds nothing to request_status, which keeps the argument count
            // aligned.
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("payment")) {
                reportId.add("SELECT payments.id_payment AS id_request FROM payments WHERE payments.is_send <> 1");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT encashment.id_record AS id_request FROM encashment WHERE encashment.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT worksheet.id_record AS id_request FROM worksheet WHERE worksheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT vehicles_req.id_record AS id_request FROM vehicles_req WHERE vehicles_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT dt_sheet.id_record AS id_request FROM dt_sheet WHERE dt_sheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT works_req.id_record AS id_request FROM works_req WHERE works_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains_report.id_remain AS id_request FROM remains_report WHERE remains_report.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT merchandising.id_record AS id_request FROM merchandising WHERE merchandising.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT registry_encashment.id_record AS id_request FROM registry_encashment WHERE registry_encashment.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("matching_expired_debt")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT matching_expired_debt.id_record AS id_request FROM matching_expired_debt WHERE matching_expired_debt.status=? ");
            }
            // The aliases cross over. tasks_data.date is read as update_date and tasks.date as
            // date, so DATE comes from tasks and UPDATE_DATE from tasks_data. The tasks.id_task
            // NOTNULL test makes the LEFT JOIN act as an inner match, dropping task data rows
            // without a task. A row is sent if it is flagged to_send=1 or if its idDocument
            // belongs to a document selected by the union.
            String selection = "SELECT tasks_data.id_task AS id_task, tasks_data.idDocument AS idDocument, tasks_data.date AS update_date, tasks_data.comment AS comment, tasks_data.status AS task_status, " +
                    "tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, tasks.end_date AS to_date, tasks.subject AS subject, " +
                    " tasks.task_type as task_type, tasks.fact_datetime as fact_datetime, tasks.name as name, tasks.address as address, tasks.id_employee as id_employee," +
                    " tasks.id_delivery_address as id_delivery_address, tasks.id_parent_task AS id_parent_task " +
                    "FROM tasks_data " +
                    "LEFT JOIN tasks ON tasks_data.id_task = tasks.id_task " +
                    "WHERE tasks.id_task NOTNULL AND (tasks_data.to_send=1 OR tasks_data.idDocument IN(";
            selection += TextUtils.join(" UNION ", reportId.toArray());
            selection += "));";
            // One argument per "?" in the union, in the order the branches above added them.
            cursor = db.database.rawQuery(selection, request_status.toArray(new String[request_status.size()]));
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_task")).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "to_date")).append("|")
                                .append(getCursorString(cursor, "subject")).append("|")
                                .append(getCursorString(cursor, "task_status")).append("|")
                                .append(getCursorString(cursor, "task_type")).append("|")
                                .append(getCursorString(cursor, "name")).append("|")
                                .append(getCursorString(cursor, "address")).append("|")
                                .append(readTimeValue(cursor, "fact_datetime")).append("|")
                                .append(getCursorString(cursor, "id_parent_task")).append("|")
                                .append(getCursorString(cursor, "id_employee")).append("|")
                                .append(getCursorString(cursor, "id_delivery_address")).append("|")
                                .append(readTimeValue(cursor, "update_date")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WORKSHEET]");
        unloadAll.add("ID_WORKSHEET|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_TYPE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
            cursor = db.database.query("worksheet", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WORKSHEET_DATA]");
        unloadAll.add("ID_WORKSHEET|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
            // session.pending is cleared only when this section runs. Otherwise it keeps the
            // previous contents.
            session.pending.clear();
            String sql = "SELECT worksheet_data.id_record_data AS id_record_data, worksheet_data.id_record AS id_record, worksheet_data.id_param AS id_param, " +
                    "worksheet_data.value AS value, worksheet_params.control_params AS control_params FROM worksheet_data " +
                    "LEFT JOIN worksheet_params ON worksheet_params.id_param=worksheet_data.id_param " +
                    "WHERE worksheet_data.id_record IN (SELECT worksheet.id_record FROM worksheet WHERE worksheet.status=?)";
            // As in [CUSTOM_PARAMS], the OR admits every row flagged is_send=1 whatever its
            // worksheet's status.
            if (sendFiles)
                sql += " OR worksheet_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                String controlParams = getCursorString(cursor, "control_params");
                // File-backed values whose file is missing are skipped without being sent or
                // recorded.
                if (("SIGNATURE".equals(controlParams) || "PHOTO".equals(controlParams)) && !new File(fileFolder + getCursorString(cursor, "value")).exists()) {
                    continue;
                }
                // Without sendFiles, file-backed rows go into session.pending as a quoted
                // id_record_data instead of the payload.
                if (!sendFiles && ("SIGNATURE".equals(controlParams) || "PHOTO".equals(controlParams))) {
                    session.pending.add("'" + getCursorString(cursor, "id_record_data") + "'");
                } else {
                    unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
                }
            }
            cursor.close();
        }
        // Before [STATUSES_DATA] is read, each status=1 row whose time is at or before now, and
        // whose guid has no status=0 row yet, is copied as a status=0 row with to_send=1 and
        // is_send=0. The copy takes its time as the date. Running this again adds nothing for such
        // a guid, because the unqualified status in the inner query resolves to t.status. It runs
        // on every call whatever send_results holds, so building the payload writes to the
        // database. The cutoff is a formatted string, so stored times must use the same format for
        // the comparison to order correctly.
        db.database.execSQL("INSERT INTO statuses_data (id_status,date,status,to_send,is_send,id_customer,guid) SELECT id_status, time AS date, 0 AS status, 1 AS to_send, " +
                "0 AS is_send, id_customer, guid FROM statuses_data WHERE time<='" + AppUtils.formatDateTime(Calendar.getInstance()) + "' AND status=1 AND (SELECT t.guid FROM statuses_data t " +
                "WHERE t.guid=statuses_data.guid AND status=0) ISNULL");

        unloadAll.add("");
        unloadAll.add("[STATUSES_DATA]");
        unloadAll.add("ID_STATUS|DATETIME|STATUS|ID_CUSTOMER|GUID|");
        // Takes every row flagged to_send=1 regardless of send_results, including the rows the
        // insert above just added.
        cursor = db.database.query("statuses_data", new String[]{"*"}, "to_send=1", null, null, null, null);
        while (cursor.moveToNext()) {
            unloadAll.add(new StringBuilder()
                            .append(getCursorString(cursor, "id_status")).append("|")
                            .append(readTimeValue(cursor, "date")).append("|")
                            .append(getCursorString(cursor, "status")).append("|")
                            .append(getCursorString(cursor, "id_customer")).append("|")
                            .append(getCursorString(cursor, "guid")).append("|").toString());
        }
        cursor.close();

        unloadAll.add("");
        unloadAll.add("[VEHICLEREQ]");
        unloadAll.add("ID_VEHICLEREQ|ID_CUSTOMER|ID_ADDRESS|DATETIME|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
            cursor = db.database.query("vehicles_req", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[VEHICLEREQ_DATA]");
        unloadAll.add("ID_VEHICLEREQ|ID_TYPE|ID_VIEW|COUNT|TIME|DATETIME|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
            cursor = db.database.rawQuery("SELECT * FROM vehicles_req_data WHERE vehicles_req_data.id_record IN(SELECT vehicles_req.id_record FROM vehicles_req WHERE vehicles_req.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|")
                                .append(getCursorString(cursor, "id_view")).append("|")
                                .append(getCursorString(cursor, "count")).append("|")
                                .append(getCursorString(cursor, "time")).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[DTSHEET]");
        unloadAll.add("ID_DTSHEET|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
            cursor = db.database.query("dt_sheet", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[DTSHEET_DATA]");
        unloadAll.add("ID_DTSHEET|ID_EMPLOYEE|TIME|BEGIN_DATE|END_DATE|ID_CALCULATION|ID_SHIFT|ID_CUSTOMER|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
            cursor = db.database.rawQuery("SELECT * FROM dt_sheet_data WHERE dt_sheet_data.id_record IN(SELECT dt_sheet.id_record FROM dt_sheet WHERE dt_sheet.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_employee")).append("|")
                                .append(getCursorString(cursor, "time")).append("|")
                                .append(readTimeValue(cursor, "begin_date")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|")
                                .append(getCursorString(cursor, "id_calc")).append("|")
                                .append(getCursorString(cursor, "id_shift")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WORKS_REQ]");
        unloadAll.add("ID_WORK_REQ|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
            cursor = db.database.query("works_req", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WORKS_REQ_DATA]");
        unloadAll.add("ID_WORK_REQ|ID_WORK|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
            cursor = db.database.rawQuery("SELECT * FROM works_req_data WHERE works_req_data.id_record IN(SELECT works_req.id_record FROM works_req WHERE works_req.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_WORK is read from the id_view column.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_view", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[DELETED_DOCUMENTS]");
        unloadAll.add("ID_DOCUMENT|TYPE|");
        // Every deleted-document record is sent on each call, whatever send_results holds.
        cursor = db.database.query("documents_deleted", new String[]{"*"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            unloadAll.add(joinColumns("|", cursor, "id_record", "document_type"));
        }
        cursor.close();

        unloadAll.add("");
        unloadAll.add("[REMAINS_REPORT]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            cursor = db.database.query("remains_report", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_remain") + "|" +
                        getCursorString(cursor, "id_customer") + "|" +
                        getCursorString(cursor, "id_address") + "|" +
                        readTimeValue(cursor, "rem_datetime") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS_REPORT_DATA]");
        unloadAll.add("ID_RECORD|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            // Report lines are read from remain_data, the same table as [REMAINS DATA], selected
            // here by remains_report ids.
            cursor = db.database.rawQuery("SELECT * FROM remain_data WHERE remain_data.id_remain IN(SELECT remains_report.id_remain FROM remains_report WHERE remains_report.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_remain", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS_PARAMS]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            String sql = "SELECT remains_params_data.id_record_data AS id_record_data, remains_params_data.id_record AS id_record, remains_params_data.id_param AS id_param, " +
                    "remains_params_data.value AS value FROM remains_params_data WHERE remains_params_data.id_record IN (SELECT remains_report.id_remain FROM remains_report WHERE remains_report.status=?)";
            // With sendFiles, rows flagged is_send=1 are included whatever their report's status.
            if (sendFiles)
                sql += " OR remains_params_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MERCHANDISING]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_CONTRACT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
            cursor = db.database.query("merchandising", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_contract")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MERCHANDISING_DATA]");
        unloadAll.add("ID_RECORD|ID_PRODUCT|COUNT_PLAN|COUNT_FACT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
            cursor = db.database.rawQuery("SELECT * FROM merchandising_data WHERE merchandising_data.id_record IN(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // COUNT_PLAN comes from count_first and COUNT_FACT from count_second.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count_first", "count_second"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MERCHANDISING_PHOTO]");
        unloadAll.add("ID_RECORD|IMAGE|TYPE|");
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising"))) {
            // The OR also pulls in every unsent photo row whatever its document's status. File
            // existence is not checked here.
            cursor = db.database.rawQuery("SELECT * FROM merchandising_photo WHERE merchandising_photo.id_record IN(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?)" +
                    " OR merchandising_photo.is_send=0", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "image", "type"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WRITEOFF_PARAMS]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            String sql = "SELECT writeoff_params_data.id_record_data AS id_record_data, writeoff_params_data.id_record AS id_record, writeoff_params_data.id_param AS id_param, " +
                    "writeoff_params_data.value AS value FROM writeoff_params_data WHERE writeoff_params_data.id_record IN (SELECT writeoff.id_record FROM writeoff WHERE writeoff.status=?)";
            // With sendFiles, rows flagged is_send=1 are included whatever their write-off's
            // status.
            if (sendFiles)
                sql += " OR writeoff_params_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT]");
        unloadAll.add("ID_RECORD|TYPE|TOTALS|DATETIME|BEGIN_DATE|END_DATE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
            cursor = db.database.query("registry_encashment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readDecimalValue(cursor, "count", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readTimeValue(cursor, "begin_date")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_DOCUMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
            cursor = db.database.rawQuery("SELECT * FROM registry_encashment_data WHERE registry_encashment_data.id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE registry_encashment.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "idDocument"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT_PHOTO]");
        unloadAll.add("ID_RECORD|IMAGE|");
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment"))) {
            // The OR also pulls in every unsent photo row whatever its registry's status.
            cursor = db.database.rawQuery("SELECT * FROM registry_encashment_photo WHERE registry_encashment_photo.id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE registry_encashment.status=?)" +
                    " OR registry_encashment_photo.is_send=0", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "image"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[DELIVERY_ADDRESS_EDIT]");
        unloadAll.add("ID_ADDRESS|NAME|ADDRESS|SECTOR|ID_CLIENT|POSITION|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            // Delivery address edits are picked by is_send=0, not by status.
            cursor = db.database.query("delivery_address_data", new String[]{"*"}, "is_send=0", null, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_address", "name", "address", "sector", "id_customer", "position"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[TASKS_PARAMS]");
        unloadAll.add("ID_TASK|ID_PARAM|VALUE|");
        // This section is gated on "full", "download_full" or "tasks" in send_results.
        if (send_results.contains("full") || send_results.contains("download_full") || send_results.contains("tasks")) {
            cursor = db.database.query("tasks_params_data", new String[]{"*"}, "is_send=0", null, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_task", "id_param", "value"));
            }
            cursor.close();
        }

        unloadAll.add("");
        unloadAll.add("[EQUIPMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("equipment_data")) {
            cursor = db.database.query("equipment_data", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[EQUIPMENT_PARAMS]");
        unloadAll.add("ID_RECORD|ID_EQUIPMENT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("equipment_data")) {
            cursor = db.database.rawQuery("SELECT equipment_data_data.id_record_data AS id_record_data, equipment_data_data.id_record AS id_record, " +
                    "equipment_data_data.id_equipment AS id_equipment, equipment_data_data.id_param AS id_param, " +
                    "equipment_data_data.value AS value " +
                    "FROM equipment_data_data " +
                    "WHERE equipment_data_data.id_record IN (SELECT equipment_data.id_record FROM equipment_data WHERE equipment_data.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "id_param", "value"));
            }
            cursor.close();
        }

        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|DATETIME_DEADLINE|TASK_DESCR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.query("groups_data", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_DATA]");
        unloadAll.add("ID_RECORD|ID_GROUP|COUNT|PIECE|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM groups_data_data WHERE groups_data_data.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group",
                        "count", "piece", "comment"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_COMPETITORS]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_COMPETITOR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_competitors WHERE group_competitors.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_COMPETITOR is read from the id_customer column.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_customer"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_EXIST]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_PRODUCT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_products WHERE group_products.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_product"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_SHIP]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_products_count WHERE group_products_count.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_product", "count"));
            }
            cursor.close();
        }

        unloadAll.add("");
        unloadAll.add("[TASKS_STATUSES]");
        unloadAll.add("ID_TASK|OLD_STATUS|NEW_STATUS|GPS_DATETIME|LONGITUDE|LATITUDE|ACCURACY|PROVIDER|LOCAL_DATETIME|CHANGE_DATETIME|");
        app.setGpsDatabaseAttached(true);
        try {
            String databaseFolder = AppUtils.saveDatabaseExternal() ? AppUtils.getFolderPath("databases/") : context.getDatabasePath("gps_data.db").toString();
            // Same attach pattern as [GPS]. The alias was detached there, so it is free again
            // here.
            db.database.execSQL("ATTACH DATABASE '" + databaseFolder + "gps_data.db' AS gps_db;");
            // Every tasks_statuses row is sent on each call, with no status or is_send filter. The
            // LEFT JOIN keeps status changes that have no matching GPS point; their GPS columns
            // come back null.
            cursor = db.database.rawQuery("SELECT tasks_statuses.id_record AS id_record, tasks_statuses.id_location AS id_location, tasks_statuses.old_status AS old_status, " +
                    "tasks_statuses.new_status AS new_status, tasks_statuses.fact_datetime AS fact_datetime, " +
                    "gps_db.gps_data.gps_datetime AS gps_datetime, " +
                    "gps_db.gps_data.longitude AS longitude, " +
                    "gps_db.gps_data.latitude AS latitude, " +
                    "gps_db.gps_data.accuracy AS accuracy, " +
                    "gps_db.gps_data.provider AS provider, " +
                    "gps_db.gps_data.record_datetime AS record_datetime " +
                    "FROM tasks_statuses LEFT JOIN gps_db.gps_data ON " +
                    "gps_db.gps_data.id_gps = tasks_statuses.id_location", null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_record") + "|" +
                        getCursorString(cursor, "old_status") + "|" +
                        getCursorString(cursor, "new_status") + "|" +
                        getCursorString(cursor, "gps_datetime") + "|" +
                        cursor.getDouble(cursor.getColumnIndex("longitude")) + "|" +
                        cursor.getDouble(cursor.getColumnIndex("latitude")) + "|" +
                        getCursorString(cursor, "accuracy") + "|" +
                        getCursorString(cursor, "provider") + "|" +
                        getCursorString(cursor, "record_datetime") + "|" +
                        getCursorString(cursor, "fact_datetime") + "|"
                );
            }
            cursor.close();
        } finally {
            // Detached in finally for the same reason as in [GPS]; the flag is lowered afterwards.
            db.database.execSQL("DETACH DATABASE gps_db;");
            app.setGpsDatabaseAttached(false);
        }

        unloadAll.add("");
        unloadAll.add("[RECEIPT_PAYMENT]");
        unloadAll.add("ID_RECORD|TYPE|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("receiptpayment")) {
            cursor = db.database.query("receiptpayment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[RECEIPT_PAYMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("receiptpayment")) {
            cursor = db.database.rawQuery("SELECT receiptpayment_data.* FROM receiptpayment_data WHERE receiptpayment_data.id_record IN " +
                    "(SELECT receiptpayment.id_record FROM receiptpayment WHERE receiptpayment.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MATCHING_EXPIRED_DEBT]");
        unloadAll.add("ID_RECORD|DATETIME|ID_CLIENT|SUM|DATE|PAYMENT_DATE|PAYMENT|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("matching_expired_debt")) {
            // The expired_debt join matches on customer and date. Several debt rows for the same
            // customer and date multiply the output line.
            cursor = db.database.rawQuery("SELECT matching_expired_debt_data.id_record AS id_record, matching_expired_debt_data.id_customer AS id_customer, " +
                    "matching_expired_debt.record_datetime AS record_datetime, expired_debt.req_sum AS req_sum, " +
                    "expired_debt.date AS date, matching_expired_debt_data.payment_date AS payment_date, " +
                    "matching_expired_debt_data.payment AS payment, matching_expired_debt_data.comment AS comment, " +
                    "matching_expired_debt.status AS status " +
                    "FROM matching_expired_debt_data " +
                    "LEFT JOIN expired_debt ON expired_debt.id_customer=matching_expired_debt_data.id_customer " +
                    "AND matching_expired_debt_data.date=expired_debt.date " +
                    "LEFT JOIN matching_expired_debt ON matching_expired_debt.id_record=matching_expired_debt_data.id_record " +
                    "WHERE matching_expired_debt.status=? ", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(readDecimalValue(cursor, "req_sum", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readTimeValue(cursor, "payment_date")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        return unloadAll;
    }

    /**
     * Reads the rows of custom_params_list whose _id equals listId, using a DatabaseHelper opened
     * just for this call. Any failure is logged and reported. The list built so far is returned,
     * empty if the query failed, and never null.
     */
    public static List loadCustomParams(Context context, String listId) {
        List<CustomParam> customParams = new ArrayList<CustomParam>();
        BaseDatabase database = new DatabaseHelper(context);
        // Holding the lock on DatabaseHelper.class serialises this open, read and close with other
        // code that takes the same lock.
        synchronized (DatabaseHelper.class) {
            try {
                database.openDefault();
                Cursor cursor = database.database.query("custom_params_list",
                        new String[]{"id_param", "value"},
                        "_id=?", new String[]{listId},
                        null, null, null);
                while (cursor.moveToNext()) {
                    // Columns are read by position, matching the projection order id_param, value.
                    customParams.add(new CustomParam(cursor.getString(0), cursor.getString(1)));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // Closed in finally so the helper is released even when the query throws.
                database.close();
            }
        }
        return customParams;
    }

}
