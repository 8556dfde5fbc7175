/*
 * Maps analysis result kinds to a display label and a code for the analysis table, and resolves a
 * kind from a section header string.
 */
package com.brinorix.highlight.common.result;

public enum AnalysisType {
	UNKNOWN("unknown",null),
	SCAN("scan","HLP"),
	FRAMEWORK("framework","FWK"),
	CLOUDREADY("Cloud Ready","AZU"),
	KEYWORD("Analysis Keywords","KWD"),
	SHAFILE("Files for components","SCA");
	
	private String display;
	// analysis type define in the analysis table
	private String analysisTableType;
	
	AnalysisType(String display, String analysisTableType) {
		this.display = display;
		this.analysisTableType = analysisTableType;
	}
	
	public String getDisplay() {
		return this.display;
	}
	
	public String getAnalysisTableType() {
		return this.analysisTableType;
	}
	
	/**
	 * Trims the header and compares it case-insensitively. Only the keyword header is a prefix
	 * test, so "#KeywordScan extra" gives KEYWORD. Null or any other text gives UNKNOWN, whose
	 * table code is null.
	 */
	public static AnalysisType fromHeader(String header) {
		if (header != null) {
			header = header.trim();
			if (header.equalsIgnoreCase("#Info"))
				return SCAN;
			else if (header.equalsIgnoreCase("#Framework"))
				return FRAMEWORK;
			else if (header.toLowerCase().startsWith("#keywordscan"))
				return KEYWORD;
			else if (header.equalsIgnoreCase("#CloudReady"))
				return CLOUDREADY;
			else if (header.equalsIgnoreCase("#BinaryLibSha") || header.equalsIgnoreCase("#ThirdParties"))
				return SHAFILE;
		}
		return UNKNOWN;
	}
}
