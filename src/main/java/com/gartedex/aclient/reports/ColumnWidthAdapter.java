/*
 * Lists table columns with a visibility check box and a width button on each row, and edits a
 * column's width through a dialog whose seek bar runs on a nonlinear scale. getView stores the row
 * position in the tag of each control, and the same two listener instances serve every row.
 * showWidthDialog passes the adapter to helper listeners for its plus, minus, seek bar and OK
 * controls, and progressToWidth and widthToProgress convert between seek bar progress and width.
 */
package com.gartedex.aclient.reports;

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

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.List;

class ColumnWidthAdapter extends ArrayAdapter
{
    /**
     * One instance of each listener is created with the adapter and attached to every row; the row
     * is identified only through the view's tag.
     */
    private View.OnClickListener widthClickListener = new TagClickListener(this);
	private CompoundButton.OnCheckedChangeListener visibilityListener = new CheckedChangeListener2(this);

	ColumnWidthAdapter(SalesPlanColumnsActivity activity, Context context, int resource, int textViewResourceId, List objects)
	{
		super(context,resource,textViewResourceId,objects);
	}

	// Shows a dialog for editing the width of the column at the given position
	static void showWidthDialog(ColumnWidthAdapter adapter, int position)
	{
		TableColumn column = (TableColumn)adapter.getItem(position);
		View view = LayoutInflater.from(adapter.getContext()).inflate(R.layout.column_width_edit, null, false);
		TextView widthView = (TextView)view.findViewById(R.id.tvWidth);
		SeekBar widthBar = (SeekBar)view.findViewById(R.id.sbWidth);
		View addButton = view.findViewById(R.id.btnAdd);
		View delButton = view.findViewById(R.id.btnDel);
		widthView.setText(String.valueOf(column.width));
		// Progress 0 to 69 covers widths 0 to 1000 under progressToWidth: 69 gives about 1006.6,
		// which is floored to 1000.
		widthBar.setMax(69);
		// The bar starts at the progress for the column's current width, so the dialog opens at
		// that width.
		widthBar.setProgress(adapter.widthToProgress(column.width));
		addButton.setOnClickListener(new CounterClickListener(adapter, widthView, widthBar));
		delButton.setOnClickListener(new ValueDecrementListener(adapter, widthView, widthBar));
		widthBar.setOnSeekBarChangeListener(new ValueSeekBarListener(adapter, widthView));
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(adapter.getContext(), R.style.AB_Dialog));
		builder.setTitle(String.format("Ширина колонки '%s'", column.label));
		builder.setView(view);
		builder.setPositiveButton("Ок", new DialogValueListener(adapter, position, widthView));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	/**
	 * Progress below 10 is used as the width directly. From 10 upward the width is
	 * progress^e/100+10, floored to a multiple of 5 above 15, of 10 above 400 and of 50 above
	 * 1000. For example, progress 20 gives 20^e ≈ 3440, then /100+10 ≈ 44.4, floored to 40.
	 * Progress 10 gives ≈15.23, which passes the >15 test and becomes 15.
	 */
	final int progressToWidth(int progress)
	{
		double d;
		if (progress < 10)
			d = progress;
		else
			d = Math.pow(progress,Math.E)/100.0D+10.0D;
		if (d > 1000.0D)
		{
			d = Math.floor(d / 50.0D) * 50.0D;
		}
		else if (d > 400.0D)
		{
			d = Math.floor(d / 10.0D) * 10.0D;
		}
		else if (d > 15.0D)
		{
			d = Math.floor(d / 5.0D) * 5.0D;
		}
		return (int)d;
	}

	/**
	 * Inverts the curve before its rounding and truncates the result. Widths up to 10 are returned
	 * unchanged, and larger ones give (100*(width-10))^(1/e). For example, width 1000 gives
	 * 99000^(1/e) ≈ 68.8, so progress 68.
	 */
	final int widthToProgress(int width)
 	{
 		if (width > 10)
 			width = (int)Math.pow(100.0D * (width-10), 1 / Math.E);
 		return width;
 	}

 	public View getView(int position, View convertView, ViewGroup parent)
 	{
		TableColumn column = (TableColumn)getItem(position);
 		View view = super.getView(position,convertView,parent);
 		TextView widthView = (TextView)view.findViewById(R.id.btnWidth);
 		CompoundButton visibilityBox = (CompoundButton)view.findViewById(R.id.cbVisibility);
 		// The sort button in the row layout is hidden in this list.
 		view.findViewById(R.id.btnSort).setVisibility(View.GONE);
 		// The position tags are set on every bind because the shared listeners get the row only
 		// from them.
 		visibilityBox.setTag(position);
 		visibilityBox.setChecked(column.visible);
 		visibilityBox.setOnCheckedChangeListener(this.visibilityListener);
 		widthView.setTag(position);
 		widthView.setText(String.valueOf(column.width));
 		widthView.setOnClickListener(this.widthClickListener);
 		return view;
 	}

}
