/*
 * A screen block read from JSON, with uuid, name and position; compareTo lets a list of blocks be
 * sorted into screen order.
 */
package com.ixlera.sdk.box;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.IxleraObject;

import org.json.JSONObject;

/**
 * A screen block, ordered by its position on the screen.
 */
public class MPBox extends IxleraObject implements Comparable<MPBox> {

	@IxleraJsonField(fieldName = "uuid")
	private String uuid;
	@IxleraJsonField(fieldName = "name")
	private String name;
	@IxleraJsonField(fieldName = "position")
	private int position;

	public MPBox(JSONObject box) {
		createObjectFromJson(box);
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int compareTo(MPBox another) {
		// Orders by ascending position; Integer.compare avoids the overflow a subtraction could
		// hit, and equal positions compare as 0.
		return Integer.compare(position, another.position);
	}
}
