/*
 * Lists account states, each with a stored string, whether the user is allowed in and whether the
 * account can be reset: locked is not allowed but resettable, while deactivated and banned are
 * neither.
 */
package com.brinorix.highlight.business;

public enum UserStatus {
	invited("invited", true, true), activated("activated", true, true), locked("locked", false, true),
	deactivated("deactivated", false, false), banned("banned", false, false);

	private final String value;
	private final boolean enabled;
	private final boolean resetable;

	UserStatus(String value, boolean enabled, boolean resetable) {
		this.value = value;
		this.enabled = enabled;
		this.resetable = resetable;
	}

	public String getValue() {
		return value;
	}

	public boolean isAllowed() {
		return enabled;
	}

	public boolean isResetable() {
		return resetable;
	}

}
