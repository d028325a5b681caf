package com.gartedex.aclient.classes;

import java.util.Comparator;

/**
 * Orders ListItem rows by getId (their time in seconds): newest first, or oldest first when built
 * with descending false. Day headers carry the end of their day, so newest first puts each header
 * above its day's rows.
 */
public class ItemComparator implements Comparator<Object> {

    private final boolean descending;

    public ItemComparator() {
        this(true);
    }

    public ItemComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = Long.compare(((ListItem) o1).getId(), ((ListItem) o2).getId());
        return descending ? -result : result;
    }
}
