package com.gartedex.aclient;

/**
 * The stop flag that ExchangeHelper.exchangeData checks between tables.
 */
public interface MarkerInterface
{
	boolean isActive();
}
