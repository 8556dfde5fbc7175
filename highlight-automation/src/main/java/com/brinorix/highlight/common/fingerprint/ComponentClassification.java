/*
 * Three component classifications, each holding a display label that differs from its constant
 * name, such as whitelist shown as Allow.
 */
package com.brinorix.highlight.common.fingerprint;

public enum ComponentClassification {

	whitelist("Allow"),
	blacklist("Deny"),
	reviewlist("Review");
	
	private String display;
	
	private ComponentClassification(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}
	
	
}
