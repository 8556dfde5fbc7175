/*
 * Collects application results for one campaign period, keyed by application id, with the period
 * date built from the campaign's closing date.
 */
package com.brinorix.highlight.business;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrendResult {
	private BusinessDate periodDate;
	private long campaignId;
	private String campaignName;
	
	private final Map<Long, ApplicationResult> results = new HashMap<Long, ApplicationResult>();

    /**
     * Marks an unset trend: campaignId -1 and a null name and date.
     */
    public TrendResult() {
        this.periodDate = null;
        this.campaignId = -1;
        this.campaignName = null;
    }

	public TrendResult(long campaignId, String name, Date closing) {
		this.periodDate = new BusinessDate( closing);
		this.campaignId = campaignId;
		this.campaignName = name;
	}
	
	/**
	 * Keeps the first result for each application id. A later result with the same id is ignored
	 * rather than replacing it.
	 */
	public void addApplicationResult(ApplicationResult appResult) {
		if ( ! results.containsKey( appResult.getId())) {
			results.put( appResult.getId(), appResult);
		}
	}

	public BusinessDate getPeriodDate() {
		return periodDate;
	}

    public void setPeriodDate(BusinessDate periodDate) {
        this.periodDate = periodDate;
    }

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	 
	/**
	 * Returns a live view of the map values in HashMap order, which is not sorted by id.
	 */
	public Collection<ApplicationResult> getResults() {
		return this.results.values();
	}
}
