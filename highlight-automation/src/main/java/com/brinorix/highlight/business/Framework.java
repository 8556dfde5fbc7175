/*
 * Describes a detected framework: its name, module, technology, license, analysis status, editor,
 * description, a usage count and a set of version strings. Versions arrive as comma-separated text
 * and are merged into a set. The constructor, setVersion and addVersion all split on commas and
 * add the pieces, so a repeated version is kept once.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.framework.FrameworkStatus;
import com.brinorix.highlight.common.scan.TechnologiesMaster;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Framework {

	private String name;

	private String module;

	private TechnologiesMaster techno;

	private String license;

	private FrameworkStatus analysis_status;

	/**
	 * Assigned only by the two constructors, so the add methods can rely on it being non-null.
	 */
	private Set<String> versions;

	private String type;

	private String editor;

	private String description;

	private long count=0l;

	public Framework() {
		this.versions=new HashSet<String>();
	}

	public Framework(String name, String module, TechnologiesMaster techno, String license, String versionString,
			String type, String editor, String description, FrameworkStatus analysis_status) {
		this.name = name;
		// A null or empty module falls back to the name, so module ends up empty only when the
		// name itself is null or empty.
		if (StringUtils.isEmpty(module))
			this.module = name;
		else
			this.module = module;
		this.techno = techno;
		this.license = license;
		this.analysis_status = analysis_status;
		// Splitting keeps surrounding spaces, so "1.0, 1.0" yields two entries, "1.0" and " 1.0";
		// a null versionString throws NullPointerException.
		this.versions=new HashSet<String>(Arrays.asList(versionString.split(",")));
		this.type = type;
		this.editor = editor;
		this.description = description;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public TechnologiesMaster getTechno() {
		return techno;
	}

	public void setTechno(TechnologiesMaster techno) {
		this.techno = techno;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public FrameworkStatus getAnalysis_status() {
		return analysis_status;
	}

	public void setAnalysis_status(FrameworkStatus analysis_status) {
		this.analysis_status = analysis_status;
	}

	public Set<String> getVersion() {
		return versions;
	}

	/**
	 * Adds to the existing versions without replacing them, just like addVersion.
	 */
	public void setVersion(String versionString) {
		this.versions.addAll(Arrays.asList(versionString.split(",")));
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addVersion(String versionString) {
		this.versions.addAll(Arrays.asList(versionString.split(",")));
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
