/*
 * Keeps a list sort setting made of a rule number from 0 to maxRule, which nextRule cycles
 * through, plus a list of attribute ids, both stored as database parameters. load reads the rule,
 * the saved ids and the attribute table, then drops any id not in that table. The caller changes
 * the setting and save writes it back. toString turns the rule into an ordering clause, and
 * updateLabel shows it on a view.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortOrder {
    public int sortRule;
    /**
     * Attribute ids in the order they were added; addAttribute refuses duplicates.
     */
    public List<String> sortAttributes;
    /**
     * All rows of the attributes table as read by the last load; they are used to check the saved
     * ids.
     */
    public List<ProductAttribute> attributes;

    /**
     * The highest rule allowed; a stored rule above it is clamped when it is displayed or turned
     * into a clause.
     */
    int maxRule;

    public void load(Context context) {
        // Cleared first so that repeated loads do not pile up duplicate attributes.
        attributes.clear();
        DatabaseHelper db = new DatabaseHelper(context);

        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();

                // The current sortRule is given as the fallback for a missing parameter.
                sortRule = DatabaseHelper.readParam(db, "sort_rule", sortRule, Integer.class);
                String rdStr = DatabaseHelper.readParam(db, "sort_attributes", "", String.class);

                ArrayList<String> items = new ArrayList<>();
                if (!TextUtils.isEmpty(rdStr)) {
                    // Stored ids are split on commas; an empty string gives an empty list rather
                    // than one empty id.
                    Collections.addAll(items, rdStr.split(","));
                }
                sortAttributes = items;

                Cursor c = db.database.query("attributes", new String[]{"*"}, null, null, null, null, null);

                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("id_attribute"));
                    String name = c.getString(c.getColumnIndex("name"));

                    attributes.add(new ProductAttribute(id, name));
                }

                c.close();
                // Drop saved sort attributes that no longer exist
                for (int i = 0; i < sortAttributes.size(); i++) {
                    String attr = sortAttributes.get(i);

                    boolean verify = false;
                    for (ProductAttribute attrItem : attributes) {
                        if (attrItem.id.equals(attr)) {
                            verify = true;
                            break;
                        }
                    }

                    if (!verify) {
                        sortAttributes.remove(i);
                        i--;
                    }
                }
            } catch (Exception e) {
            	Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    public void updateLabel(TextView view) {
        // A rule above maxRule is shown as maxRule; with maxRule 2 and a stored 3, the label reads
        // "Я-А".
        int sortType = sortRule > maxRule ? maxRule : sortRule;
        switch (sortType) {
            case 1:
            // Rules 0 and 1 share the ascending label, but only rule 1 adds an ordering clause in
            // toString.
            case 0:
                view.setText("А-Я");
                break;
            case 2:
                view.setText("Я-А");
                break;
            case 3:
                view.setText("Ост");
                break;

        }

        // Selected whenever the sort differs from the default, meaning a nonzero rule or at least
        // one attribute.
        view.setSelected(sortRule > 0 || sortAttributes.size() > 0);
    }

    public SortOrder(int maxRule) {
        sortRule = 0;
        sortAttributes = new ArrayList<>();
        attributes = new ArrayList<>();
        this.maxRule = maxRule;
    }

    /**
     * Cycles 0, 1, ..., maxRule, 0; with maxRule 3, the call after 3 returns 0.
     */
    public int nextRule() {
        sortRule++;
        if (sortRule > maxRule) {
            sortRule = 0;
        }
        return sortRule;
    }

    public void addAttribute(String attId) {
        if (sortAttributes.contains(attId)) {
            return;
        }

        sortAttributes.add(attId);
    }

    public void save(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                db.beginTransaction();

                DatabaseHelper.writeParam(db, "sort_rule", sortRule, Integer.class);
                // Both writes sit in one transaction, and commitTransaction is reached only if
                // both succeed; endTransaction in finally always closes the transaction.
                DatabaseHelper.writeParam(db, "sort_attributes", AppUtils.join(sortAttributes), String.class);

                db.commitTransaction();
            } catch (Exception e) {
            	Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }

        }
    }

    public void removeAttribute(String id) {
        // Removes every copy of the id; i steps back so the element moved into slot i is checked
        // too.
        for (int i = 0; i < sortAttributes.size(); i++) {
            if ((sortAttributes.get(i)).equals(id)) {
                sortAttributes.remove(i);
                i--;
            }
        }
    }

    @Override
    public String toString() {
        // Each clause ends with a space. Rule 0, or a clamped value that is not listed, gives an
        // empty string, meaning no ordering.
        int sortType = sortRule > maxRule ? maxRule : sortRule;
        switch (sortType) {
            case 1:
                return "name_lower ";
            case 2:
                return "name_lower DESC ";
            case 3:
                return "series_count DESC ";
            default:
                return "";

        }
    }

}
