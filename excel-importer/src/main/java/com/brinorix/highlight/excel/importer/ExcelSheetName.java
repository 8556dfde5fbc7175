/*
 * Constant names double as sheet names, looked up through name().
 */
package com.brinorix.highlight.excel.importer;

public enum ExcelSheetName {
    Domains,
    Users,
    Applications
}
