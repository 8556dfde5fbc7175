/*
 * Holds one unit of a company tree: identity, naming, status, counts, security and display
 * settings, plus links to a parent and to a collection of child units. The tree is kept in two
 * ways. One is a parent reference with a numeric parentId that setParent keeps in step. The other
 * is a child collection that getBusinessUnit searches one level deep. Most members are plain
 * accessors; the constructor fills defaults such as id -1 and an empty name, and idsOf gathers ids
 * from any iterable of units.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.display.DisplayConfiguration;
import com.brinorix.highlight.dto.domain.BusinessUnitTreeAbstract;
import com.brinorix.highlight.extendedproperties.ExtendedProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collection;
import java.util.EnumSet;

/**
 * A sub partition of a {@link Company}, used to group {@link Application}
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BusinessUnit extends BusinessUnitTreeAbstract {

    /**
     * Unique identifier
     */
	protected Long id;


	/**
	 * The constructor sets version to 0 and status to active; the other fields in this group start
	 * null or false.
	 */
	private int version;
	private String name;
	private String description;
	private boolean isUsed;
	private ObjectStatus status;
	private CompanyOrigin origin;
	private BusinessDate activeUntil;
	
	/**
	 * Adds each unit's id to the caller's collection and returns that same collection, typed as
	 * the caller passed it. A HashSet therefore removes duplicate ids, while a List keeps them in
	 * iteration order. A unit with a null id adds null.
	 */
	public static <COL extends Collection<Long>> COL idsOf(COL result, Iterable<BusinessUnit> businessUnits) {
		for (BusinessUnit businessUnit : businessUnits) {
			result.add(businessUnit.getId());
		}
		return result;
	}

	/**
	 * Starts as an empty Address, so getAddress returns non-null until setAddress stores null.
	 */
	private Address address = new Address();
	private Integer maxApplication;

	private BusinessDate creationDate;
	private EnumSet<PasswordCheckFlag> passwordCheckConfiguration;
	private Integer passwordMinLength;

	private EnumSet<Features> features;

	private DisplayConfiguration displayConfiguration;

	private ExtendedProperties extendedProperties;
	
	/**
	 * New units are benchmarkable and not SAML unless a setter changes that.
	 */
	private boolean isBenchmarkable = true;
	private boolean isSAML = false;

	/**
	 * -1 is stored here by the constructor, and by setParent when the parent has no id.
	 */
	private long parentId;

	/**
	 * setParentId changes only the number, not this reference; only setParent updates both.
	 */
	private BusinessUnit parent = null;

	/**
	 * These stay null until set; getBusinessUnit returns null when businessUnits is null.
	 */
	private Collection<BusinessUnit> businessUnits = null;
	private SelectionSet<Application> applications = null;
	private SelectionSet<User> users = null;
	private SelectionSet<UserCompanyRoles> userRoles = null;
	/**
	 * The counts start at -1, which lets a reader tell an unset count from a real zero.
	 */
	private long applicationCount = -1;
	private long domainCount = -1;
	private long applicationWithResultCount = -1;
	private String clientRef;

	/**
	 * Cloud platform recommendation types
	 */
	private String[] cloudPlatformRecommendationType;

	private String partnerMail = null;
	private Long partnerId = null;
	private IndustrySegment industrySegment;

	/**
	 * id and parentId start at -1 and name at an empty string, so getName is non-null on a fresh
	 * unit.
	 */
	public BusinessUnit() {
		super();
		this.id = -1L;
		this.version = 0;
		this.name = "";
		this.parentId = -1L;
		this.status = ObjectStatus.active;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getId() {
		return id;
	}

	public ObjectStatus getStatus() {
		return status;
	}

	public void setStatus(ObjectStatus status) {
		this.status = status;
	}

	public Collection<BusinessUnit> getBusinessUnits() {
		return businessUnits;
	}

	public void setBusinessUnits(Collection<BusinessUnit> businessUnits) {
		this.businessUnits = businessUnits;
	}

	/**
	 * Searches only the direct children, not grandchildren, and returns the first whose id equals
	 * companyId, or null. Null ids are skipped because the == below unboxes the Long to compare
	 * numbers, and unboxing null would throw. For example, a child with id 42 matches companyId 42
	 * by value, not by object identity.
	 */
	public BusinessUnit getBusinessUnit(long companyId) {
		if (this.getBusinessUnits() == null) {
			return null;
		}
		for (BusinessUnit company : this.getBusinessUnits()) {
			if (company.getId() == null) {
				continue;
			}
			if (company.getId() == companyId) {
				return company;
			}
		}
		return null;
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

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getParentId() {
		return this.parentId;
	}

	public BusinessUnit getParent() {
		return this.parent;
	}

	/**
	 * With a non-null parent, parentId follows parent.getId(), or -1 if that id is null. A null
	 * parent clears the link but leaves parentId as it was.
	 */
	public void setParent(BusinessUnit parent) {
		if (parent != null) {
			this.setParentId(parent.getId() == null ? -1L : parent.getId());
		}
		this.parent = parent;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Address getAddress() {
		return address;
	}

	public CompanyOrigin getOrigin() {
		return origin;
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
		return this.users;
	}

	public void setUsers(SelectionSet<User> users) {
		this.users = users;
	}

	public void setPasswordCheckConfiguration(EnumSet<PasswordCheckFlag> passwordCheckConfiguration) {
		this.passwordCheckConfiguration = passwordCheckConfiguration;
	}

	public EnumSet<PasswordCheckFlag> getPasswordCheckConfiguration() {
		return passwordCheckConfiguration;
	}

	public EnumSet<Features> getFeatures() {
		return features;
	}

	public void setFeatures(EnumSet<Features> features) {
		this.features = features;
	}

	public DisplayConfiguration getDisplayConfiguration() {
		return displayConfiguration;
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

	public String getClientRef() {
		return clientRef;
	}

	public void setClientRef(String clientRef) {
		this.clientRef = clientRef;
	}

	public long getApplicationCount() {
		return applicationCount;
	}
	
	/**
	 * No check is made, so any value can be stored, including -1 to mark the count unset again.
	 */
	public void setApplicationCount(long count) {
		this.applicationCount = count; 
	}

	public void setSAML(boolean SAML) {
		this.isSAML = SAML;
	}
	
	public boolean isSAML() {
		return this.isSAML;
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

	public void setDomainCount(long count) {
		this.domainCount = count; 
	}
	
	public long getDomainCount() {
		return domainCount;
	}

	public ExtendedProperties getExtendedProperties() {
		return extendedProperties;
	}

	public void setExtendedProperties(ExtendedProperties extendedProperties) {
		this.extendedProperties = extendedProperties;
	}
	
	public String getPartnerMail() {
		return partnerMail;
	}

	public void setPartnerMail(String partnerMail) {
		this.partnerMail = partnerMail;
	}
	
	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}
	
	public Integer getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(Integer passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	public IndustrySegment getIndustrySegment() {
		return industrySegment;
	}

	public void setIndustrySegment(IndustrySegment industrySegment) {
		this.industrySegment = industrySegment;
	}

	public long getApplicationWithResultCount() {
		return applicationWithResultCount;
	}

	public void setApplicationWithResultCount(long applicationWithResultCount) {
		this.applicationWithResultCount = applicationWithResultCount;
	}
}
