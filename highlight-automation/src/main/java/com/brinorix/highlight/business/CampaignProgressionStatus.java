/*
 * Four plain int counters of campaign progress, each 0 until set and with no range checks.
 * Campaign embeds this object with JsonUnwrapped, so these counters show up as properties of the
 * campaign's JSON.
 */
package com.brinorix.highlight.business;

public class CampaignProgressionStatus
{
	private int applicationCount;
	private int surveyCount;
	private int applicationScannedCount;
	/**
	 * Unlike the other three, this name has no "Count" suffix, so its JSON property is
	 * "applicationSurveyCompleted".
	 */
	private int applicationSurveyCompleted;
	
	public int getApplicationCount()
	{
		return applicationCount;
	}
	public void setApplicationCount(int applicationCount)
	{
		this.applicationCount = applicationCount;
	}
	public int getSurveyCount()
	{
		return surveyCount;
	}
	public void setSurveyCount(int surveyCount)
	{
		this.surveyCount = surveyCount;
	}
	public int getApplicationScannedCount()
	{
		return applicationScannedCount;
	}
	public void setApplicationScannedCount(int applicationScannedCount)
	{
		this.applicationScannedCount = applicationScannedCount;
	}
	public int getApplicationSurveyCompleted()
	{
		return applicationSurveyCompleted;
	}
	public void setApplicationSurveyCompleted(int applicationSurveyCompleted)
	{
		this.applicationSurveyCompleted = applicationSurveyCompleted;
	}
	
}
