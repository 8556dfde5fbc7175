/*
 * Four exclusion states for a component, with no fields or behaviour.
 */
package com.brinorix.highlight.common.fingerprint;

public enum ComponentExclusionStatus {
	
	NONE,
	EXCLUDED,
	REQUEST_EXCLUDE,
	CANCEL_EXCLUDE;

}
