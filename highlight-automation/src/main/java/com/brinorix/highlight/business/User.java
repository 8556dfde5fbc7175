/*
 * Represents an account with its names, status, login mode, e-mail addresses, company roles and
 * application selections. New users start with status invited, Credential login mode, empty names
 * and an empty e-mail list. setEmail adds an address only if getEmail(String) does not already
 * find it, and getEmail returns the first entry as the primary one.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.user.LoginMode;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {

	/**
	 * Appends each user's id to the supplied collection and returns it. A Set drops duplicate ids,
	 * while a List keeps them.
	 */
	static public <COL extends Collection<Long>> COL idsOf(COL result, Iterable<User> users) {
		for (User user : users)
			result.add(user.getId());
		return result;
	}

	private Long id = null;
	private int version = 0;
	private String firstName = "";
	private String lastName = "";
	private UserStatus status = UserStatus.invited;
	private LoginMode loginMode = LoginMode.Credential;
	private Long samlCompanyAccountId = null;

	private List<EMail> emails = new ArrayList<EMail>();

	private String clientRef;

	private SelectionSet<UserCompanyRoles> companyRoles = null;
	private SelectionSet<Application> applications = null;
	private SelectionSet<Application> watchlistApplications = null;
	private Date lastLogin;

	private boolean gdpr;

	public User() {
	}

	public SelectionSet<UserCompanyRoles> getCompanyRoles() {
		return companyRoles;
	}

	public void setCompanyRoles(SelectionSet<UserCompanyRoles> companiesInfo) {
		this.companyRoles = companiesInfo;
	}

	public SelectionSet<Application> getApplications() {
		return applications;
	}

	public void setWatchlistApplications(SelectionSet<Application> watchlistApplications) {
		this.watchlistApplications = watchlistApplications;
	}

	public SelectionSet<Application> getWatchlistApplications() {
		return watchlistApplications;
	}

	public void setApplications(SelectionSet<Application> applications) {
		this.applications = applications;
	}

	public LoginMode getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(LoginMode loginMode) {
		this.loginMode = loginMode;
	}

	/**
	 * Resets only the e-mail list; every other field keeps its value.
	 */
	public void clear() {
		setEmails(new ArrayList<EMail>());
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	public UserStatus getStatus() {
		return this.status;
	}

	/**
	 * True when the current status equals any argument. With no arguments it returns false, and a
	 * null status throws NullPointerException once an argument is checked.
	 */
	public boolean hasStatus(UserStatus... userStatus) {
		for (UserStatus us : userStatus) {
			if (this.status.equals(us))
				return true;
		}
		return false;
	}

	public void setEmails(List<EMail> emails) {
		this.emails = emails;
	}

	public List<EMail> getEmails() {
		return this.emails;
	}

	/**
	 * Anything other than a String is ignored, including null. An address already present with the
	 * same exact, case-sensitive text is not added twice.
	 */
	public void setEmail(Object email) {
		if (email instanceof String) {
			String emailString = (String) email;

			// Needed because setEmails may have stored null, and getEmail(String) iterates the
			// list without a null check.
			if (this.emails == null)
				this.emails = new ArrayList<EMail>();
			if (getEmail(emailString) == null) {
				EMail emailEntity = new EMail();
				emailEntity.setEmail(emailString);
				this.emails.add(emailEntity);
			}
		}
	}

	/**
	 * The first address counts as the primary one; a null or empty list gives null.
	 */
	public EMail getEmail() {
		if (this.emails == null || this.emails.size() == 0)
			return null;
		return this.emails.get(0);
	}

	public EMail getEmail(String email) {
		for (EMail mail : this.emails)
			if (mail.getEmail().equals(email))
				return mail;

		return null;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getClientRef() {
		return clientRef;
	}

	/**
	 * Null, empty and whitespace-only references are stored as null, so a value of only spaces
	 * never reaches clientRef.
	 */
	public void setClientRef(String clientReference) {
		if (StringUtils.isNotBlank(clientReference))
			this.clientRef = clientReference;
		else
			this.clientRef = null;

	}

	public Long getSamlCompanyAccountId() {
		return this.samlCompanyAccountId;
	}

	public void setSamlCompanyAccountId(Long samlCompanyAccountId) {
		this.samlCompanyAccountId = samlCompanyAccountId;
	}

	public boolean isGdpr() {
		return gdpr;
	}

	public void setGdpr(boolean gdpr) {
		this.gdpr = gdpr;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}
}
