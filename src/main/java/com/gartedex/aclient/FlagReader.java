/*
 * Reports the owning ExchangeTask's cancelled flag through the MarkerInterface isActive() check.
 */
package com.gartedex.aclient;

class FlagReader implements MarkerInterface
{
	final ExchangeTask owner;

	FlagReader(ExchangeTask owner) {
		this.owner = owner;
	}

	@Override
	public boolean isActive() {
		return owner.cancelled;
	}
}
