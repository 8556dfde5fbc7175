/*
 * Holds a logo URL and the set of display elements to hide. With the no-argument constructor, both
 * stay null until their setters run.
 */
package com.brinorix.highlight.display;

import java.util.EnumSet;

public class DisplayConfiguration {

    private String logoUrl;
    private EnumSet<DisplayElement> elementsToHide;

    public DisplayConfiguration() {
    }

    /**
     * Keeps the passed set itself rather than a copy, so later changes to that set show here.
     */
    public DisplayConfiguration(EnumSet<DisplayElement> elementsToHide) {
        this.elementsToHide = elementsToHide;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public EnumSet<DisplayElement> getElementsToHide() {
        return elementsToHide;
    }

    public void setElementsToHide(EnumSet<DisplayElement> elementsToHide) {
        this.elementsToHide = elementsToHide;
    }

}
