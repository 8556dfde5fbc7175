package com.brinorix.highlight.business;

/**
 * One element of a composing metric, carrying its weight in the composition.
 */
public class ConfigurationElement {

	/**
	 * How the weighted elements are composed.
	 */
	public enum Type {
		sum,
		average
	}

	private Long metricId;
	private float weight;

	public Long getMetricId() {
		return metricId;
	}

	public void setMetricId(Long metricId) {
		this.metricId = metricId;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
