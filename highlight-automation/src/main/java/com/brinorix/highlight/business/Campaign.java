/*
 * Holds one campaign's settings for Jackson: a name and message, three optional selection scopes
 * over applications, business units and surveys, a map of named dates, a status and three request
 * flags. Class-level NON_NULL drops unset reference fields from the JSON, so id, the scopes and
 * the progress counts appear only once assigned, while the primitive flags are always written. The
 * progress counts are flattened into the campaign's own JSON object rather than nested.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.CampaignStatus;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Campaign extends UniqueObject
{
	public static final String DUE_DATE = "duedate";
	
	private String name, message;
	private Long id = null;
	/**
	 * Null means no application scope has been set, and NON_NULL then leaves the property out
	 * entirely.
	 */
	private SelectionSet<Application> applicationScope = null;
	private SelectionSet<BusinessUnit> businessUnitScope = null;
	private SelectionSet<Survey> surveyScope = null;
	/**
	 * Starts as an empty map from the constructor, but setDates can replace it with any map,
	 * including null, so readers cannot assume it is non-null.
	 */
	private Map<String, BusinessDate> dates;
	/**
	 * A new campaign stays pending until setStatus changes it.
	 */
	private CampaignStatus status = CampaignStatus.pending;
	private boolean sendMessage,
		requestScan, requestSurvey;
	private String clientRef;
	private Long ownerId;

	/**
	 * Jackson writes the four counters of this object at the campaign's top level, for example
	 * "applicationCount" beside "name"; when it is null, none of them is written.
	 */
	@JsonUnwrapped
	private CampaignProgressionStatus campaignProgressStatus = null;
	
	public CampaignProgressionStatus getCampaignProgressStatus()
	{
		return campaignProgressStatus;
	}

	public void setCampaignProgressStatus(CampaignProgressionStatus campaignProgressStatus)
	{
		this.campaignProgressStatus = campaignProgressStatus;
	}

	public Campaign()
	{
		dates = new HashMap<>(3);
	}
	
	public void setDates(Map<String, BusinessDate> dates)
	{
		this.dates = dates;
	}
	
	public Map<String, BusinessDate> getDates()
	{
		return dates;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	/**
	 * Overrides the UniqueObject accessor and returns null until setId is called.
	 */
	@Override
	public Long getId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void setStatus(CampaignStatus status)
	{
		this.status = status;
	}

	public CampaignStatus getStatus()
	{
		return status;
	}

	public SelectionSet<Application> getApplicationScope()
	{
		return applicationScope;
	}

	public void setApplicationScope(SelectionSet<Application> applicationScope)
	{
		this.applicationScope = applicationScope;
	}

	public SelectionSet<BusinessUnit> getBusinessUnitScope()
	{
		return businessUnitScope;
	}

	public void setBusinessUnitScope(SelectionSet<BusinessUnit> businessUnitScope)
	{
		this.businessUnitScope = businessUnitScope;
	}

	public boolean isSendMessage()
	{
		return sendMessage;
	}

	public void setSendMessage(boolean sendMessage)
	{
		this.sendMessage = sendMessage;
	}

	public SelectionSet<Survey> getSurveyScope()
	{
		return surveyScope;
	}
	public void setSurveyScope(SelectionSet<Survey> surveyScope)
	{
		this.surveyScope = surveyScope;
	}
	public boolean isRequestScan()
	{
		return requestScan;
	}
	public void setRequestScan(boolean requestScan)
	{
		this.requestScan = requestScan;
	}
	public boolean isRequestSurvey()
	{
		return requestSurvey;
	}
	public void setRequestSurvey(boolean requestSurvey)
	{
		this.requestSurvey = requestSurvey;
	}

	public String getClientRef()
	{
		return clientRef;
	}

	public void setClientRef(String clientRef)
	{
		this.clientRef = clientRef;
	}

	public Long getOwnerId()
	{
		return ownerId;
	}

	public void setOwnerId(Long ownerId)
	{
		this.ownerId = ownerId;
	}
}
