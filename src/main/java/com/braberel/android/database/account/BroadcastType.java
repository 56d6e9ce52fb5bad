/*
 * Maps the broadcast type strings to enum constants and converts a string back with a fallback.
 */
package com.braberel.android.database.account;

public enum BroadcastType {
	SHARE("com.braberel.share");

	private String type;

	private BroadcastType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Compares each constant's string with equals, so a null or unknown type returns defaultType.
	 */
	public static BroadcastType fromString(String type, BroadcastType defaultType) {
		for (BroadcastType broadcastType : BroadcastType.values()) {
			if (broadcastType.getType().equals(type)) {
				return broadcastType;
			}
		}
		return defaultType;
	}
}
