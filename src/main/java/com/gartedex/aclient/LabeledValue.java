/*
 * Holds a number with a date label and formats the two on separate lines.
 */
package com.gartedex.aclient;

import java.util.Locale;

public class LabeledValue {
    private double value;
    private String date;
    private int decimals;

    public LabeledValue(double val, String date, int decimals) {
        value = val;
        this.date = date;
        this.decimals = decimals;
        // A dash marks the yyyy-MM-dd HH:mm form, which is rewritten as dd.MM.yyyy; any other text
        // is kept as given.
        if (this.date.contains("-"))
            this.date = AppUtils.convertDate(this.date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");
    }

    public String formatWithSuffix(String suffix) {
        // The value is printed with width 2, the given number of decimals and a dot separator; for
        // example value 3, decimals 0 and suffix "kg" give " 3 kg" on the second line.
        return String.format(Locale.US, "%1$s\n%2$2." + decimals + "f %3$s", date, value, suffix);
    }

    @Override
    public String toString() {
        // With the empty suffix the line ends in a trailing space.
        return formatWithSuffix("");
    }
}
