/*
 * Holds a numbered range with a title, position, count, selection flag and list of used numbers,
 * and reports which numbers from 1 to count are not yet used.
 */
package com.gartedex.aclient;

import java.util.ArrayList;


class NumberRange {
    public String title;
    public int position;
    public int count;
    public boolean selected;
    public ArrayList<Integer> usedNumbers = new ArrayList();

    NumberRange(ActivityHolder holder, CancelExchangeListener listener) {
    }

    /**
     * Returns the unused numbers as a comma-separated list: for example, count 5 with used [2,4]
     * gives "1,3,5"; a count of 0, or every number used, gives an empty string.
     */
    public String getMissingNumbers() {
        String missing = "";

        for(int number = 1; number <= this.count; ++number) {
            if(this.usedNumbers.indexOf(Integer.valueOf(number)) < 0) {
                missing = StringHelper.builder(missing).append(String.valueOf(number)).append(",").toString();
            }
        }

        // drop the trailing comma
        if(!missing.equals("")) {
            missing = missing.substring(0, missing.length() - 1);
        }

        return missing;
    }
}
