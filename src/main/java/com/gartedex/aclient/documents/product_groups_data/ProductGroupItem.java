/*
 * Holder for a product group's code, name and amount. toString returns the name, which is what a
 * plain list adapter displays.
 */
package com.gartedex.aclient.documents.product_groups_data;

class ProductGroupItem {
    public String code;
    public String name;
    public double amount;

    /**
     * The argument is ignored; this builds the same empty item as the no-argument constructor.
     */
    ProductGroupItem(GroupParamsCompetitorsClickListener groupParamsCompetitorsClickListener) {
    }

    ProductGroupItem() {
    }

    @Override
    public String toString() {
        return this.name;
    }
}
