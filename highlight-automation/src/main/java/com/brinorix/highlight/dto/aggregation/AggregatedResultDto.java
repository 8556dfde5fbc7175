/*
 * Carries one set of aggregated metrics keyed by the operator given at construction. Every metric
 * is held and returned as Float except the three software health values, which stay Double. Most
 * setters are overloaded on Double, Float, Integer or Long, and the non-Float ones go through the
 * private toFloat helpers, which pass null through and otherwise narrow to float. The fields are
 * protected, so a subclass can write them directly and skip that conversion.
 */
package com.brinorix.highlight.dto.aggregation;

public class AggregatedResultDto {

    /**
     * Fixed at construction and only read by getId; no setter changes it.
     */
    private String operator;

    /**
     * Resiliency, agility and elegance each come in total, Added and Modified forms, and every one
     * of them can be set from either Double or Float.
     */
    protected Float softwareResiliency;
    protected Float softwareAgility;
    protected Float softwareElegance;
    protected Float softwareResiliencyAdded;
    protected Float softwareAgilityAdded;
    protected Float softwareEleganceAdded;
    protected Float softwareResiliencyModified;
    protected Float softwareAgilityModified;
    protected Float softwareEleganceModified;
    /**
     * The health values are kept as Double and set without conversion, unlike the other scores, so
     * they keep full double precision.
     */
    protected Double softwareHealth;
    protected Double softwareHealthAdded;
    protected Double softwareHealthModified;
    /**
     * Counts are kept as float, so whole numbers above 16,777,216 may be rounded when they are set
     * from Integer, Long or Double.
     */
    protected Float numberOfCodeLines;
    protected Float numberOfFiles;
    protected Float numberOfCodeLinesAdded;
    protected Float numberOfFilesAdded;
    protected Float numberOfCodeLinesModified;
    protected Float numberOfFilesModified;
    /**
     * technicalDebt, businessValue and every cloud field have only a Double setter, which narrows
     * through toFloat(Double).
     */
    protected Float technicalDebt;
    protected Float backFiredFP;
    protected Float backFiredFPAdded;
    protected Float backFiredFPModified;
    protected Float businessValue;
    protected Float cloudReady;
    protected Float cloudReadyScan;
    protected Float cloudReadySurvey;
    protected Float cloudBooster;
    protected Float cloudBlocker;
    protected Float cloudEffort;
    protected Float cloudAlertCounter;
    /**
     * The open-source values have only Float setters and are stored unchanged.
     */
    protected Float openSourceLicense;
    protected Float openSourceObsolescence;
    protected Float openSourceCVE;
    protected Float openSourceSafety;
    /**
     * Set only from Long; for example, a count of 12L is stored as 12.0f.
     */
    protected Float applicationCount;

    public Float getApplicationCount() {
        return applicationCount;
    }

    public void setApplicationCount(Long applicationCount) {
        this.applicationCount = toFloat(applicationCount);
    }

    /**
     * Returns null for null input, so an absent metric stays absent instead of failing on
     * unboxing. Otherwise it narrows: for example, 0.1 becomes the nearest float, and any
     * magnitude beyond Float.MAX_VALUE becomes infinity.
     */
    private Float toFloat(Double val) {
        return val == null ? null : val.floatValue();
    }

    /**
     * An int converts to float exactly up to 16,777,216 in magnitude; larger values round to the
     * nearest float.
     */
    private Float toFloat(Integer val) {
        return val == null ? null : val.floatValue();
    }

    /**
     * Same null rule as the other helpers; a long outside float's exact range rounds, for example
     * 16,777,217L gives 16,777,216f.
     */
    private Float toFloat(Long val) {
        return val == null ? null : val.floatValue();
    }

    /**
     * This is the only constructor, so an operator must always be supplied. A null operator makes
     * getId return statistics_null, because string concatenation prints null.
     */
    public AggregatedResultDto(String operator) {
        this.operator = operator;
    }

    /**
     * Derives the id on each call instead of storing it; for example, operator sum gives
     * statistics_sum.
     */
    public String getId() {
        return "statistics_" + operator;
    }

    public Float getSoftwareResiliency() {
        return softwareResiliency;
    }

    /**
     * Narrows through toFloat(Double). A call with a bare null literal does not compile, because
     * the Double and Float overloads are equally specific, so callers must pass a typed null or a
     * value.
     */
    public void setSoftwareResiliency(Double softwareResiliency) {
        this.softwareResiliency = toFloat(softwareResiliency);
    }

    /**
     * Stores the Float as given, without conversion.
     */
    public void setSoftwareResiliency(Float softwareResiliency) {
        this.softwareResiliency = softwareResiliency;
    }

    public Float getSoftwareAgility() {
        return softwareAgility;
    }

    public void setSoftwareAgility(Double softwareAgility) {
        this.softwareAgility = toFloat(softwareAgility);
    }

    public void setSoftwareAgility(Float softwareAgility) {
        this.softwareAgility = softwareAgility;
    }

    public Float getSoftwareElegance() {
        return softwareElegance;
    }

    public void setSoftwareElegance(Double softwareElegance) {
        this.softwareElegance = toFloat(softwareElegance);
    }

    public void setSoftwareElegance(Float softwareElegance) {
        this.softwareElegance = softwareElegance;
    }

    public Float getNumberOfCodeLines() {
        return numberOfCodeLines;
    }

    /**
     * The Double, Long and Integer overloads all end in toFloat, so the stored count is the same
     * whichever boxed type the caller holds; for example, 250 as Integer, Long or Double yields
     * 250.0f.
     */
    public void setNumberOfCodeLines(Double numberOfCodeLines) {
        this.numberOfCodeLines = toFloat(numberOfCodeLines);
    }

    public void setNumberOfCodeLines(Long numberOfCodeLines) {
        this.numberOfCodeLines = toFloat(numberOfCodeLines);
    }

    public void setNumberOfCodeLines(Integer numberOfCodeLines) {
        this.numberOfCodeLines = toFloat(numberOfCodeLines);
    }

    public Float getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(Double numberOfFiles) {
        this.numberOfFiles = toFloat(numberOfFiles);
    }

    public void setNumberOfFiles(Long numberOfFiles) {
        this.numberOfFiles = toFloat(numberOfFiles);
    }

    public void setNumberOfFiles(Integer numberOfFiles) {
        this.numberOfFiles = toFloat(numberOfFiles);
    }

    public Float getTechnicalDebt() {
        return technicalDebt;
    }

    public void setTechnicalDebt(Double technicalDebt) {
        this.technicalDebt = toFloat(technicalDebt);
    }

    public Float getBackFiredFP() {
        return backFiredFP;
    }

    /**
     * The Double overload narrows, and the Float overload below stores directly. The Added and
     * Modified forms accept only Double.
     */
    public void setBackFiredFP(Double backFiredFP) {
        this.backFiredFP = toFloat(backFiredFP);
    }

    public void setBackFiredFP(Float backFiredFP) {
        this.backFiredFP = backFiredFP;
    }

    public Float getBusinessValue() {
        return businessValue;
    }

    public void setBusinessValue(Double businessValue) {
        this.businessValue = toFloat(businessValue);
    }

    public Float getCloudReady() {
        return cloudReady;
    }

    /**
     * A value such as 0.75 narrows to the nearest float, 0.75f, which here is exact because 0.75
     * is a binary fraction.
     */
    public void setCloudReady(Double cloudReady) {
        this.cloudReady = toFloat(cloudReady);
    }

    public Float getCloudReadyScan() {
        return cloudReadyScan;
    }

    public void setCloudReadyScan(Double cloudReadyScan) {
        this.cloudReadyScan = toFloat(cloudReadyScan);
    }

    public Float getCloudBooster() {
        return cloudBooster;
    }

    public void setCloudBooster(Double cloudBooster) {
        this.cloudBooster = toFloat(cloudBooster);
    }

    public Float getCloudEffort() {
        return cloudEffort;
    }

    public void setCloudEffort(Double cloudEffort) {
        this.cloudEffort = toFloat(cloudEffort);
    }

    public Float getCloudReadySurvey() {
        return cloudReadySurvey;
    }

    public void setCloudReadySurvey(Double cloudReadySurvey) {
        this.cloudReadySurvey = toFloat(cloudReadySurvey);
    }

    /**
     * Getter and setters for the open-source values pass the Float through untouched, so a null
     * set here is returned as null.
     */
    public Float getOpenSourceLicense() {
        return openSourceLicense;
    }

    public void setOpenSourceLicense(Float openSourceLicense) {
        this.openSourceLicense = openSourceLicense;
    }

    public Float getOpenSourceObsolescence() {
        return openSourceObsolescence;
    }

    public void setOpenSourceObsolescence(Float openSourceObsolescence) {
        this.openSourceObsolescence = openSourceObsolescence;
    }

    public Float getOpenSourceCVE() {
        return openSourceCVE;
    }

    public void setOpenSourceCVE(Float openSourceCVE) {
        this.openSourceCVE = openSourceCVE;
    }

    public void setOpenSourceSafety(Float openSourceSafety) {
        this.openSourceSafety = openSourceSafety;
    }

    public Float getOpenSourceSafety() {
        return openSourceSafety;
    }

    /**
     * Returned exactly as stored, with no float narrowing at any step.
     */
    public Double getSoftwareHealth() {
        return softwareHealth;
    }

    public void setSoftwareHealth(Double softwareHealth) {
        this.softwareHealth = softwareHealth;
    }

    public Float getSoftwareResiliencyAdded() {
        return softwareResiliencyAdded;
    }

    /**
     * Each Added or Modified score has a Double setter here and a Float overload further down, and
     * both write the same field.
     */
    public void setSoftwareResiliencyAdded(Double softwareResiliencyAdded) {
        this.softwareResiliencyAdded = toFloat(softwareResiliencyAdded);
    }

    public Float getSoftwareAgilityAdded() {
        return softwareAgilityAdded;
    }

    public void setSoftwareAgilityAdded(Double softwareAgilityAdded) {
        this.softwareAgilityAdded = toFloat(softwareAgilityAdded);
    }

    public Float getSoftwareEleganceAdded() {
        return softwareEleganceAdded;
    }

    public void setSoftwareEleganceAdded(Double softwareEleganceAdded) {
        this.softwareEleganceAdded = toFloat(softwareEleganceAdded);
    }

    public Float getSoftwareResiliencyModified() {
        return softwareResiliencyModified;
    }

    public void setSoftwareResiliencyModified(Double softwareResiliencyModified) {
        this.softwareResiliencyModified = toFloat(softwareResiliencyModified);
    }

    public Float getSoftwareAgilityModified() {
        return softwareAgilityModified;
    }

    public void setSoftwareAgilityModified(Double softwareAgilityModified) {
        this.softwareAgilityModified = toFloat(softwareAgilityModified);
    }

    public Float getSoftwareEleganceModified() {
        return softwareEleganceModified;
    }

    public void setSoftwareEleganceModified(Double softwareEleganceModified) {
        this.softwareEleganceModified = toFloat(softwareEleganceModified);
    }

    /**
     * Like softwareHealth, the Added and Modified health values keep Double in both getter and
     * setter.
     */
    public Double getSoftwareHealthAdded() {
        return softwareHealthAdded;
    }

    public void setSoftwareHealthAdded(Double softwareHealthAdded) {
        this.softwareHealthAdded = softwareHealthAdded;
    }

    public Double getSoftwareHealthModified() {
        return softwareHealthModified;
    }

    public void setSoftwareHealthModified(Double softwareHealthModified) {
        this.softwareHealthModified = softwareHealthModified;
    }

    public Float getNumberOfCodeLinesAdded() {
        return numberOfCodeLinesAdded;
    }

    /**
     * This Double setter has Integer and Long overloads further down, and all of them narrow into
     * the same float field.
     */
    public void setNumberOfCodeLinesAdded(Double numberOfCodeLinesAdded) {
        this.numberOfCodeLinesAdded = toFloat(numberOfCodeLinesAdded);
    }

    public Float getNumberOfFilesAdded() {
        return numberOfFilesAdded;
    }

    public void setNumberOfFilesAdded(Double numberOfFilesAdded) {
        this.numberOfFilesAdded = toFloat(numberOfFilesAdded);
    }

    public Float getNumberOfCodeLinesModified() {
        return numberOfCodeLinesModified;
    }

    public void setNumberOfCodeLinesModified(Double numberOfCodeLinesModified) {
        this.numberOfCodeLinesModified = toFloat(numberOfCodeLinesModified);
    }

    public Float getNumberOfFilesModified() {
        return numberOfFilesModified;
    }

    public void setNumberOfFilesModified(Double numberOfFilesModified) {
        this.numberOfFilesModified = toFloat(numberOfFilesModified);
    }

    public Float getBackFiredFPAdded() {
        return backFiredFPAdded;
    }

    public void setBackFiredFPAdded(Double backFiredFPAdded) {
        this.backFiredFPAdded = toFloat(backFiredFPAdded);
    }

    public Float getBackFiredFPModified() {
        return backFiredFPModified;
    }

    public void setBackFiredFPModified(Double backFiredFPModified) {
        this.backFiredFPModified = toFloat(backFiredFPModified);
    }

    /**
     * These Float overloads store directly and overwrite whatever a Double setter wrote to the
     * same field.
     */
    public void setSoftwareResiliencyAdded(Float softwareResiliencyAdded) {
        this.softwareResiliencyAdded = softwareResiliencyAdded;
    }

    public void setSoftwareAgilityAdded(Float softwareAgilityAdded) {
        this.softwareAgilityAdded = softwareAgilityAdded;
    }

    public void setSoftwareEleganceAdded(Float softwareEleganceAdded) {
        this.softwareEleganceAdded = softwareEleganceAdded;
    }

    public void setSoftwareResiliencyModified(Float softwareResiliencyModified) {
        this.softwareResiliencyModified = softwareResiliencyModified;
    }

    public void setSoftwareAgilityModified(Float softwareAgilityModified) {
        this.softwareAgilityModified = softwareAgilityModified;
    }

    public void setSoftwareEleganceModified(Float softwareEleganceModified) {
        this.softwareEleganceModified = softwareEleganceModified;
    }

    /**
     * Integer overloads for the Added and Modified counts; toFloat(Integer) keeps a null as null.
     */
    public void setNumberOfCodeLinesAdded(Integer numberOfCodeLinesAdded) {
        this.numberOfCodeLinesAdded = toFloat(numberOfCodeLinesAdded);
    }

    public void setNumberOfFilesAdded(Integer numberOfFilesAdded) {
        this.numberOfFilesAdded = toFloat(numberOfFilesAdded);
    }

    public void setNumberOfCodeLinesModified(Integer numberOfCodeLinesModified) {
        this.numberOfCodeLinesModified = toFloat(numberOfCodeLinesModified);
    }

    public void setNumberOfFilesModified(Integer numberOfFilesModified) {
        this.numberOfFilesModified = toFloat(numberOfFilesModified);
    }

    /**
     * Long overloads: counts above 16,777,216 may be stored as a nearby float instead of the exact
     * value.
     */
    public void setNumberOfCodeLinesAdded(Long numberOfCodeLinesAdded) {
        this.numberOfCodeLinesAdded = toFloat(numberOfCodeLinesAdded);
    }

    public void setNumberOfFilesAdded(Long numberOfFilesAdded) {
        this.numberOfFilesAdded = toFloat(numberOfFilesAdded);
    }

    public void setNumberOfCodeLinesModified(Long numberOfCodeLinesModified) {
        this.numberOfCodeLinesModified = toFloat(numberOfCodeLinesModified);
    }

    public void setNumberOfFilesModified(Long numberOfFilesModified) {
        this.numberOfFilesModified = toFloat(numberOfFilesModified);
    }

    public Float getCloudBlocker() {
        return cloudBlocker;
    }

    /**
     * Narrowed through toFloat(Double), like the other cloud values.
     */
    public void setCloudBlocker(Double cloudBlocker) {
        this.cloudBlocker = toFloat(cloudBlocker);
    }

    public Float getCloudAlertCounter() {
        return cloudAlertCounter;
    }

    /**
     * A counter that is set from Double and stored as Float: for example, 3.0 stays 3.0f, and
     * whole values stay exact up to 16,777,216.
     */
    public void setCloudAlertCounter(Double cloudAlertCounter) {
        this.cloudAlertCounter = toFloat(cloudAlertCounter);
    }
}
