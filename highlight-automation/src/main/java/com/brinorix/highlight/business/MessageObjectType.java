/*
 * Gives each message target kind a string value equal to its constant name, and fromDbValue maps a
 * string back to its constant.
 */
package com.brinorix.highlight.business;

public enum MessageObjectType {
	company ("company"),
	campaign ("campaign"),
	application ("application"),
	analysis ("analysis");

	private String dbValue = "";

	private MessageObjectType(String dbValue) {
		this.dbValue = dbValue;
	}

	public String getDbValue() {
		return dbValue;
	}

	/**
	 * Linear scan with an exact, case-sensitive match; an unknown or null input returns null
	 * rather than throwing.
	 */
	public static MessageObjectType fromDbValue(String dbValue) {
		MessageObjectType result = null;
		for(MessageObjectType objectType : values()) {
			if(objectType.dbValue.equals(dbValue)) {
				result = objectType;
				break;
			}
		}
		return result;
	}
}
