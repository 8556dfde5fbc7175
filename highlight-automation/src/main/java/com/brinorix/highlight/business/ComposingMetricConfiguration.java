package com.brinorix.highlight.business;

import java.util.stream.Stream;

public class ComposingMetricConfiguration
{
	private Long metricId;
	private Float minValue=null;
	private Float maxValue=null;
	private ConfigurationElement[] configurationElement;
	private ConfigurationElement.Type type;
	
	public Long getMetricId()
	{
		return metricId;
	}
	
	public void setMetricId(Long metricId)
	{
		this.metricId = metricId;
	}
	
	public ConfigurationElement[] getConfigurationElement()
	{
		return configurationElement;
	}
	
	public void setConfigurationElement(ConfigurationElement[] configurationElement)
	{
		this.configurationElement = configurationElement;
		// Recompute on every set so the cached bounds always follow the current array.
		computeMinMax();
	}

	public ConfigurationElement.Type getType()
	{
		return type;
	}

	public void setType(ConfigurationElement.Type type)
	{
		this.type = type;
	}
	
	// this will define minvalue and maxvalue of current configElements
	private void computeMinMax()
	{
		// Weights 2, 5 and 3 give min 2 and max 5. An empty array leaves min at Float.MAX_VALUE
		// and max at Float.MIN_VALUE, the smallest positive float; so does a null one.
		minValue = new Float(Float.MAX_VALUE);
		maxValue = new Float(Float.MIN_VALUE);
		Stream.of(configurationElement == null ? new ConfigurationElement[0] : configurationElement).forEach(c -> {
			minValue = Math.min(minValue, c.getWeight());
			maxValue = Math.max(maxValue, c.getWeight());
			if(maxValue == Float.MIN_VALUE) // no weight above the initial maximum yet: fall back to minValue
				maxValue = minValue;
		});
	}
	
	/**
	 * Computed lazily only while null; after setConfigurationElement both bounds are already set.
	 */
	public Float getMinValue()
	{
		if(minValue == null)
			computeMinMax();
		return minValue;
	}
	public Float getMaxValue()
	{
		if(maxValue == null)
			computeMinMax();		
		return maxValue;
	}
}
