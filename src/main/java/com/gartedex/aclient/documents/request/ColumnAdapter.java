/*
 * Binds table column settings to list rows and opens the dialogs that edit them. Each row shows a
 * visibility checkbox, a width button and a sort button, and each carries its row position as a
 * tag so that one shared listener instance per kind can find the column it acts on. Width is
 * edited on a 0..69 seek bar that scaleWidth and unscaleWidth map to and from real widths. Sort
 * index and direction are packed into one sortFlag integer, which getView and the sort dialog
 * decode the same way.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class ColumnAdapter extends ArrayAdapter {

    /**
     * Owning editor screen; getView also loads the sort arrow drawables through its application
     * resources.
     */
    final ColumnEditorActivity activity;

    /**
     * One listener instance serves every row and finds its row by the Integer tag set in getView.
     */
    private CompoundButton.OnCheckedChangeListener visibilityListener = new ItemCheckedListener(this);
    private View.OnClickListener widthClickListener = new TagClickListener(this);
    private View.OnClickListener sortClickListener = new TagActionClickListener(this);

    void showWidthDialog(int position) {
        TableColumn column = (TableColumn) this.getItem(position);
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.column_width_edit, null, false);
        TextView widthText = (TextView) dialogView.findViewById(R.id.tvWidth);
        SeekBar widthBar = (SeekBar) dialogView.findViewById(R.id.sbWidth);
        View addButton = dialogView.findViewById(R.id.btnAdd);
        View delButton = dialogView.findViewById(R.id.btnDel);
        widthText.setText(String.valueOf(column.width));
        // Progress 0..69 maps through scaleWidth to widths 0..1000; for example, 69 gives 10 +
        // 69^e/100 ≈ 1006, which is rounded down to 1000.
        widthBar.setMax(69);
        // The bar starts at the inverse of the stored width, while the text shows the stored width
        // itself.
        widthBar.setProgress(this.unscaleWidth(column.width));
        addButton.setOnClickListener(new QuantityIncrementListener(this, widthText, widthBar));
        delButton.setOnClickListener(new DecrementClickListener(this, widthText, widthBar));
        widthBar.setOnSeekBarChangeListener(new QuantitySeekBarListener(this, widthText));
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(),
                R.style.AB_Dialog));
        builder.setTitle(String.format("Ширина колонки '%s'", column.label));
        builder.setView(dialogView);
        // Only the width text and the row position are handed to the apply listener.
        builder.setPositiveButton("Ок", new WidthApplyListener(this, position, widthText));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    void showSortDialog(int position) {
        TableColumn column = (TableColumn) this.getItem(position);
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.column_sort_edit, null, false);
        EditText indexText = (EditText) dialogView.findViewById(R.id.edIndex);
        View incButton = dialogView.findViewById(R.id.btnInc);
        View decButton = dialogView.findViewById(R.id.btnDec);
        ImageView directionButton = (ImageView) dialogView.findViewById(R.id.btnDirect);
        int sorting = column.sortFlag;
        // sortFlag keeps the sort index in the thousands and the direction in the low bit of the
        // remainder: 2001 means index 2 ascending, 1002 means index 1 descending.
        int sortingIndex = sorting / 1000;
        // an unsorted column starts with the ascending direction
        Boolean ascending = sorting <= 0 || (sorting % 1000 & 0b1) == 0b1;
        indexText.setText(String.valueOf(sortingIndex));
        // The Boolean tag holds the current direction for the toggle and apply listeners; the down
        // arrow stands for ascending, as in getView.
        directionButton.setTag(ascending);
        directionButton.setImageResource(ascending.booleanValue() ? R.drawable.ic_oarrow_down : R.drawable.ic_oarrow_up);
        incButton.setOnClickListener(new IncrementClickListener(this, indexText));
        decButton.setOnClickListener(new QuantityDecrementClickListener(this, indexText));
        directionButton.setOnClickListener(new ToggleArrowClickListener(this, directionButton));
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(),
                R.style.AB_Dialog));
        builder.setTitle(String.format("Сортировка колонки '%s'", column.label));
        builder.setView(dialogView);
        builder.setPositiveButton("Ок", new DiscountEditDialogListener(this, indexText, position, directionButton));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    ColumnAdapter(ColumnEditorActivity act, Context context, int resourceId,
                  int textViewResourceId, List objects) {
        super(context, resourceId, textViewResourceId, objects);
        this.activity = act;
    }

    /**
     * Maps a seek bar position to a width: values below 10 pass through, and larger ones become
     * w^e/100 + 10, rounded down to steps of 5, 10 or 50 by size. Example: 20 gives 10 + 3443/100
     * ≈ 44.4, which becomes 40.
     */
    final int scaleWidth(int w) {
        double s = 10;
        if (w < 10) {
            s = w;
        } else {
            s = 10 + (Math.pow(w, Math.E)) / 100;
        }
        if (s > 1000) {
            s = Math.floor(s / 50) * 50;
        } else if (s > 400) {
            s = Math.floor(s / 10) * 10;
        } else if (s > 15) {
            s = Math.floor(s / 5) * 5;
        }
        return (int) s;
    }

    /**
     * Inverts scaleWidth's curve before its rounding; widths up to 10 are returned unchanged.
     * Example: 40 gives (100·30)^(1/e) ≈ 19.02, which is truncated to 19.
     */
    final int unscaleWidth(int w) {
        if (w > 10) {
            w = (int) (Math.pow(100.0 * (w - 10), 1 / Math.E));
        }
        return w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableColumn column = (TableColumn) this.getItem(position);
        // The base adapter inflates or reuses the row and fills its text view; the code below
        // binds the extra controls.
        View row = super.getView(position, convertView, parent);
        TextView cellWidth = (TextView) row.findViewById(R.id.btnWidth);
        TextView cellSort = (TextView) row.findViewById(R.id.btnSort);
        CompoundButton cellVisible = (CompoundButton) row.findViewById(R.id.cbVisibility);
        // The position tag is set before setChecked, so the shared listener sees this row's
        // position if the state change reaches it.
        cellVisible.setTag(Integer.valueOf(position));
        cellVisible.setChecked(column.visible);
        cellVisible.setOnCheckedChangeListener(this.visibilityListener);
        cellWidth.setTag(Integer.valueOf(position));
        cellWidth.setText(String.valueOf(column.width));
        cellWidth.setOnClickListener(this.widthClickListener);
        int sorting = column.sortFlag;
        int sortingIndex = sorting / 1000;
        sorting = sorting % 1000;
        boolean ascending = (sorting & 0b1) == 0b1;

        cellSort.setTag(Integer.valueOf(position));
        cellSort.setOnClickListener(this.sortClickListener);
        // A zero or negative sortFlag means unsorted: the cell shows no index and both arrows.
        if (column.sortFlag > 0) {
            cellSort.setText(String.valueOf(sortingIndex));
            Drawable img = this.activity.getApplication().getResources().getDrawable((ascending ? R.drawable.ic_oarrow_down : R.drawable.ic_oarrow_up));
            // mutate() gives this drawable its own state, so the black filter does not tint other
            // users of the same resource.
            if (img.mutate() != null)
                img.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            cellSort.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            cellSort.setText("");
            cellSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_oarrow_down, 0, R.drawable.ic_oarrow_up, 0);
        }
        return row;
    }
}
