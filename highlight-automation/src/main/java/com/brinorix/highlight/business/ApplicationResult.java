/*
 * Gathers what is known about one application for one campaign: identity and campaign data, cloud
 * indicators inherited from IndicatorResult, cocomo figures flattened into the same JSON object,
 * metrics, tags, frameworks, risk files, alert aggregates, custom indicators and vulnerabilities.
 * Per-technology results live in a map keyed by TechnologiesMaster, and each value is an
 * AnalysisTrends with a last result and an optional history. addTechno adds an entry but refuses a
 * second one for the same technology. getOrCreateTechno seeds a new entry with this result's
 * application id and campaign date. The copying constructor can carry technologies over, extending
 * each history by one entry.
 */
package com.brinorix.highlight.business;

import com.cast.cve.rest.model.RestVulnerability;
import com.brinorix.highlight.common.result.ResultType;
import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationResult extends IndicatorResult<Long> {
    protected Long id;
    protected String name;
    protected Long applicationResultId;
    protected BusinessDate campaignDate;
    protected String resultLabel;
    protected ApplicationResultStatus status;
    /**
     * Starts false rather than null, so isThirdPartyComplete returns false until set.
     */
    protected Boolean thirdPartyComplete = false;
    /**
     * Always present at construction, and its properties are written at the top level of this
     * object's JSON rather than nested.
     */
    @JsonUnwrapped
    protected CocomoResult cocomo = new CocomoResult();

    public CocomoResult getCocomo() {
        return cocomo;
    }

    @JsonIgnore
    private ResultType resultType = ResultType.None;

    /**
     * Keyed by the technology of each entry's last result and omitted from JSON while empty. The
     * map is final, so it is only filled, never replaced.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected final HashMap<TechnologiesMaster, AnalysisTrends> technos = new HashMap<TechnologiesMaster, AnalysisTrends>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<Long, Object> metrics = new HashMap<>();
    private Set<Long> tags;
    private List<Framework> frameworks;
    protected Long campaignId;
    protected String campaignName;
    private Map<TechnologiesMaster, Map<String, List<TopFileElement>>> topRiskFiles;
    private Map<TechnologiesMaster, Map<String, List<AlertResult>>> alertAggregate;
    private List<MetricValue> customIndicators;
    private List<RestVulnerability> vulnerabilities;

    boolean analysisResultsPresence = false;
    boolean hasKeywordScan = false;

    public boolean isHasKeywordScan() {
        return hasKeywordScan;
    }

    public void setHasKeywordScan(boolean hasKeywordScan) {
        this.hasKeywordScan = hasKeywordScan;
    }

    /**
     * Derived from whether softwareAgility is set, so the deprecated setter below does not change
     * what this returns.
     */
    public boolean isAnalysisResultsPresence() {
        return (this.softwareAgility != null);
    }

    @Deprecated
    public void setAnalysisResultsPresence(boolean analysisResultsPresence) {
        this.analysisResultsPresence = analysisResultsPresence;
    }

    public ApplicationResult() {
        super();
        // Both ids start at -1 rather than null, so getRealApplicationResultId can unbox without
        // throwing before any setter runs.
        this.applicationResultId = -1L;
        this.id = -1L;
        this.name = null;
        this.frameworks = null;
    }

    public ApplicationResult(ApplicationResult toCopy, boolean technologies) {
        super(toCopy);
        this.id = toCopy.id;
        this.applicationResultId = toCopy.applicationResultId;
        // The campaign date is cloned rather than shared. It must be assigned before the
        // technology loop below, which stamps each pushed result with this.campaignDate.
        this.campaignDate = toCopy.campaignDate == null ? null : new BusinessDate(toCopy.campaignDate.getDate());
        this.campaignId = toCopy.campaignId;
        this.resultLabel = toCopy.resultLabel;
        this.status = toCopy.status;
        this.cloudBooster = toCopy.cloudBooster;
        this.cloudBlocker = toCopy.cloudBlocker;
        this.cloudReady = toCopy.cloudReady;
        this.cloudReadyScan = toCopy.cloudReadyScan;
        this.cloudReadySurvey = toCopy.cloudReadySurvey;
        this.cloudAlertCounter = toCopy.cloudAlertCounter;
        this.cloudEffort = toCopy.cloudEffort;
        this.name = toCopy.name;
        this.campaignName = toCopy.campaignName;
        // Metric entries are copied into this object's own map, so later key changes do not reach
        // the source, though the values are shared.
        this.metrics.putAll(toCopy.metrics);
        this.tags = toCopy.tags == null ? null : new HashSet<>(toCopy.tags);
        // Each trends object is copied with the source's last result and history, then gets a
        // copy of its last result appended to its history, stamped with this result's campaign
        // date; the source's trends are left as they were.
        if (technologies) {
            for (final AnalysisTrends techno : toCopy.getTechnos()) {
                AnalysisResult newResult = new AnalysisResult(techno.getLastResult());
                AnalysisTrends trends = new AnalysisTrends(newResult.getApplicationId(), newResult.getTechnologyMaster());
                trends.setLastResult(techno.getLastResult());
                trends.history = techno.history == null ? null : new LinkedList<>(techno.history);
                // With maxTrendSize 10, once the history reaches 11 entries the second-oldest is
                // removed, leaving the oldest and the 9 newest. trendDate 1 counts the history as
                // full only when its last entry's campaign time is below 1 ms, and that entry must
                // have a campaign date. The pushed copy becomes the last result only if this
                // campaign date is later than the source's.
                trends.pushResult(newResult, true, 10, 1L, campaignDate);
                // After the push the last result is either the source's or its copy; both have the
                // same technology id, so the key is the same.
                this.technos.put(trends.getLastResult().getTechnologyMaster(), trends);
            }
        }
    }

    /**
     * Unboxes applicationResultId, so it throws NullPointerException if
     * setApplicationResultId(null) was called.
     */
    public long getRealApplicationResultId() {
        return this.applicationResultId;
    }

    @Override
    public final Long getId() {
        return this.id;
    }

    public final void setId(final Long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Result status
     *
     * @return the status
     */
    public final ApplicationResultStatus getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public final void setStatus(ApplicationResultStatus status) {
        this.status = status;
    }

    /**
     * @return the applicationResultId
     */
    public final Long getCampaignApplicationId() {
        // Returns the same field as getRealApplicationResultId, but boxed, so it can be null.
        return applicationResultId;
    }

    /**
     * @param applicationResultId the applicationResultId to set
     */
    public final void setApplicationResultId(final Long applicationResultId) {
        this.applicationResultId = applicationResultId;
    }

    /**
     * @return the campaignId
     */
    public final Long getCampaignId() {
        return campaignId;
    }

    /**
     * @param campaignId the campaignId to set
     */
    public final void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Falls back to the result label when no campaign name is set
     * 
     * @return the campaignName
     */
    public final String getCampaignName() {
        return Optional.ofNullable(campaignName).orElse(resultLabel);
    }

    /**
     * @param campaignName the campaignName to set
     */
    public final void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    /**
     * @return the campaignDate
     */
    @Deprecated
    public final BusinessDate getCampaignCloseDate() {
        return campaignDate;
    }

    /**
     * @return the campaignDate
     */
    public final BusinessDate getCampaignDate() {
        return campaignDate;
    }

    /**
     * @param analysisDate the campaignDate to set
     */
    public final void setCampaignDate(BusinessDate analysisDate) {
        this.campaignDate = analysisDate;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(Set<Long> tags) {
        this.tags = tags;
    }

    public Set<Long> getTags() {
        return tags;
    }

    public void setMetrics(Map<Long, Object> metrics) {
        this.metrics = metrics;
    }

    public Map<Long, Object> getMetrics() {
        return metrics;
    }

    /**
     * List of the most risky files by technos
     */
    public Map<TechnologiesMaster, Map<String, List<TopFileElement>>> getTopRiskFiles() {
        return topRiskFiles;
    }

    public void setTopRiskFiles(Map<TechnologiesMaster, Map<String, List<TopFileElement>>> topRiskFiles) {
        this.topRiskFiles = topRiskFiles;
    }

    public List<Framework> getFrameworks() {
        return frameworks;
    }

    public void setFrameworks(List<Framework> list) {
        this.frameworks = list;
    }

    public final Collection<AnalysisTrends> getTechnos() {
        // A live view of the map's values in no defined order; removing through it removes the
        // technology from this result.
        return technos.values();
    }

    public void addTechno(AnalysisTrends cloudReadyResult) {
        // The key is the technology of the trends' last result, so that result must be set; a
        // technology already present throws IllegalStateException and is not replaced.
        if (technos.get(cloudReadyResult.getLastResult().getTechnologyMaster()) != null) {
            throw new IllegalStateException();
        }
        technos.put(cloudReadyResult.getLastResult().getTechnologyMaster(), cloudReadyResult);
    }

    public AnalysisTrends getTechno(TechnologiesMaster technologyMaster) {
        return technos.get(technologyMaster);
    }

    public AnalysisTrends getOrCreateTechno(TechnologiesMaster technologyMaster) {
        AnalysisTrends cloudReadyResult = getTechno(technologyMaster);
        if (cloudReadyResult == null) {
            // The new entry's last result gets this result's application id and current campaign
            // date, so a campaign date set later does not reach entries already created.
            technos.put(technologyMaster, cloudReadyResult = new AnalysisTrends(applicationId, technologyMaster));
            cloudReadyResult.getLastResult().setCampaignDate(campaignDate);
            cloudReadyResult.getLastResult().setApplicationId(applicationId);
        }
        return cloudReadyResult;
    }

    @Override
    public boolean hasCloudReadySurvey() {
        return getCloudReadySurvey() != null;
    }

    @Override
    public boolean hasCloudReadyScan() {
        // True as soon as any technology's last result has a cloud-ready scan; false when there
        // are no technologies.
        return getTechnos().stream().filter(technoAnalysis -> technoAnalysis.getLastResult().hasCloudReadyScan())
                .findFirst().isPresent();
    }

    public Map<TechnologiesMaster, Map<String, List<AlertResult>>> getTopRiskAlert() {
        return alertAggregate;
    }

    public void setTopRiskAlert(Map<TechnologiesMaster, Map<String, List<AlertResult>>> alertAggregate) {
        this.alertAggregate = alertAggregate;
    }

    /**
     * @return the resultLabel
     */
    public String getResultLabel() {
        // Falls back to the campaign name when no label is set; getCampaignName does the reverse,
        // so both return null only when both fields are null.
        return Optional.ofNullable(resultLabel).orElse(campaignName);
    }

    /**
     * @param label the resultLabel to set
     */
    public void setResultLabel(String label) {
        this.resultLabel = label;
    }

    public List<MetricValue> getCustomIndicators() {
        return customIndicators;
    }

    public void setCustomIndicators(List<MetricValue> customIndicators) {
        this.customIndicators = customIndicators;
    }

    /**
     * @return the thirdPartyComplete
     */
    public Boolean isThirdPartyComplete() {
        return thirdPartyComplete;
    }

    /**
     * @param thirdPartyComplete the thirdPartyComplete to set
     */
    public void setThirdPartyComplete(Boolean thirdPartyComplete) {
        this.thirdPartyComplete = thirdPartyComplete;
    }

    public List<RestVulnerability> getVulnerabilities() {
        return vulnerabilities;
    }

    public void setVulnerabilities(List<RestVulnerability> vulns) {
        this.vulnerabilities = vulns;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

}
