package com.gartedex.aclient;

/**
 * Has no members; it only marks implementing types.
 */
public interface MarkerInterface
{
}
