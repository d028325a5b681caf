/*
 * Describes one configurable table column, loaded from a columns-table cursor or built in code,
 * and creates its cell views inside TableRow containers. Width is in dp and scaled by a screen
 * factor: the constructor picks text size 15 and scale 1, or 18 and 1.5 when the screen is at
 * least 800 pixels wide. Every cell multiplies width by that scale and by the display density.
 * addCell picks a formatting path from dataType, and fillValues writes back only the layout fields
 * the user can change.
 */
package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartedex.aclient.R;

import java.util.Locale;

public class TableColumn {

    public int id;
    public String field;  // database field
    public String label;
    public int width;
    public int order;
    public boolean visible = true;
    public String dataType;
    public int textSizeSp = 15;
    public double scale = 1;
    /**
     * Format for float cells, applied with Locale.US so the decimal separator is a dot; %2.2f
     * turns 3.14159 into "3.14".
     */
    private String valueFormat = "%2.2f";
    /**
     * Holds the packed value from the sort_flag column of the columns table, the same column
     * SortColumn.saveSortFlag writes.
     */
    public int sortFlag;

    public TableColumn(Context context, Cursor cursor) {

        // The Context constructor runs first, so textSizeSp and scale reflect the screen width
        // before the cursor fields are read.
        this(context);
        id = cursor.getInt(cursor.getColumnIndex("id_column"));
        label = cursor.getString(cursor.getColumnIndex("col_label"));
        width = cursor.getInt(cursor.getColumnIndex("col_width"));
        order = cursor.getInt(cursor.getColumnIndex("col_order"));
        // Only a stored value of exactly 1 counts as visible; any other value hides the column.
        visible = cursor.getInt(cursor.getColumnIndex("col_visibility")) == 1;
        field = cursor.getString(cursor.getColumnIndex("col_field"));
        dataType = cursor.getString(cursor.getColumnIndex("data_type"));
        sortFlag = cursor.getInt(cursor.getColumnIndex("sort_flag"));
    }

    public TextView addCell(Cursor cursor, ViewGroup container) {

        int index = cursor.getColumnIndex(field);
        // A field missing from the cursor yields an empty one-line cell, so the row keeps its
        // column alignment.
        if (index == -1)
            return addTextCell("", container, 1, Gravity.LEFT);

        // dataType must be non-null, since equals is called on it; unknown types fall through to a
        // five-line, left-aligned string cell.
        if (dataType.equals("int")) {
            return addTextCell(String.valueOf(cursor.getInt(index)), container, 1,
                    Gravity.RIGHT);
        }
        if (dataType.equals("string")) {
            return addTextCell(cursor.getString(index), container, 5, Gravity.LEFT);
        }
        if (dataType.equals("float")) {
            // Read with getFloat and widened to double, so the value keeps only float precision
            // before formatting.
            double value = cursor.getFloat(index);
            return addTextCell(String.format(Locale.US, valueFormat, value), container, 1,
                    Gravity.RIGHT);
        }
        return addTextCell(cursor.getString(index), container, 5, Gravity.LEFT);
    }

    public TableColumn(Context context, String label, int width, String field, String type) {

        this(context);
        this.label = label;
        this.width = width;
        this.field = field;
        this.dataType = type;
    }

    public TableColumn(Context context) {

        // larger text and cells on wide screens
        textSizeSp = 15;
        scale = 1;
        // widthPixels is the width in the current orientation, so the same device can get
        // different sizes in portrait and landscape.
        if (context.getResources().getDisplayMetrics().widthPixels >= 800) {
            textSizeSp = 18;
            scale = 1.5;
        }
    }

    public int getCellWidth(Context context) {

        // Converts dp to pixels, rounded to the nearest pixel: width 100 at scale 1.5 and density
        // 2 gives 300 + 0.5, which casts to 300.
        return (int) (width * scale * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public View addImageCell(boolean enabled, ViewGroup container) {

        // width, px
        double scale = container.getResources().getDisplayMetrics().density;
        // The local scale hides the field: this.scale is the screen factor and scale is the
        // density, so the product matches getCellWidth.
        double widthPx = width * this.scale * scale;

        LinearLayout ll = new LinearLayout(container.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.drawable.cell_shape2);
        ll.setPadding(5, 5, 5, 5);
        ll.setLayoutParams(new TableRow.LayoutParams((int) (widthPx + 0.5), TableRow.LayoutParams.MATCH_PARENT));
        ImageView imgView = new ImageView(container.getContext());
        // The enabled argument selects ic_image_preview_disable when true and ic_image_preview
        // when false.
        imgView.setImageResource(enabled ? R.drawable.ic_image_preview_disable : R.drawable.ic_image_preview);
        ll.addView(imgView);
        container.addView(ll);
        return imgView;
    }

    public View addCheckBoxCell(boolean enabled, boolean value, ViewGroup container) {

        // width, px
        double scale = container.getResources().getDisplayMetrics().density;
        double widthPx = width * this.scale * scale;

        LinearLayout ll = new LinearLayout(container.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.drawable.cell_shape2);
        ll.setPadding(5, 5, 5, 5);
        ll.setLayoutParams(new TableRow.LayoutParams((int) (widthPx + 0.5), TableRow.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams cbLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cbLayout.gravity = Gravity.CENTER_HORIZONTAL;
        CheckBox cb = new CheckBox(container.getContext());
        // The box accepts input only when the enabled argument is false.
        cb.setEnabled(!enabled);
        cb.setChecked(value);
        cb.setLayoutParams(cbLayout);
        // Both focus flags are cleared, so the checkbox does not take focus away from its row.
        cb.setFocusable(false);
        cb.setFocusableInTouchMode(false);
        ll.addView(cb);
        container.addView(ll);
        return cb;
    }

    public TextView addHeaderCell(ViewGroup container) {

        // The header width comes from getCellWidth, while body cells compute the same pixel width
        // inline, which keeps the header and the cells aligned.
        int widthPx = getCellWidth(container.getContext());

        // create table cell with values
        Button text = new Button(container.getContext());
        text.setBackgroundResource(R.drawable.title_cell_selector);
        text.setText(label);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setWidth(widthPx);
        text.setTypeface(Typeface.DEFAULT);
        text.setTextColor(Color.BLACK);
        text.setPadding(5, 5, 5, 5);
        text.setTextSize(textSizeSp);
        // The tag carries the database field, so a click handler on the header can tell which
        // column was pressed.
        text.setTag(field);
        container.addView(text);
        return text;
    }

    public TextView addTextCell(String value, ViewGroup container) {

        return addTextCell(value, container, 1, Gravity.LEFT);
    }

    public TextView addTextCell(String value, ViewGroup container, int maxLines, int gravity) {

        double scale = container.getResources().getDisplayMetrics().density;
        double widthPx = width * this.scale * scale;

        LinearLayout ll = new LinearLayout(container.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.drawable.cell_shape2);
        ll.setPadding(5, 5, 5, 5);
        ll.setLayoutParams(new TableRow.LayoutParams((int) (widthPx + 0.5), TableRow.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams txLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txLayout.gravity = gravity;

        // A value containing anything shaped like a tag, e.g. "<b>5</b>", is rendered with
        // Html.fromHtml. Empty or null values skip the regex. Because matches must cover the whole
        // string and . does not cross line breaks, a value with a line break shows as plain text.
        boolean htmlText = (!TextUtils.isEmpty(value)) && value.matches(".*\\<[^>]+>.*");
        TextView text = new TextView(container.getContext());
        text.setMaxLines(maxLines);
        text.setGravity(gravity);
        text.setLayoutParams(txLayout);
        text.setText(htmlText ? Html.fromHtml(value) : value);
        text.setTextSize(textSizeSp);
        ll.addView(text);
        container.addView(ll);
        return text;
    }

    public void fillValues(ContentValues values) {

        // Only width, order, visibility and sort flag are written; label, field and data type are
        // not.
        values.put("col_width", width);
        values.put("col_order", order);
        values.put("col_visibility", (visible ? 1 : 0));
        values.put("sort_flag", sortFlag);
    }

    public void setValueFormat(String format) {

        valueFormat = format;
    }

    @Override
    public String toString() {

        return label;
    }
}
