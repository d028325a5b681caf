package com.gartedex.aclient;

import android.content.Context;
import android.widget.SectionIndexer;

import com.gartedex.aclient.classes.GroupedListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Customer groups with their addresses (none when only customers are chosen), indexed by the first
 * letter of the name for the list's index bar.
 */
class AlphabetIndexAdapter<T extends CustomerListItem> extends GroupedListAdapter<T> implements SectionIndexer {

    AlphabetIndexAdapter(Context context, List<T> groups, boolean customerOnly) {
        super(context, groups, !customerOnly);
    }

    private static String letterOf(CustomerListItem item) {
        return item.name == null || item.name.length() == 0 ? " " : item.name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        for (T group : groups) {
            String letter = letterOf(group);
            if (!sections.contains(letter))
                sections.add(letter);
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        Object[] sections = getSections();
        if (section < 0 || section >= sections.length)
            return 0;
        for (int i = 0; i < groups.size(); i++)
            if (letterOf(groups.get(i)).equals(sections[section]))
                return i;
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= groups.size())
            return 0;
        Object[] sections = getSections();
        String letter = letterOf(groups.get(position));
        for (int i = 0; i < sections.length; i++)
            if (sections[i].equals(letter))
                return i;
        return 0;
    }
}
