package com.gartedex.aclient;

/**
 * One custom parameter of a document, task or customer: a row of a *_params table with its saved
 * value. type picks the control ExchangeHelper builds for it, controlParams holds what that
 * control needs (list items or a range "min;max", the days offset of a date, the kind of a
 * contact link), required is 1 when it must be filled.
 */
public class ParamItem {
    public String paramId;
    public String label;
    public String type;
    public String defaultValue;
    public String controlParams;
    public String value;
    public String func;
    public int required;
    public int viewId;

    public ParamItem() {
    }

    public ParamItem(String paramId, String label, String type, String defaultValue, String controlParams,
            String value) {
        this.paramId = paramId;
        this.label = label;
        this.type = type;
        this.defaultValue = defaultValue;
        this.controlParams = controlParams;
        this.value = value;
    }
}
