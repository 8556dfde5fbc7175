package com.brinorix.highlight.business;

public enum Features {
	BUSINESS_UNITS,
	CAMPAIGN,
	SURVEY,
	ALERTS,
	BENCHMARK,
	ADMINISTRATION,
	FRAMEWORK,
	CLOUD_READY,
	CVE,
	LICENSE_FINGER_PRINT,
	LICENSE_COMPLIANCE_WRITER,
	AUDIT,
	OAUTH_TOKEN,
	OAUTH_TOKEN_WRITER,
	BLIND_USER,
	PURGE_RESULTS_POLICY,
	RESULT_PAGINATE,
	NO_HEALTH,
	APPLICATION_SURVEY;

	/**
	 * @return the bit flag of this feature, derived from its ordinal position
	 */
	public int getFlagValue() {
		// Reordering or inserting constants changes the stored flags. APPLICATION_SURVEY, at
		// ordinal 18, is 262144.
		return (1 << this.ordinal());
	}
}
