/*
 * Links a metric to a survey as one question, with required and enabled flags and a position.
 * NON_NULL leaves unset fields, such as a missing metric, out of the JSON.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question
{
    private Long surveyId;
    private Long metricId;
    /**
     * A new question is optional and enabled until these are set otherwise.
     */
    private boolean required = false;
    private boolean enabled = true;
    private int position;
    private Metric metric;


    /**
     * @return the survey id (0 when unset) and the metric id, joined by '_'
     */
    public String getId()
    {
        // For example, survey 3 and metric 12 give "3_12". metricId must be set first, because
        // unboxing a null Long throws NullPointerException.
        return Long.toString(surveyId == null ? 0 : surveyId) + '_' + Long.toString(metricId);
    }
    
    public void setSurveyId(long id)
    {
        this.surveyId =id;
    }
    
    /**
     * An unset survey reads as -1 here, but as 0 inside getId.
     */
    public long getSurveyId(){ return surveyId == null ? -1 : surveyId; }


    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }
    
    public long getMetricId()
    {
        // Throws NullPointerException while metricId is unset, since the null Long is unboxed.
        return this.metricId;
    }


    public void setRequired(boolean required)
    {
        this.required = required;
    }
    
    public boolean isRequired(){ return this.required; }

    public Metric getMetric()
    {
        return metric;
    }

    public void setMetric(Metric metric)
    {
        this.metric = metric;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
    
}
