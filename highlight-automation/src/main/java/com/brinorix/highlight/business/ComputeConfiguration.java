/*
 * Configures one computed metric: its id and name, a description and label override, the owning
 * company unit, the composing metrics it is built from and an optional pair of risk thresholds.
 * Each ComposingMetricConfiguration in requestedMetric carries its own weight bounds. The
 * customized flag changes what the risk-level getter returns when no thresholds were set.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ComputeConfiguration
{
	private Long id;
	private Long computedMetricId;
	private String computedMetricName;
	private String description;
	private String metricOverridedLabel;
	private Long companyUnitId;
	private boolean customized;
	private ComposingMetricConfiguration[] requestedMetric;
	private int[] customRiskLevel;
	
	public Long getComputedMetricId()
	{
		return computedMetricId;
	}

	public void setComputedMetricId(Long computedMetricId)
	{
		this.computedMetricId = computedMetricId;
	}

	public ComposingMetricConfiguration[] getRequestedMetric()
	{
		return requestedMetric;
	}

	public void setRequestedMetric(ComposingMetricConfiguration[] requestedMetric)
	{
		this.requestedMetric = requestedMetric;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getComputedMetricName()
	{
		return computedMetricName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setComputedMetricName(String computedMetricName)
	{
		this.computedMetricName = computedMetricName;
	}

	public Long getCompanyUnitId()
	{
		return companyUnitId;
	}

	public void setCompanyUnitId(Long companyUnitId)
	{
		this.companyUnitId = companyUnitId;
	}

	public boolean isCustomized()
	{
		return customized;
	}

	public void setCustomized(boolean isCustomized)
	{
		this.customized = isCustomized;
	}

	public String getMetricOverridedLabel() 
	{
		return this.metricOverridedLabel;
	}
	
	public void setMetricOverridedLabel(String label) 
	{
		this.metricOverridedLabel = label;
	}
	
	/**
	 * A customized configuration with no stored levels gets a new {33, 66} array on each call,
	 * which is not saved, so edits to it are lost. An uncustomized one returns the stored value,
	 * possibly null.
	 */
	@JsonProperty("customRiskLevel")
	public int[] getCustomRiskLevel() 
	{
		if(this.customized && this.customRiskLevel == null)
			return new int[] { 33, 66 };
		else
			return this.customRiskLevel;
	}
	
	public void setCustomRiskLevel(int[] customRiskLevel)
	{
		this.customRiskLevel = customRiskLevel;
	}
}
