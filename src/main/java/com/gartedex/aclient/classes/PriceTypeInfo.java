package com.gartedex.aclient.classes;

/**
 * A price type derived from another one (price_type: id_base, pt_name, coeff, round_side): its
 * price is the base price times the coefficient, rounded up when roundSide is 1.
 */
public class PriceTypeInfo {

    private String baseType;
    private String name;
    private double coefficient;
    private int roundSide;

    public PriceTypeInfo(String baseType, String name, double coefficient, int roundSide) {
        this.baseType = baseType;
        this.name = name;
        this.coefficient = coefficient;
        this.roundSide = roundSide;
    }

    public String getBaseType() {
        return baseType;
    }

    public double getCoefficient() {
        return coefficient;
    }

    public int getRoundSide() {
        return roundSide;
    }
}
