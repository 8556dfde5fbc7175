/*
 * Carries nullable quality scores and two size counts, filled through the constructor or setters.
 * Null marks a score as not known. reset returns all eight scores to that state while keeping both
 * counts. The softwareHealth getter derives its value from the agility, elegance and resiliency
 * scores on each call, so it stays null until all three are set.
 */
package com.brinorix.highlight.business;

import java.util.Optional;

public class EfficiencyIndicator {
	private Double softwareResiliency;
	private Double softwareAgility;
	private Double softwareElegance;
	private Double softwareHealth;
	private Double cloudReady;
	private Double cloudReadyScan;
	private Double cloudReadySurvey;
	private Double openSourceSafety;
	private Integer numberOfCodeLines;
	private Integer numberOfFiles;

	public EfficiencyIndicator() {

	}

	/**
	 * Mind the parameter order: agility, elegance, resiliency, which differs from the field order.
	 * The counts arrive as Double and are truncated toward zero, so 1250.9 lines becomes 1250,
	 * while a null count stays null instead of failing on unboxing.
	 */
	public EfficiencyIndicator(Double softwareAgility, Double softwareElegance, Double softwareResiliency,
			Double softwareHealth, Double cloudReady, Double cloudReadyScan, Double cloudReadySurvey,
			Double opensourceSafety, Double numberOfCodeLines, Double numberOfFiles) {
		this.softwareResiliency = softwareResiliency;
		this.softwareAgility = softwareAgility;
		this.softwareElegance = softwareElegance;
		this.softwareHealth = softwareHealth;
		this.cloudReady = cloudReady;
		this.cloudReadyScan = cloudReadyScan;
		this.cloudReadySurvey = cloudReadySurvey;
		this.openSourceSafety = opensourceSafety;
		this.numberOfCodeLines = Optional.ofNullable(numberOfCodeLines).map(Double::intValue).orElse(null);
		this.numberOfFiles = Optional.ofNullable(numberOfFiles).map(Double::intValue).orElse(null);
	}

	/**
	 * Only the scores are cleared; the code-line and file counts survive a reset.
	 */
	public void reset() {
		softwareResiliency = null;
		softwareAgility = null;
		softwareElegance = null;
		softwareHealth = null;
		cloudReady = null;
		cloudReadyScan = null;
		cloudReadySurvey = null;
		openSourceSafety = null;
	}

	public Double getSoftwareResiliency() {
		return softwareResiliency;
	}

	public void setSoftwareResiliency(Double softwareResiliency) {
		this.softwareResiliency = softwareResiliency;
	}

	public Double getSoftwareAgility() {
		return softwareAgility;
	}

	public void setSoftwareAgility(Double softwareAgility) {
		this.softwareAgility = softwareAgility;
	}

	public Double getSoftwareElegance() {
		return softwareElegance;
	}

	/**
	 * Averages the three scores: agility 3.0, elegance 2.4 and resiliency 3.6 give 9.0 / 3 = 3.0;
	 * one null among them makes the whole result null.
	 */
	public Double getSoftwareHealth() {
		if (softwareAgility != null && softwareElegance != null && softwareResiliency != null)
			return (softwareAgility + softwareElegance + softwareResiliency) / 3;
		else
			return null;
	}

	public void setSoftwareElegance(Double softwareElegance) {
		this.softwareElegance = softwareElegance;
	}

	public Double getCloudReady() {
		return cloudReady;
	}

	public void setCloudReady(Double cloudReady) {
		this.cloudReady = cloudReady;
	}

	public Double getCloudReadyScan() {
		return cloudReadyScan;
	}

	public void setCloudReadyScan(Double cloudReadyScan) {
		this.cloudReadyScan = cloudReadyScan;
	}

	public Double getCloudReadySurvey() {
		return cloudReadySurvey;
	}

	public void setCloudReadySurvey(Double cloudReadySurvey) {
		this.cloudReadySurvey = cloudReadySurvey;
	}

	public void setSoftwareHealth(Double softwareHealth) {
		this.softwareHealth = softwareHealth;
	}

	public Double getOpenSourceSafety() {
		return openSourceSafety;
	}

	public void setOpenSourceSafety(Double openSourceSafety) {
		this.openSourceSafety = openSourceSafety;
	}

	public Integer getNumberOfCodeLines() {
		return numberOfCodeLines;
	}

	public void setNumberOfCodeLines(Integer numberOfCodeLines) {
		this.numberOfCodeLines = numberOfCodeLines;
	}

	public Integer getNumberOfFiles() {
		return numberOfFiles;
	}

	public void setNumberOfFiles(Integer numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}
}
