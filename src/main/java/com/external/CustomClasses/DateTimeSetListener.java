/*
 * Callback that receives the dialog and its edited calendar when Ok is pressed.
 */
package com.external.CustomClasses;

import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public interface DateTimeSetListener {

    void onDateTimeSet(DateTimeDialog dateTimeDialog, Calendar calendar);

}
