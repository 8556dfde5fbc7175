/*
 * Carries one application result between the service layer and JSON clients: its identity, status,
 * snapshot date and result type, plus optional embedded campaign, application, analyses, survey
 * rows and duplicate-result details. The class-level NON_NULL rule drops every null reference from
 * the output, so a caller fills in only the parts a given view needs. Primitive fields such as id,
 * applicationId and the survey counters cannot be null, so they are always written, even when left
 * unset.
 */
package com.brinorix.highlight.dto.applicationresult;

import com.brinorix.highlight.business.Analysis;
import com.brinorix.highlight.business.Application;
import com.brinorix.highlight.business.ApplicationResultStatus;
import com.brinorix.highlight.business.BusinessDate;
import com.brinorix.highlight.business.Campaign;
import com.brinorix.highlight.common.result.ResultType;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationResultDTO {
	/**
	 * Starts at -1 rather than 0, so an instance whose setId was never called serializes with
	 * "id": -1; being primitive, it is never dropped by NON_NULL.
	 */
	private long id = -1;
	private String name;
	private ApplicationResultStatus status;
	private BusinessDate snapshotDate;
	private ResultType resultType;

	/**
	 * Boxed, so an unset campaignId is null and left out of the JSON, whereas the primitive
	 * applicationId below always appears and reads 0 when unset.
	 */
	private Long campaignId;
	private long applicationId;
	
	/**
	 * These embedded objects start null and stay out of the serialized result until a caller sets
	 * them, so they appear only where they were loaded.
	 */
	private Campaign campaign = null;
	private Application application = null;
	private List<Analysis> analyses = null;
	private List<ApplicationResultSurveyDTO> surveys = null;

	/**
	 * Flag and counters are primitives, so false and 0 are still written out; a client cannot tell
	 * "not computed" from "zero" here.
	 */
	private boolean analysisUploaded;
	private int surveyRequested;
	private int surveyCompleted;
	
	private int analysisFileCount;
	
	/**
	 * Not initialized, so it is omitted from the JSON unless a caller sets it.
	 */
	private List<DuplicatedResultInformationDto> duplicatedResults;

	public ApplicationResultDTO() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ApplicationResultStatus getStatus() {
		return status;
	}

	public void setStatus(ApplicationResultStatus status) {
		this.status = status;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public List<Analysis> getAnalyses() {
		return analyses;
	}

	public void setAnalyses(List<Analysis> analyses) {
		this.analyses = analyses;
	}

	public List<ApplicationResultSurveyDTO> getSurveys() {
		return surveys;
	}

	public void setSurveys(List<ApplicationResultSurveyDTO> surveys) {
		this.surveys = surveys;
	}

	public BusinessDate getSnapshotDate() {
		return snapshotDate;
	}

	public void setSnapshotDate(BusinessDate snapshotDate) {
		this.snapshotDate = snapshotDate;
	}

	public boolean isAnalysisUploaded() {
		return analysisUploaded;
	}

	public void setAnalysisUploaded(boolean analysisUploaded) {
		this.analysisUploaded = analysisUploaded;
	}

	public int getSurveyRequested() {
		return surveyRequested;
	}

	public void setSurveyRequested(int surveyRequested) {
		this.surveyRequested = surveyRequested;
	}

	public int getSurveyCompleted() {
		return surveyCompleted;
	}

	public void setSurveyCompleted(int surveyCompleted) {
		this.surveyCompleted = surveyCompleted;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public void setAnalysisFileCount(int analysisFileCount) {
		this.analysisFileCount = analysisFileCount;
	}

	public int getAnalysisFileCount() {
		return this.analysisFileCount;
	}

	public List<DuplicatedResultInformationDto> getDuplicatedResults() {
		return duplicatedResults;
	}

	public void setDuplicatedResults(List<DuplicatedResultInformationDto> duplicatedResults) {
		this.duplicatedResults = duplicatedResults;
	}
}
