/*
 * Immutable pair of a name and an amount, set in the constructor and exposed through getters, with
 * the same shape as NamedAmount.
 */
package com.gartedex.aclient.classes;

public class TitledAmount {

    private String name;
    private double amount;

    public TitledAmount(String name, double amount) {

        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
