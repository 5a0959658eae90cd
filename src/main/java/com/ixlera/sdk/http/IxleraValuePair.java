/*
 * A name paired with an untyped value and no setters; ClientData keeps its custom entries as
 * these, with String values.
 */
package com.ixlera.sdk.http;

/**
 * One named value of a request: a param, a header or a custom data entry.
 */
public class IxleraValuePair {

	private String name;
	private Object value;

	public IxleraValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
