/*
 * Simple holder pairing a name with an integer count.
 */
package com.gartedex.aclient;

class NamedCount
{
	int count;
	String name;

	NamedCount(String s, int i)
	{
		super();
		name = s;
		count = i;
	}
}
