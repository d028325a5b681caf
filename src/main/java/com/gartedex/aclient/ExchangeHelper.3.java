package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks local documents as sent after an exchange. Each document type is handled when docTypes
 * holds its own name or "full" or "unload_full", which select every type. Rows listed in
 * ignore_send_documents under the matching document_type keep their send state. The tasks_statuses
 * and documents_deleted tables are emptied on every call.
 */
public class ExchangeHelper {

    /**
     * Отметить в БД документы согласно выбранным настройкам.
     * @param context
     * @param db база данных
     * @param docTypes типы выгружаемых документов
     * @param downloadTypes типы загружаемых данных
     * @param stateFull разрешает удаление файлов и отметку строк и фото документов
     */
    public static void markDocumentsSent(Context context, DatabaseHelper db, List<String> docTypes,
                                         List<String> downloadTypes, boolean stateFull) {
        // Only statusCount is read on every call; requestParamIds and worksheetDataIds are read
        // only when stateFull is false.
        ExchangeManager.ExchangeActions actions = ((AClientApp) context.getApplicationContext()).getExchangeActions();
        SharedPreferences sp = AppPreferences.from(context);
        boolean deleteFiles = sp.getBoolean("prefDeleteFiles", false);

        // A partial exchange never deletes photo files, whatever the preference says. Signature
        // ".high" files are deleted below in either case.
        if (!stateFull) {
            deleteFiles = false;
        }

        // registriesToSend holds one bind argument for each "?" in registriesQueryUnion, in the
        // same order. Both lists must grow together so that the UNION below gets exactly as many
        // arguments as placeholders.
        List<String> registriesToSend = new ArrayList<>();
        List<String> registriesQueryUnion = new ArrayList<>();

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("request")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT requests.id_request AS id_request FROM requests WHERE requests.status=? OR requests.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT remains.id_remain AS id_request FROM remains WHERE remains.status=? OR remains.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("photoreport")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT photoreports.id_report AS id_request FROM photoreports WHERE photoreports.status=? OR photoreports.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("writeoff")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT writeoff.id_record AS id_request FROM writeoff WHERE writeoff.status=? OR writeoff.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("refund")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT refunds.id_record AS id_request FROM refunds WHERE refunds.status=? OR refunds.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("passon_eqip")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT passon_equip.id_record AS id_request FROM passon_equip WHERE passon_equip.status=? OR passon_equip.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("inventory_eqip")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT inventory_equip.id_record AS id_request FROM inventory_equip WHERE inventory_equip.status=? OR inventory_equip.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("supply")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT supply.id_record AS id_request FROM supply WHERE supply.status=? OR supply.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("reg_form")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT reg_form.id_record AS id_request FROM reg_form WHERE reg_form.status=? OR reg_form.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("multipayment")) {
            registriesToSend.add("(На отправку)");
            // Multipayment documents are selected by status alone, with no to_send condition.
            registriesQueryUnion.add("SELECT multipayment.id_record AS id_request FROM multipayment WHERE multipayment.status=?");
        }

        // The payments select has no placeholder, so no argument is added. Adding one would give
        // more bind arguments than placeholders, and the update would throw.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("payment")) {
            registriesQueryUnion.add("SELECT payments.id_payment AS id_request FROM payments WHERE payments.is_send <> 1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("encashment")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT encashment.id_record AS id_request FROM encashment WHERE encashment.status=?");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("worksheet")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT worksheet.id_record AS id_request FROM worksheet WHERE worksheet.status=? OR worksheet.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("u_vehicle")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT vehicles_req.id_record AS id_request FROM vehicles_req WHERE vehicles_req.status=? OR vehicles_req.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("dt_sheet")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT dt_sheet.id_record AS id_request FROM dt_sheet WHERE dt_sheet.status=? OR dt_sheet.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("works")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT works_req.id_record AS id_request FROM works_req WHERE works_req.status=? OR works_req.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains_report")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT remains_report.id_remain AS id_request FROM remains_report WHERE remains_report.status=? OR remains_report.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("merchandising")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT merchandising.id_record AS id_request FROM merchandising WHERE merchandising.status=? OR merchandising.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("registry_encashment")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT registry_encashment.id_record AS id_request FROM registry_encashment WHERE registry_encashment.status=? OR registry_encashment.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("equipment_data")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT equipment_data.id_record AS id_request FROM equipment_data WHERE equipment_data.status=? OR equipment_data.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("product_groups_data")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT groups_data.id_record AS id_request FROM groups_data WHERE groups_data.status=? OR groups_data.to_send=1");
        }

        // помечаем ИД переданных заказов
        if (registriesQueryUnion.size() > 0) {
            // Example: with only "request" and "payment" selected, the UNION has two selects but
            // one "?", so args is {"(На отправку)"}.
            String[] args = new String[registriesToSend.size()];
            args = registriesToSend.toArray(args);

            ContentValues cv = new ContentValues();
            cv.put("is_send", 1);
            cv.put("to_send", 0);
            cv.put("status", 1); // выполнено

            // This must run before any document status changes below, because each select finds
            // documents by their pre-exchange state, "(На отправку)" or to_send=1. Tasks linked to
            // those documents are closed (status 1, is_send 1, to_send 0) unless the task is
            // listed as ignored under 'tasks'.
            db.database.update("tasks_data", cv, "idDocument IN(" + TextUtils.join(" UNION ", registriesQueryUnion.toArray()) + ") AND id_task NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type='tasks')", args);
        }

        // Удаляем переданные статусы
        db.database.delete("tasks_statuses", null, null);

        // cv moves documents from "(На отправку)" to "(Отправлен)", and cvTmp moves to_send from 1
        // to 2. Both objects are shared by every block down to the payments block, which clears
        // cv. A status update placed after that block would write the wrong values.
        ContentValues cv = new ContentValues();
        cv.put("status", "(Отправлен)");
        ContentValues cvTmp = new ContentValues();
        cvTmp.put("to_send", 2);

        // File names read from the database are appended directly to this path, with no separator
        // added.
        String filesDir = AppUtils.getDataDir("param_files/");

        // The file query and the request_params update both find requests by "(На отправку)" or
        // to_send=1, so they must run before the requests rows are marked sent at the end of this
        // block. The WHERE on custom_params drops rows whose parameter has no definition, even
        // though the join is a LEFT JOIN.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("request")) {
            // request params files
            Cursor files = db.database.rawQuery("SELECT request_params.value, custom_params.control_params FROM request_params " +
                            "LEFT JOIN custom_params on custom_params.id_param = request_params.id_param " +
                            "LEFT JOIN requests on requests.id_request = request_params.id_request " +
                            "WHERE custom_params.control_params IN(?,?) AND (requests.status=? OR to_send=1)",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            int valueIdx = files.getColumnIndex("value");
            int controlIdx = files.getColumnIndex("control_params");
            String photoFileName;
            File fileWorker;
            String control;
            while (files.moveToNext()) {
                photoFileName = files.getString(valueIdx);
                control = files.getString(controlIdx);
                // An empty value means no file is attached to this parameter.
                if (photoFileName.length() == 0) continue;
                if ("SIGNATURE".equals(control)) {
                    // high quality signature file
                    fileWorker = new File(filesDir + photoFileName + ".high");
                    // Example: a signature value "s1" removes "<filesDir>s1.high". The file named
                    // by the value itself is left in place.
                    if (fileWorker.exists()) fileWorker.delete();
                } else if (deleteFiles) {
                    // photo file
                    fileWorker = new File(filesDir + photoFileName);
                    // Photos are removed only when prefDeleteFiles is on and the exchange is full.
                    if (fileWorker.exists()) fileWorker.delete();
                }
            }
            files.close();

            // On a full exchange, every row of the sent requests, plus any row already at
            // is_send=1, is set to is_send=2.
            if(stateFull) {
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("request_params", cv2,
                        "id_request IN(SELECT requests.id_request FROM requests WHERE (requests.status=? OR to_send=1)) OR is_send=1",
                        new String[]{"(На отправку)"});
            }
            else {
                // On a partial exchange, the rows in requestParamIds get is_send=1 and the other
                // rows of the sent requests get 2. The ids are written into the SQL text rather
                // than bound as arguments.
                String idstr = AppUtils.joinIds(actions.requestParamIds);
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("request_params", cv2,
                        "id_request IN(SELECT requests.id_request FROM requests WHERE (requests.status=? OR to_send=1)) AND id_request_param NOT IN(" + idstr + ")",
                        new String[]{"(На отправку)"});
                cv2.clear();
                cv2.put("is_send", 1);
                db.database.update("request_params", cv2,
                        "id_request_param IN(" + idstr + ")",
                        null);
            }

            // Отметка о передаче заказов
            db.database.update("requests", cv, "status=? AND id_request NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{ "(На отправку)", "request" });
            // Тех. состояния скидываем
            db.database.update("requests", cvTmp, "to_send=? AND id_request NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{ "1", "request" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains")) {
            // Отметка о передаче остатков
            db.database.update("remains", cv, "status=? AND id_remain NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "remains" });
            // The to_send reset matches to_send=1 on its own, so it also covers documents whose
            // status was not "(На отправку)".
            db.database.update("remains", cvTmp, "to_send=? AND id_remain NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "remains" });
        }

        // Photo reports are marked only on a full exchange. Otherwise they keep their status and
        // to_send value.
        if (stateFull && (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("photoreport"))) {
            // Отметка о передаче фотоотчетов
            db.database.update("photoreports", cv,
                    "status=? AND id_report NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "photoreport" });
            db.database.update("photoreports", cvTmp, "to_send=? AND id_report NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "photoreport" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("writeoff")) {
            // Отметка о передаче списаний
            db.database.update("writeoff", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "writeoff" });
            db.database.update("writeoff", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "writeoff" });
        }

        // Encashment gets only the status change, with no to_send reset. The same holds for
        // pdz_requests and multipayment.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("encashment")) {
            // Отметка о передаче инкассации
            db.database.update("encashment", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "encashment" });
        }

        // pdz requests
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("pdz_request")) {

            db.database.update("pdz_requests", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "pdz_request" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("refund")) {
            // Отметка о передаче расходных ордеров
            db.database.update("refunds", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "refund" });
            db.database.update("refunds", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "refund" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("passon_eqip")) {
            // Отметка о передаче оформления выдачи
            db.database.update("passon_equip", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "passon_eqip" });
            db.database.update("passon_equip", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "passon_eqip" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("inventory_eqip")) {
            // Отметка о передаче оформления возврата
            db.database.update("inventory_equip", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "inventory_eqip" });
            db.database.update("inventory_equip", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "inventory_eqip" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("cust_data")) { // редактирование данных клиентов
            db.database.update("edited_customers", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "cust_data" });
            db.database.update("edited_customers", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "cust_data" });
            // With prefDeleteNewCustomers on, every record_action=1 row that is not ignored is
            // removed, whatever its status.
            if(sp.getBoolean("prefDeleteNewCustomers", false)) {
                db.database.delete("edited_customers", "record_action=1 AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{"cust_data"});
            }
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("multipayment")) {
            db.database.update("multipayment", cv,
                    "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "multipayment" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("supply")) {

            db.database.update("supply",
                    cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "supply" });
            db.database.update("supply", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "supply" });
        }


        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("reg_form")) {

            db.database.update("reg_form", cv, "status=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "reg_form" });
            db.database.update("reg_form", cvTmp,"to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "reg_form" });
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("u_vehicle")) {

            db.database.update("vehicles_req", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "u_vehicle" });
            db.database.update("vehicles_req", cvTmp,"to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "u_vehicle" });
        }
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("dt_sheet")) {

            db.database.update("dt_sheet", cv, "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "dt_sheet" });
            db.database.update("dt_sheet", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "dt_sheet" });
        }
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("works")) {
            db.database.update("works_req", cv, "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "works" });
            db.database.update("works_req", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "works" });
        }
        // These are the same steps as for requests. File cleanup and worksheet_data marking select
        // by the worksheet's pre-exchange state, so they must run before the worksheet rows change
        // status.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("worksheet")) {
            // worksheet data files
            Cursor files = db.database.rawQuery("SELECT worksheet_data.value, worksheet_params.control_params FROM worksheet_data " +
                            "LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param " +
                            "LEFT JOIN worksheet ON worksheet.id_record = worksheet_data.id_record " +
                            "WHERE worksheet_params.control_params IN(?,?) AND (worksheet.status=? OR worksheet.to_send=1)",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            int valueIdx = files.getColumnIndex("value");
            int controlIdx = files.getColumnIndex("control_params");
            String photoFileName;
            File fileWorker;
            String control;
            while (files.moveToNext()) {
                photoFileName = files.getString(valueIdx);
                control = files.getString(controlIdx);
                if (photoFileName.length() == 0) continue;
                if ("SIGNATURE".equals(control)) {
                    // high quality signature file
                    fileWorker = new File(filesDir + photoFileName + ".high");
                    if (fileWorker.exists()) fileWorker.delete();
                } else if (deleteFiles) {
                    // photo file
                    fileWorker = new File(filesDir + photoFileName);
                    if (fileWorker.exists()) fileWorker.delete();
                }
            }
            files.close();

            if(stateFull) {
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("worksheet_data", cv2,
                        "id_record IN(SELECT worksheet.id_record FROM worksheet WHERE (worksheet.status=? OR worksheet.to_send=1)) OR is_send=1",
                        new String[]{"(На отправку)"});
            }
            else {
                // On a partial exchange, the rows in worksheetDataIds get is_send=1 and the other
                // rows of the sent worksheets get 2. The ids are placed into the SQL text.
                String idstr = AppUtils.joinIds(actions.worksheetDataIds);
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("worksheet_data", cv2,
                        "id_record IN(SELECT worksheet.id_record FROM worksheet WHERE (worksheet.status=? OR worksheet.to_send=1)) AND id_record_data NOT IN(" + idstr + ")",
                        new String[]{"(На отправку)"});
                cv2.clear();
                cv2.put("is_send", 1);
                db.database.update("worksheet_data", cv2,
                        "id_record_data IN(" + idstr + ")",
                        null);
            }
            // Отметка о передаче нарядов
            db.database.update("worksheet", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "worksheet" });
            db.database.update("worksheet", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "worksheet" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains_report")) {
            // Отметка о передаче остатков
            db.database.update("remains_report", cv, "status=? AND id_remain NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "remains_report" });
            db.database.update("remains_report", cvTmp, "to_send=? AND id_remain NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "remains_report" });
        }

        //merchandising
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("merchandising")) {

            // On a full exchange, photos of the merchandising documents being sent, plus any photo
            // still at is_send=0, are set to is_send=1. This must happen before the documents
            // change status.
            if(stateFull) {
                // merchandising photos
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 1);
                db.database.update("merchandising_photo", cv2,
                        "id_record IN(SELECT merchandising.id_record FROM merchandising WHERE (merchandising.status=? OR merchandising.to_send=1)) OR is_send=0",
                        new String[]{"(На отправку)"});
            }

            db.database.update("merchandising", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "merchandising" });
            db.database.update("merchandising", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "merchandising" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("registry_encashment")) {

            // The registry photos follow the same rule as the merchandising photos: only on a full
            // exchange, and before the registry rows change status.
            if(stateFull) {
                // registry encashment photos
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 1);
                db.database.update("registry_encashment_photo", cv2,
                        "id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE (registry_encashment.status=? OR registry_encashment.to_send=1)) OR is_send=0",
                        new String[]{"(На отправку)"});
            }
            db.database.update("registry_encashment", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "registry_encashment" });
            db.database.update("registry_encashment", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "registry_encashment" });
        }
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("equipment_data")) {
            db.database.update("equipment_data", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "equipment_data" });
            db.database.update("equipment_data", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "equipment_data" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("product_groups_data")) {
            db.database.update("groups_data", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "equipment_data" });
            db.database.update("groups_data", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "equipment_data" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("receiptpayment")) {
            db.database.update("receiptpayment", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "receiptpayment" });
            db.database.update("receiptpayment", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "receiptpayment" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("matching_expired_debt")) {
            db.database.update("matching_expired_debt", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "matching_expired_debt" });
            db.database.update("matching_expired_debt", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "matching_expired_debt" });
        }


        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("payment")) {
            // From here on cv holds only is_send=1. Every update that sets "(Отправлен)" must stay
            // above this line.
            cv.clear();
            cv.put("is_send", 1);
            // Payments track sending through is_send alone. Every payment not at 1 and not ignored
            // becomes 1.
            db.database.update("payments", cv,
                    "is_send<>1 AND id_payment NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "payment" });
        }

        // New products and pictures to upload are marked only on a full exchange.
        if (stateFull) {
            // Отметка о передаче новых товаров
            cv.clear();
            cv.put("is_send", 1);
            // Only products that have an id_record and are still at is_send=0 are marked.
            db.database.update("products_temp", cv, "id_record IS NOT NULL AND is_send=?", new String[]{"0"});

            Cursor c = db.database.query("pictures_to_upload",
                    new String[]{"picture_name"},
                    "flag=?",
                    new String[]{"0"}, null, null, null
            );
            String pictureName;
            File picFile;
            while (c.moveToNext()) {
                pictureName = c.getString(c.getColumnIndex("picture_name"));
                picFile = new File(pictureName);
                // picture_name is used as a complete path, not under filesDir. The queue row is
                // removed whether or not the file is deleted or exists.
                if (deleteFiles && picFile.exists()) picFile.delete();
                db.database.delete("pictures_to_upload", "picture_name=?", new String[]{pictureName});
            }
            c.close();
        }

        // The download side depends on downloadTypes, where "full" or "download_full" selects
        // every type.
        if(downloadTypes.contains("full") || downloadTypes.contains("download_full") || downloadTypes.contains("tasks")) {
            // Фиксируем факт загрузки заданий
            cv.clear();
            cv.put("is_send", 1);
            cv.put("to_send", 0);
            // This covers only tasks with no linked document (idDocument ISNULL) that are not yet
            // confirmed. Tasks linked to documents were closed by the earlier update.
            db.database.update("tasks_data", cv,
                    "to_send=1 AND is_send=0 AND idDocument ISNULL AND id_task NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type='tasks')",
                    null);
            cv.clear();
            cv.put("is_send", 1);
            // Every row of tasks_params_data is marked, without condition.
            db.database.update("tasks_params_data", cv, null, null);
        }

        // Фиксируем все сохраненные статусы документов ТД
        cv.clear();
        // This runs on every call, whatever docTypes and downloadTypes hold.
        cv.put("is_send", 1);
        cv.put("to_send", 0);
        db.database.update("statuses_data", cv, "to_send=1 AND is_send=0", null);

        int statusCount = actions.statusCount;
        // A count of zero or less leaves the stored updateStatusCount unchanged.
        if(statusCount > 0) {
            DatabaseHelper.writeParam(db, "updateStatusCount", statusCount, Integer.class);
        }
        db.database.delete("documents_deleted", null, null);
    }
}
