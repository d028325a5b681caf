package com.gartedex.aclient;

/**
 * A named value: a customer parameter (id_param and label) and the customer's value of it, shown as
 * an extra column of the debt report.
 */
public class ValueItem {
	public String id;
	public String name;
	public String value;
}
