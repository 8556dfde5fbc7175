/*
 * Holds the full detail of one business unit for JSON transport: identity, status, limits,
 * address, password rules, feature set, display and extended properties, and selection sets of
 * applications, users and roles. NON_NULL leaves out null references, and the field defaults
 * decide which parts appear on a fresh instance. An empty address and empty application and role
 * sets are present from the start, while users stays absent until set.
 * setDefaultExtendedProperties is the only method with logic; it makes sure a "Customer Reference"
 * extended property exists before the object is used.
 */
package com.brinorix.highlight.dto.domain;

import com.brinorix.highlight.business.Address;
import com.brinorix.highlight.business.Application;
import com.brinorix.highlight.business.BusinessDate;
import com.brinorix.highlight.business.CompanyOrigin;
import com.brinorix.highlight.business.Features;
import com.brinorix.highlight.business.ObjectStatus;
import com.brinorix.highlight.business.PasswordCheckFlag;
import com.brinorix.highlight.business.SelectionSet;
import com.brinorix.highlight.business.User;
import com.brinorix.highlight.business.UserCompanyRoles;
import com.brinorix.highlight.display.DisplayConfiguration;
import com.brinorix.highlight.extendedproperties.ExtendedProperties;
import com.brinorix.highlight.extendedproperties.ExtendedProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.UUID;

import javax.persistence.Convert;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BusinessUnitDetail {

	/**
	 * Jackson applies a field-level ignore to the whole property, so getId and setId are skipped
	 * too and the id never appears in the JSON.
	 */
	@JsonIgnore
	private long id;
	private String clientRef;
	private int version;
	private String name;
	private String description;
	private ObjectStatus status;
	private CompanyOrigin origin;
	/**
	 * Boxed, so an unset limit is null and omitted, unlike the primitive version.
	 */
	private Integer maxApplication;

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getClientRef() {
		return clientRef;
	}
	
	public void setClientRef(String clientRef) {
		this.clientRef = clientRef;
	}

	/**
	 * DateToBusinessDateConverter maps this BusinessDate to a java.util.Date column and back, and
	 * passes null through unchanged in both directions.
	 */
	@Convert(converter = DateToBusinessDateConverter.class)
	private BusinessDate activeUntil;
	/**
	 * Starts as an empty Address, so getAddress returns non-null until setAddress(null) is called.
	 */
	private Address address = new Address();

	@Convert(converter = DateToBusinessDateConverter.class)
	private BusinessDate creationDate;

	private EnumSet<PasswordCheckFlag> passwordCheckConfiguration;
	private Integer passwordMinLength;

	private EnumSet<Features> features;
	private DisplayConfiguration displayConfiguration;
	private ExtendedProperties extendedProperties;
	/**
	 * Defaults to true; through isBenchmarkable and setBenchmarkable it is exposed to Jackson as
	 * the property "benchmarkable".
	 */
	private boolean isBenchmarkable = true;
	/**
	 * Applications and user roles start as empty sets and are always present, while users starts
	 * null and is omitted until a caller assigns it.
	 */
	private SelectionSet<Application> applications = new SelectionSet<Application>();
	private SelectionSet<User> users = null;
	private SelectionSet<UserCompanyRoles> userRoles = new SelectionSet<UserCompanyRoles>();
	/**
	 * -1 is the starting value, so it can be told apart from a real count of 0.
	 */
	private long applicationCount = -1;
	
	private UUID uuid;
	
	private String[] cloudPlatformRecommendationType;

	public ObjectStatus getStatus() {
		return status;
	}

	public void setStatus(ObjectStatus status) {
		this.status = status;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Address getAddress() {
		return this.address;
	}

	public CompanyOrigin getOrigin() {
		return this.origin;
	}

	public void setOrigin(CompanyOrigin origin) {
		this.origin = origin;
	}

	public BusinessDate getActiveUntil() {
		return activeUntil;
	}

	public void setActiveUntil(BusinessDate activeUntil) {
		this.activeUntil = activeUntil;
	}

	public BusinessDate getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(BusinessDate creationDate) {
		this.creationDate = creationDate;
	}

	public SelectionSet<Application> getApplications() {
		return this.applications;
	}

	public void setApplications(SelectionSet<Application> applications) {
		this.applications = applications;
	}

	public SelectionSet<UserCompanyRoles> getUserRoles() {
		return this.userRoles;
	}

	public void setUserRoles(SelectionSet<UserCompanyRoles> userRoles) {
		this.userRoles = userRoles;
	}

	public SelectionSet<User> getUsers() {
		return users;
	}

	public void setUsers(SelectionSet<User> users) {
		this.users = users;
	}

	public void setPasswordCheckConfiguration(EnumSet<PasswordCheckFlag> passwordCheckConfiguration) {
		this.passwordCheckConfiguration = passwordCheckConfiguration;
	}

	public EnumSet<PasswordCheckFlag> getPasswordCheckConfiguration() {
		return this.passwordCheckConfiguration;
	}

	public EnumSet<Features> getFeatures() {
		return this.features;
	}

	public void setFeatures(EnumSet<Features> features) {
		this.features = features;
	}


	public DisplayConfiguration getDisplayConfiguration() {
		return this.displayConfiguration;
	}

	public void setDisplayConfiguration(DisplayConfiguration displayConfiguration) {
		this.displayConfiguration = displayConfiguration;
	}

	public boolean isBenchmarkable() {
		return isBenchmarkable;
	}

	public void setBenchmarkable(boolean isBenchmarkable) {
		this.isBenchmarkable = isBenchmarkable;
	}

	public long getApplicationCount() {
		return this.applicationCount;
	}

	public void setApplicationCount(long count) {
		this.applicationCount = count;
	}
	
	/**
	 * Delegates to setUuid, so both spellings write the same field.
	 */
	public void setuuid(UUID uuid) {
		this.setUuid(uuid);
	}
	
	public UUID getUuid() {
		return uuid;
	}
	
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Overload for non-String values: the value's toString is stored, so Integer 42 becomes "42",
	 * and null stays null. A String argument selects the String overload at compile time.
	 */
	public void setClientRef(Object value) {
		this.clientRef = value == null ? null : value.toString();
	}

	public Integer getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(Integer passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	public Integer getMaxApplication() {
		return maxApplication;
	}

	public void setMaxApplication(Integer maxApplication) {
		this.maxApplication = maxApplication;
	}

	public String[] getCloudPlatformRecommendationType() {
		return cloudPlatformRecommendationType;
	}

	public void setCloudPlatformRecommendationType(String[] cloudPlatformRecommendationType) {
		this.cloudPlatformRecommendationType = cloudPlatformRecommendationType;
	}

	public ExtendedProperties getExtendedProperties() {
		return extendedProperties;
	}

	public void setExtendedProperties(ExtendedProperties extendedProperties) {
		this.extendedProperties = extendedProperties;
	}	
	/**
	 * Safe to call more than once: the id check below stops a second "Customer Reference" entry
	 * from being added.
	 */
	public void setDefaultExtendedProperties() {
		// When no extended properties exist yet, it creates them with an empty HashSet, so the
		// stream below has a set to read.
		if (this.getExtendedProperties() == null) {
			this.setExtendedProperties(new ExtendedProperties());
			this.getExtendedProperties().setInformationSet(new HashSet<ExtendedProperty>());
		}
		// If extendedProperties was already set by the caller, its information set must be
		// non-null, or this stream call throws NullPointerException.
		if (!this.getExtendedProperties().getInformationSet().stream()
				.filter(e -> e.getId().equals("Customer Reference")).findFirst().isPresent()) {
			// Adds the entry with an empty string as its value; an existing entry with that id is
			// left untouched.
			this.getExtendedProperties().getInformationSet().add(new ExtendedProperty("Customer Reference", "", null));
		}
	}
}
