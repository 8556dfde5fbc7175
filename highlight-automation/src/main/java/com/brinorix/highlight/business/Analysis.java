/*
 * Describes one analysis run: the analysed file and technology, file and code-line counts,
 * contributor, date, status and type, plus an optional aggregation failure reason. The failure
 * message and warning level are derived on demand from the AnalysisFailureReason, so setting the
 * reason is the only way to change what their getters return. Plain setters fill the object, and
 * no range or call order is checked.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.result.AnalysisType;
import com.brinorix.highlight.common.scan.AnalysisFailureReason;
import com.brinorix.highlight.common.scan.AnalysisStatus;

public class Analysis {
    private String analysisFile = null;
    private String technology;
    private int numberOfFiles = 0;
    private long id;
    /**
     * Links this analysis to its application result; it stays zero until set.
     */
    private long applicationResultId;
    private int numberOfCodeLines = 0;
    /**
     * Null means no aggregation failure; both derived getters below then fall back, to a null
     * message and a false level.
     */
    private AnalysisFailureReason aggregationFailureReason = null;
    private String aggregationFailureReasonMessage;
    private boolean aggregationFailureLevel;
    private String contributorFullName;
    private BusinessDate analysisDate = null;
    private AnalysisStatus status;
    private AnalysisType type;

    /**
     * Without an explicit type the analysis starts as AnalysisType.UNKNOWN, so getType returns
     * null only after setType(null).
     */
    public Analysis() {
        super();
        this.type = AnalysisType.UNKNOWN;
    }

    /**
     * Takes the type as given, including null.
     */
    public Analysis(AnalysisType type) {
        super();
        this.type = type;
    }

    public void setAnalysisFile(String analysisFile) {
        this.analysisFile = analysisFile;
    }

    public String getAnalysisFile() {
        return this.analysisFile;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getTechnology() {
        return this.technology;
    }

    /**
     * @return the numberOfCodeLines
     */
    public int getNumberOfCodeLines() {
        return numberOfCodeLines;
    }

    /**
     * @param numberOfCodeLines
     *            the numberOfCodeLines to set
     */
    public void setNumberOfCodeLines(int numberOfCodeLines) {
        this.numberOfCodeLines = numberOfCodeLines;
    }

    /**
     * @return the numberOfFiles
     */
    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    /**
     * @param numberOfFiles
     *            the numberOfFiles to set
     */
    public void setNumberOfFiles(int numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public long getId() {
        return this.id;
    }

    public void setContributorFullName(String contributor) {
        this.contributorFullName = contributor;
    }

    public String getContributorFullName() {
        return contributorFullName;
    }

    /**
     * @return the analysisDate
     */
    public BusinessDate getAnalysisDate() {
        return analysisDate;
    }

    /**
     * @param analysisDate
     *            the analysisDate to set
     */
    public void setAnalysisDate(BusinessDate analysisDate) {
        this.analysisDate = analysisDate;
    }

    /**
     * @return the status
     */
    public AnalysisStatus getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(AnalysisStatus status) {
        this.status = status;
    }

    /**
     * @return the aggregationFailureReason
     */
    public AnalysisFailureReason getAggregationFailureReason() {
        return aggregationFailureReason;
    }

    /**
     * @param aggregationFailureReason
     *            the aggregationFailureReason to set
     */
    public void setAggregationFailureReason(AnalysisFailureReason aggregationFailureReason) {
        this.aggregationFailureReason = aggregationFailureReason;
    }

    /**
     * @return the type
     */
    public AnalysisType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(AnalysisType type) {
        this.type = type;
    }

    /**
     * @return the applicationResultId
     */
    public long getApplicationResultId() {
        return applicationResultId;
    }

    /**
     * @param applicationResultId the applicationResultId to set
     */
    public void setApplicationResultId(long applicationResultId) {
        this.applicationResultId = applicationResultId;
    }
    
    /**
     * Asks the reason for its message instead of reading the aggregationFailureReasonMessage
     * field; a null reason yields null.
     */
    public String getAggregationFailureReasonMessage() {
    	return aggregationFailureReason == null ? null : aggregationFailureReason.getMessage();
    }
    
    /**
     * Returns false when there is no failure reason, otherwise the reason's own warning flag; the
     * aggregationFailureLevel field is not consulted.
     */
    public Boolean getAggregationFailureLevel() {
    	return aggregationFailureReason == null ? false : aggregationFailureReason.getWarning();
    }

}
