/*
 * Holds product-list filter criteria, persists them as pc_* parameters in the app database, and
 * turns the selected attribute ids into an SQL fragment. load restores each field, using the
 * current values as defaults. It then reloads the full attribute list and drops selected ids that
 * are no longer present. save writes the fields back inside one transaction. Both run synchronized
 * on the DatabaseHelper class, together with other code that locks it. The selection is edited
 * through addAttribute and removeAttribute, and read by buildFilterSql and isFilterActive.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProductFilter {
    /**
     * Stored and restored by save and load; isFilterActive does not read it.
     */
    public boolean filterActive;
    public boolean hideNullRemains; // отображать только позиции с ненулевым остатком
    public boolean hideNullPrices; // отображать только позиции с ненулевой ценой
    public List selectedAttributes; // список кодов выбранных атрибутов
    /**
     * Every attribute in the attributes table as ProductAttribute(id, name), rebuilt by each load.
     */
    public List attributes;
    public boolean priceToChecked;
    public int priceToValue;
    public boolean priceFromChecked;
    public int priceFromValue;

    public ProductFilter() {
        filterActive = false;
        hideNullRemains = false;
        hideNullPrices = false;
        priceToChecked = false;
        priceToValue = 0;
        priceFromChecked = false;
        priceFromValue = 0;
        selectedAttributes = new ArrayList();
        attributes = new ArrayList();
    }

    public void load(Context context) {
        // Cleared before the lock and the database work, so after a failed load this list can be
        // empty or partial.
        attributes.clear();
        DatabaseHelper dbhelper = new DatabaseHelper(context);

        synchronized (DatabaseHelper.class) {
            try {
                dbhelper.openDefault();
                filterActive = DatabaseHelper.readParam(dbhelper, "pc_filterActive", Boolean.valueOf(filterActive), Boolean.class);
                hideNullRemains = DatabaseHelper.readParam(dbhelper, "pc_hideNullRemains", Boolean.valueOf(hideNullRemains), Boolean.class);
                hideNullPrices = DatabaseHelper.readParam(dbhelper, "pc_hideNullPrices", Boolean.valueOf(hideNullPrices), Boolean.class);
                priceToChecked = DatabaseHelper.readParam(dbhelper, "pc_priceToChecked", Boolean.valueOf(priceToChecked), Boolean.class);
                priceFromChecked = DatabaseHelper.readParam(dbhelper, "pc_priceFromChecked", Boolean.valueOf(priceFromChecked), Boolean.class);
                priceFromValue = DatabaseHelper.readParam(dbhelper, "pc_priceFromValue", Integer.valueOf(priceFromValue), Integer.class);
                priceToValue = DatabaseHelper.readParam(dbhelper, "pc_priceToValue", Integer.valueOf(priceToValue), Integer.class);
                // Selected ids are stored as one comma-separated string: "a,b,c" becomes [a, b,
                // c], and an empty or missing value gives an empty list.
                String s = DatabaseHelper.readParam(dbhelper, "pc_attributes", "", String.class);
                ArrayList arraylist = new ArrayList();
                if (!TextUtils.isEmpty(s)) {
                    Collections.addAll(arraylist, s.split(","));
                }
                selectedAttributes = arraylist;
                Cursor cursor = dbhelper.database.query("attributes", new String[]{"*"}, null, null, null, null, null);
                String as[];
                String s1;
                int l;
                // The body reads id_attribute and name into as, and the update step adds the
                // attribute, once per row.
                for (; cursor.moveToNext(); attributes.add(new ProductAttribute(as[0], as[1]))) {
                    as = new String[]{cursor.getString(cursor.getColumnIndex("id_attribute")), cursor.getString(cursor.getColumnIndex("name"))};
                }

                cursor.close();
                // drop selected attributes that no longer exist
                l = 0;
                // Stored [a, b, c] with only a and c in the table leaves [a, c]. After a removal,
                // l is decremented so the following increment revisits the slot that now holds the
                // next id.
                while (l < selectedAttributes.size()) {
                    s1 = (String) selectedAttributes.get(l);
                    boolean flag = false;
                    Iterator iterator = attributes.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        ProductAttribute productattribute = (ProductAttribute) iterator.next();
                        if (productattribute.id.equals(s1)) {
                            flag = true;
                            break;
                        }
                    }
                    while (true);
                    if (!flag) {
                        selectedAttributes.remove(l);
                        l--;
                    }
                    l++;
                }
            } catch (Exception exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            } finally {
                dbhelper.close();
            }
        }
    }

    /**
     * Joins one clause per selected id with OR, each requiring product_attributes.value '1'. [a,
     * b] gives " AND ((product_attributes.id_attribute='a' AND product_attributes.value='1') OR
     * (product_attributes.id_attribute='b' AND product_attributes.value='1')) ". The leading AND
     * means the fragment goes after an existing condition.
     */
    public String buildFilterSql() {
        StringBuilder stringbuilder = new StringBuilder(" AND (");
        Iterator iterator = selectedAttributes.iterator();
        while (iterator.hasNext()) {
            stringbuilder.append(String.format(Locale.US, "(product_attributes.id_attribute='%s' AND product_attributes.value='1')", new Object[]{iterator.next()}));
            if (iterator.hasNext()) {
                stringbuilder.append(" OR ");
            }
        }

        stringbuilder.append(") ");
        return stringbuilder.toString();
    }

    /**
     * Adds an id only if it is absent, so this path never creates duplicates.
     */
    public void addAttribute(String s) {
        if (selectedAttributes.contains(s)) {
            return;
        } else {
            selectedAttributes.add(s);
            return;
        }
    }

    /**
     * Writes each field between beginTransaction and commitTransaction. If a write throws,
     * commitTransaction is skipped, but endTransaction and close still run in finally.
     */
    public void save(Context context) {
        DatabaseHelper dbhelper = new DatabaseHelper(context);

        synchronized (DatabaseHelper.class) {
            try {
                dbhelper.openDefault();
                dbhelper.beginTransaction();

                DatabaseHelper.writeParam(dbhelper, "pc_filterActive", Boolean.valueOf(filterActive), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_hideNullRemains", Boolean.valueOf(hideNullRemains), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_hideNullPrices", Boolean.valueOf(hideNullPrices), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_hideNullPrices", Boolean.valueOf(hideNullPrices), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_priceFromChecked", Boolean.valueOf(priceFromChecked), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_priceToChecked", Boolean.valueOf(priceToChecked), Boolean.class);
                DatabaseHelper.writeParam(dbhelper, "pc_priceFromValue", Integer.valueOf(priceFromValue), Integer.class);
                DatabaseHelper.writeParam(dbhelper, "pc_priceToValue", Integer.valueOf(priceToValue), Integer.class);
                // Stored as one string through AppUtils.joinToString, and load reads it back by
                // splitting on commas.
                DatabaseHelper.writeParam(dbhelper, "pc_attributes", AppUtils.joinToString(selectedAttributes), String.class);
                dbhelper.commitTransaction();
            } catch (Exception exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            } finally {
                dbhelper.endTransaction();
                dbhelper.close();
            }
        }
    }

    /**
     * Removes every occurrence of the id. After a removal, i is decremented so the element shifted
     * into slot i is checked too. An absent id leaves the list unchanged.
     */
    public void removeAttribute(String s) {
        int i = 0;
        do {
            if (i >= selectedAttributes.size()) {
                return;
            }
            if (((String) selectedAttributes.get(i)).equals(s)) {
                selectedAttributes.remove(i);
                i--;
            }
            i++;
        } while (true);
    }

    /**
     * Derived from the current criteria alone: true when either hide flag or either price bound is
     * on, or any attribute is selected.
     */
    public boolean isFilterActive() {
        return hideNullRemains || hideNullPrices || selectedAttributes.size() > 0 || priceFromChecked || priceToChecked;
    }
}
