/*
 * Groups that classify license properties by kind of term.
 */
package com.brinorix.highlight.common.license;

public enum LicensePropertyGroup {
	CAN,
	CANNOT,
	MUST,
	FOR,
	SUPPORT;
}
