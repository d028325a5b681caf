// Stand-in for the android-dateslider library (Google Code era, not on Maven Central): the listener
// form that gets the picked date and time as a java.util.Date (DefaultDateSlider's second constructor).
package com.external.DateSlider;

import java.util.Date;

public interface SlideDateTimeListener {
	void onDateTimeSet(Date date);
}
