package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.ReportCell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One sales plan table row. Each entry in fields is a ReportCell drawn as one text cell; the
 * "checked" field is drawn as a check box. The expired-debt grids reuse the row for their values.
 */
public class SalesPlanItem implements ListItem {
    public int rowId;
    public long id;
    public List fields = new ArrayList();
    public String title;
    public String subtitle;
    public String unit;
    public String hint;
    public String comment;
    public double amount;
    public double maxAmount;
    public boolean checked;
    SalesPlanItemHolder holder;

    public SalesPlanItem(Context context) {
    }

    /**
     * Sets the text of the cell shown for field; release() then redraws the row.
     */
    public void setFieldValue(String field, String value) {
        for (Object cell : fields) {
            if (((ReportCell) cell).getField().equals(field))
                ((ReportCell) cell).text = value;
        }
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
        for(Iterator iter = fields.iterator(); iter.hasNext();) {
            ReportCell field = (ReportCell) iter.next();
            TextView tv;
            if ("checked".equals(field.getField())) {
                // The check box carries the row position itself; it is editable only where the
                // cell has a click listener.
                CheckBox cb = reuse ? (CheckBox) holder.fieldsLayout.findViewById(field.viewId)
                        : (CheckBox) field.column.addCheckBoxCell(field.clickListener == null, checked, holder.fieldsLayout);
                cb.setId(field.viewId);
                cb.setChecked(checked);
                cb.setTag(rowId);
                cb.setOnClickListener(field.clickListener);
                continue;
            }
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
            // Editable cells find their row from the tag of the cell around the text.
            parent.setTag(rowId);
            if (field.clickListener != null)
                tv.setOnClickListener(field.clickListener);
        }
    }

    @Override
    public long getId() {
        return id;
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
