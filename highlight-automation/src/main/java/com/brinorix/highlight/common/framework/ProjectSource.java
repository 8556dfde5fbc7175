/*
 * Tags where a project was found; addSource keeps the tag when both sides match and otherwise
 * gives scaAndFramework, e.g. sca plus framework.
 */
package com.brinorix.highlight.common.framework;

public enum ProjectSource {

    sca("Scan"), framework("Dependency"), scaAndFramework("Scan & Dependency");

    private String display;

    private ProjectSource(String display) {
        this.display = display;
    }

    public ProjectSource addSource(ProjectSource projectSource) {
        if (projectSource.equals(this)) return this;
        return scaAndFramework;
    }


    public String getDisplay() {
        return display;
    }
}
