package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.Technologies;
import com.brinorix.highlight.common.scan.TechnologiesMaster;

/**
 * Selection criteria to select applications that are part of a {@link Campaign}
 *
 */
public class BenchmarkSelector {
	/**
	 * Select only results tested against those technologies. Select results tested
	 * against all technologies when the list is empty (optional)
	 */
	private SelectionSet<TechnologiesMaster> technologies = new SelectionSet<TechnologiesMaster>();

	/**
	 * Select only results tested against those technologies. Select results tested
	 * against all technologies when the list is empty (optional)
	 */
	private SelectionSet<Technologies> primaryTechnologies = new SelectionSet<>();
	
	/**
	 * Select only results tested against those metricTag. Select results tested
	 * against all modules when the list is empty (optional)
	 */
	private SelectionSet<MetricTag> tags = new SelectionSet<MetricTag>();
	
	/**
	 * Null unless set.
	 */
	private IndustrySegment industrySegment;
	
	/**
	 * Limit number of results selected in the campaign (optional)
	 */
	private int limit = Integer.MAX_VALUE;

	public SelectionSet<MetricTag> getTags() {
		return tags;
	}

	/**
	 * Null is ignored, so tags and technologies are never null.
	 */
	public void setTags(SelectionSet<MetricTag> tags) {
		if(tags != null) {
			this.tags = tags;
		}
	}
	
	public SelectionSet<TechnologiesMaster> getTechnologies() {
		return technologies;
	}

	public void setTechnologies(SelectionSet<TechnologiesMaster> technologies) {
		if(technologies != null) {
			this.technologies = technologies;
		}
	}

	public SelectionSet<Technologies> getPrimaryTechnologies() {
		return primaryTechnologies;
	}

	/**
	 * Unlike setTags and setTechnologies, this accepts null and replaces the set.
	 */
	public void setPrimaryTechnologies(SelectionSet<Technologies> primaryTechnologies) {
		this.primaryTechnologies = primaryTechnologies;
	}

	/**
	 * The default of Integer.MAX_VALUE leaves the number of results effectively unbounded.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Returns this so calls chain. The unchecked warning comes from the generic varargs.
	 */
	@SuppressWarnings("unchecked")
	public <TechnologiesMasterEnum extends Enum<TechnologiesMasterEnum>> BenchmarkSelector addTechnologies(TechnologiesMasterEnum... technologies) {
		this.technologies.addEnums(true, TechnologiesMaster.class, technologies);
		return this;
	}

	/**
	 * Tags go in with the true flag, as in the enum adders.
	 */
	public BenchmarkSelector addTags(MetricTag... metricTags) {
		this.tags.addItems(true, metricTags);
		return this;
	}

	public <TechnologyEnum extends Enum<TechnologyEnum>> 
	BenchmarkSelector addPrimaryTechnologies(TechnologyEnum...technologies) {
		this.primaryTechnologies.addEnums(true, Technologies.class, technologies);
		return this;
	}

	public IndustrySegment getIndustrySegment() {
		return industrySegment;
	}

	public void setIndustrySegment(IndustrySegment industrySegment) {
		this.industrySegment = industrySegment;
	}
}
