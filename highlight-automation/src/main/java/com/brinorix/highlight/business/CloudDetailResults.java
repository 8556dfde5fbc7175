/*
 * Holds cloud compatibility results for one rule: booster and blocker scores, an alert counter, an
 * effort value, excluded scores and a set of files. The booster and blocker setters keep the two
 * from being positive together. The files getter hides the set unless alerts were counted.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.cloud.CompatibilityRules;

import java.util.Set;

public class CloudDetailResults
{
	protected CompatibilityRules compatibilityRule;
  	protected double cloudBooster;
  	protected double cloudBlocker;
  	protected float cloudAlertCounter;
  	protected Long cloudEffort;
  	private String exclusion = null;
	private Set<String> files;
    protected double cloudExcludedBlocker;
    protected float cloudExcludedAlertCounter;
    private CloudPatternExclusion cloudPatternExclusion = null;

    public CloudDetailResults()
    {
    	super();
    }

	public CompatibilityRules getCompatibilityRule()
	{
		return compatibilityRule;
	}

	public void setCompatibilityRule(CompatibilityRules compatibilityRule)
	{
		this.compatibilityRule = compatibilityRule;
	}

	public double getCloudBooster()
	{
		return cloudBooster;
	}

	/**
	 * Ignored while a positive blocker is recorded: after setCloudBlocker(2.0),
	 * setCloudBooster(5.0) leaves the booster at 0.
	 */
	public void setCloudBooster(double cloudBooster)
	{
		if(cloudBlocker <= 0)
			this.cloudBooster = cloudBooster;
	}

	public double getCloudBlocker()
	{
		return cloudBlocker;
	}

	/**
	 * A positive blocker clears any booster already set, while a zero or negative one keeps it.
	 * Resetting the blocker to 0 later does not bring a cleared booster back.
	 */
	public void setCloudBlocker(double cloudBlocker)
	{
		if(cloudBlocker > 0)
			cloudBooster = 0;
		this.cloudBlocker = cloudBlocker;
	}

	public float getCloudAlertCounter()
	{
		return cloudAlertCounter;
	}

	public void setCloudAlertCounter(float cloudAlertCounter)
	{
		this.cloudAlertCounter = cloudAlertCounter;
	}

	public Long getCloudEffort()
	{
		return cloudEffort;
	}

	public void setCloudEffort(Long cloudEffort)
	{
		this.cloudEffort = cloudEffort;
	}

	public void setFiles(Set<String> files)
	{
		this.files = files;		
	}
	
	/**
	 * Returns null unless the set is non-empty and the alert counter is above 0; for example, two
	 * files with a counter of 0 give null.
	 */
	public Set<String> getFiles()
	{
		if(files != null && !files.isEmpty() && cloudAlertCounter > 0)
			return files;
		else
			return null;
	}
	
	public String getExclusion()
	{
		return exclusion;
	}

	public void setExclusion(String exclusion)
	{
		this.exclusion = exclusion;
	}

	public double getCloudExcludedBlocker()
	{
		return this.cloudExcludedBlocker;
	}

	public void setCloudExcludedBlocker(double cloudExcludedBlocker)
	{
		this.cloudExcludedBlocker = cloudExcludedBlocker;
	}

	public float getCloudExcludedAlertCounter()
	{
		return cloudExcludedAlertCounter;
	}

	public void setCloudExcludedAlertCounter(float cloudExcludedAlertCounter)
	{
		this.cloudExcludedAlertCounter = cloudExcludedAlertCounter;
	}
}
