/*
 * Describes one result that duplicates another: its campaign, application, name and snapshot date,
 * plus csvList and surveyList kept as plain strings, not collections. There is no NON_NULL rule
 * here, so Jackson writes unset fields as null.
 */
package com.brinorix.highlight.dto.applicationresult;

import com.brinorix.highlight.business.BusinessDate;

public class DuplicatedResultInformationDto {
	
	private Long campaignId;
	private Long applicationId;
	private String name;
	/**
	 * The underscore carries through getSnapshot_date and setSnapshot_date, so the JSON property
	 * name is "snapshot_date".
	 */
	private BusinessDate snapshot_date;
	private String csvList;
	private String surveyList;
	
	public Long getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}
	
	public Long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}
	
	public BusinessDate getSnapshot_date() {
		return snapshot_date;
	}
	public void setSnapshot_date(BusinessDate snapshot_date) {
		this.snapshot_date = snapshot_date;
	}
	public String getCsvList() {
		return csvList;
	}
	public void setCsvList(String csvList) {
		this.csvList = csvList;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getSurveyList() {
		return surveyList;
	}
	
	public void setSurveyList(String surveyList) {
		this.surveyList = surveyList;
	}
}
