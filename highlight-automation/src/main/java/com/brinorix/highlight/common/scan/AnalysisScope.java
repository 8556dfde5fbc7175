/*
 * Declares three analysis scope constants whose lowercase names serve as their text.
 */
package com.brinorix.highlight.common.scan;

public enum AnalysisScope {
	all, added, modified;
}
