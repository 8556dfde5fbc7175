/*
 * One node of a business-unit hierarchy: an id, an optional parent id and a collection of child
 * nodes. Its detail is flattened into the same JSON object by @JsonUnwrapped, so the detail's
 * properties sit beside the node's own fields. The detail's ignored id stays hidden, and the
 * node's id is the one written.
 */
package com.brinorix.highlight.dto.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.ArrayList;
import java.util.Collection;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BusinessUnitTree extends BusinessUnitTreeAbstract {

	private Long id;
	private String clientRef;
	private Long parentId = null;
	/**
	 * Starts as an empty ArrayList, so children can be added through getBusinessUnits without
	 * first calling the setter.
	 */
	private Collection<BusinessUnitTree> businessUnits = new ArrayList<BusinessUnitTree>();

	/**
	 * Null by default; with NON_NULL, a node with no detail serializes only its id, parentId and
	 * children.
	 */
	@JsonUnwrapped
	private BusinessUnitDetail businessUnitDetail = null;

	public BusinessUnitTree(Long id) {
		this.id = id;
	}

	/**
	 * Overrides the superclass getId and returns the boxed id passed to the constructor or to
	 * setId.
	 */
	@Override
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Collection<BusinessUnitTree> getBusinessUnits() {
		return businessUnits;
	}

	public void setBusinessUnits(Collection<BusinessUnitTree> businessUnits) {
		this.businessUnits = businessUnits;
	}

	public BusinessUnitDetail getBusinessUnitDetail() {
		return businessUnitDetail;
	}

	public void setBusinessUnitDetail(BusinessUnitDetail businessUnitDetail) {
		this.businessUnitDetail = businessUnitDetail;
	}
	
	public Long getParentId() {
		return this.parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId=parentId;
	}
}
