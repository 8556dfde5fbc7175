package com.brinorix.highlight.common.license;

import java.util.HashSet;
import java.util.Set;

/**
 * this class defines what determine if a component is compliant or not
 */
public class ComplianceConfiguration {

	/**
	 * component with score under this will be NO COMPLIANT else PARTIAL
	 */
	private Integer partialThreshold;

	/**
	 * component with score under this will be PARTIAL else COMPLIANT
	 */
	private Integer compliantThreshold;

	/**
	 * Holds both property and category scores; computeCompliance splits them by subtype and needs
	 * ids unique within each kind.
	 */
	private Set<LicenseScore> scores = new HashSet<>();

	/**
	 * @return Integer partialThreshold
	 */
	public Integer getPartialThreshold() {
		return this.partialThreshold;
	}

	/**
	 * Both thresholds must be set before computeCompliance runs, since it unboxes them; a null
	 * threshold throws there.
	 */
	public void setPartialThreshold(Integer val) {
		this.partialThreshold = val;
	}

	/**
	 * @return Integer compliantThreshold
	 */
	public Integer getCompliantThreshold() {
		return this.compliantThreshold;
	}

	public void setCompliantThreshold(Integer val) {
		this.compliantThreshold = val;
	}

	public Set<LicenseScore> getScores() {
		return scores;
	}

	public void setScores(Set<LicenseScore> scores) {
		this.scores = scores;
	}
}
