/*
 * A list item whose count is stepped up and down by buttons. The step depends on the item's state:
 * packSize when checked, minCount when useMinCount is set and minCount is positive, and 1
 * otherwise. loadFromCursor reads min_count, in_pack and price when those columns exist.
 * bindHolder shows the step on both buttons and syncs the checkbox, and onClick applies the step
 * to count before calling release.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.gartedex.aclient.classes.ListItemHolder;

import java.math.BigDecimal;
import java.util.Locale;

public class QuantityItem extends BaseItem { 

	public boolean useMinCount = false;
	public double minCount;
	double packSize;
	public double price;
	boolean checked = false; 
	
	public QuantityItem(Context context) {
		super(context);
		// unsetValue 0 is the floor that onClick holds count to when decrementing.
		unsetValue = 0;
	}
	CheckBoxRow holder;
 
	CompoundButton.OnCheckedChangeListener checkChangeListener = new WriteoffCheckListener(this);

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new CheckBoxRow(adapter);
	}
	
	@Override
	public void loadFromCursor(Cursor cursor) {
		super.loadFromCursor(cursor);
		int column = cursor.getColumnIndex("min_count");
		if (column > -1) {
			minCount = cursor.getDouble(column);
		}
		column = cursor.getColumnIndex("in_pack");
		if (column > -1) {
			packSize = cursor.getDouble(column);
		}
		column = cursor.getColumnIndex("price");
		if (column > -1) {
			price = cursor.getDouble(column);
		}
	}

	@Override
	public void bindHolder(ListItemHolder hldr) {
		super.bindHolder(hldr);
		holder = (CheckBoxRow) hldr;
		holder.storageInfo.setVisibility(View.VISIBLE);
		double step = 1;
		if (checked) {
			step = packSize;
		} else if (useMinCount) {
			step = minCount > 0 ? minCount : 1;
		}
		holder.addButton.setText(String.format(Locale.US, "+%2.2f", step));
		holder.deleteButton.setText(String.format(Locale.US,"-%2.2f", step));
		
		holder.checkBox.setVisibility(View.VISIBLE);
		// The listener is detached before setChecked so that rebinding a recycled row does not
		// fire the change callback.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checked); 
		holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

		// With a positive minimum the checkbox is hidden. The count turns red when, rounded to
		// prefCountPrecision digits (default 2), it is positive and differs from the minimum. For
		// example, count 3.004 and minCount 3 at precision 2 both round to 3.00, so the comparison
		// gets equal values.
		if (useMinCount && minCount > 0) {
			holder.checkBox.setVisibility(View.GONE);
			int p = AppPreferences.from(context).getIntPreference("prefCountPrecision", 2);
			BigDecimal added = new BigDecimal(count).setScale(p, BigDecimal.ROUND_HALF_UP);
			BigDecimal basic = new BigDecimal(minCount).setScale(p,BigDecimal.ROUND_HALF_UP);
			double q = added.doubleValue();
			double b = basic.doubleValue();
			if (!AppUtils.equalsWithPrecision(q, b, p) && q > 0) {
				holder.countView.setTextColor(context.getResources().getColor(
						R.color.ab_red));
			}
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getViewType() {
		return 13;
	}

	@Override
	public void onClick(View v) {
		double current = count;
		double value = 1;
		int min = unsetValue;
		double step = 1;
		if (checked) {
			// выбрано
			step = packSize;
		} else if (useMinCount) {
			step = minCount > 0 ? minCount : 1;
		}
		int id = v.getId();
		if (id == R.id.btnAddItem)// add button
		{
			count = current + step * value;
		} else if (id == R.id.btnDeleteItem)// delete button
		{
			// Delete acts only while count is above unsetValue, and it clamps a negative result to
			// that floor. For example, count 0.5 with step 2 becomes 0, not -1.5.
			if (current > min) {
				count = current - step * value;
				if (count < 0) {
					count = min;
				}
			} else
				return;
		} else {
			// Other views only open the edit dialog for btnChangeItem, and they return before
			// release, so count is left unchanged.
			if (id == R.id.btnChangeItem) {
				showEditDialog();
			}
			return;
		}
		release();
	}
}
