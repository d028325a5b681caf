/*
 * Declares ItemMarker, an interface with no members, so implementing it adds no methods.
 */
package com.gartedex.aclient;

public interface ItemMarker {

}
