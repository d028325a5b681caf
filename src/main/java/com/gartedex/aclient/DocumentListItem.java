/*
 * Holds one row of the document list, either a task or a document of some type, and draws it into
 * a DocumentItemHolder. bindHolder keeps the holder in a field, sets the icon, type name, time,
 * customer and address, and rebuilds the optional detail rows. It then calls release to paint the
 * status, so release needs a holder that is already bound. loadDetails fills the detail pairs from
 * the database for request and vehicle documents, and it must run before bindHolder for them to
 * show. The RecordInfo getters expose fields under the interface's names, such as type through
 * getName, requestId through getPhone and detail through getDate.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.RecordInfo;

import java.util.ArrayList;
import java.util.List;

class DocumentListItem implements ListItem, RecordInfo {
    Context context;
    /**
     * Formatted as HH:mm when bound and also returned by getId, so items with equal dates share an
     * id.
     */
    long date = 0;
    String address;
    /**
     * Hides the address line even when an address is set.
     */
    boolean addressHidden = false;
    String detail;
    String status;
    String type;
    /**
     * Detail rows are drawn only when this is true and details is non-empty.
     */
    boolean showDetails = false;
    List<TextPair> details = new ArrayList<TextPair>();
    String requestId;
    String extra;
    String subStatus;

    DocumentListItem(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new DocumentItemHolder(adapter);
    }

    /**
     * Set by bindHolder and read by release; calling release before any bind dereferences null and
     * throws.
     */
    DocumentItemHolder viewHolder;

    @Override
    public void bindHolder(ListItemHolder itemHolder) {
        viewHolder = (DocumentItemHolder) itemHolder;
        // Tasks get a fixed icon and label; every other type looks up both in DocumentLabels by
        // its type string.
        if("tasks".equals(type)) {
            viewHolder.typeIcon.setImageResource(R.drawable.ic_task);
            viewHolder.typeView.setText("Задача");
        } else {
            viewHolder.typeIcon.setImageResource(DocumentLabels.getDocumentIcon(type));
            viewHolder.typeView.setText(DocumentLabels.getDocumentName(context, type, true));
        }
        viewHolder.datetimeView.setText(AppUtils.formatDate(date, "HH:mm"));
        viewHolder.customerNameView.setText(detail);
        viewHolder.addressView.setText(address);

        viewHolder.customerNameView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        viewHolder.addressView.setVisibility(TextUtils.isEmpty(address) || addressHidden ? View.GONE : View.VISIBLE);
        if (showDetails && details.size() > 0) {
            viewHolder.advancedInfoLayout.setVisibility(View.VISIBLE);
            // Clears the views left from an earlier bind of this holder so that detail rows are
            // not duplicated.
            viewHolder.advancedInfoLayout.removeAllViews();
            LayoutInflater li = LayoutInflater.from(context);
            for(TextPair textPair : details) {
                View view = li.inflate(R.layout.cdocument_data_item, viewHolder.advancedInfoLayout, false);
                view.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                TextView label = (TextView) view.findViewById(R.id.tvLabel);
                TextView data = (TextView) view.findViewById(R.id.tvData);
                label.setText(Html.fromHtml(textPair.key));
                // A null or empty value is set as it is; any other value is parsed as HTML, like
                // the key.
                data.setText(TextUtils.isEmpty(textPair.value) ? textPair.value : Html.fromHtml(textPair.value));
                viewHolder.advancedInfoLayout.addView(view);
            }
        } else {
            viewHolder.advancedInfoLayout.setVisibility(View.GONE);
        }

        // The status is painted last, by release, from the current status field.
        release();
    }

    @Override
    public void release() {
        if(status != null) {
            if("tasks".equals(type)) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                // This local shadows the field: this.status is the text and the local is its
                // parsed number, which stays 0 if parsing fails.
                int status = 0;
                try {
                    status = Integer.parseInt(this.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-empty subStatus forces index 1. Otherwise the parsed status picks the
                // entry, so it must be a valid index into taskStatuses.
                viewHolder.statusView.setText(DocumentLabels.taskStatuses[TextUtils.isEmpty(subStatus) ? status : 1]);
            } else {
                viewHolder.statusView.setText(status);
                // The text must match exactly, parentheses included; any other text gets the
                // custom color and icon.
                if ("(Отправлен)".equals(status)) {
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.ab_green_icon));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_ok);
                } else if ("(В работе)".equals(status)) {
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.ab_blue));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_inwork);
                } else if ("(На отправку)".equals(status)) {
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.ab_orange));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_go_orange);
                } else {
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.ab_custom));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_custom_status);
                }
            }
        } else {
            // With no status, the text is left as it was and only the custom color and icon are
            // set.
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.ab_custom));
            viewHolder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public long getId() {
        return date;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cdocument_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        // View type 0; TaskItemClickListener3 acts only on type 40, so it ignores these items.
        return 0;
    }

    @Override
    public void fillValues(ContentValues contentValues) {
    }

    void loadDetails(DatabaseHelper databaseHelper) {
        // Cleared first so that repeated loads don't pile up; for other types the list stays
        // empty.
        details.clear();
        Cursor cursor = null;
        if("request".equals(type)) {
            // Each request line joins its product and two unit lookups: the unit recorded on the
            // line and the product's own unit.
            cursor = databaseHelper.database.rawQuery("SELECT products.id_product AS id_product, products.name AS name, "
                            + "products.measure AS measure, nomen_units.name AS measureName, nu2.name AS measureNameD, "
                            + "request_data.count AS count, "
                            + "request_data.message AS message "
                            + "FROM request_data "
                            + "LEFT JOIN products ON products.id_product = request_data.id_product "
                            + "LEFT JOIN nomen_units ON nomen_units.id_record = request_data.id_measure AND nomen_units.id_product = request_data.id_product "
                            + "LEFT JOIN nomen_units nu2 ON nu2.id_record = products.measure AND nu2.id_product = products.id_product "
                            + "WHERE request_data.id_request=?",
                    new String[]{requestId});
            while (cursor.moveToNext()) {
                TextPair pair = new TextPair();
                // The unit name falls back from the line's unit to the product's unit, then to the
                // raw products.measure value.
                String measureField = "measureName";
                if(cursor.isNull(cursor.getColumnIndex(measureField))) {
                    measureField = "measureNameD";
                    if(cursor.isNull(cursor.getColumnIndex(measureField))) {
                        measureField = "measure";
                    }
                }
                String measure = cursor.getString(cursor.getColumnIndex(measureField));
                // Without a unit the key reads like "Milk, <b>3</b>", and with one like "Milk,
                // <b>3 (kg)</b>"; bindHolder renders it as HTML.
                pair.key = TextUtils.isEmpty(measure) ?
                        String.format("%s, <b>%s</b>",
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("count"))) :
                        String.format("%s, <b>%s (%s)</b>",
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("count")),
                            measure
                    );
                pair.value = cursor.getString(cursor.getColumnIndex("message"));
                details.add(pair);
            }
        } else if("u_vehicle".equals(type)) {
            // A vehicle view is matched on both its type id and its view id, so an unmatched pair
            // leaves view_name null.
            cursor = databaseHelper.database.rawQuery("SELECT vehicles_req_data.id_record_data AS id_record_data, " +
                            "vehicle_types.name AS type_name, vehicle_views.name AS view_name, vehicles_req_data.count AS count, " +
                            "vehicles_req_data.time AS time, vehicles_req_data.message AS message " +
                            "FROM vehicles_req_data " +
                            "LEFT JOIN vehicle_types ON vehicle_types.id_type=vehicles_req_data.id_type " +
                            "LEFT JOIN vehicle_views ON vehicle_views.id_type=vehicles_req_data.id_type " +
                            "AND vehicle_views.id_view=vehicles_req_data.id_view " +
                            "WHERE id_record=?",
                    new String[]{requestId});
            while (cursor.moveToNext()) {
                TextPair pair = new TextPair();
                String typeName = cursor.getString(cursor.getColumnIndex("type_name"));
                String viewName = cursor.getString(cursor.getColumnIndex("view_name"));
                String count = cursor.getString(cursor.getColumnIndex("count"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                // A null or empty view name prints as nothing; a full key looks like "Truck,
                // Tipper <b>(2 шт, 8 ч)</b>".
                pair.key = String.format("%s, %s <b>(%s шт, %s ч)</b>",
                        typeName,
                        TextUtils.isEmpty(viewName) ? "" : viewName,
                        count, time
                );
                pair.value = cursor.getString(cursor.getColumnIndex("message"));
                details.add(pair);
            }
        } else {
            // Unknown types return before any cursor is opened, so there is nothing to close.
            return;
        }
        cursor.close();
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getName() {
        return type;
    }

    @Override
    public String getPhone() {
        return requestId;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getDate() {
        return detail;
    }

    @Override
    public String getAmount() {
        return null;
    }

    @Override
    public String getCode() {
        return extra;
    }
}
