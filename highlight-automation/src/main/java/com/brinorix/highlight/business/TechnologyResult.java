/*
 * Groups analysis results under one technology, taking the display name and agent id from the
 * given TechnologiesMaster and collecting results through addApplications.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.TechnologiesMaster;

import java.util.ArrayList;
import java.util.List;

public class TechnologyResult {


    private final String name;
    private final String id;
    private final List<AnalysisResult> applications;

    public TechnologyResult(TechnologiesMaster technology) {
		super();
		this.name = technology.getDisplay();
		this.applications = new ArrayList<AnalysisResult>();
		this.id = technology.getAgentId();
	}

	public void addApplications(AnalysisResult analysisResult) {
		this.applications.add(analysisResult);
	}

	/**
	 * Returns the live list, so results added later appear in it.
	 */
	public List<AnalysisResult> getApplications() {
		return applications;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
