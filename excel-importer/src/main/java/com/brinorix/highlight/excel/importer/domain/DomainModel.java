package com.brinorix.highlight.excel.importer.domain;

/**
 * A domain as the REST API reads and writes it; the parent is referred to by id or client ref.
 */
public class DomainModel {
	private Long id;
	private String clientRef;
	private String name;
	private DomainModel parent;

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

	public DomainModel getParent() {
		return parent;
	}

	public void setParent(DomainModel parent) {
		this.parent = parent;
	}
}
