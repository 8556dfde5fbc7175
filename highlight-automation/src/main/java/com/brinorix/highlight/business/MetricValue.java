package com.brinorix.highlight.business;

/**
 * Value of a custom indicator of an application result.
 */
public class MetricValue {
	private Long metricId;
	private Float value;

	public Long getMetricId() {
		return metricId;
	}

	public void setMetricId(Long metricId) {
		this.metricId = metricId;
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}
}
