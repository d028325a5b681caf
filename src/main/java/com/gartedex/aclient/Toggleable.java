package com.gartedex.aclient;

/**
 * Something that can be switched on or off and asked its current state.
 */
public interface Toggleable {
    void setActive(boolean active);
    boolean isActive();
}
