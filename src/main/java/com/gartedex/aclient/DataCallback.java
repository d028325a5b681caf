/*
 * Declares six string-keyed callbacks for updating, storing, removing, loading, deleting and
 * checking records.
 */
package com.gartedex.aclient;

public interface DataCallback {
	public void update(String recordId, String exchangeFlag);
	public void put(String key, String value);
	public void remove(String key);
	public void load(String key);
	public void delete(String key);
	public boolean contains(String key);
}
