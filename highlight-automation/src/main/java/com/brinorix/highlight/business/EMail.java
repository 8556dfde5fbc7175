package com.brinorix.highlight.business;

/**
 * One e-mail address of a user.
 */
public class EMail {
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
