package com.gartedex.aclient;

/**
 * Final class with no members; it cannot be subclassed or used.
 */
public final class CommonClasses {
}
