/*
 * Shows one product as a list row with its stock and an editable quantity, and lets the user
 * change that quantity. A cursor row fills the fields in loadFromCursor. The adapter then creates
 * a ProductItemHolder and calls bindHolder, which stores the holder and routes the row's three
 * buttons back to this item. Button clicks change count and call release, which asks the holder's
 * adapter to redraw, and isChanged compares count with the value first loaded. bindHolder must run
 * before any click reaches release, because release reads the stored holder.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.ListItem;

import java.util.Locale;

public class BaseItem implements ListItem, View.OnClickListener {

	public String productId;
	public String name;
	public double storageCount;
	public double count;
	/**
	 * Snapshot of count taken at load time; isChanged compares count against it.
	 */
	public double originalCount;
	/**
	 * Marks a quantity that is not set. A NULL count column loads as this value, and such rows
	 * show "Не задано" with no highlight.
	 */
	public int unsetValue = -1;
	public int color;
	public boolean hideButtons = false;
	Context context;
	/**
	 * Set by bindHolder; release uses its adapter to refresh the list.
	 */
	ProductItemHolder holder;

	public BaseItem(Context context) {
		this.context = context;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new ProductItemHolder(adapter);
	}

	@Override
	public void release() {
		holder.adapter.notifyDataSetChanged();
	}

	@Override
	public void fillValues(ContentValues values) {

	}

	public void loadFromCursor(Cursor cursor) {
		productId = cursor.getString(cursor.getColumnIndex("id_product"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		color = cursor.getInt(cursor.getColumnIndex("color"));
		// The storage_count column may be absent from the query, and a missing column (index -1)
		// gives 0 instead of a read.
		int columnIndex = cursor.getColumnIndex("storage_count");
		storageCount = columnIndex == -1 ? 0 : cursor.getDouble(columnIndex);
		columnIndex = cursor.getColumnIndex("count");
		count = cursor.isNull(columnIndex) ? unsetValue : cursor.getDouble(columnIndex);
		// Taken after count so that a freshly loaded item reports isChanged() as false.
		originalCount = count;
	}

	@Override
	public void bindHolder(ListItemHolder itemHolder) {
		holder = (ProductItemHolder) itemHolder;
		AppPreferences settings = AppPreferences.from(this.context);
		// Large is the default and keeps the layout's own appearance; "textMedium" picks medium,
		// and any other value falls to small.
		String textSize = settings.getString("prefTextSize", "textLarge");
		if (!textSize.equals("textLarge")) {
			if (textSize.equals("textMedium")) {
				holder.nameView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
			} else {
				holder.nameView.setTextAppearance(this.context, android.R.style.TextAppearance_Small);
			}
		}
		holder.nameView.setText(name);
		if (color != 0) {
			// colors stored without alpha get it forced to opaque
			holder.nameView.setTextColor(color >= 0 ? color ^ 0xFF000000 : color);
		} else {
			holder.nameView.setTextColor(Color.BLACK);
		}
		holder.storageCountView
				.setText(String.format(Locale.US, "%2.2f  шт.", storageCount));
		// An unset quantity shows grey text on a transparent background, while a set one gets the
		// highlight color and orange text.
		if (count == unsetValue) {
			holder.view.setBackgroundColor(Color.TRANSPARENT);
			holder.countView.setText("Не задано");
			holder.countView.setTextColor(this.context.getResources().getColor(R.color.grey_font));
		} else {
			holder.view.setBackgroundColor(DocumentLabels.highlightColor);
			holder.countView.setText(String.format(Locale.US, "%2.2f  шт.", count));
			holder.countView.setTextColor(this.context.getResources().getColor(R.color.ab_orange));
		}
		if (!hideButtons) {
			holder.addButton.setOnClickListener(this);
			holder.deleteButton.setOnClickListener(this);
			holder.changeButton.setOnClickListener(this);
		} else {
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.changeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.remains;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 3;
	}

	public boolean isChanged() {
		return count != originalCount;
	}

	protected void showEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AB_Dialog));
		builder.setTitle("Изменение остатков");
		builder.setMessage("Введите количество");
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(String.format(Locale.US, "%2.2f", count));
		input.selectAll();
		builder.setView(input);
		// The OK button hands this item and the input field to PriceInputListener2, and Cancel
		// just closes the dialog.
		builder.setPositiveButton("Ок", new PriceInputListener2(this, input));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
    int id = v.getId();
    // Add raises count by one, so an unset value of -1 becomes 0.
    if (id == R.id.btnAddItem) {
      count++;
    } else if (id == R.id.btnDeleteItem) {
      // Delete does nothing while the quantity is unset. Otherwise it subtracts one, and anything
      // below zero turns back into unset: 0 becomes -1, and 0.5 goes to -0.5 and then to -1.
      if (!(count > unsetValue)) return;
      count--;
      if (count < 0) count = unsetValue;
    } else if (id == R.id.btnChangeItem) {
      // The edit path returns without calling release.
      showEditDialog();
      return;
    } else {
      // Clicks from any other view are ignored and cause no refresh.
      return;
    }
		release();
	}

}
