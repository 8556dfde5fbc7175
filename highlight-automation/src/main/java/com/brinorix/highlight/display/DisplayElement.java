/*
 * Declares the display elements that a configuration can hide, as a tree at most two levels deep.
 * Each constant gives its parent (null at the top), whether it is selectable and whether it is a
 * main group. Every parent used is itself a top-level constant, so no element sits more than one
 * level below the root. Only menuDashboard and applicationDetail are main groups.
 */
package com.brinorix.highlight.display;

public enum DisplayElement {

    logo(null, true, false),
    menuHome(null, true, false),
    /**
     * One of the two main groups; the constants listed under it name it as their parent.
     */
    menuDashboard(null, true, true),
        menuRiskMapping(menuDashboard, true, false),
        menuRiskDistribution(menuDashboard, true, false),
        menuThirdParty(menuDashboard, true, false),
        menuFramework(menuDashboard, true, false),
        menuTechDebt(menuDashboard, true, false),
        menuTrends(menuDashboard, true, false),
        menuApplicationsResults(menuDashboard, true, false),
        menuLinks(menuDashboard, true, false),
        menuBusinessValue(menuDashboard, true, false),
        menuCloudMatrix(menuDashboard, true, false),
        menuDemography(menuDashboard, true, false),
        menuKeywordScan(menuDashboard, true, false),
        menuCocomo(menuDashboard, true, false),
        menuCOTS(menuDashboard, true, false),
        menuCustomIndicators(menuDashboard, true, false),
        menuCustomDashboard(menuDashboard, true, false),
        menuCustomSegmentation(menuDashboard, true, false),
    menuManager(null, true, false),
        manageCustomIndicator(menuManager, true, false),
        manageLicense(menuManager, true, false),
        manageComponent(menuManager, true, false),
        manageCloudEffort(menuManager, true, false),
        manageTechnicalDebt(menuManager, true, false),
        manageSegmentation(menuManager, true, false),
    menuScan(null, true, false),
    searchApplication(null, true, false),
    applicationFilter(null, true, false),
    applicationWatchlist(null, true, false),
    userPanel(null, true, false),
    /**
     * The only constant that is not selectable. It is the second main group, and the app entries
     * after it name it as their parent.
     */
    applicationDetail(null, false, true),
        appName(applicationDetail, true, false),
        appTag(applicationDetail, true, false),
        appOverview(applicationDetail, true, false),
            appSurvey(applicationDetail, true, false),
        appHealthDistribution(applicationDetail, true, false),
        appCodeInsights(applicationDetail, true, false),
        appTrends(applicationDetail, true, false),
        appFrameworks(applicationDetail, true, false),
        appCloudReady(applicationDetail, true, false),
        appBenchmark(applicationDetail, true, false),
        appSoftwareComposition(applicationDetail, true, false),
        appKeywords(applicationDetail, true, false);

    /**
     * Set once by the constructor and never changed; the getters only read them.
     */
    private DisplayElement parent;
    private boolean selectable;
    private boolean mainGroup;

    /**
     * A parent must be declared above its children, because Java rejects a constant's arguments
     * that refer to a constant declared later.
     */
    DisplayElement(DisplayElement parent, boolean selectable, boolean mainGroup) {
        this.parent = parent;
        this.selectable = selectable;
        this.mainGroup = mainGroup;
    }


    public DisplayElement getParent() {
        return parent;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isMainGroup() {
        return mainGroup;
    }

}
