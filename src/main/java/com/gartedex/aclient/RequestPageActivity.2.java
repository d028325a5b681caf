package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

public class RequestPageActivity extends Activity {
    View progressBar;

    /**
     * Deletes stored documents (and their attached files) selected by status and/or date period.
     * The key "00000000-0000-0000-0000-000000000000" stands for all document types.
     */
    public static void deleteDocuments(Context ctx, String key, boolean byStatus, boolean all, boolean isPeriod, String startDate, String endDate) {
        // With none of the three flags set, the method does nothing. With only all set, every
        // condition except productsCond stays empty, so each selected table is cleared entirely.
        if (byStatus || isPeriod || all) {
            String paramsDir = AppUtils.getParamsPath("param_files/");
            String statusCond = "";
            String isSendCond = "";
            // Unlike the other conditions, this one is never empty. products_temp therefore always
            // gets a WHERE clause, even when no status or period filter is requested.
            String productsCond = "id_record IS NOT NULL";
            String remainsCond;
            String photoCond;
            String res;
            if (byStatus) {
                // A row with a NULL status matches neither side of this OR, because both
                // comparisons are NULL in SQL, so such rows are never selected by status.
                statusCond = new StringBuilder().append("").append(String.format("(%s = '%s' OR %s NOT IN ('%s', '%s'))", "status", "(Отправлен)", "status", "(В работе)", "(На отправку)")).toString();
                // Payments are chosen by is_send = 1 instead of by status, and by payment_date for
                // the period.
                isSendCond = "is_send = 1";
                // With byStatus, temporary products are limited to those with is_send = 1.
                productsCond = "id_record IS NOT NULL" + " AND is_send = 1";
                // remains, photoreports and the record-style tables reuse the same status text.
                // Only the date column added below differs per table, which is why they need
                // separate variables.
                remainsCond = statusCond;
                photoCond = remainsCond;
                res = photoCond;
            } else {
                remainsCond = "";
                photoCond = "";
                res = "";
            }
            // The period is ANDed onto any status condition already built. " AND " is added only
            // to non-empty conditions, so a period-only filter does not start with a dangling AND.
            if (isPeriod) {
                if (!TextUtils.isEmpty(statusCond)) {
                    statusCond = statusCond + " AND ";
                }
                if (!TextUtils.isEmpty(isSendCond)) {
                    isSendCond = isSendCond + " AND ";
                }
                if (!TextUtils.isEmpty(remainsCond)) {
                    remainsCond = remainsCond + " AND ";
                }
                if (!TextUtils.isEmpty(photoCond)) {
                    photoCond = photoCond + " AND ";
                }
                if (!TextUtils.isEmpty(res)) {
                    res = res + " AND ";
                }
                if (!TextUtils.isEmpty(productsCond)) {
                    productsCond = productsCond + " AND ";
                }
                // BETWEEN includes both ends and compares the stored values against startDate and
                // endDate as given. They must therefore use the same format as the req_datetime
                // values. For example, with byStatus and isPeriod set to S and E, remainsCond ends
                // up as " WHERE (status = '(Отправлен)' OR status NOT IN ('(В работе)', '(На
                // отправку)')) AND (rem_datetime BETWEEN 'S' AND 'E')".
                statusCond = new StringBuilder().append(statusCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "req_datetime", startDate, endDate)).toString();
                isSendCond = new StringBuilder().append(isSendCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "payment_date", startDate, endDate)).toString();
                remainsCond = new StringBuilder().append(remainsCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "rem_datetime", startDate, endDate)).toString();
                photoCond = new StringBuilder().append(photoCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "pr_datetime", startDate, endDate)).toString();
                res = new StringBuilder().append(res).append(String.format("(%s BETWEEN '%s' AND '%s')", "record_datetime", startDate, endDate)).toString();
                productsCond = new StringBuilder().append(productsCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "picture_datetime", startDate, endDate)).toString();
            }
            // The leading space matters because the conditions are appended directly after a table
            // name, as in "DELETE FROM requests" + statusCond. An empty condition stays empty, so
            // that statement then removes every row of the table.
            if (!TextUtils.isEmpty(statusCond)) {
                statusCond = new StringBuilder().append(" WHERE ").append(statusCond).toString();
            }
            if (!TextUtils.isEmpty(isSendCond)) {
                isSendCond = new StringBuilder().append(" WHERE ").append(isSendCond).toString();
            }
            if (!TextUtils.isEmpty(remainsCond)) {
                remainsCond = new StringBuilder().append(" WHERE ").append(remainsCond).toString();
            }
            if (!TextUtils.isEmpty(photoCond)) {
                photoCond = new StringBuilder().append(" WHERE ").append(photoCond).toString();
            }
            if (!TextUtils.isEmpty(res)) {
                res = new StringBuilder().append(" WHERE ").append(res).toString();
            }
            if (!TextUtils.isEmpty(productsCond)) {
                productsCond = new StringBuilder().append(" WHERE ").append(productsCond).toString();
            }
            // The log records the flags and period bounds, but not the key.
            AppUtils.log(new StringBuilder().append("Удаление документов (all:").append(all).append(" byDate:").append(isPeriod).append(" startDate:").append(startDate).append(" finishDate:").append(endDate).append(")").toString());
            ClientDataDbHelper db = new ClientDataDbHelper(ctx);
            // Deletions are serialized against any other code that synchronizes on
            // ClientDataDbHelper.class, so the multi-table delete does not interleave with it.
            synchronized (ClientDataDbHelper.class) {
                try {
                    db.open();
                    db.beginTransaction();
                    ArrayList<String> tables = new ArrayList<>();
                    // Each document type whose tasks should be handled contributes one id SELECT,
                    // filtered by the same condition its own delete block uses below.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "request".equals(key)) {
                        // Every branch aliases its id column as id_request so that all SELECTs in
                        // the UNION return the same single column.
                        tables.add(new StringBuilder().append("SELECT requests.id_request AS id_request FROM requests ").append(statusCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "payment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT payments.id_payment AS id_request FROM payments ").append(isSendCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT remains.id_remain AS id_request FROM remains ").append(remainsCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains_report".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT remains_report.id_remain AS id_request FROM remains_report ").append(remainsCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "photoreport".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT photoreports.id_report AS id_request FROM photoreports ").append(photoCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "writeoff".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT writeoff.id_record AS id_request FROM writeoff ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "encashment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT encashment.id_record AS id_request FROM encashment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "refund".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT refunds.id_record AS id_request FROM refunds ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "passon_eqip".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT passon_equip.id_record AS id_request FROM passon_equip ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "inventory_eqip".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT inventory_equip.id_record AS id_request FROM inventory_equip ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "multipayment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT multipayment.id_record AS id_request FROM multipayment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "supply".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT supply.id_record AS id_request FROM supply ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "reg_form".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT reg_form.id_record AS id_request FROM reg_form ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "worksheet".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT worksheet.id_record AS id_request FROM worksheet ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "u_vehicle".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT vehicles_req.id_record AS id_request FROM vehicles_req ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "dt_sheet".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT dt_sheet.id_record AS id_request FROM dt_sheet ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "works".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT works_req.id_record AS id_request FROM works_req ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "merchandising".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT merchandising.id_record AS id_request FROM merchandising ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "registry_encashment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT registry_encashment.id_record AS id_request FROM registry_encashment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "equipment_data".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT equipment_data.id_record AS id_request FROM equipment_data ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "product_groups_data".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT groups_data.id_record AS id_request FROM groups_data ").append(res).toString());
                    }
                    // UNION merges the per-type id lists into one column and drops duplicate ids.
                    // This id set is read through subqueries on the document tables, so the
                    // tasks_data statements below must run while those rows still exist.
                    String idDocs = TextUtils.join(" UNION ", tables.toArray());
                    // unsent tasks of the deleted documents are removed, sent ones are detached
                    db.db.delete("tasks_data", new StringBuilder().append("idDocument IN(").append(idDocs).append(") AND is_send!=1").toString(), null);
                    ContentValues values = new ContentValues();
                    values.put("idDocument", "00000000-0000-0000-0000-000000000000");
                    // Tasks whose is_send is NULL match neither "!=1" nor "=1" in SQL, so they are
                    // neither deleted nor detached.
                    db.db.update("tasks_data", values, new StringBuilder().append("idDocument IN(").append(idDocs).append(") AND is_send=1").toString(), null);
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "request".equals(key)) {
                        // File names are read before any rows are deleted, because the rows are
                        // the only place the names are kept. LEFT JOIN combined with the
                        // control_params filter keeps only values whose parameter is SIGNATURE or
                        // PHOTO.
                        String selectQuery = "SELECT value, custom_params.control_params FROM request_params LEFT JOIN custom_params on custom_params.id_param = request_params.id_param WHERE custom_params.control_params IN(?,?) AND id_request IN(SELECT requests.id_request FROM requests " + statusCond + ")";
                        Cursor cursor = db.db.rawQuery(selectQuery, new String[]{"SIGNATURE", "PHOTO"});
                        while (cursor.moveToNext()) {
                            String fileName = cursor.getString(0);
                            String ctrlParam = cursor.getString(1);
                            String file = new StringBuilder().append(paramsDir).append(fileName).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                            // A SIGNATURE value has a second file with the ".high" suffix next to
                            // it, and both are removed. A PHOTO value has only the one file.
                            if ("SIGNATURE".equals(ctrlParam)) {
                                File hxf = new File(new StringBuilder().append(paramsDir).append(fileName).append(".high").toString());
                                if (hxf.exists()) {
                                    hxf.delete();
                                }
                            }
                        }
                        cursor.close();
                        // This records the ids of the documents being removed, using the same
                        // condition as the DELETEs. It and all child-table deletes read ids
                        // through a subquery on requests, so they must run before the final DELETE
                        // FROM requests. Otherwise the subqueries would find no parents and the
                        // child rows would stay behind.
                        RequestPageActivity.insertDeletedDocument(db, null, "request", "SELECT id_request, '%s' FROM requests " + statusCond);
                        db.db.execSQL("DELETE FROM request_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.db.execSQL("DELETE FROM request_params WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.db.execSQL("DELETE FROM serial_sold_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.db.execSQL("DELETE FROM request_category_plan WHERE id_record IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.db.execSQL("DELETE FROM series_request_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        // The parent table is cleared last, after every child table that selects
                        // through it.
                        db.db.execSQL("DELETE FROM requests" + statusCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "payment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "payment", "SELECT id_payment, '%s' FROM payments " + isSendCond);
                        db.db.execSQL("DELETE FROM payments" + isSendCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "remains", "SELECT id_remain, '%s' FROM remains " + remainsCond);
                        db.db.execSQL("DELETE FROM remain_data WHERE id_remain IN (SELECT remains.id_remain FROM remains " + remainsCond + ")");
                        db.db.execSQL("DELETE FROM remains" + remainsCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "photoreport".equals(key)) {
                        // Image file names come from photoreport_data, so the files are removed
                        // before those rows are deleted.
                        String photoSelect = "SELECT photoreport_data.reportImage FROM photoreport_data WHERE photoreport_data.id_report IN (SELECT photoreports.id_report FROM photoreports " + photoCond + ")";
                        Cursor cursor = db.db.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "photoreport", "SELECT id_report, '%s' FROM photoreports " + photoCond);
                        // Child rows are deleted before photoreports, because the subquery needs
                        // the parent rows to find them.
                        db.db.execSQL("DELETE FROM photoreport_data WHERE id_report IN (SELECT photoreports.id_report FROM photoreports " + photoCond + ")");
                        db.db.execSQL("DELETE FROM photoreports" + photoCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "writeoff".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "writeoff", "SELECT id_record, '%s' FROM writeoff " + res);
                        db.db.execSQL("DELETE FROM writeoff_data WHERE id_record IN (SELECT writeoff.id_record FROM writeoff " + res + ")");
                        db.db.execSQL("DELETE FROM writeoff" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "encashment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "encashment", "SELECT id_record, '%s' FROM encashment " + res);
                        db.db.execSQL("DELETE FROM encashment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "refund".equals(key)) {
                        // Attached refund files are named in refunds_data and must be read before
                        // refunds_data is cleared.
                        String selectQuery = "SELECT refunds_data.filename FROM refunds_data WHERE refunds_data.id_record IN (SELECT refunds.id_record FROM refunds " + res + ")";
                        Cursor cursor = db.db.rawQuery(selectQuery, null);
                        while (cursor.moveToNext()) {
                            String file = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "refund", "SELECT id_record, '%s' FROM refunds " + res);
                        db.db.execSQL("DELETE FROM refunds_data WHERE id_record IN (SELECT refunds.id_record FROM refunds " + res + ")");
                        db.db.execSQL("DELETE FROM refunds" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "passon_eqip".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "passon_eqip", "SELECT id_record, '%s' FROM passon_equip " + res);
                        db.db.execSQL("DELETE FROM passon_equip_data WHERE id_record IN (SELECT passon_equip.id_record FROM passon_equip " + res + ")");
                        db.db.execSQL("DELETE FROM passon_equip" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "inventory_eqip".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "inventory_eqip", "SELECT id_record, '%s' FROM inventory_equip " + res);
                        db.db.execSQL("DELETE FROM inventory_equip_data WHERE id_record IN (SELECT inventory_equip.id_record FROM inventory_equip " + res + ")");
                        db.db.execSQL("DELETE FROM inventory_equip" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "cust_data".equals(key)) {
                        // No deleted-document record is written for edited customers, and only
                        // their rows are removed.
                        db.db.execSQL("DELETE FROM edited_customers_data WHERE id_record IN (SELECT edited_customers.id_record FROM edited_customers " + res + ")");
                        db.db.execSQL("DELETE FROM edited_customers" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "multipayment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "multipayment", "SELECT id_record, '%s' FROM multipayment " + res);
                        db.db.execSQL("DELETE FROM multipayment_data WHERE id_record IN (SELECT multipayment.id_record FROM multipayment " + res + ")");
                        db.db.execSQL("DELETE FROM multipayment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "supply".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "supply", "SELECT id_record, '%s' FROM supply " + res);
                        db.db.execSQL("DELETE FROM supply_data WHERE id_record IN (SELECT supply.id_record FROM supply " + res + ")");
                        db.db.execSQL("DELETE FROM supply" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "reg_form".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "reg_form", "SELECT id_record, '%s' FROM reg_form " + res);
                        db.db.execSQL("DELETE FROM reg_form_data WHERE id_record IN (SELECT reg_form.id_record FROM reg_form " + res + ")");
                        db.db.execSQL("DELETE FROM serial_active_data WHERE id_record IN (SELECT reg_form.id_record FROM reg_form " + res + ")");
                        db.db.execSQL("DELETE FROM reg_form" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "worksheet".equals(key)) {
                        // Worksheet values follow the same SIGNATURE/PHOTO file rule as requests,
                        // with the parameter types taken from worksheet_params.
                        String selectQuery = "SELECT value, worksheet_params.control_params FROM worksheet_data LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param WHERE worksheet_params.control_params IN(?,?) AND worksheet_data.id_record IN(SELECT worksheet.id_record FROM worksheet " + res + ")";
                        Cursor cursor = db.db.rawQuery(selectQuery, new String[]{"SIGNATURE", "PHOTO"});
                        while (cursor.moveToNext()) {
                            String fileName = cursor.getString(0);
                            String ctrlParam = cursor.getString(1);
                            String file = new StringBuilder().append(paramsDir).append(fileName).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                            if ("SIGNATURE".equals(ctrlParam)) {
                                String highPath = new StringBuilder().append(paramsDir).append(fileName).append(".high").toString();
                                File hdf = new File(highPath);
                                if (hdf.exists()) {
                                    hdf.delete();
                                }
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "worksheet", "SELECT id_record, '%s' FROM worksheet " + res);
                        db.db.execSQL("DELETE FROM worksheet_data WHERE id_record IN (SELECT worksheet.id_record FROM worksheet " + res + ")");
                        db.db.execSQL("DELETE FROM worksheet" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "u_vehicle".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "u_vehicle", "SELECT id_record, '%s' FROM vehicles_req " + res);
                        db.db.execSQL("DELETE FROM vehicles_req_data WHERE id_record IN (SELECT vehicles_req.id_record FROM vehicles_req " + res + ")");
                        db.db.execSQL("DELETE FROM vehicles_req" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "dt_sheet".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "dt_sheet", "SELECT id_record, '%s' FROM dt_sheet " + res);
                        db.db.execSQL("DELETE FROM dt_sheet_data WHERE id_record IN (SELECT dt_sheet.id_record FROM dt_sheet " + res + ")");
                        db.db.execSQL("DELETE FROM dt_sheet" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "works".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "works", "SELECT id_record, '%s' FROM works_req " + res);
                        db.db.execSQL("DELETE FROM works_req_data WHERE id_record IN (SELECT works_req.id_record FROM works_req " + res + ")");
                        db.db.execSQL("DELETE FROM works_req" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains_report".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "remains_report", "SELECT id_remain, '%s' FROM remains_report " + remainsCond);
                        // remain_data is keyed by id_remain for both remains and remains_report.
                        // Each block removes only the rows whose parent it is deleting.
                        db.db.execSQL("DELETE FROM remain_data WHERE id_remain IN (SELECT remains_report.id_remain FROM remains_report " + remainsCond + ")");
                        db.db.execSQL("DELETE FROM remains_params_data WHERE id_record IN (SELECT remains_report.id_remain FROM remains_report " + remainsCond + ")");
                        db.db.execSQL("DELETE FROM remains_report" + remainsCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "merchandising".equals(key)) {
                        // Photo files are read from merchandising_photo before its rows are
                        // deleted.
                        String photoSelect = "SELECT merchandising_photo.image FROM merchandising_photo WHERE merchandising_photo.id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")";
                        Cursor cursor = db.db.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "merchandising", "SELECT id_record, '%s' FROM merchandising " + res);
                        db.db.execSQL("DELETE FROM merchandising_photo WHERE id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")");
                        db.db.execSQL("DELETE FROM merchandising_data WHERE id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")");
                        db.db.execSQL("DELETE FROM merchandising" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "registry_encashment".equals(key)) {
                        String photoSelect = "SELECT registry_encashment_photo.image FROM registry_encashment_photo WHERE registry_encashment_photo.id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")";
                        Cursor cursor = db.db.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "registry_encashment", "SELECT id_record, '%s' FROM registry_encashment " + res);
                        // Payments listed in the registries being deleted get is_encashed reset.
                        // This has to run before registry_encashment_data is cleared, since the
                        // subquery reads idDocument from it. When key selects all types, the
                        // payments block has already run, so only payments that survived its
                        // condition are updated.
                        db.db.execSQL("UPDATE payments SET is_encashed=0 WHERE id_payment IN ( SELECT registry_encashment_data.idDocument FROM registry_encashment_data  WHERE registry_encashment_data.id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + "))");
                        db.db.execSQL("DELETE FROM registry_encashment_photo WHERE id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")");
                        db.db.execSQL("DELETE FROM registry_encashment_data WHERE id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")");
                        db.db.execSQL("DELETE FROM registry_encashment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "equipment_data".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "equipment_data", "SELECT id_record, '%s' FROM equipment_data " + res);
                        db.db.execSQL("DELETE FROM equipment_data_data WHERE id_record IN (SELECT equipment_data.id_record FROM equipment_data " + res + ")");
                        db.db.execSQL("DELETE FROM equipment_data" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "product_groups_data".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "product_groups_data", "SELECT id_record, '%s' FROM equipment_data " + res);
                        db.db.execSQL("DELETE FROM groups_data_data WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.db.execSQL("DELETE FROM group_competitors WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.db.execSQL("DELETE FROM group_products WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.db.execSQL("DELETE FROM group_products_count WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.db.execSQL("DELETE FROM groups_data" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "receiptpayment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "receiptpayment", "SELECT id_record, '%s' FROM receiptpayment " + res);
                        db.db.execSQL("DELETE FROM receiptpayment_data WHERE id_record IN (SELECT receiptpayment.id_record FROM receiptpayment " + res + ")");
                        db.db.execSQL("DELETE FROM receiptpayment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "matching_expired_debt".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "matching_expired_debt", "SELECT id_record, '%s' FROM matching_expired_debt " + res);
                        db.db.execSQL("DELETE FROM matching_expired_debt_data WHERE id_record IN (SELECT matching_expired_debt.id_record FROM matching_expired_debt " + res + ")");
                        db.db.execSQL("DELETE FROM matching_expired_debt" + res);
                    }
                    // temporary products and their pictures are only removed when deleting everything
                    if ("00000000-0000-0000-0000-000000000000".equals(key)) {
                        // productsCond always starts with "id_record IS NOT NULL", so a temporary
                        // product with a NULL id_record is never removed here. Its pictures live
                        // under "products_pics/" rather than paramsDir.
                        String photoSelect = "SELECT picture_name FROM products_temp " + productsCond;
                        Cursor cursor = db.db.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = AppUtils.getParamsPath("products_pics/" + cursor.getString(0));
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        db.db.execSQL("DELETE FROM products_temp" + productsCond);
                    }
                    // Reaching this line commits every DELETE and UPDATE above as one unit. Files
                    // removed from disk earlier in the method are not part of the transaction, so
                    // they stay deleted even if the transaction rolls back.
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    AppUtils.log(new StringBuilder().append("Ошибка удаления документов: ").append(ex.getMessage()).toString());
                } finally {
                    // If setTransactionSuccessful was not reached, ending the transaction here
                    // rolls back every row change made since beginTransaction.
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }
}
