/*
 * Platforms a rule can target, each with a display label; only CloudFoundry's label differs from
 * its name.
 */
package com.brinorix.highlight.common.cloud;

public enum RulePlatform {
    Azure("Azure"),
    AWS("AWS"),
    CloudFoundry("VMWare Tanzu"),
    GCP("GCP");

    private String label;

    RulePlatform(String s) {
        this.label = s;
    }

    public String getLabel() {
        return label;
    }
}
