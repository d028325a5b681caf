/*
 * Immutable pair of a name and an amount, set once in the constructor and read through getters.
 */
package com.gartedex.aclient.classes;

public class NamedAmount {

    private String name;
    private double amount;

    public NamedAmount(String name, double amount) {

        this.name = name;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
