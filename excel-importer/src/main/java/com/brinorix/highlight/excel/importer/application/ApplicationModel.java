/*
 * Mutable bean with a getter and setter per field, nesting DomainModel and UserModel lists so that
 * one application carries its domains and contributors together.
 */
package com.brinorix.highlight.excel.importer.application;

import com.brinorix.highlight.excel.importer.domain.DomainModel;
import com.brinorix.highlight.excel.importer.user.UserModel;

import java.util.List;

/**
 * An application as the REST API reads and writes it, with its domains and contributors.
 */
public class ApplicationModel {
	/**
	 * Long rather than long, so a model can exist with no id at all.
	 */
	private Long id;
	private String clientRef;
	private String name;
	/**
	 * Both lists stay null until set, and nothing here defaults them to empty.
	 */
	private List<DomainModel> domains;
	private List<UserModel> contributors;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getClientRef() {
		return clientRef;
	}

	public void setClientRef(String clientRef) {
		this.clientRef = clientRef;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DomainModel> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainModel> domains) {
		this.domains = domains;
	}

	public List<UserModel> getContributors() {
		return contributors;
	}

	public void setContributors(List<UserModel> contributors) {
		this.contributors = contributors;
	}
}
