/*
 * Holds health scores for resiliency, agility, elegance and open-source safety: overall values as
 * Double, added and modified variants as Float, and benchmark quartiles as Integer. Every field is
 * a nullable wrapper left null until assigned.
 */
package com.brinorix.highlight.dto.result;

public class HealthIndicator {
    protected Double softwareResiliency;
    protected Double softwareAgility;
    protected Double softwareElegance;
    protected Float softwareResiliencyAdded;
    protected Float softwareAgilityAdded;
    protected Float softwareEleganceAdded;
    protected Float softwareResiliencyModified;
    protected Float softwareAgilityModified;
    protected Float softwareEleganceModified;
    protected Double openSourceSafety;

    protected Integer resiliencyBenchQuartile;
    protected Integer agilityBenchQuartile;
    protected Integer eleganceBenchQuartile;
    protected Integer softwareHealthBenchQuartile;
    protected Integer openSourceSafetyBenchQuartile;
}
