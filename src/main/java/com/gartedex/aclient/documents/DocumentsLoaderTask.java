/*
 * Builds the data for the new-document screen from the local SQLite database. load reads the
 * documents table for each type's visibility and caption, walks DocumentLabels.documentTypeKeys to
 * collect NewDocumentItem entries into items, and dates each entry by the latest record of its
 * type for the activity's customer and address. It also sets the activity's clientBlocked and
 * addressBlocked flags and collects the customer's new-document parameters into params. onError
 * turns params into label and value rows, hides the progress view and shows items in listView. The
 * two lists are the state the methods share.
 */
package com.gartedex.aclient.documents;

import com.crashlytics.android.Crashlytics;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.NewDocumentItem;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class DocumentsLoaderTask extends LoadTask {

    /**
     * items receives NewDocumentItem objects and params receives ParamItem objects, both in the
     * order load adds them.
     */
    List items = new ArrayList();
    List params = new ArrayList();

    final DocumentsActivity activity;

    DocumentsLoaderTask(DocumentsActivity activity) {
        this.activity = activity;
    }

    /**
     * One row per parameter is appended to paramsContainer. The label gets a trailing colon, and
     * the value falls back to defaultValue when it is null or empty. Rows are inflated without
     * attaching and then added explicitly, so each is added exactly once.
     */
    @Override
    public void onError(Exception e) {
        for (ParamItem item : (List<ParamItem>) params) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View paramItem = inflater.inflate(R.layout.new_doc_param_item, activity.paramsContainer, false);
            TextView tvLabel = (TextView)paramItem.findViewById(R.id.tvLabel);
            TextView tvValue = (TextView)paramItem.findViewById(R.id.tvValue);
            tvLabel.setText(item.label + ":");
            tvValue.setText(TextUtils.isEmpty(item.value) ? item.defaultValue : item.value);
            activity.paramsContainer.addView(paramItem);
        }
        activity.progressView.setVisibility(View.GONE);
        // The adapter is built over whatever items holds at this point. That may be a partial list
        // if load stopped on an exception.
        ItemListAdapter adapter = new ItemListAdapter(getContext(), items);
        activity.listView.setAdapter(adapter);
    }

    @Override
    public void load() {
        SQLiteDatabase db;
        Cursor c = null;

        List internal = new ArrayList();
        List external = new ArrayList();
        // labels maps a document id from the documents table to its display name, whether or not
        // that type is visible.
        HashMap labels = new HashMap();

        DatabaseHelper helper = new DatabaseHelper(getContext());

        try {
            helper.open();
            db = helper.database;

            String itemCaption;
            int i;
            Cursor cursor;
            Boolean required;

            // When prefHideAllDocuments is true, the type loop below skips every type, so no
            // document entries are produced. The block flags and params are still loaded.
            required = DatabaseHelper.readParam(helper, "prefHideAllDocuments", Boolean.valueOf(false), Boolean.class);

            c = db.query("documents", new String[] {"*"}, null, null, null, null, null);
            while(c.moveToNext()) {
                interruptIfInactive();
                // Any positive visibility counts as visible. Ids go to internal if visible and to
                // external otherwise, so a type missing from the table is in neither list.
                boolean visible = c.getInt(c.getColumnIndex("visibility")) > 0;
                String itemType = c.getString(c.getColumnIndex("idDocument"));

                labels.put(itemType, c.getString(c.getColumnIndex("name")));

                if (visible) {
                    internal.add(itemType);
                } else {
                    external.add(itemType);
                }
            }
            c.close();

            // activity.hiddenTypes is a semicolon-separated list of type ids that are hidden only
            // for the MT document type.
            List hiddenTypes = Arrays.asList(activity.hiddenTypes.split(";"));

            // Starting at -1 and incrementing before any continue keeps i equal to the key's
            // index, so documentIcons[i] matches the type even after skipped types.
            i = -1;
            String visibilityText;
            boolean needShow;

            for(String type : DocumentLabels.documentTypeKeys) {
                interruptIfInactive();

                // index of the type in the DocumentLabels arrays
                ++i;

                if (required) {
                    continue;
                }

                boolean hiddenDocument = external.contains(type);
                boolean hiddenForType = hiddenTypes.contains(type);

                // A type is shown unless the documents table marks it invisible, or it is in
                // hiddenTypes while documentType is MT. For example, a listed type is hidden when
                // documentType is MT and shown for any other document type.
                needShow = (!hiddenDocument) && (!hiddenForType || !"MT".equals(activity.documentType));

                if (!needShow) {
                    // Even with the plain request hidden, its approval and preliminary variants
                    // are still offered when their own ids are visible. They use the request type
                    // and icon, pass their id as the fourth argument, and fall back to fixed
                    // captions when the table gives no name.
                    if (type.equals("request")) {
                        if (internal.contains("request_approve")) {
                            visibilityText = (String) labels.get("request_approve");

                            NewDocumentItem item = new NewDocumentItem(
                                    TextUtils.isEmpty(visibilityText) ? "Заявка на согласование" : visibilityText
                                    , type, DocumentLabels.documentIcons[i], "request_approve"
                            );

                            items.add(item);
                        }
                        if (internal.contains("request_previously")) {
                            visibilityText = (String) labels.get("request_previously");

                            NewDocumentItem item = new NewDocumentItem(
                                    TextUtils.isEmpty(visibilityText) ? "Предварительная заявка" : visibilityText
                                    , type, DocumentLabels.documentIcons[i], "request_previously"
                            );

                            items.add(item);
                        }
                    }
                    continue;
                }

                // A name from the documents table wins. Otherwise DocumentLabels supplies the
                // default name for the type.
                itemCaption = (String)labels.get(type);
                if (TextUtils.isEmpty((CharSequence) itemCaption)) {
                    itemCaption = DocumentLabels.getDocumentName(null, type, true);
                }

                NewDocumentItem currentItem = null;
                String queryName = null;
                String queryField = null;

                // Each recognised type gets an entry plus the table and date column used to find
                // its latest record. multipayment and receiptpayment get no query. equipment_data
                // and product_groups_data are offered only when the documents table marks them
                // visible.
                if (type.equals("request")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "requests";
                    queryField = "req_datetime";
                } else if (type.equals("payment")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "payments";
                    queryField = "payment_date";
                } else if (type.equals("remains")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "remains";
                    queryField = "rem_datetime";
                } else if (type.equals("remains_report")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "remains_report";
                    queryField = "rem_datetime";
                } else if (type.equals("photoreport")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "photoreports";
                    queryField = "pr_datetime";
                } else if (type.equals("writeoff")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "writeoff";
                    queryField = "record_datetime";
                } else if (type.equals("encashment")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "encashment";
                    queryField = "record_datetime";
                } else if (type.equals("pdz_request")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "pdz_requests";
                    queryField = "record_datetime";
                } else if (type.equals("refund")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "refunds";
                    queryField = "record_datetime";
                } else if (type.equals("passon_eqip")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "passon_equip";
                    queryField = "record_datetime";
                } else if (type.equals("inventory_eqip")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "inventory_equip";
                    queryField = "record_datetime";
                } else if (type.equals("multipayment")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);
                } else if (type.equals("supply")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "supply";
                    queryField = "record_datetime";
                } else if (type.equals("reg_form")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "reg_form";
                    queryField = "record_datetime";
                } else if (type.equals("worksheet")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "worksheet";
                    queryField = "record_datetime";

                } else if (type.equals("u_vehicle")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "vehicles_req";
                    queryField = "record_datetime";

                } else if (type.equals("dt_sheet")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "dt_sheet";
                    queryField = "record_datetime";

                } else if (type.equals("works")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "works_req";
                    queryField = "record_datetime";

                } else if (type.equals("merchandising")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "merchandising";
                    queryField = "record_datetime";

                } else if (type.equals("equipment_data") && internal.contains("equipment_data")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "equipment_data";
                    queryField = "record_datetime";

                } else if (type.equals("product_groups_data") && internal.contains("product_groups_data")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = "groups_data";
                    queryField = "record_datetime";

                } else if (type.equals("receiptpayment")) {
                    currentItem = new NewDocumentItem(itemCaption, type, DocumentLabels.documentIcons[i]);

                    queryName = null;
                    queryField = null;

                }

                // Keys that match no branch leave currentItem null and add nothing, including
                // their request-style variants.
                if (currentItem != null) {
                    items.add(currentItem);
                } else {
                    continue;
                }

                // The variants are added right after the main request entry, so they appear
                // beneath it in the list.
                if (type.equals("request")) {
                    if (internal.contains("request_approve")) {
                        visibilityText = (String) labels.get("request_approve");

                        NewDocumentItem item = new NewDocumentItem(
                                TextUtils.isEmpty(visibilityText) ? "Заявка на согласование" : visibilityText
                                , type, DocumentLabels.documentIcons[i], "request_approve"
                        );

                        items.add(item);
                    }
                    if (internal.contains("request_previously")) {
                        visibilityText = (String) labels.get("request_previously");

                        NewDocumentItem item = new NewDocumentItem(
                                TextUtils.isEmpty(visibilityText) ? "Предварительная заявка" : visibilityText
                                , type, DocumentLabels.documentIcons[i], "request_previously"
                        );

                        items.add(item);
                    }
                }

                if (queryName != null && queryField != null) {
                    // This fetches the single newest record of this type for the customer and
                    // address by sorting the date column in descending order with limit 1.
                    cursor = db.query(queryName, new String[]{queryField + " as date"}, "id_customer=? AND id_address=?", new String[]{activity.customerId, activity.addressId}, null, null, queryField + " DESC", "1");
                    if (cursor.moveToFirst()) {
                        String dateValue = cursor.getString(cursor.getColumnIndex("date"));
                        // Stored values containing a dash are parsed as date-times and reformatted
                        // for display. Any other value becomes the caption unchanged.
                        if (dateValue.contains("-")) {
                            dateValue = AppUtils.formatDate(AppUtils.parseDateTime(dateValue));
                        }
                        currentItem.caption = dateValue;
                    }
                    cursor.close();
                }
            }

            c = db.query(
                    "customers"
                    , new String[]{"blocked"}
                    , "id_customer=?"
                    , new String[]{activity.customerId}
                    , null, null, null
            );
            // A stored 1 marks the customer as blocked. When no customer row exists, the flag
            // keeps its previous value.
            if (c.moveToFirst()) {
                activity.clientBlocked = c.getInt(c.getColumnIndex("blocked")) == 1;
            }
            c.close();

            c = db.query(
                    "address"
                    , new String[]{"blocked"}
                    , "id_address=?"
                    , new String[]{activity.addressId}
                    , null, null, null
            );
            // The address flag follows the same rule: it is true only for 1 and unchanged when no
            // row matches.
            if (c.moveToFirst()) {
                activity.addressBlocked = c.getInt(c.getColumnIndex("blocked")) == 1;
            }
            c.close();

            // Only parameters flagged new_doc_field=1 are kept, and they are ordered by the
            // parameter's row id. Because that condition is on customers_params, data rows with no
            // matching parameter are dropped despite the LEFT JOIN.
            String sql =
                    "SELECT" +
                            " customers_params.ROWID as _id" +
                            ", customers_params.id_param AS id_param" +
                            ", customers_params.label AS label" +
                            ", customers_params.default_value AS default_value" +
                            ", customers_params_data.value AS value" +
                            " FROM customers_params_data" +
                            " LEFT JOIN customers_params ON customers_params.id_param = customers_params_data.id_param" +
                            " WHERE" +
                            " customers_params_data.id_customer=?" +
                            " AND customers_params.new_doc_field=1" +
                            " ORDER BY _id "
                    ;

            c = db.rawQuery(sql, new String[]{String.valueOf(activity.customerId)});
            while (c.moveToNext()) {
                interruptIfInactive();
                ParamItem item = new ParamItem();
                item.paramId = c.getString(c.getColumnIndex("id_param"));
                // Null labels and defaults become empty strings. value may stay null, and onError
                // then shows the default instead.
                item.label = (c.isNull(c.getColumnIndex("label"))) ? "" : c.getString(c.getColumnIndex("label"));
                item.defaultValue = (c.isNull(c.getColumnIndex("default_value"))) ? "" : c.getString(c.getColumnIndex("default_value"));
                item.value = c.getString(c.getColumnIndex("value"));
                params.add(item);
            }
            c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            // This closes a cursor left open when an exception interrupted a loop, and the helper
            // is closed on every path.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            helper.close();
        }
    }
}
