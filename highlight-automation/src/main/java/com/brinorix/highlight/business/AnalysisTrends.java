package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.LinkedList;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnalysisTrends {
    /**
     * The last result's properties are written at the top level of this object, not nested.
     */
    @JsonUnwrapped
    protected AnalysisResult lastResult;
    protected LinkedList<AnalysisResult> history = null;

    public AnalysisTrends(Long applicationId, TechnologiesMaster technologyMaster) {
        super();
        this.lastResult = new AnalysisResult(applicationId, technologyMaster);
        this.lastResult.setApplicationId(applicationId);
    }

    public void setTechnoModelVersion(Integer technoModelVersion) {
        this.lastResult.setTechnoModelVersion(technoModelVersion);
    }

    @JsonUnwrapped
    public AnalysisResult getLastResult() {
        return lastResult;
    }

    public void setLastResult(AnalysisResult result) {
        this.lastResult = result;
    }

    public Iterable<AnalysisResult> getHistory() {
        return history;
    }

    public void resetHistory() {
        history = null;
    }

    /**
     * Push a result at the end of the trending chain
     * 
     * @param analysisResult the new result to push as the last
     * @param maxTrendSize   the result is kept in the history only if >0
     * @param campaignDate   date set on the pushed result
     * @return true if no history is kept
     */
    public boolean pushResult(AnalysisResult analysisResult, boolean preferOngoingApps, int maxTrendSize,
            long trendDate, BusinessDate campaignDate) {
        boolean wasFull = false;
        // Stamped before the size check, so the date is set even when the result is not kept.
        analysisResult.setCampaignDate(campaignDate);
        // Results are appended in push order. As in ApplicationTrends, a full history (last entry
        // older than trendDate, or over maxTrendSize) keeps its first element and drops the second one.
        if (maxTrendSize > 0) {
            if (history == null) {
                history = new LinkedList<AnalysisResult>();
            } else {
                wasFull = (history.peekLast().getCampaignDate().getTime() < trendDate);
            }
            history.addLast(analysisResult);
            if (wasFull || history.size() > maxTrendSize && maxTrendSize > 1) {
                history.remove(1);
            }
        }
        // The result with the latest campaign date becomes the last result.
        if (lastResult == null || lastResult.getCampaignDate() == null
                || campaignDate.getTime() > lastResult.getCampaignDate().getTime()) {
            lastResult = analysisResult;
        }
        return (history == null);
    }
}
