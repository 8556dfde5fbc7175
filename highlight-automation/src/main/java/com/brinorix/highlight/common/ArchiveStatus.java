package com.brinorix.highlight.common;

public enum ArchiveStatus {

	notArchived(0),
	archived(1);

	private int dbValue;

	ArchiveStatus(int dbValue) {
		this.dbValue = dbValue;
	}

	public int getDbValue() {
		return dbValue;
	}

	/**
	 * Enum constants are shared singletons, so this changes the value for every user and alters
	 * what fromDbValue matches.
	 */
	public void setDbValue(int dbValue) {
		this.dbValue = dbValue;
	}

	/**
	 * Find the ArchiveStatus enum based on its database value. Return null if it doesn't match any enum value.
	 * @param dbValue Database value for this enum
	 * @return matching ArchiveStatus enum, or null if not matching any enum.
	 */
	public static ArchiveStatus fromDbValue(int dbValue) {
		// Unknown database values give null, not an exception, so callers must check for it.
		for (ArchiveStatus val : values()) {
			if (val.dbValue == dbValue) return val;
		}
		return null;
	}
}
