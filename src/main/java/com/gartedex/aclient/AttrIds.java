/*
 * Exposes one constant int array, attrs, set in the static initializer when the class is first
 * loaded. The array reference is final, but its six elements, listed in ascending order, can still
 * be overwritten by any code that reads the field.
 */
package com.gartedex.aclient;

public final class AttrIds {
    public static final int[] attrs;

    static {
        int[] firstAttr = new int[1];
        firstAttr[0] = 16842931;
        int[] secondAttr = new int[1];
        secondAttr[0] = 16843071;
        int[] thirdAttr = new int[1];
        thirdAttr[0] = 2130903078;
        int[] fourthAttr = new int[1];
        fourthAttr[0] = 16842948;
        int[] fifthAttr = new int[1];
        fifthAttr[0] = 2130903335;
        int[] sixthAttr = new int[1];
        sixthAttr[0] = 16843161;
        attrs = new int[]{2130903122, 2130903123, 2130903207, 2130903208, 2130903289, 2130903326};
    }
}
