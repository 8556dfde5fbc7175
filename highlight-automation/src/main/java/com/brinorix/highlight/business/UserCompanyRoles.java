/*
 * Links a user id and a company id to a role set. The set starts empty, and getRoles returns it
 * itself, so adding to it changes this object.
 */
package com.brinorix.highlight.business;

import java.util.HashSet;
import java.util.Set;

/**
 * The roles a user holds in one company.
 */
public class UserCompanyRoles {
	private Long userId;
	private Long companyId;
	private Set<UserRole> roles = new HashSet<UserRole>();

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Set<UserRole> getRoles() {
		return roles;
	}

	public void setRoles(Set<UserRole> roles) {
		this.roles = roles;
	}
}
