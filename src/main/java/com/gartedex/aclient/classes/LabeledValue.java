package com.gartedex.aclient.classes;

/**
 * One label/value pair of TotalsLayout. key names the pair for updateValue; textStyle
 * TextAppearance_Small keeps the default look.
 */
public class LabeledValue {
    public String key;
    public String title;
    public Object payload;
    public int textStyle = android.R.style.TextAppearance_Small;
}
