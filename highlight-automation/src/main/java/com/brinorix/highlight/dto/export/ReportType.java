/*
 * Binds each report kind to the formats it can be produced in, the options a user may pick, and
 * the options that always apply. Application offers every listed section as optional.
 * SingleApplication offers only SendMail and LastResults and makes its six other sections
 * mandatory. BOM pairs SendMail with DependenciesAndCve, and CodeInsight has no options at all.
 */
package com.brinorix.highlight.dto.export;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ReportType {
    Application(Arrays.asList(ReportFormat.CSV, ReportFormat.PPT, ReportFormat.XML), Arrays.asList(ReportConfigurationOption.SendMail,ReportConfigurationOption.LastResults, ReportConfigurationOption.ApplicationIDCard,ReportConfigurationOption.BusinessImpactHealthFactor,ReportConfigurationOption.CloudReadyDetail, ReportConfigurationOption.CloudReadYOverview,ReportConfigurationOption.CodeInsightDetail,ReportConfigurationOption.PortfolioDemographics),Collections.EMPTY_LIST),
    SingleApplication(Arrays.asList(ReportFormat.CSV, ReportFormat.PPT, ReportFormat.XML), Arrays.asList(ReportConfigurationOption.SendMail,ReportConfigurationOption.LastResults), Arrays.asList(ReportConfigurationOption.ApplicationIDCard,ReportConfigurationOption.BusinessImpactHealthFactor,ReportConfigurationOption.CloudReadyDetail, ReportConfigurationOption.CloudReadYOverview,ReportConfigurationOption.CodeInsightDetail,ReportConfigurationOption.PortfolioDemographics)),
    BOM(Arrays.asList(ReportFormat.EXCEL, ReportFormat.CycloneDX,ReportFormat.WORD), Arrays.asList(ReportConfigurationOption.SendMail,ReportConfigurationOption.DependenciesAndCve),Collections.EMPTY_LIST),
    CodeInsight(Arrays.asList(ReportFormat.EXCEL), Collections.EMPTY_LIST,Collections.EMPTY_LIST)
    ;

    ReportType(List supportedFormats, List supportedOptions, List mandatoryOperation){
        this.supportedFormats = supportedFormats;
        this.supportedOptions = supportedOptions;
        this.mandatoryOperation=mandatoryOperation;
    }

    /**
     * This list is raw, but every constant fills it with ReportConfigurationOption values or
     * leaves it empty.
     */
    private final List mandatoryOperation;
    private List<ReportFormat> supportedFormats;
    private List<ReportConfigurationOption> supportedOptions;

    /**
     * The getters hand out the shared lists built by Arrays.asList or Collections.EMPTY_LIST.
     * Adding or removing throws UnsupportedOperationException, and set on an Arrays.asList list
     * changes it for every caller.
     */
    public List<ReportFormat> getSupportedFormats() {
        return supportedFormats;
    }
    public List<ReportConfigurationOption> getSupportedOptions() {
        return supportedOptions;
    }

    public List getMandatoryOperation() {
        return mandatoryOperation;
    }
}
