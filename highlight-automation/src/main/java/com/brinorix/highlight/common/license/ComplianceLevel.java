/*
 * Compliance answers whose ordinals follow the javadoc numbering, UNKNOWN 0 through CONDITIONAL 3,
 * streamed in that order.
 */
package com.brinorix.highlight.common.license;

import java.util.stream.Stream;

/**
 * UNKNOWN = 0;
 * YES = 1;
 * NO = 2;
 * CONDITIONAL = 3;
 */
public enum ComplianceLevel {
	UNKNOWN, YES, NO, CONDITIONAL;
	public static Stream<ComplianceLevel> stream() {
		return Stream.of(ComplianceLevel.values());
	}
}
