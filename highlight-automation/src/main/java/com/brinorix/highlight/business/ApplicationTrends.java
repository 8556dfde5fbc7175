package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.LinkedList;

/**
 * Latest application result along with the history of previous results.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ApplicationTrends {
	
	/**
	 * Fields of the last result are written inline at the top level of the JSON, not nested.
	 */
	protected @JsonUnwrapped ApplicationResult lastResult;
	protected LinkedList<ApplicationResult> history = null;

	public @JsonUnwrapped ApplicationResult getLastResult() {
		return lastResult;
	}

	public void setLastResult(ApplicationResult lastResult) {
		this.lastResult = lastResult;
	}
	
	/**
	 * 
	 * @return null if there are no trends
	 */
	public Iterable<ApplicationResult> getHistory() {
		return history;
	}
	
	/**
	 * Requires lastResult to be set. Clears the trends of each of its technologies as well as this
	 * history.
	 */
	public void resetHistory() {
		for (AnalysisTrends techno : this.getLastResult().getTechnos()) {
			techno.resetHistory();
		}
		this.history = null;
	}
	
	/**
	 * These accessors require lastResult to be non-null.
	 */
	public final Long getId() {
		return lastResult.getId();
	}
	
	public final Long getCampaignApplicationId() {
		return lastResult.getCampaignApplicationId();
	}
	
	public final String getName() {
		return lastResult.getName();
	}

	/**
	 * 
	 * @param applicationResult
	 * @param preferOngoingApps
	 * @param maxTrendSize
	 * @param trendDate
	 * @return true if no {@link #history} is kept, or if {@link #history} was not full and its last element's date is not older than trendDate
	 */
	public boolean pushResult(ApplicationResult applicationResult,
			boolean preferOngoingApps, int maxTrendSize, long trendDate) {
		// wasFull is set only when an earlier entry exists and the last one predates trendDate.
		// With maxTrendSize 0 or less, no history is kept at all.
		boolean wasFull = false;
		if (maxTrendSize > 0) {
			if (this.history == null) {
				this.history = new LinkedList<ApplicationResult>();
			}
			else {
				wasFull = (this.history.peekLast().getCampaignDate().getTime() < trendDate);
			}
			this.history.addLast(applicationResult);
			if (wasFull
					|| (this.history.size() > maxTrendSize) && (maxTrendSize > 1)) {

				// Keep the first element in place and delete the second one. At least two entries
				// exist here: either one was there before the add, or the size exceeds a
				// maxTrendSize above 1.
				this.history.remove(1);
			}
		}
		
		if (this.lastResult == null) {
			this.lastResult = applicationResult;
		}

		// When ongoing results are not preferred, a finished result replaces an ongoing last one
		// regardless of date. Otherwise the later campaign date wins.
		if ((!preferOngoingApps) && (this.lastResult.getStatus() == ApplicationResultStatus.ongoing) && (applicationResult.getStatus() != ApplicationResultStatus.ongoing)) {
			this.lastResult = applicationResult;
		}
		else if (applicationResult.getCampaignDate().getTime() > this.lastResult.getCampaignDate().getTime()) {
			this.lastResult = applicationResult;
		}
		return (this.history == null) || ((!wasFull) && (trendDate <= this.history.peekLast().getCampaignDate().getTime()));
	}
}
