package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Tasks;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RecordInfo;

import java.io.File;

/**
 * Screen that lists documents, keeps their running totals and deletes documents after the user
 * confirms.
 */
public class RequestPageActivity extends Activity {
    String selectedId = null;
    int documentCount=0;
    double requestTotal=0.0, clientTotal=0.0, endLatitude=0.0;
    double debtTotal=0.0;
    int akbFirst=0, akbSecond=0, draftCount=0, doneCount=0;
    View progressBar, container;

    /**
     * Resets the totals, shows the progress bar and loads on the executor. Passing this activity
     * to addOnCompleteListener ties the listener to it, so the listener is removed when the
     * activity stops.
     */
    public void runLoadTask() {
        progressBar.setVisibility(View.VISIBLE);
        this.documentCount = 0;
        this.requestTotal = 0.0;
        this.clientTotal = 0.0;
        this.endLatitude = 0.0;
        this.debtTotal = 0.0;
        // These four counters restart at -1, not at the 0 they are declared with.
        this.akbFirst = -1;
        this.akbSecond = -1;
        this.draftCount = -1;
        this.doneCount = -1;
        Tasks.call(getExecutor(), new RequestLoader(this)).addOnCompleteListener(this, new RefreshCompleteListener(this));
    }

    /**
     * Deletion happens only through the positive-button listener. "Нет" and the back button just
     * close the dialog.
     */
    protected void confirmDelete(String idd, int typ) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Удалить документ?");
        alert.setCancelable(true);
        alert.setPositiveButton("Да", new RequestPageDialogListener(this, idd, typ));
        alert.setNegativeButton("Нет", null);
        alert.show();
    }

    /**
     * Deletes one document of the given item type together with its detail tables and image files,
     * records the deletion, detaches its tasks and reloads the list. Unknown types delete no
     * document rows.
     */
    protected void deleteDocument(String id, int itemType) {
        String info_delete;
        AppUtils.writeLog("Удаление документа " + id);
        int i0 = 0;

        String param_dir = AppUtils.getFilePath("param_files/");
        DatabaseHelper dh = new DatabaseHelper(this);
        // null means no deleted-document record is written
        String documentType = null;
        // Locking the DatabaseHelper class object serializes this delete with any other code that
        // locks the same object, so the whole multi-table delete runs as one unit on one open
        // helper.
        synchronized (DatabaseHelper.class) {
            try {
                dh.open();
                dh.beginTransaction();

                if (itemType == 5) {
                    // The WHERE test on custom_params.control_params drops rows with no matching
                    // parameter, so only SIGNATURE and PHOTO values come back even though the join
                    // is a LEFT JOIN.
                    String sql_files = "SELECT value, custom_params.control_params FROM request_params" +
                            " LEFT JOIN custom_params on custom_params.id_param = request_params.id_param" +
                            " WHERE id_request=? AND custom_params.control_params IN(?,?);";
                    Cursor cursor = dh.db.rawQuery(sql_files, new String[]{id, "SIGNATURE", "PHOTO"});
                    //читаем имена сохраняемых образов
                    while (cursor.moveToNext() == true) {
                        String filename = cursor.getString(0);
                        String controlType = cursor.getString(1);
                        // Files are removed from disk while the cursor is read, before any row is
                        // deleted. Only the row deletes are covered by the transaction.
                        File file_img = new File(param_dir + filename);
                        //уничтожить подписи и фотографии
                        if (file_img.exists()) {
                            file_img.delete();
                        }
                        //для подписей имеется версия высокого разрешения, ее тоже нужно уничтожить
                        if ("SIGNATURE".equals(controlType)) {
                            // The high-resolution copy sits beside the original with ".high"
                            // appended, for example "a.png" becomes "a.png.high".
                            file_img = new File(param_dir + filename + ".high");
                            if (file_img.exists()) {
                                file_img.delete();
                            }
                        }
                    }
                    cursor.close();
                    // i0 starts again at the first delete of each branch and then sums the
                    // affected rows of every table in that branch. It decides only whether the
                    // list is refreshed.
                    i0 = 0 + dh.db.delete("request_data", "id_request=?", new String[]{id});
                    //Заголовок
                    i0 += dh.db.delete("requests", "id_request=?", new String[]{id});
                    //Параметры документа
                    i0 += dh.db.delete("request_params", "id_request=?", new String[]{id});
                    //Серии товаров
                    i0 += dh.db.delete("serial_sold_data", "id_request=?", new String[]{id});
                    // планы по категориям
                    i0 += dh.db.delete("request_category_plan", "id_record=?", new String[]{id});
                    i0 += dh.db.delete("series_request_data", "id_request=?", new String[]{id});
                    documentType = "request";
                } else {
                    if (itemType == 7) {
                        i0 = 0 + dh.db.delete("remain_data", "id_remain=?", new String[]{id});
                        //Заголовок
                        i0 += dh.db.delete("remains", "id_remain=?", new String[]{id});
                        documentType = "remains";
                    } else {
                        if (itemType == 6) {
                            i0 = 0 + dh.db.delete("payments", "id_payment=?", new String[]{id});
                            documentType = "payment";
                        } else {
                            if (itemType == 9) {
                                //читаем имена сохраняемых образов
                                Cursor cursor = dh.db.query("photoreport_data", new String[]{"reportImage"}, "id_report=?", new String[]{id}, null, null, null);
                                while (cursor.moveToNext()) {
                                    String filename = param_dir + cursor.getString(0);
                                    File file_img = new File(filename);
                                    if (file_img.exists()) {
                                        //уничтожить итоговое изображение с диска
                                        file_img.delete();
                                    }
                                }
                                // уничтожить данные по полям
                                cursor.close();
                                i0 = 0 + dh.db.delete("photoreport_data", "id_report=?", new String[]{id});
                                //Заголовок
                                i0 += dh.db.delete("photoreports", "id_report=?", new String[]{id});
                                documentType = "photoreport";
                            } else {
                                if (itemType == 12) {
                                    i0 = 0 + dh.db.delete("writeoff_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("writeoff", "id_record=?", new String[]{id});
                                    documentType = "writeoff";
                                } else if (itemType == 15) {
                                    i0 = 0 + dh.db.delete("encashment", "id_record=?", new String[]{id});
                                    documentType = "encashment";
                                } else if (itemType == 74) {
                                    i0 = 0 + dh.db.delete("pdz_requests", "id_record=?", new String[]{id});
                                    documentType = "pdz_request";
                                } else if (itemType == 17) {
                                    Cursor cursor = dh.db.query("refunds_data", new String[]{"filename"}, "id_record=?", new String[]{id}, null, null, null);
                                    //читаем имена сохраняемых образов
                                    while (cursor.moveToNext() == true) {
                                        String filename = param_dir + cursor.getString(0);
                                        File file_img = new File(filename);
                                        if (file_img.exists()) {
                                            //уничтожить итоговое изображение с диска
                                            file_img.delete();
                                        }
                                    }
                                    // уничтожить данные по полям
                                    cursor.close();
                                    i0 = 0 + dh.db.delete("refunds_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("refunds", "id_record=?", new String[]{id});
                                    documentType = "refund";
                                } else if (itemType == 20) {
                                    i0 = 0 + dh.db.delete("passon_equip_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("passon_equip", "id_record=?", new String[]{id});
                                    documentType = "passon_eqip";
                                } else if (itemType == 22) {
                                    i0 = 0 + dh.db.delete("inventory_equip_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("inventory_equip", "id_record=?", new String[]{id});
                                    documentType = "inventory_eqip";
                                } else if (itemType == 24) {
                                    i0 = 0 + dh.db.delete("edited_customers_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("edited_customers", "id_record=?", new String[]{id});
                                } else if (itemType == 27) {
                                    i0 = 0 + dh.db.delete("multipayment_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("multipayment", "id_record=?", new String[]{id});
                                    documentType = "multipayment";
                                } else if (itemType == 30) {
                                    Cursor cursor = dh.db.query("products_temp", new String[]{"picture_name"}, "id_record=?", new String[]{id}, null, null, null);
                                    while (cursor.moveToNext() == true) {
                                        String filename_img = cursor.getString(0);
                                        // Product pictures live under products_pics/, not under
                                        // param_files/ like the other images.
                                        File file_img = new File(AppUtils.getFilePath("products_pics/" + filename_img));
                                        if (file_img.exists()) {
                                            file_img.delete();
                                        }
                                    }
                                    cursor.close();
                                    i0 = 0 + dh.db.delete("products_temp", "id_record=?", new String[]{id});
                                } else if (itemType == 33) {
                                    i0 = 0 + dh.db.delete("supply_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("supply", "id_record=?", new String[]{id});
                                    documentType = "supply";
                                } else if (itemType == 35) {
                                    i0 = 0 + dh.db.delete("reg_form_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("reg_form", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("serial_active_data", "id_record=?", new String[]{id});
                                    documentType = "reg_form";
                                } else if (itemType == 44) {
                                    String sql_delete = "SELECT value, worksheet_params.control_params FROM worksheet_data" +
                                            " LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param" +
                                            " WHERE id_record=? AND worksheet_params.control_params IN(?,?);";
                                    Cursor cursor = dh.db.rawQuery(sql_delete, new String[]{id, "SIGNATURE", "PHOTO"});
                                    //читаем имена сохраняемых образов
                                    while (cursor.moveToNext() == true) {
                                        String filename = cursor.getString(0);
                                        String controlType = cursor.getString(1);
                                        File file_img = new File(param_dir + filename);
                                        //уничтожить подписи и фотографии
                                        if (file_img.exists()) {
                                            file_img.delete();
                                        }
                                        //для подписей имеется версия высокого разрешения, ее тоже нужно уничтожить
                                        if ("SIGNATURE".equals(controlType)) {
                                            file_img = new File(param_dir + filename + ".high");
                                            if (file_img.exists()) {
                                                //уничтожить итоговое изображение с диска
                                                file_img.delete();
                                            }
                                        }

                                    }
                                    // уничтожить данные по полям
                                    cursor.close();
                                    i0 = 0 + dh.db.delete("worksheet_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("worksheet", "id_record=?", new String[]{id});
                                    documentType = "worksheet";
                                } else if (itemType == 47) {
                                    i0 = 0 + dh.db.delete("vehicles_req_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("vehicles_req", "id_record=?", new String[]{id});
                                    documentType = "u_vehicle";
                                } else if (itemType == 50) {
                                    i0 = 0 + dh.db.delete("dt_sheet_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("dt_sheet", "id_record=?", new String[]{id});
                                    documentType = "dt_sheet";
                                } else if (itemType == 53) {
                                    i0 = 0 + dh.db.delete("works_req_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("works_req", "id_record=?", new String[]{id});
                                    documentType = "works";
                                } else if (itemType == 55) {
                                    i0 = 0 + dh.db.delete("remains_params_data", "id_record=?", new String[]{id});
                                    // This type clears remain_data by id_remain, the same table
                                    // and key as type 7, as well as its own tables.
                                    i0 += dh.db.delete("remain_data", "id_remain=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("remains_report", "id_remain=?", new String[]{id});
                                    documentType = "remains_report";
                                } else if (itemType == 57) {
                                    i0 = 0 + dh.db.delete("merchandising_photo", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("merchandising_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("merchandising", "id_record=?", new String[]{id});
                                    documentType = "merchandising";
                                } else if (itemType == 59) {
                                    // Payments listed in this registry are marked as not encashed
                                    // before the registry rows go. The subquery reads
                                    // registry_encashment_data, so running it after that table's
                                    // delete would match nothing.
                                    String sql_update_payment = "UPDATE payments SET is_encashed=0" +
                                            " WHERE id_payment IN ( SELECT registry_encashment_data.idDocument FROM registry_encashment_data " +
                                            " WHERE registry_encashment_data.id_record=?)";
                                    dh.db.execSQL(sql_update_payment, new Object[]{id});
                                    i0 = 0 + dh.db.delete("registry_encashment_photo", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("registry_encashment_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("registry_encashment", "id_record=?", new String[]{id});
                                    documentType = "registry_encashment";
                                } else if (itemType == 65) {
                                    i0 = 0 + dh.db.delete("equipment_data_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("equipment_data", "id_record=?", new String[]{id});
                                    documentType = "equipment_data";
                                } else if (itemType == 69) {
                                    i0 = 0 + dh.db.delete("group_products_count", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("group_products", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("group_competitors", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("groups_data_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("groups_data", "id_record=?", new String[]{id});
                                    documentType = "product_groups_data";
                                } else if (itemType == 71) {
                                    i0 = 0 + dh.db.delete("receiptpayment_data", "id_record=?", new String[]{id});
                                    i0 += dh.db.delete("receiptpayment", "id_record=?", new String[]{id});
                                    documentType = "receiptpayment";
                                } else if (itemType == 73) {
                                    i0 = 0 + dh.db.delete("matching_expired_debt_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.db.delete("matching_expired_debt", "id_record=?", new String[]{id});
                                    documentType = "matching_expired_debt";
                                } else {
                                    i0 = 0;
                                }
                            }
                        }
                    }
                }

                // documentType stays null for types 24 and 30 and for any unlisted type. Their
                // rows are still deleted, but no deleted-document record is written for them.
                if (documentType != null) {
                    // No document number is passed; the deleted-document record gets only the id
                    // and its type.
                    String doc_id = null;
                    insertDeletedDocument(dh, id, documentType, doc_id);
                }
                // удалять данные задач - только, если задание НЕ отправлено
                dh.db.delete("tasks_data", "idDocument=? AND is_send!=1", new String[]{id});

                // Sent task rows are kept but pointed at a fixed id, so they no longer refer to
                // the deleted document. The two filters never overlap, so the delete and the
                // update could run in either order.
                ContentValues cv = new ContentValues();
                cv.put("idDocument", "00000000-0000-0000-0000-000000000000");
                dh.db.update("tasks_data", cv, "idDocument=? AND is_send=1", new String[]{id});

                // This is reached only when every step above succeeded. Any exception skips it,
                // and endTransaction then rolls back all row changes.
                dh.setTransactionSuccessful();
            } catch (Exception e) {
                // The failure is logged and swallowed, so the caller gets no signal. i0 may
                // already hold counts from before the failure, so the list can still reload.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // close db
                dh.endTransaction();
                dh.close();
            }
        }
        // The list is refreshed only when document rows were deleted. Changes to tasks_data alone
        // never trigger a reload.
        if (i0 > 0) {
            // The item is looked up before runLoadTask rebuilds the list, while the deleted record
            // is still there to describe in the log.
            ListItem li = findRequestById(id);
            if (li != null && li instanceof RecordInfo) {
                RecordInfo ri = (RecordInfo) li;
                info_delete = ri.getDocumentName() + " удален " + ri.getCustomerName() + " " + ri.getAddress() + " от " + ri.getDateString();
                AppUtils.writeLog(info_delete);
            }
            // The selection pointed at the removed document, so it is cleared before reloading.
            selectedId = null;
            runLoadTask();
        }
    }
}
