/*
 * Declares no methods or constants; an empty interface.
 */
package com.external.CustomClasses;

public interface Marker {
}
