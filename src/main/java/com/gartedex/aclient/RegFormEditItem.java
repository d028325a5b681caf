/*
 * Holds one product line of an editable form. readFromCursor loads the product id, name, color,
 * type and count from a query row. A null count becomes -1, which marks the quantity as not set.
 * bindHolder keeps the RegFormItemHolder and draws the name, color, count and buttons from those
 * fields. The plus, minus and edit buttons use three listeners that the constructor creates once
 * per item; the edit listener can open showQuantityDialog. release asks the adapter to redraw
 * every row after a change.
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
import android.widget.EditText;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class RegFormEditItem implements ListItem {

    /**
     * Holds the id_product column, while text holds the display name.
     */
    public String name;
    public String text;
    public int productType;
    public float quantity;
    int color;
    View.OnClickListener incrementListener;
    View.OnClickListener decrementListener;
    View.OnClickListener forwardingListener;

    /**
     * The quantity as first read from the cursor, kept so later edits can be compared against it.
     */
    public float initialQuantity;

    RegFormItemHolder holder;
    public boolean readOnly = false;

    Activity activity;

    public RegFormEditItem(Activity activity) {
        this.activity = activity;
        incrementListener = new StepperClickListener(this);
        decrementListener = new DecrementClickListener(this);
        forwardingListener = new ForwardingClickListener(this);
    }

    /**
     * Opens a dialog whose input starts with the current quantity, all selected so typing replaces
     * it. On OK, PriceInputListener gets this item and the input field; Cancel just closes the
     * dialog.
     */
    final void showQuantityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog));
        builder.setTitle("Изменение количества");
        builder.setMessage("Введите количество");

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Uses Locale.US so the decimal separator is a dot, which the decimal input accepts. A
        // quantity of -1 appears as "-1.00".
        input.setText(String.format(Locale.US, "%2.2f", quantity));
        input.selectAll();

        builder.setView(input);
        builder.setPositiveButton("Ок", new PriceInputListener(this, input));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RegFormItemHolder(adapter);
    }

    @Override
    public void release() {
        holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public long getId() {
        return 0;
    }

    public void readFromCursor(Cursor cursor) {
        name =  cursor.getString(cursor.getColumnIndex("id_product"));
        text = cursor.getString(cursor.getColumnIndex("name"));
        color = cursor.getInt(cursor.getColumnIndex("color"));
        productType = cursor.getInt(cursor.getColumnIndex("product_type"));
        int quantityIndex = cursor.getColumnIndex("count");
        // -1 is the marker for a missing count; bindHolder checks for it to show "not set".
        quantity = cursor.isNull(quantityIndex) ? -1.0f : cursor.getFloat(quantityIndex);
        initialQuantity = quantity;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (RegFormItemHolder) holder;
        // textLarge, the default, keeps the layout's own text size; textMedium switches to medium
        // and any other value to small.
        String textSize = AppPreferences.from(activity).getString("prefTextSize", "textLarge");
        if (!textSize.equals("textLarge")) {
            if (textSize.equals("textMedium"))
                this.holder.productNameView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            else
                this.holder.productNameView.setTextAppearance(activity, android.R.style.TextAppearance_Small);
        }
        this.holder.productNameView.setText(text);
        if (color !=0) {
            // colors stored without an alpha channel get full opacity
            this.holder.productNameView.setTextColor(color >= 0 ? color ^ 0xff000000 : color);
        }
        else
            this.holder.productNameView.setTextColor(Color.BLACK);

        // With no quantity set, the row has no background and a grey placeholder. Otherwise it is
        // highlighted and the count is shown with two decimals, so 3 becomes "3.00 шт.".
        if (quantity == -1.0f) {
            this.holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            this.holder.countView.setText("Не задано");
            this.holder.countView.setTextColor(activity.getResources().getColor(R.color.grey_font));
        }
        else {
            this.holder.rootView.setBackgroundColor(DocumentLabels.highlightColor);
            this.holder.countView.setText(String.format(Locale.US, "%2.2f шт.", quantity));
            this.holder.countView.setTextColor(activity.getResources().getColor(R.color.ab_orange));
        }

        // Product type 1 shows the serial icon and hides all three edit buttons, whether or not
        // the item is read only.
        if (productType == 1) {
            this.holder.serialIcon.setVisibility(View.VISIBLE);
            this.holder.addButton.setVisibility(View.GONE);
            this.holder.deleteButton.setVisibility(View.GONE);
            this.holder.changeButton.setVisibility(View.GONE);
        }
        else {
            this.holder.serialIcon.setVisibility(View.GONE);
            // Read-only items get no listeners attached, and their buttons are hidden below.
            if (!readOnly) {
                this.holder.addButton.setOnClickListener(incrementListener);
                this.holder.deleteButton.setOnClickListener(decrementListener);
                this.holder.changeButton.setOnClickListener(forwardingListener);
            }
            this.holder.addButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            this.holder.deleteButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            this.holder.changeButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.regform_edit;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 34;
    }


}
