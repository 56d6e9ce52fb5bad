/*
 * Lists the kinds of location listener, each paired with the display label that getName returns.
 */
package com.braberel.android.location;

public enum LocationListenerType {
	TIME("Time"),
	NORMAL_ACCURACY("Single Request"),
	DISTANCE("Distance"),
	HIGH_ACCURACY("High Accuracy");
	
	private String name;
	
	private LocationListenerType(String name) {
		this.name = name;
	}
	
	String getName() {
		return name;
	}

}
