/*
 * Describes a cloud pattern exclusion with a reason, a sample and a count of ignored patterns. All
 * three fields are reference types, so NON_NULL leaves any unset one out of the JSON.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CloudPatternExclusion
{
	private String reason;
	private Integer ignoredPatternCount;
	private String sample;
	
	public CloudPatternExclusion()
	{
		super();
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public String getSample()
	{
		return sample;
	}

	public void setSample(String sample)
	{
		this.sample = sample;
	}

	public Integer getIgnoredPatternCount()
	{
		return ignoredPatternCount;
	}

	public void setIgnoredPatternCount(Integer ignoredPatternCount)
	{
		this.ignoredPatternCount = ignoredPatternCount;
	}
}
