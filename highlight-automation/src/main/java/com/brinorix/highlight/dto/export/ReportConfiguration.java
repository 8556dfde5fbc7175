/*
 * Holds a report's output mode and, for each ReportFormat, a SelectionSet of options, kept in an
 * EnumMap that iterates in format declaration order.
 */
package com.brinorix.highlight.dto.export;

import com.brinorix.highlight.business.SelectionSet;

import java.util.EnumMap;

public class ReportConfiguration {
    private EnumMap<ReportFormat,SelectionSet<ReportConfigurationOption>> optionSelector;
    private ReportFormat mode;

    public ReportConfiguration(){
        // The map starts empty rather than null. The getter returns the live map, so callers'
        // edits apply directly, and the setter replaces the whole map.
        this.optionSelector = new EnumMap<>(ReportFormat.class);
    }

    public EnumMap<ReportFormat, SelectionSet<ReportConfigurationOption>> getSectionSelector() {
        return optionSelector;
    }

    public void setSectionSelector(EnumMap<ReportFormat, SelectionSet<ReportConfigurationOption>> optionSelector) {
        this.optionSelector= optionSelector;
    }

    public ReportFormat getMode() {
        return mode;
    }

    public void setMode(ReportFormat mode) {
        this.mode = mode;
    }
}
