/*
 * Pairs a free-text role name, such as "domainContributor", with the DomainModel it applies to. It
 * is the element type of UserModel's roles list.
 */
package com.brinorix.highlight.excel.importer.user;

import com.brinorix.highlight.excel.importer.domain.DomainModel;

/**
 * A role a user holds on a domain.
 */
public class UserRoleModel {
	private String role;
	private DomainModel domain;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public DomainModel getDomain() {
		return domain;
	}

	public void setDomain(DomainModel domain) {
		this.domain = domain;
	}
}
