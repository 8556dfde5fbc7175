/*
 * Lists analysis failure reasons, each with a message key and a warning flag. A true flag marks a
 * reason as non-blocking, and getBlockingFailures collects the reasons whose flag is false.
 */
package com.brinorix.highlight.common.scan;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum AnalysisFailureReason{
	UNEXPECTED("highlight.desktop.upload.processing.problem",false),
	BETA_CSV("highlight.desktop.upload.version.beta",false),
	DUPLICATE("highlight.desktop.upload.version.duplicate",true),
	INCOMPATIBILITY("highlight.server.client.upload.version.incompatibility",false),
	NO_RESULT("highlight.desktop.upload.processing.empty",true),
	NO_CODELINES("highlight.desktop.upload.processing.nocodeline",true),
	UNKNOWN_TECHNO("highlight.desktop.upload.processing.unknowntechno",false),
	TWO_TECHNOS("highlight.desktop.upload.processing.twotechnos",false),
	INVALID_CSV("highlight.desktop.upload.processing.invalidcsv",false),
	CSV_TO_OLD_FOR_TECHNO("highlight.desktop.upload.processing.csvtooold",false),
	TECHNOLOGY_SCAN_NOT_FOUND("highlight.desktop.upload.processing.technoscannotfound",true),
	/**
	 * Shares INVALID_CSV's message key, so both reasons resolve to the same message.
	 */
	UNKNOWN_METAINFO("highlight.desktop.upload.processing.invalidcsv",false);

	private final String message;
	/**
	 * When this is true, AnalysisStatus.aggregate turns a Fail into CompleteWithWarning rather
	 * than Fail.
	 */
	private boolean warning;
	AnalysisFailureReason(String message, boolean warning) {
		this.message = message;
		this.warning = warning;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public boolean getWarning() {
		return this.warning;
	}


	/**
	 * Returns a new list of every reason whose warning is false, in declaration order, so
	 * UNEXPECTED, BETA_CSV and INCOMPATIBILITY come first.
	 */
	public static List<AnalysisFailureReason> getBlockingFailures(){
		return Stream.of(AnalysisFailureReason.values()).filter(f-> f.getWarning()==false).collect(Collectors.toList());
	}
}
