package com.gartedex.aclient;

/**
 * A unit of measure of one product, a row of nomen_units. ratio is how many base units it holds
 * (the count column), weight the weight of one such unit.
 */
public class MeasureUnit {
    private final String id;
    private final String name;
    private final String productId;
    private final double ratio;
    public final double weight;
    /**
     * A markup of its own that a product row carrying this unit as details uses instead of its own.
     */
    public double markup;

    public MeasureUnit(String id, String name, String productId, double ratio, double weight) {
        this.id = id;
        this.name = name;
        this.productId = productId;
        this.ratio = ratio;
        this.weight = weight;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * The name, as the unit choice dialogs list it.
     */
    @Override
    public String toString() {
        return name;
    }
}
