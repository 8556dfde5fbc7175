/*
 * Plain holder of cloud-readiness figures: scores as Double, an alert counter, benchmark quartiles
 * as Float and an effort as Long, all nullable and null until assigned.
 */
package com.brinorix.highlight.dto.result;

public class CloudIndicator {
    // --- CLOUD ---
    protected Double cloudReady;
    protected Double cloudReadySurvey;
    protected Double cloudReadyScan;
    protected Double cloudBooster;
    protected Double cloudBlocker;
    protected Integer cloudAlertCounter;
    protected Float cloudReadyBenchQuartile;
    protected Float cloudReadySurveyBenchQuartile;
    protected Float cloudReadyScanBenchQuartile;
    protected Long cloudEffort;
}
