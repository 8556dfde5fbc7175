package com.brinorix.highlight.common.license;

import com.brinorix.highlight.common.Risk;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This enum provide ordering and combine ability not provided by ComplianceLevel
 *
 */
public enum LicenseCompliance {

	// ordered as bom serie sort index
	undefined(3, Risk.Undefined, 4),
	compliant(0, Risk.Low, 3),
	partial(1, Risk.Medium, 2),
	notCompliant(2, Risk.High, 1);

	/**
	 * Lower priority wins in combine: compliant 0, partial 1, notCompliant 2, undefined 3.
	 */
	private int priority;
	private Risk risk;
	private int bomSerieSort;

	/**
	 * Member's initial value definition
	 * 
	 * @param priority
	 * @param risk
	 * @param bomSerieSort
	 */
	private LicenseCompliance(int priority, Risk risk, int bomSerieSort) {
		this.risk = risk;
		this.priority = priority;
		this.bomSerieSort = bomSerieSort;
	}

	/**
	 * Get priority
	 * @return
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Get bomSerieSort
	 * @return
	 */
	public int getBomSerieSort() {
		return bomSerieSort;
	}

	/**
	 * Get risk
	 * @return
	 */
	public Risk getRisk() {
		return risk;
	}

	/**
	 * Combine priority
	 * @param compliance
	 * @return
	 */
	public LicenseCompliance combine(LicenseCompliance compliance) {
		// Keeps the lower priority, so compliant.combine(notCompliant) is compliant; on a tie this
		// is returned.
		if (this.priority > compliance.priority) return compliance;
		return this;
	}

	/**
	 * Determine compliance
	 * @param complianceConfiguration
	 * @param licenseProperties
	 * @param category
	 * @return
	 */
	public static LicenseCompliance computeCompliance(ComplianceConfiguration complianceConfiguration,
			Set<LicenseProperty> licenseProperties, LicenseCategory category){


		// No properties and no category yields null, never undefined; an empty set with a category
		// is still scored.
		if ((licenseProperties == null || licenseProperties.isEmpty()) && category == null) return null;

		// toMap throws on a duplicate id or a null score.
		Map<String, Integer> mapPropertyScore =
				complianceConfiguration.getScores().stream().filter(s -> s instanceof LicensePropertyScore)
						.collect(Collectors.toMap(LicenseScore::getId, LicenseScore::getScore));
		Map<String, Integer> mapCategoryScore =
				complianceConfiguration.getScores().stream().filter(s -> s instanceof LicenseCategoryScore)
						.collect(Collectors.toMap(LicenseScore::getId, LicenseScore::getScore));

		// Unscored properties and an unscored category add 0. Example: property scores 2 and 3
		// plus category score 1 give 6.
		Integer count =
				Optional.ofNullable(licenseProperties)
						.map(licProp -> licProp.stream().map(l -> Optional.ofNullable(mapPropertyScore.get(l.name()))
								.orElse(0))
								.collect(Collectors.summingInt(Integer::intValue)))
						.orElse(0) + Optional.ofNullable(category).map(cat -> mapCategoryScore.get(cat.name())).orElse(
								0);

		LicenseCompliance licenseCompliance;
		licenseCompliance = notCompliant;
		// A count under a threshold stays below it: with partial 4 and compliant 8, a count of 3 is
		// not compliant, 4 and 7 are partial, 8 is compliant.
		if (count >= complianceConfiguration.getPartialThreshold()) {
			licenseCompliance = partial;
		}
		if (count >= complianceConfiguration.getCompliantThreshold()) {
			licenseCompliance = compliant;
		}
		return licenseCompliance;
	}
}
