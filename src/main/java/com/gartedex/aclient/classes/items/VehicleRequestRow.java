/*
 * Holds one detail line of a vehicle request, every value as text.
 */
package com.gartedex.aclient.classes.items;

class VehicleRequestRow
{
    String typeName, viewName;

    String count, time, message;

    VehicleRequestRow() {}
}
