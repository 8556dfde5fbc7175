/*
 * Immutable pair of a Criticality and an Integer impact, both fixed at construction; the
 * constructor accepts null for either.
 */
package com.brinorix.highlight.common.cloud;

public class ContainerizationConfiguration {

    private final Integer impact;
    private final Criticality criticality;

    public ContainerizationConfiguration(Criticality criticality, Integer impact) {
        this.criticality = criticality;
        this.impact = impact;
    }

    public Integer getImpact() {
        return impact;
    }

    public Criticality getCriticality() {
        return criticality;
    }
}
