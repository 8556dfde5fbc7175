/*
 * Filter for survey metric values by a single metric id, a single metric tag id or a list of tag
 * ids. Jackson omits any field left null, so only the criteria actually set appear in the JSON.
 */
package com.brinorix.highlight.survey.metricvalue;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SurveyMetricFilter {
    private Long metricId;
    private Long metricTagId;
    private List<Long> metricTagsId;

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    public Long getMetricTagId() {
        return metricTagId;
    }

    public void setMetricTagId(Long metricTagId) {
        this.metricTagId = metricTagId;
    }

    public List<Long> getMetricTagsId() {
        return metricTagsId;
    }

    public void setMetricTagsId(List<Long> metricTagsId) {
        this.metricTagsId = metricTagsId;
    }
}
