/*
 * Represents one product line backed by a database cursor. readCursor fills the name, id, color,
 * count and checked state, and bindHolder paints them onto a GroupProductHolder's views. In mode
 * 9, the row's add, remove and change buttons edit the count. Each button edit changes the fields
 * in place and calls release, which asks the holder's adapter to redraw so the next bindHolder
 * shows the new values. A count of -1 means no quantity is set. bindHolder must run before any
 * click or release, because the button listeners are attached there and release reads the stored
 * holder.
 */
package com.gartedex.aclient.classes;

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

import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;

import java.util.Locale;

public class ProductItem implements ListItem, View.OnClickListener {
    private String productName;
    private int color;
    private GroupProductHolder holder;
    /**
     * Only mode 9 shows the count controls and wires the buttons to this item; any other value
     * hides them.
     */
    private int mode;

    public String productId;
    /**
     * Quantity, or -1 when none is set; the add and remove buttons step it by whole units.
     */
    public double count;
    /**
     * Shown by the checkbox icon and the highlighted background; any count edit made through the
     * buttons sets it to true.
     */
    public boolean checked = false;

    Context context;

    public ProductItem(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getViewType() {
        return 67;
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_product_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new GroupProductHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (GroupProductHolder)holder;
        // With the default textLarge, the layout's own text size is kept. textMedium switches to
        // the medium style, and any other value switches to the small one.
        String size = AppPreferences.from(context).getString("prefTextSize", "textLarge");
        if(!size.equals("textLarge")) {
            if(size.equals("textMedium")) {
                this.holder.productNameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            } else {
                this.holder.productNameView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            }
        }
        if(checked) {
            this.holder.productNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_checked,0,0,0);
        } else {
            this.holder.productNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_unchecked,0,0,0);
        }

        this.holder.productNameView.setText(productName);
        // Example: a stored 0x00FF8800 is shown as 0xFFFF8800. A negative value already has its
        // top alpha bit set and is used as is, and 0 falls back to black.
        if(color!=0) {
            // colors stored without alpha are made opaque
            this.holder.productNameView.setTextColor(color >= 0 ? color ^ 0xff000000 : color);
        } else {
            this.holder.productNameView.setTextColor(Color.BLACK);
        }
        if(checked) {
            this.holder.rootView.setBackgroundColor(DocumentLabels.highlightColor);
        } else {
            this.holder.rootView.setBackgroundColor(0);
        }
        // -1 is the unset marker from readCursor or from removing below zero; it shows a grey
        // placeholder instead of a number.
        if(count==-1) {
            this.holder.countView.setText("Не задано");
            this.holder.countView.setTextColor(context.getResources().getColor(R.color.grey_font));
        } else {
            // Locale.US forces a dot as the decimal separator; for example, a count of 3 shows as
            // 3.00 followed by the unit suffix.
            this.holder.countView.setText(String.format(Locale.US,"%2.2f шт.",count));
            this.holder.countView.setTextColor(context.getResources().getColor(R.color.ab_orange));
        }

        if(mode==9) {
            this.holder.countLayout.setVisibility(View.VISIBLE);
            // Listeners are set on each bind, so the buttons act on whichever item was bound to
            // this holder most recently.
            this.holder.addButton.setOnClickListener(this);
            this.holder.deleteButton.setOnClickListener(this);
            this.holder.changeButton.setOnClickListener(this);
        } else {
            this.holder.countLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public long getId() {
        // Every product reports id 0, so ids do not tell products apart.
        return 0;
    }

    @Override
    public void release() {
        // Redraws the whole list rather than this row alone; holder must already be set by
        // bindHolder.
        holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    public void readCursor(Cursor cursor) {
        // A product counts as checked whenever the id_record_data column is non-null for this row.
        checked = !cursor.isNull(cursor.getColumnIndex("id_record_data"));
        productId = cursor.getString(cursor.getColumnIndex("id_product"));
        productName = cursor.getString(cursor.getColumnIndex("name"));
        color = cursor.getInt(cursor.getColumnIndex("color"));
        // count is optional: getColumnIndex gives -1 when the cursor lacks the column, and both a
        // missing column and a SQL NULL become the -1 marker. The other columns are read without
        // this check.
        int index = cursor.getColumnIndex("count");
        if(index!=-1 && !cursor.isNull(index)) {
            count = cursor.getDouble(index);
        } else {
            count = -1;
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    protected void showCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AB_Dialog));
        builder.setTitle("Изменение количества");
        builder.setMessage("Введите количество");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // An unset count leaves the field empty instead of showing -1.
        if(count!=-1) {
            input.setText(String.format(Locale.US, "%2.2f", count));
        }
        // The prefilled text is selected so that typing replaces it.
        input.selectAll();
        builder.setView(input);

        // The OK handler receives this item and the input field; Cancel only closes the dialog.
        builder.setPositiveButton("Ок", new WeightDialogListener(this,input));
        builder.setNegativeButton("Отмена", null);

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAddItem:
                // Adding from the unset marker starts at zero, e.g. -1 becomes 0 and then 1;
                // adding also marks the product checked.
                count++;
                checked = true;
                break;
            case R.id.btnDeleteItem:
                // Removing acts only while a count is set; at -1 the method returns before
                // release, so nothing is redrawn.
                if(count>-1) {
                    count--;
                    checked = true;
                    // Going below zero resets the count to the unset marker: 0.5 becomes -0.5 and
                    // then -1, and 0 becomes -1.
                    if(count<0) {
                        count = -1;
                    }
                } else {
                    return;
                }
                break;
            case R.id.btnChangeItem:
                // The dialog path returns here without calling release.
                showCountDialog();
                return;
            default:
                return;
        }
        release();
    }
}
