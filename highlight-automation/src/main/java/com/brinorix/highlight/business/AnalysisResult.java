/*
 * Holds the indicator result of one technology within one application: the technology's display
 * name and identifier, model version, campaign date, three alert lists, line counts at low, medium
 * and high risk, and per-rule cloud details. Its id joins the application id and the technology
 * id, so it is unique per application and technology pair. In JSON the raw cloud detail map is
 * hidden and a filtered copy takes its place, and null fields are dropped. getTechnologyMaster
 * relies on technologyId being a TechnologiesMaster constant name.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.cloud.CompatibilityRules;
import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumMap;
import java.util.List;
import java.util.stream.Collectors;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnalysisResult extends IndicatorResult<String> {
    protected String technology;
    protected String technologyId;
    protected Integer technoModelVersion;
    protected BusinessDate campaignDate;
    protected List<AlertResult> productionAlerts;
    protected List<AlertResult> adaptabilityAlerts;
    protected List<AlertResult> efficiencyAlerts;
    protected int linesWithLowRisk;
    protected int linesWithMediumRisk;
    protected int linesWithHighRisk;

    /**
     * Raw per-rule cloud details, never serialized directly; getCloudDetailResultsFiltred
     * publishes a subset under the same JSON name.
     */
    @JsonIgnore
    private EnumMap<CompatibilityRules, CloudDetailResults> cloudDetailResults = null;

    public AnalysisResult() {
        super();
    }

    /**
     * Stores the enum's display text as technology and its toString as technologyId.
     * getTechnologyMaster parses technologyId back with valueOf, so the round trip holds only
     * while toString yields the constant name.
     */
    public AnalysisResult(Long applicationId, TechnologiesMaster technologyMaster) {
        super();
        this.applicationId = applicationId;
        this.technology = technologyMaster.getDisplay();
        this.technologyId = technologyMaster.toString();
    }

    /**
     * Copies identity, line counts and model version, and clones the campaign date. The three
     * alert lists stay null, and the cloud detail map is the same object as the source's, so
     * changes to it show in both.
     */
    public AnalysisResult(AnalysisResult toCopy) {
        super(toCopy);
        this.technology = toCopy.technology;
        this.technologyId = toCopy.technologyId;
        this.technoModelVersion = toCopy.technoModelVersion;
        this.applicationId = toCopy.applicationId;
        this.linesWithHighRisk = toCopy.linesWithHighRisk;
        this.linesWithMediumRisk = toCopy.linesWithMediumRisk;
        this.linesWithLowRisk = toCopy.linesWithLowRisk;
        this.cloudDetailResults = toCopy.getCloudDetailResults();
        this.campaignDate = toCopy.campaignDate == null ? null : new BusinessDate(toCopy.campaignDate.getDate());
    }

    /**
     * @return the campaignDate
     */
    public final BusinessDate getCampaignDate() {
        return campaignDate;
    }

    /**
     * @param analysisDate
     *            the campaignDate to set
     */
    public final void setCampaignDate(BusinessDate analysisDate) {
        this.campaignDate = analysisDate;
    }

    @Override
    public String getId() {
        // For application 42 and technologyId X this yields "42_X".
        return Long.toString(getApplicationId()) + "_" + getTechnologyId();
    }

    public void setTechnology(String shortName) {
        this.technology = shortName;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnologyId(String technologyId) {
        this.technologyId = technologyId;
    }

    public String getTechnologyId() {
        return technologyId;
    }

    public TechnologiesMaster getTechnologyMaster() {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when technologyId is null.
        return TechnologiesMaster.valueOf(technologyId);
    }

    public List<AlertResult> getProductionAlerts() {
        return productionAlerts;
    }

    public void setProductionAlerts(List<AlertResult> productionAlerts) {
        this.productionAlerts = productionAlerts;
    }

    public List<AlertResult> getAdaptabilityAlerts() {
        return adaptabilityAlerts;
    }

    public void setAdaptabilityAlerts(List<AlertResult> adaptabilityAlerts) {
        this.adaptabilityAlerts = adaptabilityAlerts;
    }

    public void setEfficiencyAlerts(List<AlertResult> efficiencyAlerts) {
        this.efficiencyAlerts = efficiencyAlerts;
    }

    public List<AlertResult> getEfficiencyAlerts() {
        return efficiencyAlerts;
    }

    public void setLinesWithLowRisk(int linesWithLowRisk) {
        this.linesWithLowRisk = linesWithLowRisk;
    }

    public int getLinesWithLowRisk() {
        return linesWithLowRisk;
    }

    public void setLinesWithMediumRisk(int linesWithMediumRisk) {
        this.linesWithMediumRisk = linesWithMediumRisk;
    }

    public int getLinesWithMediumRisk() {
        return linesWithMediumRisk;
    }

    public void setLinesWithHighRisk(int linesWithHighRisk) {
        this.linesWithHighRisk = linesWithHighRisk;
    }

    public int getLinesWithHighRisk() {
        return linesWithHighRisk;
    }

    public EnumMap<CompatibilityRules, CloudDetailResults> getCloudDetailResults() {
        return cloudDetailResults;
    }

    /**
     * @param cloudDetailResults
     *            the cloudDetailResults to set
     */
    public void setCloudDetailResults(EnumMap<CompatibilityRules, CloudDetailResults> cloudDetailResults) {
        this.cloudDetailResults = cloudDetailResults;
    }

    /**
     * Serialized cloud details, keeping only those with a blocker, a booster or
     * alerts
     */
    @JsonProperty("cloudDetailResults")
    public EnumMap<CompatibilityRules, CloudDetailResults> getCloudDetailResultsFiltred() {
        // Returns null when no details were set, and an empty EnumMap, which is still serialized,
        // when none pass the filter.
        EnumMap<CompatibilityRules, CloudDetailResults> cloudDetailResultsFiltred = null;
        if (cloudDetailResults != null) {
            // A detail is kept if its blocker or booster is non-zero or it has at least one alert;
            // blocker 0, booster 0 and 0 alerts is dropped, while booster -1 is kept. Entries are
            // re-keyed by each detail's own compatibility rule, so two details reporting the same
            // rule throw IllegalArgumentException, and the EnumMap keeps rule declaration order.
            cloudDetailResultsFiltred = cloudDetailResults.values().stream()
                    .filter(cloudDetail -> cloudDetail.getCloudBlocker() != 0
                            || cloudDetail.getCloudBooster() != 0
                            || cloudDetail.getCloudAlertCounter() > 0)
                    .collect(Collectors.toMap(CloudDetailResults::getCompatibilityRule, r -> r,
                            (l, r) -> {
                                throw new IllegalArgumentException("Duplicate keys " + l + "and " + r + ".");
                            }, () -> {
                                return new EnumMap<>(CompatibilityRules.class);
                            }));
        }
        return cloudDetailResultsFiltred;
    }

    @Override
    @JsonIgnore
    public boolean hasCloudReadySurvey() {
        // Always throws, because a technology-level result never carries a survey; ask this only
        // of application-level results.
        throw new UnsupportedOperationException("There can be no campaign on a technology");
    }

    @Override
    public boolean hasCloudReadyScan() {
        // Depends only on whether the inherited cloud-ready scan value is non-null.
        return getCloudReadyScan() != null;
    }

    /**
     * @return the technoModelVersion
     */
    public Integer getTechnoModelVersion() {
        return technoModelVersion;
    }

    /**
     * @param technoModelVersion the technoModelVersion to set
     */
    public void setTechnoModelVersion(Integer technoModelVersion) {
        this.technoModelVersion = technoModelVersion;
    }

}
