package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * Null properties are left out of the JSON. This includes tags when the array is empty, because
 * getTags() returns null then.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Metric {
	private Long id;
	private Type type;
	private String label;
	private String shortLabel;
	private String description;
	private String metricReference;
	private Integer length = null;
	private Integer precision = null;
	private Integer minValue = null;
	private Integer maxValue = null;
	private MetricTag[] tags = null;
	@JsonIgnore
	public List<MetricTag> getTagList() {
		return tagList;
	}
	/**
	 * Not serialized. Its content reaches the JSON through getTags(), which copies it into the
	 * tags array.
	 */
	@JsonIgnore
	private List<MetricTag> tagList = null;

	@JsonIgnore
	private Map<Long, MetricTag> tagMapById = null;

	private boolean overload;
	
	@JsonIgnore
	public void setTagList(List<MetricTag> tagList) {
		this.tagList = tagList;
	}
	

	private boolean editable = false;
	private boolean highlightPredefined = false;

	public boolean isOverload() {
		return overload;
	}

	public void setOverload(boolean overload) {
		this.overload = overload;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getLength() {
		return this.length;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getPrecision() {
		return this.precision;
	}

	public void setMinValue(Integer minValue) {
		this.minValue = minValue;
	}

	public Integer getMinValue() {
		return this.minValue;
	}

	public void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

	public Integer getMaxValue() {
		return this.maxValue;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		// Stores at most 1024 characters. A longer value is cut to its first 1024 characters.
		if (description != null && description.length() > 1024) {
			this.description = description.substring(0, 1024);
		} else {
			this.description = description;
		}
	}


	public MetricTag[] getTags() {
		// When tagList is set, it overwrites tags on every call, so an array passed to setTags is
		// replaced.
		if(tagList != null) {
			setTags(tagList.toArray(new MetricTag[tagList.size()]));
		}
		// An empty array and a missing array both come back as null.
		return (this.tags == null || this.tags.length == 0) ? null : this.tags;
	}

	public void setTags(MetricTag[] tags) {
		this.tags = tags;
	}

	/**
	 * Returns the first tag with that id, or null when none matches or there are no tags.
	 */
	public MetricTag findTag(long id) {
		MetricTag result = null;

		MetricTag[] allTags = this.getTags();
		// getTags() returns null when there are no tags
		if(allTags == null) {
			return null;
		}
		for(MetricTag tag : allTags) {
			if(tag.getId() == id) {
				result = tag;
				break;
			}
		}
		return result;
	}

	/**
	 * @return the metricReference
	 */
	public String getMetricReference() {
		return metricReference;
	}

	/**
	 * @param metricReference the metricReference to set
	 */
	public void setMetricReference(String metricReference) {
		this.metricReference = metricReference;
	}

	/**
	 * @return the shortLabel
	 */
	public String getShortLabel() {
		return shortLabel;
	}

	/**
	 * @param shortLabel the shortLabel to set
	 */
	public void setShortLabel(String shortLabel) {
		this.shortLabel = shortLabel;
	}

	/**
	 * @return the highlightPredefined
	 */
	public boolean isHighlightPredefined() {
		return highlightPredefined;
	}

	/**
	 * @param highlightPredefined the highlightPredefined to set
	 */
	public void setHighlightPredefined(boolean highlightPredefined) {
		this.highlightPredefined = highlightPredefined;
	}



	/**
	 * Enumeration for the different types of metric
	 *
	 */
	public enum Type {
		/** Text metric */
		text(false),
		/** RAnge-integer or fixed-list metric */
		range(true),
		/** Date metric */
		date(false),
		/** Unique tag selector metric */
		tag(true),
		/** Decimal number metric */
		number(false),
		/** Multiple tags selector metric */
		tags(true),
		/** Ratio metric */
		ratio(false),
		/** Application link metric */
		applicationLink(false);

		/** tells if this metric type needs a given list of possible values */
		private boolean hasOptions;

		/**
		 * true for range, tag and tags, the types that need a list of allowed values.
		 */
		Type(boolean hasOptions) {
			this.hasOptions = hasOptions;
		}

		/** returns true if the given {@link Type} needs a list of given possible values.
		 *
		 * @return true if the given {@link Type} needs a list of given possible values
		 */
		public boolean hasOptions() {
			return this.hasOptions;
		}
	}



}
