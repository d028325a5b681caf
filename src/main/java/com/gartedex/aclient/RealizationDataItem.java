package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Table row built from ReportCell cells. Cell views are created on the first bind and then reused,
 * found by each field's id.
 */
public class RealizationDataItem implements ListItem {

    public int rowId;
    FieldsRowItem holder;

    public RealizationDataItem(Context context){
    }
    /**
     * Raw list; every element must be a ReportCell, or the cast in bindHolder throws.
     */
    List cells = new ArrayList();

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.realization_data_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


    @Override
    public void fillValues(ContentValues cv) {



    }


    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (FieldsRowItem)holder;

        // cell views already exist when the layout was bound before
        boolean exists = this.holder.fieldsLayout.getChildCount() > 0;
        // The layout's tag holds the rowId of the item last bound to it.
        this.holder.fieldsLayout.setTag(rowId);

        for (ReportCell fld : (List<ReportCell>)cells){
            TextView tv;
            if (exists){
                tv = (TextView)this.holder.fieldsLayout.findViewById(fld.viewId);
                // Text becomes HTML only if it contains something tag-shaped; "a <b>b</b>" is
                // parsed, "a < b" is not.
                boolean isHtml = !TextUtils.isEmpty(fld.text) && fld.text.matches(".*\\<[^>]+>.*");
                CharSequence t = fld.text;
                if (isHtml)
                    t = Html.fromHtml(fld.text);
                tv.setText(t);

            } else {
                // A new cell gets its text only here. Its id must equal fld.viewId so later binds can
                // find it.
                tv = fld.column.addTextCell(fld.text, this.holder.fieldsLayout, fld.width, fld.order);
                tv.setId(fld.viewId);
            }

            tv.setBackgroundColor(Color.TRANSPARENT);
            // The cell border is drawn by the cell's parent, so the cell itself stays transparent.
            View v = (View)tv.getParent();
            v.setBackgroundResource(R.drawable.cell_shape2);
        }

   }

    @Override
    public void release() {
        // Does nothing for an item that was never bound.
        if (holder != null){
            holder.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new FieldsRowItem(adapter);
    }

    @Override
    public int getViewType() {
        return 63;
    }

}
