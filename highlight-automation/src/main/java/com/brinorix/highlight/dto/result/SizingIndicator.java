/*
 * Holds size counts in code lines and files, for totals, added and modified code, plus their
 * benchmark quartiles; all nullable and null until assigned.
 */
package com.brinorix.highlight.dto.result;

public class SizingIndicator {
    // --- SIZING ---
    protected Integer numberOfCodeLines;
    protected Integer numberOfFiles;
    protected Integer numberOfCodeLinesAdded;
    protected Integer numberOfFilesAdded;
    protected Integer numberOfCodeLinesModified;
    protected Integer numberOfFilesModified;
    protected Integer numberOfCodeLinesBenchQuartile;
    protected Integer numberOfFilesBenchQuartile;
}
