/*
 * Maps csv group labels to group types; getFromCsvValue matches ignoring case, so "PATTERNGROUP"
 * gives FORMULA_ITEM, and an unknown or null label gives null.
 */
package com.brinorix.highlight.common.keywordscan;

public enum KeywordScanGroupType {
    KEYWORD_ITEM("keywordGroup"),
    FORMULA_ITEM("patternGroup");

    String csvValue = null;

    KeywordScanGroupType(String csvValue) {
        this.csvValue = csvValue;
    }

    public static KeywordScanGroupType getFromCsvValue(String csvValue) {
        for (KeywordScanGroupType value : KeywordScanGroupType.values()) {
            if (value.csvValue.equalsIgnoreCase(csvValue)) {
                return value;
            }
        }
        return null;
    }
}
