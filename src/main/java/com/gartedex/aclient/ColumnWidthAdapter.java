/*
 * Lists table columns with a visibility checkbox and a width button per row, and edits a column's
 * width in a dialog whose seek bar maps progress 0 to 69 onto widths up to 1000 through
 * progressToWidth and widthToProgress. getView tags each row's controls with the row position and
 * shares one check listener and one click listener across all rows. showWidthDialog reads the
 * column at a position and seeds the text and seek bar from its current width. It then hands the
 * adapter, those views and the position to the step, seek and OK listeners.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class ColumnWidthAdapter extends ArrayAdapter {
    /**
     * Shared by all rows; getView stores each row's position in the view's tag for it.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new ItemCheckedChangeListener(this);
    private View.OnClickListener clickListener = new TagClickListener(this);

    // Диалог изменения ширины колонки
    static void showWidthDialog(ColumnWidthAdapter adapter, int position) {
        TableColumn column = (TableColumn) adapter.getItem(position);
        View view = LayoutInflater.from(adapter.getContext()).inflate(R.layout.column_width_edit, null, false);
        TextView tvWidth = (TextView) view.findViewById(R.id.tvWidth);
        SeekBar sbWidth = (SeekBar) view.findViewById(R.id.sbWidth);
        View btnAdd = view.findViewById(R.id.btnAdd);
        View btnDel = view.findViewById(R.id.btnDel);
        tvWidth.setText(String.valueOf(column.width));
        // Progress 69 is the top of the scale: 69^e/100 + 10 is about 1006, which rounds down to a
        // multiple of 50 and gives width 1000.
        sbWidth.setMax(69);
        // For example, width 40 becomes (100 * 30)^(1/e), about 19.02, truncated to progress 19.
        sbWidth.setProgress(adapter.widthToProgress(column.width));
        btnAdd.setOnClickListener(new SeekBarIncrementListener(adapter, tvWidth, sbWidth));
        btnDel.setOnClickListener(new StepDownClickListener(adapter, tvWidth, sbWidth));
        sbWidth.setOnSeekBarChangeListener(new ScaledProgressListener(adapter, tvWidth));
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(adapter.getContext(),
                R.style.AB_Dialog));
        builder.setTitle(String.format("Ширина колонки '%s'", column.label));
        builder.setView(view);
        builder.setPositiveButton("\u041e\u043a", new QuantityDialogClickListener(adapter, position, tvWidth));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    ColumnWidthAdapter(RealizationColumnsActivity activity, Context context, int layoutResourceId, int textViewResourceId, List objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
    }

    /**
     * Up to 9, progress equals width. Above that, width grows as progress^e/100 + 10 and is
     * snapped to steps of 5, 10 or 50 once it passes 15, 400 and 1000; progress 20 gives 44.4,
     * snapped to 40.
     */
    final int progressToWidth(int progress) {
        double w = progress < 10 ? progress : 10 + Math.pow(progress, Math.E) / 100d;
        if (w > 1000)
            w = 50 * Math.floor(w / 50d);
        else if(w > 400)
            w = 10 * Math.floor(w / 10d);
        else if(w > 15)
            w = 5 * Math.floor(w / 5d);
        return (int)w;
    }

    /**
     * Solves width = 10 + p^e/100 for p and truncates the result; widths up to 10 map to
     * themselves.
     */
    final int widthToProgress(int width) {
        if(width <= 10)
            return width;
        return (int) Math.pow(100d * (width - 10), 1d / Math.E);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableColumn column = (TableColumn) getItem(position);
        // The base ArrayAdapter inflates or reuses the row and fills its text view from the item.
        View view = super.getView(position, convertView, parent);
        TextView btnWidth = (TextView) view.findViewById(R.id.btnWidth);
        CompoundButton cbVisibility = (CompoundButton) view.findViewById(R.id.cbVisibility);
        View btnSort = view.findViewById(R.id.btnSort);
        // The sort button is hidden in every row of this list.
        btnSort.setVisibility(View.GONE);

        cbVisibility.setTag(position);
        cbVisibility.setChecked(column.visible);
        cbVisibility.setOnCheckedChangeListener(checkListener);

        btnWidth.setTag(position);
        btnWidth.setText(String.valueOf(column.width));
        btnWidth.setOnClickListener(clickListener);

        return view;
    }
}
