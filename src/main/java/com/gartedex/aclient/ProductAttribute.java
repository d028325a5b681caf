package com.gartedex.aclient;

/**
 * A product attribute of the attributes table that products can be filtered and sorted by. The
 * filter and sort settings keep the ids of the chosen ones.
 */
public class ProductAttribute {
    public final String id;
    public final String name;

    public ProductAttribute(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
