/*
 * Result record for one scope at one business date, grouping the sizing, health and cloud
 * indicators with standalone figures such as technical debt, backfired function points and
 * business value. Jackson leaves null fields out of the JSON, and the COCOMO values are written
 * flat into this same object instead of under a nested key.
 */
package com.brinorix.highlight.dto.result;

import com.brinorix.highlight.business.BusinessDate;
import com.brinorix.highlight.business.CocomoResult;
import com.brinorix.highlight.business.Efficiency;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GenericResult {

    private ResultScope resultScope;
    private Long scopeId;
    private BusinessDate date;
    /**
     * Primitive flags cannot be null and default to false.
     */
    protected boolean hasCloudReadySurvey;
    protected boolean hasCloudReadyScan;

    protected SizingIndicator sizingIndicator;
    protected HealthIndicator healthIndicator;
    protected CloudIndicator cloudIndicator;

    protected Double technicalDebt;
    protected Double backFiredFP;
    protected Double backFiredFPAdded;
    protected Double backFiredFPModified;
    protected Double businessValue;
    protected Double roarIndex;
    @JsonUnwrapped
    protected CocomoResult cocomo;

    /**
     * The COCOMO result is created eagerly so getCocomo returns an object from the start, while
     * every indicator group starts null.
     */
    public GenericResult() {
        cocomo = new CocomoResult();
    }

    public CocomoResult getCocomo() {
        return cocomo;
    }

    /**
     * Starts as an empty map, not null, so NON_NULL filtering does not drop it.
     */
    protected Map<String, Map<String, Efficiency>> efficiencyDetail = new HashMap<>();
}
