/*
 * Shows a vehicle request entry and, if asked, its detail lines. loadRows queries the detail table
 * for recordId into VehicleRequestRow objects. bindHolder fills the VehicleRequestHolder and, when
 * showDetails is set, rebuilds the fullInfo panel from those rows with dividers, then release
 * colours the status. loadRows must run before a detailed bind, or the panel shows only its top
 * divider. The constructor's Context builds every added view, and the background colour follows
 * the same 0, 0xFFFFFFFF and alpha-XOR rule as the other records.
 */
package com.gartedex.aclient.classes.items;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VehicleRequestItem extends BaseRecord
{
    private VehicleRequestHolder holder;

    /**
     * Filled only by loadRows, which clears it first; bindHolder reads its elements as
     * VehicleRequestRow.
     */
    private List rows = new ArrayList();

    /**
     * Used to create the detail views and to turn dp values into pixels.
     */
    private Context context;

    /**
     * When true, bindHolder rebuilds the detail panel; when false, the panel is not touched.
     */
    public boolean showDetails;

    /**
     * The context is kept for later binds, where it creates views outside the inflated layout.
     */
    public VehicleRequestItem(Context c) {
        context = c;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new VehicleRequestHolder(adapter);
    }

    /**
     * The three known status strings map to their own colour and icon, and anything else,
     * including null, maps to the custom pair; needs the holder stored by bindHolder.
     */
    @Override
    public void release() {

        if(status != null)
        {
            holder.statusView.setText(status);

            if(status.equals("(Отправлен)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_green_icon));
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            }
            else
            if(status.equals("(В работе)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_blue));
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            }
            else
            if(status.equals("(На отправку)"))
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_orange));
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            }
            else
            {
                holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_custom));
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else
        {
            holder.statusView.setTextColor(holder.root.getResources().getColor(R.color.ab_custom));
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        holder = (VehicleRequestHolder)baseHolder;

        String name = DocumentLabels.getDocumentName(holder.root.getContext(), "u_vehicle", true);
        holder.typeView.setText(name);
        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);

        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatDatetime(timeMillis));
        holder.statusView.setText(status);

        // The warning icon shows when the location id is null or empty.
        if(locationId != null && !locationId.equals(""))
            holder.warningIcon.setVisibility(View.GONE);
        else
            holder.warningIcon.setVisibility(View.VISIBLE);

        // flip the alpha bits of colours whose top alpha bit is clear
        if(color != 0 && color != 0xFFFFFFFF)
            holder.root.setBackgroundColor(color >= 0 ? color ^ 0x7f000000 : color);
        else
            holder.root.setBackgroundColor(0);

        if(showDetails)
        {
            // Clearing first stops a reused holder from piling up lines from earlier binds.
            holder.fullInfo.removeAllViews();

            View divider = new View(context);
            // One dp converted to pixels and cast down, so density 2.0 gives a 2 px divider and
            // 0.75 gives 0.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(1 * context.getResources().getDisplayMetrics().density)
            );

            divider.setLayoutParams(lp);
            divider.setBackgroundColor(context.getResources().getColor(R.color.ab_grey));
            holder.fullInfo.addView(divider);

            // Five dp in pixels, e.g. 10 at density 2.0; the left cell doubles it on its start
            // side to 20.
            int margin = (int)(5 * context.getResources().getDisplayMetrics().density);

            Iterator<VehicleRequestRow> iter = rows.iterator();
            while(iter.hasNext())
            {
                VehicleRequestRow row = iter.next();

                // Weight 1.0 gives the left cell all the width the right cell leaves over.
                LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                paramsLeft.setMargins(margin * 2, margin, margin, margin);

                LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsRight.setMargins(margin, margin, margin, margin);

                TextView left = new TextView(context);

                left.setTextAppearance(context, android.R.style.TextAppearance_Small);

                left.setSingleLine(true);
                left.setLayoutParams(paramsLeft);
                // Cutting in the middle keeps both the type name and the bold count and hours
                // visible on one line.
                left.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // With typeName Crane, a null viewName, count 2 and time 8, the text is Crane,
                // then a comma and a space, then the bold bracket (2 шт, 8 ч); the comma stays
                // even without a view name.
                left.setText(
                        Html.fromHtml(String.format("%s, %s <b>(%s шт, %s ч)</b>",
                                row.typeName, TextUtils.isEmpty(row.viewName) ? "" : row.viewName, row.count, row.time))
                );

                TextView right = new TextView(context);
                right.setTextAppearance(context, android.R.style.TextAppearance_Small);
                right.setSingleLine(true);
                right.setLayoutParams(paramsRight);

                // An empty or null message is passed through unchanged, so fromHtml only parses
                // real text.
                right.setText(TextUtils.isEmpty(row.message) ? row.message : Html.fromHtml(row.message));

                LinearLayout ll = new LinearLayout(context);
                ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.addView(left);
                ll.addView(right);

                holder.fullInfo.addView(ll);

                // A divider follows every line, so n lines give n+1 dividers counting the top one.
                divider = new View(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)(1 * context.getResources().getDisplayMetrics().density)
                ));

                divider.setBackgroundColor(context.getResources().getColor(R.color.ab_grey));
                holder.fullInfo.addView(divider);
            }
        }

        // hidden removes the address line from the layout instead of leaving a gap.
        holder.addressView.setVisibility((hidden == true) ? View.GONE : View.VISIBLE);

        // Runs last so the status colour and icon match this record on a reused holder.
        release();
    }

    /**
     * Replaces rows with the detail lines of recordId. The LEFT JOINs keep a line whose type or
     * view has no name entry, leaving that name null, and the view join matches on both the type
     * id and the view id.
     */
    public void loadRows(DatabaseHelper helper)
    {
        rows.clear();

        Cursor c = helper.database.rawQuery("SELECT vehicles_req_data.id_record_data AS id_record_data, vehicle_types.name AS type_name, vehicle_views.name AS view_name, vehicles_req_data.count AS count, vehicles_req_data.time AS time, vehicles_req_data.message AS message FROM vehicles_req_data LEFT JOIN vehicle_types ON vehicle_types.id_type=vehicles_req_data.id_type LEFT JOIN vehicle_views ON vehicle_views.id_type=vehicles_req_data.id_type AND vehicle_views.id_view=vehicles_req_data.id_view WHERE id_record=?", new String[] { recordId });

        while(c.moveToNext())
        {
            VehicleRequestRow row = new VehicleRequestRow();

            // count and time are read with getString, so the rows keep them as text for the format
            // string.
            row.typeName = c.getString(c.getColumnIndex("type_name"));
            row.viewName = c.getString(c.getColumnIndex("view_name"));
            row.count = c.getString(c.getColumnIndex("count"));
            row.time = c.getString(c.getColumnIndex("time"));
            row.message = c.getString(c.getColumnIndex("message"));

            rows.add(row);
        }

        // Closed after the last row, once every line has been copied into rows.
        c.close();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vehicle_req_item;
    }

    @Override
    public int getViewType() {
        // View type of this record; its holder must be a VehicleRequestHolder, since bindHolder
        // casts.
        return 47;
    }

    @Override
    public String getName() {
        return "u_vehicle";
    }
}
