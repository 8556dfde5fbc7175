package com.brinorix.highlight.common.framework;

public enum FrameworkStatus {

	// enum strings retrieved as they are on framework available csv file
	discovered("discovered"),
	TBC("TBC"),
	user("user");

	String csvValue;

	private FrameworkStatus(String csvValue) {
        this.csvValue = csvValue;
    }

	/**
	 * Exact, case-sensitive match on the csv text; null input or an unknown value both return
	 * null.
	 */
	public static FrameworkStatus fromString(String id) {
		if (id == null) return null;
        for(FrameworkStatus t : FrameworkStatus.values()) {
            if(id.equals(t.csvValue)) {
                return t;
            }
        }
        return null;
	}
}
