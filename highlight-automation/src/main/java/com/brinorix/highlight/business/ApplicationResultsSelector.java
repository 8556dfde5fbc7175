/*
 * Holds the criteria for choosing application results and the paging state that goes with them.
 * The criteria are explicit result and application ids, client refs, tags, survey metric filters,
 * and three SelectionSets for business units, campaigns and technologies. Callers fill them
 * through setters or addBusinessUnits, which flattens a unit tree into copies. The id getters then
 * turn the SelectionSets into HashSets of ids. applyPaginationFilter reports whether no narrowing
 * criterion is set, and setMaxCompanyApplications turns a total count into the page fields, so it
 * must run before the paging getters are read.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.brinorix.highlight.survey.metricvalue.SurveyMetricFilter;
import com.brinorix.util.iterables.IteratorsHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Criteria to select the kind of {@link ApplicationResult} that shall be returned by association with {@link Application}
 *
 */
public class ApplicationResultsSelector implements ResultPagination {

	/**
	 * Null until set, like applications and appClientRef, so readers must check for null before
	 * using these lists.
	 */
	private List<Long> applicationResultIds = null;
	private SelectionSet<BusinessUnit> businessUnits = new SelectionSet<BusinessUnit>();
	private SelectionSet<Campaign> campaigns = new SelectionSet<Campaign>();
	private SelectionSet<TechnologiesMaster> technologies = new SelectionSet<TechnologiesMaster>();

	private List<Long> applications = null;
	private List<String> appClientRef = null;
	private boolean activePagination;
	private Integer pageOffset;
	private double maxPage;
	/**
	 * Default page size; setMaxCompanyApplications divides by it, so it must stay non-null and
	 * above zero.
	 */
	private Integer maxEntryPerPage = 1000;

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private List<SurveyMetricFilter> surveyMetricFilters = null;
	/**
	 * Starts empty rather than null, though setTags may store null; applyPaginationFilter treats
	 * both alike.
	 */
	private List<Long> tags = new ArrayList<>();
	
	public ApplicationResultsSelector() {
	}
	
	/**
	 * Campaigns and technologies are added as given, not copied, with the same false flag that
	 * addBusinessUnits uses.
	 */
	public ApplicationResultsSelector(Iterable<Campaign> campaigns, Iterable<TechnologiesMaster> technologies) {
		this.campaigns.addItems(false, campaigns);
		this.technologies.addItems(false, technologies);
	}
	
	public List<Long> getApplicationResultIds() {
		return applicationResultIds;
	}

	public void setApplicationResultIds(List<Long> applicationResultIds) {
		this.applicationResultIds = applicationResultIds;
	}

	/**
	 * Adds copies of the given units, then recurses into each unit's child collection, so a whole
	 * tree ends up flat in businessUnits, with each level added before its children. A null or
	 * empty child list stops the recursion there. The argument is iterated twice, once by the copy
	 * and once by forEach, so it must be re-iterable.
	 */
	public void addBusinessUnits(Iterable<BusinessUnit> businessUnits) {
		this.businessUnits.addItems(false, cloneDomainForSelector(businessUnits));
		businessUnits.forEach((BusinessUnit businessUnit) -> {
			if(businessUnit.getBusinessUnits() != null && !businessUnit.getBusinessUnits().isEmpty()) {
				addBusinessUnits(businessUnit.getBusinessUnits());
			}
		});
	}

	/**
	 * Copies only id, parentId, the two counts, name and UUID, so the selector holds no child
	 * lists, parent links or applications of the source units. The parallel stream still yields a
	 * list in source order, since toList keeps encounter order.
	 */
	private List<BusinessUnit> cloneDomainForSelector(Iterable<BusinessUnit> businessUnits) {
		return StreamSupport.stream(businessUnits.spliterator(), true).map((BusinessUnit domain) -> {
			BusinessUnit transformed = new BusinessUnit();
			transformed.setId(domain.getId());
			transformed.setParentId(domain.getParentId());
			transformed.setDomainCount(domain.getDomainCount());
			transformed.setApplicationCount(domain.getApplicationCount());
			transformed.setName(domain.getName());
			transformed.setUuid(domain.getUUID());
			return transformed;
		}).collect(Collectors.toList());
	}

	/**
	 * Replaces the list, exactly as setApplications does; it does not append.
	 */
	public void addApplications(List<Long> applications) {
		this.applications = applications;
	}

	public SelectionSet<BusinessUnit> getBusinessUnits() {
		return businessUnits;
	}

	public void setBusinessUnits(SelectionSet<BusinessUnit> businessUnits) {
		this.businessUnits = businessUnits;
	}

	public SelectionSet<Campaign> getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(SelectionSet<Campaign> campaigns) {
		this.campaigns = campaigns;
	}

	public SelectionSet<TechnologiesMaster> getTechnologies() {
		return technologies;
	}

	public void setTechnologies(SelectionSet<TechnologiesMaster> technologies) {
		this.technologies = technologies;
	}

	@JsonIgnore
	public Collection<Long> getSelectedBusinessUnitIds() {
		HashSet<Long> ids = new HashSet<Long>();
		// Only items returned by getItems(true) count here, while getBusinessUnitIds reads
		// getItems() and so takes every stored unit.
		for (BusinessUnit bu : getBusinessUnits().getItems(true)) {
			ids.add(bu.getId());
		}
		return ids;
	}

	@JsonIgnore
	public Collection<Long> getBusinessUnitIds() {
		HashSet<Long> ids = new HashSet<Long>();
		for (BusinessUnit bu : getBusinessUnits().getItems()) {
			ids.add(bu.getId());
		}
		return ids;
	}
	
	@JsonIgnore
	public Collection<Long> getSelectedCampaignIds() {
		HashSet<Long> ids = new HashSet<Long>();
		for (Campaign c : getCampaigns().getItems(true)) {
			ids.add(c.getId());
		}
		return ids;
	}

	public Collection<Long> getCampaignIds() {
		HashSet<Long> ids = new HashSet<Long>();
		for (Campaign c : getCampaigns().getItems()) {
			ids.add(c.getId());
		}
		return ids;
	}
	
	@JsonIgnore
	public Collection<TechnologiesMaster> getSelectedTechnologies() {
		return IteratorsHelper.addAll(new ArrayList<TechnologiesMaster>(30), getTechnologies().getItems(true));
	}

	public List<Long> getApplications() {
		return applications;
	}

	public void setApplications(List<Long> applications) {
		this.applications = applications;
	}

	public List<String> getAppClientRef() {
		return appClientRef;
	}

	public void setAppClientRef(List<String> appClientRef) {
		this.appClientRef = appClientRef;
	}

	@JsonIgnore
	public Collection<Long> getSelectedApplicationIds() {
		// getApplications must be non-null here, since the HashSet constructor throws on a null
		// collection; duplicate ids collapse into one.
		return new HashSet<Long>(getApplications());
	}

	public List<SurveyMetricFilter> getSurveyMetricFilters() {
		return surveyMetricFilters;
	}

	public void setSurveyMetricFilters(List<SurveyMetricFilter> surveyMetricFilters) {
		this.surveyMetricFilters = surveyMetricFilters;
	}

	public List<Long> tags() {
		return tags;
	}

	public void setTags(List<Long> tags) {
		this.tags = tags;
	}

	@Override
	public Integer getPageOffset() {
		return pageOffset;
	}

	public void setPageOffset(Integer pageOffset) {
		this.pageOffset = pageOffset;
	}
	
	@Override
	public boolean isActivePagination() {
		return activePagination;
	}

	public void setActivePagination(boolean activePagination) {
		this.activePagination = activePagination;
	}
	
	@Override
	public double getMaxPage() {
		return maxPage;
	}
	
	@Override
	public Integer getMaxEntryPerPage() {
		return maxEntryPerPage;
	}

	@Override
	public boolean applyPaginationFilter() {
		// True only when applications, tags, and the getItems(true) items of businessUnits and
		// technologies are each null or empty. Campaigns, client refs and survey filters play no
		// part. For example, a single tag id in tags makes the result false.
		return
			Optional.ofNullable(this.applications).map(List::isEmpty).orElse(true)
			&& 
			Optional.ofNullable(this.businessUnits).map((e) -> {
				return !e.getItems(true).iterator().hasNext();
			}).orElse(true)
			&& 
			Optional.ofNullable(this.tags).map(List::isEmpty).orElse(true)
			&& 
			Optional.ofNullable(this.technologies).map((e) -> {
				return !e.getItems(true).iterator().hasNext();
			}).orElse(true);
	}
	
	public void setMaxEntryPerPage(Integer maxEntryPerPage) {
		this.maxEntryPerPage = maxEntryPerPage;
	}
	
	/**
	 * Pagination is switched on only when the count exceeds the page size. For example, 2500 with
	 * 1000 per page gives maxPage 3, the last page holding the remainder. A count of 1000 leaves
	 * all fields untouched. countApplication must not be null.
	 */
	public void setMaxCompanyApplications(Long countApplication) {
		if(countApplication > this.maxEntryPerPage) {
			// The division runs on long values and rounds up before widening to double, so maxPage
			// is always a whole number: 1001 entries give (1001 + 999) / 1000 = 2. Unboxing
			// maxEntryPerPage throws if it is null.
			this.maxPage = (countApplication + this.maxEntryPerPage - 1)/this.maxEntryPerPage;
			this.activePagination = true;
			this.pageOffset = 0;
		}
	}
}
