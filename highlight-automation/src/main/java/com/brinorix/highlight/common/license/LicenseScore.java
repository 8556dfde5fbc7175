package com.brinorix.highlight.common.license;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Score given to a license category or a license property. The type names the kind ("category" or
 * "property") and picks the subclass when read back from JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({ @JsonSubTypes.Type(value = LicenseCategoryScore.class, name = "category"),
		@JsonSubTypes.Type(value = LicensePropertyScore.class, name = "property") })
public abstract class LicenseScore {

	private String type;

	private Integer score;

	public LicenseScore() {
	}

	public LicenseScore(Integer score) {
		this.score = score;
	}

	public abstract String getId();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	/**
	 * Null unless the score is given to a category.
	 */
	public LicenseCategory getCategory() {
		return null;
	}

	/**
	 * Null unless the score is given to a property.
	 */
	public LicenseProperty getProperty() {
		return null;
	}
}
