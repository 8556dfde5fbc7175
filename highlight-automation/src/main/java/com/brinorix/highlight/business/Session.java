/*
 * Carries the state of one signed-in session: the user and their company, the selected company and
 * compliance template, role, CSRF token, login details, licence flag and subscription end, plus
 * the watchlist, metrics, technologies and login history shown for it. Every member is a plain
 * field behind a getter and setter. Callers can fill it in any order and read back exactly what
 * was stored, with no checks or copies.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With NON_EMPTY, Jackson leaves out null fields and empty strings and collections when writing
 * JSON, so unset members such as selectedCompanyId or an empty metrics list do not appear at all.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Session {
	private String id;
	private User user;
	private BusinessUnit userCompany;
	private Long selectedCompanyId = null;
	private Long complianceTemplateId = null;
	private String clientId = null;
	/**
	 * Defaults to 1200 rather than null, so it is written to JSON unless a caller sets it to null.
	 */
	private Integer sessionTimeout = 1200;
	private UserRole role = null;
	private String csrf;
	private String login;
	private String password;
	private boolean saml;
	private boolean licensed = false;
	private BusinessDate endOfSubscription;

	private SelectionSet<Application> watchlistApplications = null;

    private ArrayList<Metric> metrics = new ArrayList<Metric>();
    /**
     * Defaults to every TechnologiesMaster constant in declaration order. Arrays.asList gives a
     * fixed-size list, so add or remove on it throws UnsupportedOperationException until
     * setTechnologies replaces it.
     */
    private List<TechnologiesMaster> technologies = Arrays.asList(TechnologiesMaster.values());

    /**
     * Null until set, unlike metrics, which starts as an empty list.
     */
    private List<UserSessionDto> sessionHistory = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	 public Long getSelectedCompanyId() {
		return selectedCompanyId;
	}

	public void setSelectedCompanyId(Long selectedCompanyId) {
		this.selectedCompanyId = selectedCompanyId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public BusinessUnit getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(BusinessUnit userCompany) {
		this.userCompany = userCompany;
	}

	public UserRole getRole() {
		return role;
	}

	public void setRole(UserRole role) {
		this.role = role;
	}

    public void setCsrf(String token) {
        this.csrf = token;
    }

    public String getCsrf() {
        return this.csrf;
    }

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setWatchlistApplications(SelectionSet<Application> watchlistApplications) {
		this.watchlistApplications= watchlistApplications;
	}

	public SelectionSet<Application> getWatchlistApplications() {
		return this.watchlistApplications;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this session.
	 */
	public ArrayList<Metric> getMetrics() {
		return metrics;
	}

	public void setMetrics(ArrayList<Metric> metrics) {
		this.metrics = metrics;
	}

	   public List<TechnologiesMaster> getTechnologies() {
			return technologies;
		}

		public void setTechnologies(List<TechnologiesMaster> technologies) {
			this.technologies = technologies;
		}

   public Long getComplianceTemplateId() {
            return complianceTemplateId;
        }

        public void setComplianceTemplateId(Long complianceTemplateId) {
            this.complianceTemplateId = complianceTemplateId;
        }

    public List<UserSessionDto> getSessionHistory() {
        return sessionHistory;
    }

    public void setSessionHistory(List<UserSessionDto> sessionHistory) {
        this.sessionHistory = sessionHistory;
    }

	public boolean isSaml() {
		return saml;
	}

	public void setSaml(boolean saml) {
		this.saml = saml;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }    

	public BusinessDate getEndOfSubscription() {
		return endOfSubscription;
	}

	public void setEndOfSubscription(BusinessDate endOfSubscription) {
		this.endOfSubscription = endOfSubscription;
	}

}
