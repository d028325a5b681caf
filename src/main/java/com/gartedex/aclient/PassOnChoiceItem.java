/*
 * One selectable equipment row with an editable price and a check box. readFromCursor treats a
 * null price column as unchecked with price 0 and keeps both starting values, so isChanged can
 * tell whether the user edited the row. bindHolder fills a PassonChoiceItem holder, colours the
 * row and price by state and, unless readOnly is set, wires the change button to the price dialog
 * and the check box to a listener. release asks the stored holder's adapter to redraw, so
 * bindHolder must have run first.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class PassOnChoiceItem implements ListItem {
    public String id, name;
    public float price;
    public boolean readOnly = false;
    public boolean checked = false;
    
    /**
     * Snapshot taken in readFromCursor that isChanged compares against.
     */
    float originalPrice;
    boolean originalChecked = false;
    /**
     * Last holder bound to this item; release reaches the adapter through it.
     */
    PassonChoiceItem holder;
	Activity activity;
    
    /**
     * One listener per item, reused on every bind.
     */
    View.OnClickListener clickListener = new PriceDialogClickListener(this);
    
	public PassOnChoiceItem(Activity activity) {
		this.activity = activity;
    }
    
    final void showPriceDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog));

        alert.setTitle("Изменение стоимости");
        alert.setMessage("Введите стоимость");
         
        // Decimal number input, prefilled with the current price to two places and fully selected
        // so typing replaces it. OK hands the field to ValueInputListener; Cancel just closes the
        // dialog.
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(String.format(Locale.US, "%2.2f", price));
        input.selectAll();
        alert.setView(input);

        alert.setPositiveButton("Ок", new ValueInputListener(this, input));
         
        alert.setNegativeButton("Отмена", null);
        alert.show();
    }
    
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.passon_choice_item;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 19;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new PassonChoiceItem(adapter);
	}

	@Override
	public void release() {
		this.holder.adapter.notifyDataSetChanged();
	}

	@Override
	public void fillValues(ContentValues item) {
	}
	
	public void readFromCursor(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex("id_equipment"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		int i = cursor.getColumnIndex("price");
		// Only NULL clears the checked flag. A stored price of 0 still gives checked true with
		// price 0, while NULL gives checked false.
		price = cursor.isNull(i) ? 0 : cursor.getFloat(i);
		originalPrice = price;
		checked = !cursor.isNull(i);
		originalChecked = checked;
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		this.holder = (PassonChoiceItem) holder;
		String fontSize = AppPreferences.from(activity).getString("prefTextSize", "textLarge");
		// textLarge keeps the layout's own appearance; textMedium switches to Medium, and any
		// other value to Small.
		if (!fontSize.equals("textLarge")) {
			if (fontSize.equals("textMedium"))
				this.holder.nameView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			else
				this.holder.nameView.setTextAppearance(activity, android.R.style.TextAppearance_Small);
		}
		this.holder.nameView.setText(name);
		// A zero price shows a grey "not set" label on a clear background; any other price is
		// shown in orange on the highlight colour. A checked row is highlighted either way.
		if (price == 0) {
			this.holder.itemView.setBackgroundColor(Color.TRANSPARENT);
			this.holder.countView.setText("Не задано");
			this.holder.countView.setTextColor(activity.getResources().getColor(R.color.grey_font));
		}
		else {
			this.holder.itemView.setBackgroundColor(DocumentLabels.highlightColor);
			this.holder.countView.setText(String.format(Locale.US, "%2.2f", this.price));
			this.holder.countView.setTextColor(activity.getResources().getColor(R.color.ab_orange));
		}
		this.holder.checkBox.setChecked(checked);
		if (checked) {
			this.holder.itemView.setBackgroundColor(DocumentLabels.highlightColor);
        }
		
		// In read-only mode the button and check box are hidden rather than wired.
		if (!readOnly) {
			this.holder.changeButton.setOnClickListener(clickListener);
			this.holder.checkBox.setOnClickListener(new TaskBackgroundListener(this));
		}
		else {
			this.holder.changeButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
			this.holder.checkBox.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		}
	}

	public boolean isChanged() {
		return price != originalPrice || checked != originalChecked;
	}

    /**
     * Holds one passon_choice_item row: the adapter it belongs to, the row view, and its child views.
     */
    public static class PassonChoiceItem extends ListItemHolder {

        TextView nameView;
        TextView countView;
        Button changeButton;
        CheckBox checkBox;
        /**
         * Kept so the item's release can tell the list to redraw.
         */
        protected BaseAdapter adapter;
        protected View itemView;

        public PassonChoiceItem(BaseAdapter adapter2) {
            adapter = adapter2;
        }

        @Override
        public int getLayoutId() {
            return R.layout.passon_choice_item;
        }

        @Override
        public void bind(View view) {
            // Stores the row view and its children so later updates need no new lookups.
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.tvEqipName);
            countView = (TextView) view.findViewById(R.id.tvCount);
            changeButton = (Button) view.findViewById(R.id.btnChangeItem);
            checkBox = (CheckBox) view.findViewById(R.id.cbCheckedItem);
        }
    }
}
