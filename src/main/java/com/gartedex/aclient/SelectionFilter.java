package com.gartedex.aclient;

/**
 * Predicate that decides whether a RefundItem is accepted for selection.
 */
public interface SelectionFilter {
	public boolean accept(RefundItem item);
}
