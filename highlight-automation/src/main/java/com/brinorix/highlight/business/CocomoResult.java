/*
 * Stores model inputs through setters and derives effort, cost and code-size figures by passing
 * them to static Cocomo methods on each getter call. Nothing is cached, so each getter reflects
 * the latest setter values. Jackson writes the computed getters as properties, while the ignored
 * raw inputs stay hidden under their own names.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.cocomo.Cocomo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;

public class CocomoResult {

	/**
	 * JsonIgnore keeps this out of the JSON under its own name, but getCocomoSizeExponent returns
	 * the same value, so it still appears under that property name.
	 */
	@JsonIgnore
	private Double sizeExponent;

	/**
	 * This is likewise exposed as cocomoEffortMultiplier through getCocomoEffortMultiplier.
	 */
	@JsonIgnore
	private Double effortMultipliers;

	@JsonIgnore
	private Integer totalCodeLines;

	@JsonIgnore
	private Double maintenanceAdjustmentFactor;

	@JsonIgnore
	private Double actualEffort;

	private Double codeChangedPercent;
	private Double maintenancePercent;

	public CocomoResult() {
	}

	public void setSizeExponent(Double sizeExponent) {
		this.sizeExponent = sizeExponent;
	}

	public void setEffortMultipliers(Double effortMultipliers) {
		this.effortMultipliers = effortMultipliers;
	}

	public void setTotalCodeLines(Integer totalCodeLines) {
		this.totalCodeLines = totalCodeLines;
	}

	public void setCodeChangedPercent(Double codeChangedPercent) {
		this.codeChangedPercent = codeChangedPercent;
	}

	public void setMaintenanceAdjustmentFactor(Double maintenanceAdjustmentFactor) {
		this.maintenanceAdjustmentFactor = maintenanceAdjustmentFactor;
	}

	public void setActualEffort(Double actualEffort) {
		this.actualEffort = actualEffort;
	}

	public void setMaintenancePercent(Double maintenancePercent) {
		this.maintenancePercent = maintenancePercent;
	}

	public Double getMaintenancePercent() {
		return maintenancePercent;
	}

	public Double getCodeChangedPercent() {
		return codeChangedPercent;
	}

	public Double getMaintenanceEstimatedCost() {
		return Cocomo.getMaintenanceEstimatedCost(maintenancePercent, sizeExponent, effortMultipliers, totalCodeLines,
				codeChangedPercent, maintenanceAdjustmentFactor);
	}

	public Double getMaintenanceActualCost() {
		return Cocomo.getMaintenanceActualCost(maintenancePercent, actualEffort);
	}

	/**
	 * Divides the result of getCocomoEffort by 12, e.g. 24.0 becomes 2.0; a null effort gives null
	 * rather than throwing.
	 */
	public Double getModifiedEstimatedCost() {
		return Optional.ofNullable(getCocomoEffort()).map(e -> e / 12.0d).orElse(null);
	}

	/**
	 * Applies the same division to the stored actual effort, e.g. 36.0 gives 3.0; null stays null.
	 */
	public Double getModifiedActualCost() {
		return actualEffort == null ? null : (actualEffort.doubleValue() / 12);
	}

	/**
	 * The estimated code size is derived from the actual effort rather than the line count,
	 * whereas getMaintenanceActualCodeSize uses totalCodeLines and codeChangedPercent.
	 */
	public Integer getMaintenanceEstimatedCodeSize() {
		return Cocomo.getMaintenanceEstimatedCodeSize(maintenancePercent, actualEffort, effortMultipliers,
				sizeExponent, maintenanceAdjustmentFactor);
	}

	public Integer getMaintenanceActualCodeSize() {
		return Cocomo.getMaintenanceActualCodeSize(maintenancePercent, totalCodeLines, codeChangedPercent);
	}

	public Integer getModifiedActualCodeSize() {
		return Cocomo.getModifiedActualCodeSize(totalCodeLines, codeChangedPercent);
	}

	public Integer getModifiedEstimatedCodeSize() {
		return Cocomo.getModifiedEstimatedCodeSize(actualEffort, effortMultipliers, sizeExponent,
				maintenanceAdjustmentFactor);
	}

	/**
	 * This also feeds getModifiedEstimatedCost, so a change to these inputs moves both figures.
	 */
	public Double getCocomoEffort() {
		return Cocomo.getCocomoEffort(sizeExponent, effortMultipliers, totalCodeLines, codeChangedPercent,
				maintenanceAdjustmentFactor);
	}

	public Double getCocomoCodeSizeFactor() {
		return Cocomo.getCocomoCodeSizeFactor(codeChangedPercent, maintenanceAdjustmentFactor);
	}

	public Double getCocomoEffortMultiplier() {
		return effortMultipliers;
	}

	public Double getCocomoSizeExponent() {
		return sizeExponent;
	}
}
