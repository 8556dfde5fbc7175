/*
 * Models a survey with its questions, owning company, template and clone ids, and keeps each
 * question's survey id in step with the survey's own id. Both setQuestions and setId copy a
 * positive id onto the questions, so whichever of the two is called second stamps them. Identity
 * and equality come from UniqueObject, which compares the uuid together with getId.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Survey extends UniqueObject {
	private Long id;
	private String name;
	private String description;
	private Integer position;
	/**
	 * Appends the id of each survey to the given list, in iteration order and keeping duplicates,
	 * and returns that same list so the call can be chained.
	 */
	static public Collection<Long> idsOf(ArrayList<Long> result, Iterable<Survey> surveys) {
		for (Survey survey : surveys)
			result.add(survey.getId());
		return result;
	}

	private List<Question> questions = new ArrayList<Question>();
	private Long templateId;
	private Long companyId;
	private boolean castDefault;
	private Boolean cloneOnCompany;
	private Boolean castPrivateSurvey;

	private List<Long> clones = new ArrayList<Long>();

	private boolean editable;
	private String surveyReference = null;

	/**
	 * A new survey gets id -1, which is not positive, so questions set before a real id arrives
	 * keep their own survey ids.
	 */
	public Survey() {
		this.id = -1l;
	}

	public Survey(Long id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * A null list is stored as is, and ids of -1, 0 or null stamp nothing. For example,
	 * setQuestions on a survey with id 12 sets surveyId 12 on each question.
	 */
	public void setQuestions(List<Question> questions) {
		if (this.id != null && this.id > 0 && questions != null) {
			questions.stream().forEach(q -> q.setSurveyId(this.id));
		}
		this.questions = questions;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getTemplateId() {
		return this.templateId;
	}

	public List<Long> getClones() {
		return this.clones;
	}

	public void setClones(List<Long> clones) {
		this.clones = clones;
	}

	public void setId(Long id) {
		if (id != null && id > 0 && this.questions != null) {
			this.questions.stream().forEach(q -> q.setSurveyId(id));
		}
		this.id = id;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	/**
	 * Linear search that returns the first question matching both ids, or null if none does or the
	 * list is empty.
	 */
	public Question findQuestion(long surveyId, long metricId) {
		for (Question question : getQuestions())
			if (question.getSurveyId() == surveyId && question.getMetricId() == metricId)
				return question;

		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCastDefault() {
		return castDefault;
	}

	public void setCastDefault(boolean castDefault) {
		this.castDefault = castDefault;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getSurveyReference() {
		return surveyReference;
	}

	public void setSurveyReference(String surveyReference) {
		this.surveyReference = surveyReference;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Boolean isCloneOnCompany() {
		return this.cloneOnCompany;
	}

	public void setCloneOnCompany(Boolean cloneOnCompany) {
		this.cloneOnCompany = cloneOnCompany;
	}

	public Boolean isCastPrivateSurvey() {
		return this.castPrivateSurvey;
	}

	public void setCastPrivateSurvey(Boolean castPrivateSurvey) {
		this.castPrivateSurvey = castPrivateSurvey;
	}

}
