/*
 * Mutable bean with a getter and setter per field, holding a user's identity, names and email
 * along with role data.
 */
package com.brinorix.highlight.excel.importer.user;

import java.util.List;

/**
 * A user as the REST API reads and writes it: a plain role, or roles on domains.
 */
public class UserModel {
	/**
	 * Long rather than long, so a user can be built and sent without an id.
	 */
	private Long id;
	private String clientRef;
	private String email;
	private String firstName;
	private String lastName;
	/**
	 * role holds one role string and roles holds per-domain roles. The two fields are set
	 * independently, and nothing here keeps them consistent or chooses between them.
	 */
	private String role;
	private List<UserRoleModel> roles;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public List<UserRoleModel> getRoles() {
		return roles;
	}

	public void setRoles(List<UserRoleModel> roles) {
		this.roles = roles;
	}
}
