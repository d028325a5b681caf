package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.gartedex.aclient.classes.Customer;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.classes.RequestItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing request records; updateRequestStatus applies a status change to the selected
 * record and refreshes the list.
 */
public class RequestPageActivity extends Activity {
    String selectedId = null;
    ListItem selectedItem;
    View progressBar;

    View container;
    ListView listView;
    List items = new ArrayList();
    Customer currentCustomer = null;


    // Sets the status of the record with the given id in the table chosen by request_id;
    // returns whether a row was updated.
    protected boolean updateRequestStatus(String id, int request_id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Only the '(На отправку)' status marks a record for sending; any other status clears
        // to_send.
        if ("(На отправку)".equals(status)) {
            cv.put("to_send", 1);
        } else {
            cv.put("to_send", 0);
        }
        int records = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // Locks on the DatabaseHelper class object, so this update never runs alongside other code
        // that locks the same object.
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.open();
                dbHelper.beginTransaction();
                if (request_id == 5) {
                    if ("(На отправку)".equals(status)) {
                        // If selectedItem is null or not a RequestItem, the exception is caught
                        // below and the method returns false without updating.
                        RequestItem requestItem = (RequestItem) selectedItem;

                        boolean blocked_customer = false;
                        boolean blocked_address = false;
                        float minAmount = 0;
                        String category = null;

                        Cursor cursor = dbHelper.db.query("customers",
                                new String[]{"blocked", "minAmount", "id_category"},
                                "id_customer=?",
                                new String[]{requestItem.customerId},
                                null,
                                null,
                                null
                        );
                        // With no customer row, the defaults stand: not blocked, no minimum and no
                        // category.
                        if (cursor.moveToFirst()) {
                            // Only a blocked value of 2 counts as blocked.
                            blocked_customer = cursor.getInt(cursor.getColumnIndex("blocked")) == 2;
                            minAmount = cursor.getFloat(cursor.getColumnIndex("minAmount"));
                            category = cursor.getString(cursor.getColumnIndex("id_category"));
                        }
                        cursor.close();

                        // The address lookup is skipped when the customer is already blocked,
                        // since the outcome is the same refusal.
                        if (!blocked_customer) {
                            cursor = dbHelper.db.query("address",
                                    new String[]{"blocked"},
                                    "id_address=?",
                                    new String[]{requestItem.addressId},
                                    null,
                                    null,
                                    null
                            );
                            if (cursor.moveToFirst())
                                blocked_address = cursor.getInt(cursor.getColumnIndex("blocked")) == 2;
                            cursor.close();
                        }
                        if (minAmount == 0 && !TextUtils.isEmpty(category)) {
                            // minAmount is not set for customer - use value for customer category
                            cursor = dbHelper.db.query("client_categories",
                                    new String[]{"minAmount"},
                                    "id_category=?",
                                    new String[]{category},
                                    null,
                                    null,
                                    null,
                                    "1"
                            );
                            if (cursor.moveToFirst()) {
                                minAmount = cursor.getFloat(cursor.getColumnIndex("minAmount"));
                            }
                            cursor.close();
                        }

                        if (minAmount == 0) {
                            // minAmount is not set for customer and for category related to customer:
                            // refuse when the request's sum in any product category is below that category's minAmount
                            cursor = dbHelper.db.rawQuery("SELECT COUNT(*) FROM (" +
                                            "SELECT SUM(request_data.count * request_data.price) AS sum, " +
                                            "categories.minAmount AS minAmount " +
                                            "FROM request_data " +
                                            "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                            "LEFT JOIN categories ON categories.id_category = products.id_category " +
                                            "WHERE id_request=? " +
                                            "GROUP BY products.id_category " +
                                            ") " +
                                            "WHERE sum < minAmount AND minAmount!=0 AND minAmount!='' AND minAmount IS NOT NULL",
                                    new String[]{id}
                            );
                            // Example: a request with 3 items at 40 in a category whose minAmount
                            // is 150 gives a sum of 120 < 150, so the count is 1 and sending is
                            // refused. Categories with a zero, empty or NULL minimum never count,
                            // and neither do products without a category.
                            boolean has_bad_categories = cursor.moveToFirst() && cursor.getInt(0) > 0;
                            cursor.close();

                            // Returning here still runs the finally block, and the transaction
                            // ends without being marked successful.
                            if (has_bad_categories) {
                                Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявку! Сумма заказа в категории меньше минимальной!", Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }

                        // The per-category check above runs only while minAmount is 0, so it must
                        // come before this fallback. The current value, 0, is passed as the
                        // default.
                        if (minAmount == 0) {
                            // minAmount is still not set - read value from preferences
                            minAmount = (Float) DatabaseHelper.readParam(dbHelper, "prefMinimumAmount", minAmount, Float.class);
                        }

                        // A sum of zero or less skips the minimum check. This check comes before
                        // the blocked check, so only one message is shown and nothing is updated
                        // in either case.
                        if (minAmount > 0 && requestItem.sum > 0 && requestItem.sum < minAmount) {
                            // amount < minAmount
                            Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявку! Сумма заявки меньше минимальной!", Toast.LENGTH_LONG).show();
                        }
                        else if (blocked_customer || blocked_address) {
                            // customer or address is blocked
                            Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявки от заблокированного клиента!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            records = dbHelper.db.update("requests", cv, "id_request=?", new String[]{id});
                        }
                    } else {
                        records = dbHelper.db.update("requests", cv, "id_request=?", new String[]{id});
                    }
                } else
                    if (request_id == 7) {
                        records = dbHelper.db.update("remains", cv, "id_remain=?", new String[]{id});
                } else if (request_id == 9) {
                        records = dbHelper.db.update("photoreports", cv, "id_report=?", new String[]{id});
                } else if (request_id == 12) {
                    records = dbHelper.db.update("writeoff", cv, "id_record=?", new String[]{id});
                } else if (request_id == 17) {
                    records = dbHelper.db.update("refunds", cv, "id_record=?", new String[]{id});
                } else if (request_id == 20) {
                    records = dbHelper.db.update("passon_equip", cv, "id_record=?", new String[]{id});
                } else if (request_id == 22) {
                    records = dbHelper.db.update("inventory_equip", cv, "id_record=?", new String[]{id});
                } else if (request_id == 24) {
                    records = dbHelper.db.update("edited_customers", cv, "id_record=?", new String[]{id});
                } else if (request_id == 33) {
                    records = dbHelper.db.update("supply", cv, "id_record=?", new String[]{id});
                } else if (request_id == 35) {
                    records = dbHelper.db.update("reg_form", cv, "id_record=?", new String[]{id});
                } else if (request_id == 44) {
                    records = dbHelper.db.update("worksheet", cv, "id_record=?", new String[]{id});
                } else if (request_id == 47) {
                    records = dbHelper.db.update("vehicles_req", cv, "id_record=?", new String[]{id});
                } else if (request_id == 50) {
                    records = dbHelper.db.update("dt_sheet", cv, "id_record=?", new String[]{id});
                } else if (request_id == 53) {
                    records = dbHelper.db.update("works_req", cv, "id_record=?", new String[]{id});
                } else if (request_id == 6) {
                    // For payments the caller's status is dropped and the row is always re-queued
                    // with is_send 0 and to_send 1.
                    cv.clear();
                    cv.put("is_send", 0);
                    cv.put("to_send", 1);
                    records = dbHelper.db.update("payments", cv, "id_payment=?", new String[]{id});
                } else if (request_id == 15) {
                    // These tables always get the send status, whatever status was passed.
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.db.update("encashment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 74) {
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.db.update("pdz_requests", cv, "id_record=?", new String[]{id});
                } else if (request_id == 27) {
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.db.update("multipayment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 55) {
                    records = dbHelper.db.update("remains_report", cv, "id_remain=?", new String[]{id});
                } else if (request_id == 57) {
                    records = dbHelper.db.update("merchandising", cv, "id_record=?", new String[]{id});
                } else if (request_id == 59) {
                    records = dbHelper.db.update("registry_encashment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 65) {
                    records = dbHelper.db.update("equipment_data", cv, "id_record=?", new String[]{id});
                } else if (request_id == 69) {
                    records = dbHelper.db.update("groups_data", cv, "id_record=?", new String[]{id});
                } else if (request_id == 71) {
                    records = dbHelper.db.update("receiptpayment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 73) {
                    records = dbHelper.db.update("matching_expired_debt", cv, "id_record=?", new String[]{id});
                }
                // An unmatched request_id updates nothing, so records stays 0 and the method
                // returns false.
                dbHelper.setTransactionSuccessful();
            } catch (Exception ex) {
                com.crashlytics.android.a_2.a(ex);
                ex.printStackTrace();
            } finally {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }

        // Nothing in the list changes unless at least one row was updated.
        if (records > 0) {
            if (selectedItem != null) {
                if (selectedItem instanceof RecordInfo)
                    ((RecordInfo)selectedItem).setStatus(status);
                selectedItem.release();
                listView.invalidateViews();
            } else {
                selectedId = id;
                runLoadTask();
            }
        }
        return records > 0;
    }
}
