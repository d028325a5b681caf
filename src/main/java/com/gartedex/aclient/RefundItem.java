/*
 * Models one product row of a refund list. loadFromCursor fills the product, unit, quantity, photo
 * file, comment, production date and refund type from a query row. bindHolder paints these into a
 * RefundItemHolder and wires its views back to this item's onClick. Taps on the unit, refund type,
 * date and comment open dialogs; their nested listeners write the choice into the fields, update
 * the held views directly and set changed. The holder field is shared state: the dialogs and
 * release all work through the last holder bound.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.external.DateSlider.DefaultDateSlider;
import com.external.DateSlider.SlideDateTimeListener;
import com.gartedex.aclient.classes.ListItemHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefundItem extends BaseItem {
    public String fileName;
    /**
     * Starts as an empty string, not null, until loadFromCursor replaces it.
     */
    public String recordDataId = "";
    public String dataType;
    public String dataName;
    public String recordDate;
    public String comment;

    public String refundType;
    public String refundName;

    /**
     * When set, an empty date or refund type makes isChanged return false and turns the matching
     * label red. requireDate must be set before loadFromCursor, or an empty date is filled with
     * the current time.
     */
    public boolean requireDate;
    public boolean requireType;

    RefundItemHolder holder;

    /**
     * Set by every dialog edit. isChanged also counts a quantity that differs from originalCount
     * as an edit.
     */
    public boolean changed = false;

    /**
     * Notified by release and by the unit and refund-type choice listeners.
     */
    public SelectionFilter listener;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RefundItemHolder(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.refunds;
    }

    @Override
    public void release() {
        // Requires bindHolder to have run first, because it refreshes the list through the bound
        // holder's adapter.
        if (listener != null)
            listener.accept(this);

        holder.adapter.notifyDataSetChanged();
    }

    /**
     * Given to the take-photo button. The button is tagged with this item so the listener can find
     * which row was pressed.
     */
    private View.OnClickListener clickListener;

    public RefundItem(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
        // With unsetValue at 0, a NULL count loads as 0, and bindHolder shows a count of 0 as not
        // set.
        unsetValue = 0;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        recordDataId = cursor.getString(cursor.getColumnIndex("id_record_data"));
        productId = cursor.getString(cursor.getColumnIndex("id_product"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        dataType = cursor.getString(cursor.getColumnIndex("data_type"));
        // A NULL unit name becomes the placeholder "Не задано"; bindHolder checks for that text to
        // grey the unit out.
        dataName = cursor.isNull(cursor.getColumnIndex("data_name")) ?
                "Не задано" :
                cursor.getString(cursor.getColumnIndex("data_name"));
        color = cursor.getInt(cursor.getColumnIndex("color"));

        int i = cursor.getColumnIndex("count");
        count = cursor.isNull(i) ? (double) unsetValue : cursor.getFloat(i);

        fileName = cursor.getString(cursor.getColumnIndex("filename"));
        comment = cursor.getString(cursor.getColumnIndex("comment"));
        recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));

        refundType = cursor.getString(cursor.getColumnIndex("r_type"));
        refundName = cursor.isNull(cursor.getColumnIndex("r_name")) ?
                "Не задано" :
                cursor.getString(cursor.getColumnIndex("r_name"));
        // A snapshot taken after the count is read, which isChanged compares against.
        originalCount = count;

        i = cursor.getColumnIndex("default_type");

        // Fall back to the product's default unit when none is stored
        if (i > -1 && TextUtils.isEmpty(dataType)) {
            dataType = cursor.getString(i);
            // The default unit's name replaces dataName as well, with the same placeholder when
            // default_name is NULL.
            dataName = !cursor.isNull(cursor.getColumnIndex("default_name")) ?
                    cursor.getString(cursor.getColumnIndex("default_name")) :
                    "Не задано";
        }

        // An empty date becomes the current time in yyyy-MM-dd HH:mm unless a date is required. A
        // required date stays empty so the user must pick it.
        if (TextUtils.isEmpty(recordDate) && !requireDate)
            recordDate = AppUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm");
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (RefundItemHolder) holder;

        String listTextSizePref = AppPreferences.from(context).getString("prefTextSize", "textLarge");

        // textLarge keeps the layout's own style, textMedium uses the medium appearance, and any
        // other value gets the small one.
        if (!listTextSizePref.equals("textLarge")) {
            if (listTextSizePref.equals("textMedium"))
                this.holder.productNameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            else
                this.holder.productNameView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        }

        this.holder.productNameView.setText(name);

        // The placeholder text greys out the unit and refund-type views, and a chosen value is
        // shown in orange.
        if ("Не задано".equals(dataName))
            this.holder.unitView.setTextColor(context.getResources().getColor(R.color.grey_font));
        else
            this.holder.unitView.setTextColor(context.getResources().getColor(R.color.ab_orange));

        if ("Не задано".equals(refundName))
            this.holder.refundTypeView.setTextColor(context.getResources().getColor(R.color.grey_font));
        else
            this.holder.refundTypeView.setTextColor(context.getResources().getColor(R.color.ab_orange));

        this.holder.unitView.setText(dataName);
        this.holder.refundTypeView.setText(refundName);

        // A non-negative color has its top byte XORed with 0xff, so 0x00FF0000 becomes opaque
        // 0xFFFF0000. Negative values already have the top bit set and are used unchanged, and 0
        // means no color, shown as black.
        if (color != 0)
            this.holder.productNameView.setTextColor((color >= 0 ? 0xff000000 ^ color : color));
        else
            this.holder.productNameView.setTextColor(Color.BLACK);

        if (count != unsetValue) {
            int c = 0;

            // The row is highlighted only when every required field is filled; a missing required
            // date or type leaves the background at 0.
            if (requireDate && TextUtils.isEmpty(recordDate) ||
                    requireType && TextUtils.isEmpty(refundType))
                c = 0;
            else
                c = DocumentLabels.highlightColor;

            this.holder.dateLabelView.setText((requireDate && TextUtils.isEmpty(recordDate)) ?
                    Html.fromHtml("<font color='#FF0000'>Дата выработки (обязательно для заполнения)</font>: ") :
                    "Дата выработки: ");

            this.holder.refundLabelView.setText((requireType && TextUtils.isEmpty(refundType)) ?
                    Html.fromHtml("<font color='#FF0000'>Вид возврата (обязательно для заполнения)</font>: ") :
                    "Вид возврата: ");

            this.holder.rootView.setBackgroundColor(c);
            // Locale.US keeps a dot as the decimal separator. A count of 3.5 with unit name N
            // shows as "3.50 N", and the unit is left off when it is empty or the placeholder.
            this.holder.countView.setText(String.format(Locale.US, "%2.2f", count) + " " +
                    (!TextUtils.isEmpty(dataName) &&
                    !"Не задано".equals(dataName) ?
                    dataName : ""));
            this.holder.countView.setTextColor(context.getResources().getColor(R.color.ab_orange));
        } else {
            this.holder.rootView.setBackgroundColor(0);
            this.holder.countView.setText("Не задано");
            this.holder.countView.setTextColor(context.getResources().getColor(R.color.grey_font));
        }

        // With hideButtons set, no edit listeners are attached here, and the add, delete, change
        // and photo buttons are hidden.
        if (!hideButtons) {
            this.holder.unitView.setOnClickListener(this);
            this.holder.addItemButton.setOnClickListener(this);
            this.holder.deleteItemButton.setOnClickListener(this);
            this.holder.changeItemButton.setOnClickListener(this);
            this.holder.dateView.setOnClickListener(this);
            this.holder.commentView.setOnClickListener(this);
            this.holder.refundTypeView.setOnClickListener(this);
        } else {
            this.holder.addItemButton.setVisibility(View.GONE);
            this.holder.deleteItemButton.setVisibility(View.GONE);
            this.holder.changeItemButton.setVisibility(View.GONE);
            this.holder.takePhotoButton.setVisibility(View.GONE);
        }

        // The photo name is shown only when the file exists under the param_files directory;
        // otherwise the view is cleared.
        File file = new File(AppUtils.getFilesPath("param_files/", context) + fileName);
        this.holder.photoNameView.setText(file.exists() ? fileName : null);

        this.holder.takePhotoButton.setOnClickListener(clickListener);
        // The tag lets the shared clickListener read which RefundItem the pressed button belongs
        // to.
        this.holder.takePhotoButton.setTag(this);

        this.holder.commentView.setText(comment);
        // recordDate is stored as yyyy-MM-dd HH:mm and shown as dd.MM.yyyy; an empty date shows
        // blank.
        this.holder.dateView.setText(!TextUtils.isEmpty(recordDate) ?
                AppUtils.convertDateFormat(recordDate, "yyyy-MM-dd HH:mm", "dd.MM.yyyy") :
                "");
    }

    @Override
    public int getViewType() {
        return 16;
    }

    /**
     * Lists every refund_type row in a single-choice dialog. list and listid are parallel, so the
     * dialog position i maps to id listid[i].
     */
    private void showRefundTypeDialog() {
        int selectedindex = -1;
        int count = 0;

        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> listid = new ArrayList<String>();

        BaseDatabase mDatabase = new DatabaseHelper(context);

        // Locks on DatabaseHelper.class so this open-query-close sequence does not interleave with
        // other code that takes the same lock.
        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            try {
                mDatabase.openDefault();

                cursor = mDatabase.database.query("refund_type", new String[]{"*"},
                        null, null, null, null, null);

                while (cursor.moveToNext()) {
                    String tempId = cursor.getString(cursor.getColumnIndex("id_record"));
                    listid.add(tempId);
                    list.add(cursor.getString(cursor.getColumnIndex("name")));

                    // Marks the row whose id equals the current refundType. With no match,
                    // selectedindex stays -1 and the dialog opens with nothing checked.
                    if (tempId.equals(refundType))
                        selectedindex = count;

                    count++;
                }

                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                mDatabase.close();
            }
        }

        // An empty table, or a query that failed and was caught, gives a toast instead of a
        // dialog.
        if (list.size() == 0) {
            Toast toast = Toast.makeText(context, "Список типов возврата пуст!",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            list.trimToSize();

            final CharSequence[] items = (CharSequence[]) list.toArray(new String[list
                    .size()]);

            DialogInterface.OnClickListener itemclicklistener = new ChoiceClickListener(this, listid, list);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Выберите тип");
            builder.setSingleChoiceItems(items, selectedindex, itemclicklistener);
            builder.show();
        }
    }

    /**
     * The same flow as showRefundTypeDialog, but over unit_type: it preselects dataType, uses the
     * AB_Dialog theme and reports through DialogChoiceListener.
     */
    private void showUnitDialog() {

        int selectedindex = -1;
        int count = 0;

        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> listid = new ArrayList<String>();

        BaseDatabase mDatabase = new DatabaseHelper(context);

        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            try {
                mDatabase.openDefault();

                cursor = mDatabase.database.query("unit_type", new String[]{"*"},
                        null, null, null, null, null);

                while (cursor.moveToNext()) {
                    String tempId = cursor.getString(cursor.getColumnIndex("id_record"));
                    listid.add(tempId);
                    list.add(cursor.getString(cursor.getColumnIndex("name")));

                    if (tempId.equals(dataType))
                        selectedindex = count;

                    count++;
                }

                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                mDatabase.close();
            }
        }

        if (list.size() == 0) {
            Toast toast = Toast.makeText(context, "Список единиц измерений пуст!",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            list.trimToSize();

            final CharSequence[] items = (CharSequence[]) list.toArray(new String[list.size()]);

            DialogInterface.OnClickListener itemclicklistener = new DialogChoiceListener(this, listid, list);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, R.style.AB_Dialog));
            builder.setTitle("Выберите тип");
            builder.setSingleChoiceItems(items, selectedindex, itemclicklistener);
            builder.show();
        }
    }

    /**
     * Applies a unit choice by taking the name and id from the same index of the two parallel
     * lists.
     */
    private static class DialogChoiceListener implements DialogInterface.OnClickListener {
        private final RefundItem item;
        private final ArrayList<String> ids;
        private final ArrayList<String> names;

        DialogChoiceListener(RefundItem refundItem, ArrayList<String> listID, ArrayList<String> listValues) {
            item = refundItem;
            ids = listID;
            names = listValues;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            item.dataName = names.get(which);
            item.dataType = ids.get(which);

            item.holder.unitView.setText(item.dataName);

            if (item.listener != null)
                item.listener.accept(item);

            item.changed = true;

            // A single-choice list does not close on a tap by itself, so the listener dismisses it
            // after storing the choice.
            dialog.dismiss();
        }
    }

    /**
     * A row missing a required date or type reports unchanged even after edits. Otherwise a new
     * count or any dialog edit counts as a change.
     */
    @Override
    public boolean isChanged() {
        if (requireDate && TextUtils.isEmpty(recordDate))
            return false;

        if (requireType && TextUtils.isEmpty(refundType))
            return false;

        return count != originalCount || changed;
    }

    /**
     * Runs on the comment dialog's OK button and reads the EditText that the dialog was built
     * with.
     */
    private static class TextInputListener implements DialogInterface.OnClickListener {
        private final RefundItem item;
        private final EditText view;

        TextInputListener(RefundItem refundItem, EditText tv) {
            item = refundItem;
            view = tv;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String comment = view.getText().toString();

            // An empty comment is stored as an empty string while the view shows the add prompt
            // text.
            item.holder.commentView.setText(comment.length() > 0 ?
                    comment :
                    "добавить");
            item.comment = comment;
            item.changed = true;
        }
    }

    /**
     * The refund-type counterpart of DialogChoiceListener: it sets refundName and refundType from
     * the same index, then notifies the listener, sets changed and dismisses the dialog.
     */
    private static class ChoiceClickListener implements DialogInterface.OnClickListener {
        private final RefundItem item;
        private final ArrayList<String> ids;
        private final ArrayList<String> names;

        ChoiceClickListener(RefundItem refundItem, ArrayList<String> listID, ArrayList<String> listValues) {
            item = refundItem;
            ids = listID;
            names = listValues;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            item.refundName = names.get(which);
            item.refundType = ids.get(which);

            item.holder.refundTypeView.setText(item.refundName);

            if (item.listener != null)
                item.listener.accept(item);

            item.changed = true;

            dialog.dismiss();
        }
    }

    /**
     * Used by the default date slider. It stores the date as yyyy-MM-dd HH:mm and shows it as
     * dd.MM.yyyy, like DatePickedListener.
     */
    private static class DateSliderListener implements SlideDateTimeListener {
        private final RefundItem item;

        DateSliderListener(RefundItem refundItem) {
            item = refundItem;
        }

        @Override
        public void onDateTimeSet(Date date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            item.recordDate = AppUtils.formatCalendar(c, "yyyy-MM-dd HH:mm");
            item.holder.dateView.setText(AppUtils.formatCalendar(c, "dd.MM.yyyy"));
            item.changed = true;
        }
    }

    /**
     * Used by the older DateTimeDialog picker when prefOldDatePicker is on.
     */
    private static class DatePickedListener implements DateTimeSetListener {
        private final RefundItem item;

        DatePickedListener(RefundItem refundItem) {
            item = refundItem;
        }

        @Override
        public void onDateTimeSet(DateTimeDialog dialog, Calendar date) {
            // This picker stores the date to the minute, as yyyy-MM-dd HH:mm.
            item.recordDate = AppUtils.formatCalendar(date, "yyyy-MM-dd HH:mm");
            item.holder.dateView.setText(AppUtils.formatCalendar(date, "dd.MM.yyyy"));

            item.changed = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps from the views wired in bindHolder; any id not listed goes to the base
        // class's onClick.
        switch (v.getId()) {
            case R.id.tvUnit:
                showUnitDialog();
                break;
            case R.id.tvComment: {
                EditText tv = new EditText(context);
                tv.setText(comment);
                // Puts the cursor after the existing text; a null or empty comment puts it at 0.
                tv.setSelection(!TextUtils.isEmpty(comment) ? comment.length() : 0);

                AlertDialog.Builder popup = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, R.style.AB_Dialog));
                popup.setTitle("Комментарий");
                popup.setView(tv);
                popup.setPositiveButton("ОК", new TextInputListener(this, tv));
                // Cancel has no listener, so the stored comment stays as it was.
                popup.setNegativeButton("Отмена", null);
                popup.show();
            }
            break;
            case R.id.tvDate:
                // The picker starts from the stored date, parsed with the same pattern it is saved
                // in.
                Calendar c = AppUtils.parseCalendar(recordDate, "yyyy-MM-dd HH:mm");

                // prefOldDatePicker selects the older DateTimeDialog; by default the
                // DefaultDateSlider is shown.
                if (PreferenceManager.getDefaultSharedPreferences(context).
                        getBoolean("prefOldDatePicker", false))
                    new DateTimeDialog(context, new DatePickedListener(this), c,
                            1).show();
                else
                    new DefaultDateSlider(context, new DateSliderListener(this), c)
                            .show();
                break;
            case R.id.tvRefundType:
                showRefundTypeDialog();
                break;
            default:
                super.onClick(v);
        }
    }
}
