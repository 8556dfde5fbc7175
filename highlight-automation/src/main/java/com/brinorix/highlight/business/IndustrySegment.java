/*
 * Fixed set of industry segments, with Other as the constant for a segment not named here.
 */
package com.brinorix.highlight.business;

public enum IndustrySegment {
    Automotive,
    ConsumerAndPackagedGoods,
    Energy,
    FinancialServices,
    Government,
    Healthcare,
    Insurance,
    ITAndBusinessConsulting,
    Manufacturing,
    Media,
    Other,
    Pharmaceuticals,
    Retail,
    SoftwareISV,
    TechnologyHardware,
    Telecommunications,
    Transportation,
    Travel,
    Utilities
}
