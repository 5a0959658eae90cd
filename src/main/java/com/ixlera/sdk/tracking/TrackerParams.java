/*
 * One key/value pair of a tracked event; sorting a list of them orders it by key.
 */
package com.ixlera.sdk.tracking;

/**
 * One key and value of a tracked event, ordered by key.
 */
public class TrackerParams implements Comparable<TrackerParams> {

	private String key;
	private String value;

	public TrackerParams(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(TrackerParams another) {
		// String.compareTo compares code units, so "B" sorts before "a"; a null key throws
		// NullPointerException.
		return key.compareTo(another.key);
	}
}
