package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One sales plan table row. Each entry in cells is a ReportCell drawn as one text cell.
 */
public class SalesPlanRow implements ListItem {
    public int rowId;
    public List cells = new ArrayList();
    public String title;
    public String subtitle;
    SalesPlanItemHolder holder;

    public SalesPlanRow(Context context) {
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SalesPlanItemHolder(adapter);
    }

    @Override
    public void release() {
        // A row that was never bound has no adapter to refresh.
        if(holder != null) {
            holder.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fillValues(ContentValues cv) {

    }

    @Override
    public void bindHolder(ListItemHolder view) {
        holder = (SalesPlanItemHolder) view;
        // Cells already exist when the row view is reused; only their text is refreshed then
        boolean reuse = holder.fieldsLayout.getChildCount() > 0;
        holder.fieldsLayout.setTag(rowId);
        for(Iterator iter = cells.iterator(); iter.hasNext();) {
            ReportCell field = (ReportCell) iter.next();
            TextView tv;
            if(reuse) {
                // Reused cells are found by viewId, so each ReportCell needs a distinct viewId
                // within the row.
                tv = holder.fieldsLayout.findViewById(field.viewId);
                // Text with something tag-like, such as "<b>", is rendered as HTML; plain text is
                // set as it is.
                boolean showHtml = !TextUtils.isEmpty(field.text) && field.text.matches(".*\\<[^>]+>.*");
                CharSequence text = (showHtml) ? Html.fromHtml(field.text) : field.text;
                tv.setText(text);
            } else {
                tv = field.column.addTextCell(field.text, holder.fieldsLayout, field.width, field.order);
                tv.setId(field.viewId);
            }
            // The cell itself is transparent, so the parent's cell_shape2 background shows as the
            // cell frame.
            tv.setBackgroundColor(0);
            View parent = (View)tv.getParent();
            parent.setBackgroundResource(R.drawable.cell_shape2);
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sales_plan_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 58;
    }
}
