/*
 * Shows one request in a list row with its customer, address, totals and optional product lines.
 * readCursor fills the record from a request row, and loadProducts separately reads the request's
 * product lines into products. bindHolder fills a RequestHolder with either a one-line total or,
 * when showProducts is set, one generated row per loaded product. The constructor's Context
 * supplies labels, pixel sizes and the generated views. release finishes the status and needs the
 * holder stored by bindHolder.
 */
package com.gartedex.aclient.classes.items;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RequestItem extends BaseRecord {
    public String customerId;
    public String addressId;
    private RequestHolder holder;
    private String contractId;
    private String contractName;
    /**
     * sum, weight and count come from req_sum, req_weight and req_count, and are printed with the
     * number format chosen by formatStyle.
     */
    public double sum;
    public double weight;
    private int positions;
    public double count;
    /**
     * Passed to AppUtils.getNumberFormat on each bind. Nothing here sets it, so the caller picks
     * it before binding.
     */
    public int formatStyle;
    /**
     * When true, bindHolder lists the loaded products instead of the totals line. Products must be
     * loaded by loadProducts first, or only the top divider appears.
     */
    public boolean showProducts = false;
    private List products = new ArrayList<>();
    /**
     * Holds the value of req_params; "request_approve" and "request_previously" replace the type
     * label in bindHolder.
     */
    private String params;
    public String source;
    public String fileName;

    private Context context;

    public RequestItem(Context context) {
        super();

        this.context = context;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RequestHolder(adapter);
    }

    @Override
    public void release() {
        // Three exact status strings choose green, blue or orange styling; other values and null
        // fall back to the custom colour and icon.
        if (status != null) {
            holder.statusView.setText(status);

            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            }
            else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            }
            else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            }
            else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor c) {
        recordId = c.getString(c.getColumnIndex("id_request"));
        recordDatetime = c.getString(c.getColumnIndex("req_datetime"));
        // The parsed milliseconds are divided by 1000, so timeMillis holds seconds, which is the
        // unit bindHolder hands to formatUnixTime.
        timeMillis = AppUtils.parseDateTime(recordDatetime).getTimeInMillis() / 1000;
        recordAddress = c.getString(c.getColumnIndex("address"));
        addressId = c.getString(c.getColumnIndex("id_address"));
        recordName = c.getString(c.getColumnIndex("name"));
        customerId = c.getString(c.getColumnIndex("id_customer"));
        status = c.getString(c.getColumnIndex("status"));
        locationId = c.getString(c.getColumnIndex("id_location"));
        message = c.getString(c.getColumnIndex("message"));
        sum = c.getDouble(c.getColumnIndex("req_sum"));
        weight = c.getDouble(c.getColumnIndex("req_weight"));
        positions = c.getInt(c.getColumnIndex("req_positions"));
        count = c.getDouble(c.getColumnIndex("req_count"));
        color = c.getInt(c.getColumnIndex("color"));
        params = c.getString(c.getColumnIndex("req_params"));
        fileName = c.getString(c.getColumnIndex("filename"));
        contractId = c.getString(c.getColumnIndex("id_contract"));
        contractName = c.getString(c.getColumnIndex("contractName"));
        source = c.getString(c.getColumnIndex("source"));
    }

    @Override
    public void bindHolder(ListItemHolder holder1) {
        // Built once per bind and spliced into the totals template three times: for sum, weight
        // and count.
        String numberFormat = AppUtils.getNumberFormat(formatStyle);

        holder = (RequestHolder) holder1;

        holder.typeView.setText(DocumentLabels.getDocumentName(context, "request", true));

        // The default label set above stays unless params names one of the two special request
        // kinds; any other value leaves it as is.
        if (!TextUtils.isEmpty(params)) {
            if ("request_approve".equals(params)) {
                holder.typeView.setText("Заявка на согласование");
            }
            else if ("request_previously".equals(params)) {
                holder.typeView.setText("Предварительная заявка");
            }
        }

        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);
        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatUnixTime(timeMillis));
        holder.statusView.setText(status);
        // Shows an attachment icon at the end of the type label when a file name is stored.
        // Otherwise it clears the icon so a recycled row keeps no stale one.
        if (!TextUtils.isEmpty(fileName))
            holder.typeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_black_24dp, 0);
        else
            holder.typeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (locationId != null && !locationId.equals("")) {
            holder.warningIcon.setVisibility(View.GONE);
        }
        else {
            holder.warningIcon.setVisibility(View.VISIBLE);
        }

        // Both branches empty fullInfoLayout, because the holder may be reused for another request
        // and would otherwise keep that request's product rows.
        if (showProducts) {
            holder.totalInfoView.setVisibility(View.GONE);

            holder.fullInfoLayout.removeAllViews();

            // The divider is 1 dp high: density times 1.0, cast to int. A density of 2.0 gives 2
            // px, and 1.5 gives 1 px.
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (1.0f * context.getResources().getDisplayMetrics().density)));
            line.setBackgroundColor(context.getResources().getColor(R.color.ab_grey));
            holder.fullInfoLayout.addView(line);

            // This is 5 dp in pixels. At density 2.0 it is 10, so each name gets a 20 px left
            // margin and 10 px on the other sides.
            int margin = (int) (5.0f * context.getResources().getDisplayMetrics().density);

            for (Iterator it = products.iterator(); it.hasNext();) {
                ItemRecord item = (ItemRecord) it.next();

                // Weight 1.0 lets the name take the width the count view leaves, and a name that
                // is too long is cut in the middle.
                LayoutParams nameViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
                nameViewParams.setMargins(margin * 2, margin, margin, margin);

                LayoutParams countViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                countViewParams.setMargins(margin, margin, margin, margin);

                TextView productNameView = new TextView(context);
                productNameView.setTextAppearance(context, android.R.style.TextAppearance_Small);
                productNameView.setSingleLine(true);
                productNameView.setLayoutParams(nameViewParams);
                productNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                // The name shows as the title followed by the count and unit in bold, e.g. "Milk,
                // <b>3 (pcs)</b>". If HTML conversion throws, the same text is set without tags.
                try {
                    productNameView.setText(Html.fromHtml(String.format("%s, <b>%s (%s)</b>", item.title,
                            item.note, item.subtitle)));
                }
                catch (Exception ex) {
                    productNameView.setText(String.format("%s, %s (%s)", item.title, item.note, item.subtitle));
                }

                TextView productCountView = new TextView(context);
                productCountView.setTextAppearance(context, android.R.style.TextAppearance_Small);
                productCountView.setSingleLine(true);
                productCountView.setLayoutParams(countViewParams);

                try {
                    // An empty or null message is set as is; only a non-empty one is passed to
                    // Html.fromHtml.
                    productCountView.setText(TextUtils.isEmpty(item.extra) ? item.extra : Html.fromHtml(item.extra));
                }
                catch (Exception ex) {
                    productCountView.setText(item.extra);
                }

                LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                layout.addView(productNameView);
                layout.addView(productCountView);

                holder.fullInfoLayout.addView(layout);

                // Each product row is followed by its own divider, so n products give n + 1
                // dividers counting the top one.
                line = new View(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (1.0f * context.getResources().getDisplayMetrics().density)));
                line.setBackgroundColor(context.getResources().getColor(R.color.ab_grey));
                holder.fullInfoLayout.addView(line);
            }
        }
        else {
            holder.fullInfoLayout.removeAllViews();

            holder.totalInfoView.setVisibility(View.VISIBLE);

            // Locale.US keeps the decimal separator a point on any device. With a format such as
            // "%.2f", a sum of 1234.5 prints as 1234.50. positions is passed as a string for the
            // %s slot.
            try {
                holder.totalInfoView.setText(Html.fromHtml(String.format(
                        Locale.US, "Сумма: <b>" + numberFormat + "</b>; Вес: <b>" + numberFormat + "</b>; Кол-во: <b>"
                        + numberFormat + "</b>; Поз.: <b>%s</b>", sum, weight, count, String.valueOf(positions))));
            }
            catch (Exception ex) {
                holder.totalInfoView.setText(String.format(Locale.US, "Сумма: " + numberFormat + "; Вес: " +
                                numberFormat + "; Кол-во: " + numberFormat + "; Поз.: %s", sum, weight, count,
                        String.valueOf(positions)));
            }
        }

        // Negative ints (alpha 0x80 or more) are used unchanged. The exception is -1, which equals
        // white and clears the background. For every other colour, the XOR with 0x7F000000 flips
        // the low alpha bits: 0x40FF0000 becomes 0x3FFF0000, and 0x00FF0000 becomes 0x7FFF0000.
        if (color != 0 && color != Color.WHITE) {
            holder.itemView.setBackgroundColor(color >= 0 ? color ^ 0x7F000000 : color);
        }
        else
            holder.itemView.setBackgroundColor(0);

        holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        // The contract line needs both an id and a name; if either is empty, the line is hidden.
        if (!TextUtils.isEmpty(contractId) && !TextUtils.isEmpty(contractName)) {
            holder.contractView.setVisibility(View.VISIBLE);
            holder.contractView.setText(contractName);
        }
        else {
            holder.contractView.setVisibility(View.GONE);
        }

        // Runs last because it reads the holder assigned above, and it sets the status text again.
        release();
    }

    /**
     * Replaces products with the lines of this request, matched on recordId. Call it before a bind
     * that has showProducts set.
     */
    public void loadProducts(DatabaseHelper db) {
        products.clear();

        // The LEFT JOINs keep every request_data row even when no product or unit matches; in that
        // case the name or unit columns come back null. nu2 looks up the unit named by the
        // product's own measure.
        Cursor c = db.database.rawQuery("SELECT products.id_product AS id_product," +
                " products.name AS name, products.measure AS measure, nomen_units.name AS measureName," +
                " nu2.name AS measureNameD, request_data.count AS count, request_data.message AS message" +
                " FROM request_data" +
                " LEFT JOIN products ON products.id_product = request_data.id_product" +
                " LEFT JOIN nomen_units ON nomen_units.id_record = request_data.id_measure" +
                " AND nomen_units.id_product = request_data.id_product" +
                " LEFT JOIN nomen_units nu2 ON nu2.id_record = products.measure AND nu2.id_product = products.id_product" +
                " WHERE request_data.id_request=?", new String[] { recordId });

        while (c.moveToNext()) {
            // Prefer the request's unit name, then the product's default unit name, then the raw measure
            String nameColumn = "measureName";

            if (c.isNull(c.getColumnIndex("measureName"))) {
                nameColumn = "measureNameD";

                if (c.isNull(c.getColumnIndex("measureNameD"))) {
                    nameColumn = "measure";
                }
            }

            String measureName = c.getString(c.getColumnIndex(nameColumn));
            // title is the product name, subtitle the unit, note the ordered count as text, and
            // extra the line's message. bindHolder formats all four into each product row.
            ItemRecord item = new ItemRecord(null);

            item.title = c.getString(c.getColumnIndex("name"));
            item.subtitle = measureName;
            item.note = c.getString(c.getColumnIndex("count"));
            item.extra = c.getString(c.getColumnIndex("message"));

            products.add(item);
        }

        c.close();
    }

    @Override
    public int getLayoutId() {
        return R.layout.request_item;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public String getName() {
        return "request";
    }
}
