/*
 * Carries one survey answer for a campaign application: who filled it, when, a progress value and
 * a metric map keyed by Long. Unknown JSON properties are skipped on read. On write, only the
 * three reference fields can be omitted, since the numeric ones are never null.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class CampaignApplicationSurvey
{
	private String contributorFullName;
	private BusinessDate surveyFillDate;
	private float progress;
	private long surveyId;
	private long campaignApplicationId;
	private Map<Long, Object> metrics;
	
	public CampaignApplicationSurvey()
	{

	}

	public long getSurveyId()
	{
		return surveyId;
	}

	public void setSurveyId(long surveyId)
	{
		this.surveyId = surveyId;
	}

	public long getCampaignApplicationId()
	{
		return campaignApplicationId;
	}
	
	public void setCampaignApplicationId(long campaignApplicationId)
	{
		this.campaignApplicationId = campaignApplicationId;
	}
	/**
	 * Built from the two ids rather than stored, e.g. application 12 and survey 7 give "12-7"; an
	 * object with neither set yields "0-0".
	 */
	public String getId()
	{
		return campaignApplicationId + "-" + surveyId;
	}

	public String getContributorFullName()
	{
		return contributorFullName;
	}

	public void setContributorFullName(String contributorFullName)
	{
		this.contributorFullName = contributorFullName;
	}

	public BusinessDate getSurveyFillDate()
	{
		return surveyFillDate;
	}

	public void setSurveyFillDate(BusinessDate surveyFillDate)
	{
		this.surveyFillDate = surveyFillDate;
	}

	public float getProgress()
	{
		return progress;
	}

	public void setProgress(float progress)
	{
		this.progress = progress;
	}

	public Map<Long, Object> getMetrics()
	{
		return metrics;
	}

	public void setMetrics(Map<Long, Object> metrics)
	{
		this.metrics = metrics;
	}
}
