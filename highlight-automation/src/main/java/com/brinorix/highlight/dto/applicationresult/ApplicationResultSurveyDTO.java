/*
 * Holds one contributor's survey entry for an application result: who filled it in, when, its
 * progress, completion flag and metric values keyed by Long. Unknown JSON fields are ignored on
 * read, which lets a payload that still carries the derived "id" property come back in even though
 * there is no setId.
 */
package com.brinorix.highlight.dto.applicationresult;

import com.brinorix.highlight.business.BusinessDate;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationResultSurveyDTO {

	private String contributorFullName;
	private BusinessDate surveyFillDate;
	private float progress;
	private long surveyId;
	private long applicationResultId;

	/**
	 * Keys are Long and values are untyped, so what each value holds depends on the metric its key
	 * refers to.
	 */
	private Map<Long, Object> metrics;
	private boolean completed;
	
	public ApplicationResultSurveyDTO() {
	}
	
	/**
	 * The argument is unboxed into the primitive surveyId, so passing null throws
	 * NullPointerException.
	 */
	public ApplicationResultSurveyDTO(Long id) {
		this.surveyId = id;
	}

	public long getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(long surveyId) {
		this.surveyId = surveyId;
	}

	/**
	 * Built from the two ids rather than stored; for example, applicationResultId 12 and surveyId
	 * 7 give "12-7", and an instance with neither set gives "0-0".
	 */
	public String getId() {
		return applicationResultId + "-" + surveyId;
	}

	public String getContributorFullName() {
		return contributorFullName;
	}

	public void setContributorFullName(String contributorFullName) {
		this.contributorFullName = contributorFullName;
	}

	public BusinessDate getSurveyFillDate() {
		return surveyFillDate;
	}

	public void setSurveyFillDate(BusinessDate surveyFillDate) {
		this.surveyFillDate = surveyFillDate;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public Map<Long, Object> getMetrics() {
		return metrics;
	}

	public void setMetrics(Map<Long, Object> metrics) {
		this.metrics = metrics;
	}

	public long getApplicationResultId() {
		return applicationResultId;
	}

	public void setApplicationResultId(long applicationResultId) {
		this.applicationResultId = applicationResultId;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
