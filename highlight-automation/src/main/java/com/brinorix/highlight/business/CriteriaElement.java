/*
 * Holds an id, a name and the ids of the applications grouped under it. The default LinkedHashSet
 * ignores a repeated application id and keeps first-insertion order.
 */
package com.brinorix.highlight.business;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Element of an inventory criterion, holding the ids of the applications dispatched under it.
 */
public class CriteriaElement {
	private long id;
	private String name;
	private Collection<Long> applications = new LinkedHashSet<Long>();

	public CriteriaElement() {
	}

	public CriteriaElement(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection<Long> getApplications() {
		return applications;
	}

	public void setApplications(Collection<Long> applications) {
		this.applications = applications;
	}

	/**
	 * After setApplications, additions follow the rules of the given collection; for example, a
	 * List would keep duplicates.
	 */
	public void addApplication(long applicationId) {
		applications.add(applicationId);
	}
}
