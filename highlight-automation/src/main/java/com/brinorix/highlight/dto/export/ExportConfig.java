/*
 * Carries an export request's application selector and the set of report options to apply. Both
 * fields start null, and the getters return the stored references themselves.
 */
package com.brinorix.highlight.dto.export;

import com.brinorix.highlight.business.ApplicationResultsSelector;

import java.util.Set;

public class ExportConfig {
    private ApplicationResultsSelector selector = null;
    private Set<ReportConfigurationOption> reportConfig = null;

    public ApplicationResultsSelector getSelector() {
        return selector;
    }

    public void setSelector(ApplicationResultsSelector selector) {
        this.selector = selector;
    }

    public Set<ReportConfigurationOption> getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(Set<ReportConfigurationOption> reportConfig) {
        this.reportConfig = reportConfig;
    }
}
