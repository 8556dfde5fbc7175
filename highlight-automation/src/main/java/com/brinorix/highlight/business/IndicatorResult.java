/*
 * Holds one set of quality indicator values as nullable boxed fields, so null means a value is
 * absent rather than zero: technical debt, resiliency, agility and elegance health scores, cloud
 * readiness, open source safety, size counts, function points and benchmark quartiles. Subclasses
 * supply the identifier type and the two cloud presence flags, and most other members are plain
 * get and set pairs. A few getters derive their result instead of returning a field: getCloudReady
 * falls back to the scan and survey scores, and the three software health getters average three
 * components. The copy constructor carries over only part of the state, so derived results on a
 * copy can differ from those on its source.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.HashMap;
import java.util.Map;

/**
 * Id is the type that subclasses return from getId; this class never stores or inspects an Id
 * itself.
 */
public abstract class IndicatorResult<Id> {

	// Technical Debt
	protected Double technicalDebt;

    protected Integer numberOfFiles;

    /* value fetch from Health */
	protected Double softwareResiliency;
	protected Double softwareAgility;
	protected Double softwareElegance;
    /**
     * The added and modified health components are Float while the overall ones are Double, so
     * getSoftwareHealthAdded and getSoftwareHealthModified average them in float precision.
     */
    protected Float softwareResiliencyAdded;
    protected Float softwareAgilityAdded;
    protected Float softwareEleganceAdded;
    protected Float softwareResiliencyModified;
    protected Float softwareAgilityModified;
    protected Float softwareEleganceModified;

	/* Bench Quartile */
    protected Integer resiliencyBenchQuartile;
    protected Integer agilityBenchQuartile;
    protected Integer eleganceBenchQuartile;

    protected Integer softwareHealthBenchQuartile;
    protected Integer openSourceSafetyBenchQuartile;

    protected Integer numberOfCodeLinesBenchQuartile;
    protected Integer numberOfFilesBenchQuartile;

    /* Cloud Ready (Task Category information) */
    protected Double cloudReady = null;
    /**
     * Scan and survey feed getCloudReady only while cloudReady itself is null.
     */
    protected Double cloudReadySurvey;
    protected Double cloudReadyScan;
    protected Double cloudBooster;
    protected Double cloudBlocker;
    protected Integer cloudAlertCounter;

    /**
     * Unlike the Integer quartiles above, the three cloud quartiles are Float.
     */
    protected Float cloudReadyBenchQuartile = null;
    protected Float cloudReadySurveyBenchQuartile;
    protected Float cloudReadyScanBenchQuartile;
    protected Long cloudEffort;

    /** Tells if this instance has a non-null {@link #cloudReadySurvey} value */
    protected boolean hasCloudReadySurvey;
    /** Tells if this instance has a non-null {@link #cloudReadyScan} value */
    protected boolean hasCloudReadyScan;

	/* Business Value + RoAR Index */
	protected Double businessValue;
	protected Double roarIndex;

    protected Double openSourceSafety;

    /**
     * Jackson writes the detail's own properties directly into this object's JSON instead of under
     * a nested key.
     */
    @JsonUnwrapped
    protected OpenSourceSafetyDetail openSourceSafetyDetail;

    /** new code lines added since the baseline */
    protected Integer numberOfCodeLinesAdded;
	/** new files added since the baseline */
    protected Integer numberOfFilesAdded;

    /** code lines modified since the baseline */
    protected Integer numberOfCodeLinesModified;
	/** files modified since the baseline */
    protected Integer numberOfFilesModified;

    /* Last (most recent) analyzed (snapshot) code line count */
    protected Integer numberOfCodeLines;

    /** 'Added' backfired function points */
    protected Double backFiredFPAdded;
    /** 'Modified' backfired function points */
    protected Double backFiredFPModified;
    /** "Globaly" backfired function points */
    protected Double backFiredFP;

	/** <AbcId, <EfficiencyId, Efficiency>> */
	protected Map<String, Map<String, Efficiency>> efficiencyDetail = new HashMap<>();

	/**
	 * getApplicationId and getApplicationResultId both read this one field.
	 */
	protected Long applicationId;


	/**
	 * Each field assigned here already starts as null, so these lines only make that starting
	 * state explicit; the counts, added and modified values and function points are left at their
	 * null defaults, and efficiencyDetail keeps the empty map from its declaration.
	 */
	public IndicatorResult() {
		numberOfCodeLines = null;
        numberOfFiles = null;
        technicalDebt = null;
        softwareResiliency = null;
        softwareAgility = null;
        softwareElegance = null;
        softwareResiliencyAdded = null;
        softwareAgilityAdded = null;
        softwareEleganceAdded = null;
        softwareResiliencyModified = null;
        softwareAgilityModified = null;
        softwareEleganceModified = null;
		businessValue = null;
		roarIndex = null;
        resiliencyBenchQuartile = null;
        agilityBenchQuartile = null;
        eleganceBenchQuartile = null;
        softwareHealthBenchQuartile = null;

        openSourceSafety = null;
        openSourceSafetyBenchQuartile = null;

		cloudReady = null;
		cloudReadySurvey = null;
		cloudReadyScan = null;
		cloudBooster = null;
		cloudBlocker = null;
		cloudEffort = null;
		cloudAlertCounter = null;
		cloudReadyBenchQuartile = null;
        cloudReadySurveyBenchQuartile = null;
        cloudReadyScanBenchQuartile = null;

	}

	/**
	 * Cloning constructor.
	 * Does NOT clone: numberOfCodeLinesAdded, numberOfFilesAdded, numberOfCodeLinesModified, numberOfFilesModified,
	 * backFiredFPAdded, backFiredFPModified, numberOfCodeLinesBenchQuartile, numberOfFilesBenchQuartile, cloudReadyScan,
	 * hasCloudReadySurvey, hasCloudReadyScan, openSourceSafetyDetail, efficiencyDetail
	 * @param result : the {@link IndicatorResult} instance to be cloned.
	 */
    public IndicatorResult(IndicatorResult<Id> result) {
        // Only references are copied, and boxed numbers are immutable, so a later setter on either
        // instance does not change the other. Fields left out keep their declaration values:
        // efficiencyDetail is a new empty map, openSourceSafetyDetail stays null until
        // getOpenSourceSafetyDetail creates an empty one, and both presence flags are false.
        this.applicationId = result.applicationId;
        this.numberOfCodeLines = result.numberOfCodeLines;
        this.numberOfFiles = result.numberOfFiles;
        this.technicalDebt = result.technicalDebt;
        this.backFiredFP = result.backFiredFP;
        this.businessValue = result.businessValue;
        this.roarIndex = result.roarIndex;
        this.softwareResiliency = result.softwareResiliency;
        this.softwareAgility = result.softwareAgility;
        this.softwareElegance = result.softwareElegance;
        this.softwareResiliencyAdded = result.softwareResiliencyAdded;
        this.softwareAgilityAdded = result.softwareAgilityAdded;
        this.softwareEleganceAdded = result.softwareEleganceAdded;
        this.softwareResiliencyModified = result.softwareResiliencyModified;
        this.softwareAgilityModified = result.softwareAgilityModified;
        this.softwareEleganceModified = result.softwareEleganceModified;
        this.resiliencyBenchQuartile = result.resiliencyBenchQuartile;
        this.agilityBenchQuartile= result.agilityBenchQuartile;
        this.eleganceBenchQuartile  = result.eleganceBenchQuartile;
        this.softwareHealthBenchQuartile  = result.softwareHealthBenchQuartile;
        this.openSourceSafety = result.openSourceSafety;
        this.openSourceSafetyBenchQuartile  = result.openSourceSafetyBenchQuartile;
        this.cloudAlertCounter = result.cloudAlertCounter;
        this.cloudBooster = result.cloudBooster;
        this.cloudBlocker = result.cloudBlocker;
        // The raw cloudReady is copied, not the result of getCloudReady, and cloudReadyScan is not
        // copied. A source with cloudReady null, scan 80 and survey 60 reports 70, but its copy
        // falls back to the survey alone and reports 60.
        this.cloudReady = result.cloudReady;
        this.cloudReadySurvey = result.cloudReadySurvey;
        this.cloudEffort = result.cloudEffort;
        this.cloudReadyBenchQuartile = result.cloudReadyBenchQuartile;
        this.cloudReadySurveyBenchQuartile = result.cloudReadySurveyBenchQuartile;
        this.cloudReadyScanBenchQuartile = result.cloudReadyScanBenchQuartile;
    }


    /**
     * Returns the ID of this indicator object
     *
     * @return the ID of this indicator object
     */
    public abstract Id getId();

	public Double getRoarIndex() {
		return roarIndex;
	}

	public void setRoarIndex(Double roarIndex) {
		this.roarIndex = roarIndex;
	}


    /**
     * Returns the number of files in a given snapshot.
     *
     * @return the number of files in a given snapshot.
     */
    public final Integer getNumberOfFiles() {
        return this.numberOfFiles;
    }

    /**
     * Sets the number of files in a given snapshot.
     *
     * @param nbFiles
     *            : the number of files in a given snapshot.
     */
    public final void setNumberOfFiles(final Integer nbFiles) {
        this.numberOfFiles = nbFiles;
    }

	/**
	 * Get Application Id
	 * 
	 * @return the application id
	 */
	public final Long getApplicationResultId() {
		// Same value as getApplicationId, read through that getter.
		return this.getApplicationId();
	}

	public final Integer getResiliencyBenchQuartile() {
		return resiliencyBenchQuartile;
	}

	public final void setResiliencyBenchQuartile(Integer resiliencyBenchQuartile) {
		this.resiliencyBenchQuartile = resiliencyBenchQuartile;
	}

	public final Integer getAgilityBenchQuartile() {
		return agilityBenchQuartile;
	}

	public final void setAgilityBenchQuartile(Integer agilityBenchQuartile) {
		this.agilityBenchQuartile = agilityBenchQuartile;
	}

	public final Integer getEleganceBenchQuartile() {
		return eleganceBenchQuartile;
	}

	public final void setEleganceBenchQuartile(Integer eleganceBenchQuartile) {
		this.eleganceBenchQuartile = eleganceBenchQuartile;
	}

	/**
	 * Returns the live map, not a copy, so callers add or change the nested entries in place;
	 * there is no setter, and the map starts empty rather than null.
	 */
	public final Map<String, Map<String, Efficiency>> getEfficiencyDetail() {
		return efficiencyDetail;
	}

	public final void setApplicationId(final Long appResultId) {
		this.applicationId = appResultId;
	}

	public final Long getApplicationId() {
		return this.applicationId;
	}

	public final void setNumberOfCodeLines(final Integer nocl) {
        this.numberOfCodeLines = nocl;
	}

	public final Integer getNumberOfCodeLines() {
		return this.numberOfCodeLines;
	}

	public final void setTechnicalDebt(final Double val) {
		this.technicalDebt = val;
	}

	public final Double getTechnicalDebt() {
		return this.technicalDebt;
	}

	public final void setSoftwareResiliency(final Double val) {
		this.softwareResiliency = val;
	}

	public final Double getSoftwareResiliency() {
		return this.softwareResiliency;
	}

	public final void setSoftwareElegance(final Double val) {
		this.softwareElegance = val;
	}

	public final Double getSoftwareElegance() {
		return this.softwareElegance;
	}

	public final void setSoftwareAgility(final Double val) {
		this.softwareAgility = val;
	}

	public final Double getSoftwareAgility() {
		return this.softwareAgility;
	}

	public final Double getBusinessValue() {
		return businessValue;
	}

	public final void setBusinessValue(Double businessValue) {
		this.businessValue = businessValue;
	}

	public final void setBackFiredFP(final Double backFiredFP) {
		this.backFiredFP = backFiredFP;
	}

	public final Double getBackFiredFP() {
		return this.backFiredFP;
	}

    /** returns the global Cloud-Ready (percent score) or, if empty, computes it from - if possible - {@link #getCloudReadyScan()} and {@link #getCloudReadySurvey()} (50/50) */
    public Double getCloudReady() {
        // The fallback applies only when cloudReady is null and at least one of scan or survey is
        // present. Otherwise the stored value is returned as is, which is null when all three are
        // absent.
        if (cloudReady == null && (cloudReadyScan != null || cloudReadySurvey != null)){
            if (cloudReadyScan != null && cloudReadySurvey != null){
                // Equal weighting: scan 80 and survey 60 give 80 * 0.5 + 60 * 0.5 = 70.
                return (cloudReadyScan * 0.5 + cloudReadySurvey * 0.5);
            }
            else if (cloudReadyScan != null){
                // When only one score is present it is returned unchanged, e.g. scan 80 with
                // survey null gives 80.
                return cloudReadyScan;
            }
            else {
                return cloudReadySurvey;
            }
        }
        else {
            return cloudReady;
        }
    }

	public void setCloudReady(Double cloudReady) {
	    // A null argument is stored as -1, not null. cloudReady is then non-null, so getCloudReady
	    // returns -1 and no longer derives a value from scan or survey. Any non-null value set
	    // here likewise turns the fallback off.
	    this.cloudReady = (cloudReady == null) ? -1 : cloudReady;
	}

	public Double getCloudBooster() {
		return cloudBooster;
	}

	public void setCloudBooster(Double cloudBooster) {
		this.cloudBooster = cloudBooster;
	}

	public Double getCloudBlocker() {
		return cloudBlocker;
	}

	public void setCloudBlocker(Double cloudBlocker) {
		this.cloudBlocker = cloudBlocker;
	}

	public Integer getCloudAlertCounter() {
		return cloudAlertCounter;
	}

	public void setCloudAlertCounter(Integer cloudAlertCounter) {
		this.cloudAlertCounter = cloudAlertCounter;
	}

    public void setCloudReadySurvey(Double cloudReadySurvey) {
        this.cloudReadySurvey = cloudReadySurvey;
    }

    public Double getCloudReadyScan() {
        return cloudReadyScan;
    }

    public void setCloudReadyScan(Double cloudReadyScan) {
        this.cloudReadyScan = cloudReadyScan;
    }

    public Double getCloudReadySurvey() {
        return cloudReadySurvey;
    }

    public Long getCloudEffort() {
        return cloudEffort;
    }

    public void setCloudEffort(Long cloudEffort) {
        this.cloudEffort = cloudEffort;
    }

    public Float getCloudReadyBenchQuartile() {
        return cloudReadyBenchQuartile;
    }

    public void setCloudReadyBenchQuartile(Float cloudReadyBenchQuartile) {
        this.cloudReadyBenchQuartile = cloudReadyBenchQuartile;
    }

    public Float getCloudReadySurveyBenchQuartile() {
        return cloudReadySurveyBenchQuartile;
    }

    public void setCloudReadySurveyBenchQuartile(Float cloudReadySurveyBenchQuartile) {
        this.cloudReadySurveyBenchQuartile = cloudReadySurveyBenchQuartile;
    }

    public Float getCloudReadyScanBenchQuartile() {
        return cloudReadyScanBenchQuartile;
    }

    public void setCloudReadyScanBenchQuartile(Float cloudReadyScanBenchQuartile) {
        this.cloudReadyScanBenchQuartile = cloudReadyScanBenchQuartile;
    }

	public Float getSoftwareResiliencyAdded() {
		return softwareResiliencyAdded;
	}

	public void setSoftwareResiliencyAdded(Float softwareResiliencyAdded) {
		this.softwareResiliencyAdded = softwareResiliencyAdded;
	}

	public Float getSoftwareAgilityAdded() {
		return softwareAgilityAdded;
	}

	public void setSoftwareAgilityAdded(Float softwareAgilityAdded) {
		this.softwareAgilityAdded = softwareAgilityAdded;
	}

	public Float getSoftwareEleganceAdded() {
		return softwareEleganceAdded;
	}

	public void setSoftwareEleganceAdded(Float softwareEleganceAdded) {
		this.softwareEleganceAdded = softwareEleganceAdded;
	}
	
	public Float getSoftwareResiliencyModified() {
		return softwareResiliencyModified;
	}

	public void setSoftwareResiliencyModified(Float softwareResiliencyModified) {
		this.softwareResiliencyModified = softwareResiliencyModified;
	}

	public Float getSoftwareAgilityModified() {
		return softwareAgilityModified;
	}

	public void setSoftwareAgilityModified(Float softwareAgilityModified) {
		this.softwareAgilityModified = softwareAgilityModified;
	}

	public Float getSoftwareEleganceModified() {
		return softwareEleganceModified;
	}

	public void setSoftwareEleganceModified(Float softwareEleganceModified) {
		this.softwareEleganceModified = softwareEleganceModified;
	}

	/**
	 * Subclasses decide what counts as present; the JsonProperty annotation makes Jackson output
	 * the result under this key, even though the method name is not a bean getter name.
	 */
	@JsonProperty("hasCloudReadySurvey")
	public abstract boolean hasCloudReadySurvey();

	/**
	 * Output under hasCloudReadyScan in the same way, with presence again decided by the subclass.
	 */
	@JsonProperty("hasCloudReadyScan")
	public abstract boolean hasCloudReadyScan();

	/**
	 * @return the numberOfCodeLinesAdded
	 */
	public Integer getNumberOfCodeLinesAdded() {
		return numberOfCodeLinesAdded;
	}

	/**
	 * @param numberOfCodeLinesAdded
	 *            the numberOfCodeLinesAdded to set
	 */
	public void setNumberOfCodeLinesAdded(Integer numberOfCodeLinesAdded) {
		this.numberOfCodeLinesAdded = numberOfCodeLinesAdded;
	}

	/**
	 * @return the numberOfFilesAdded
	 */
	public Integer getNumberOfFilesAdded() {
		return numberOfFilesAdded;
	}

	/**
	 * @param numberOfFilesAdded
	 *            the numberOfFilesAdded to set
	 */
	public void setNumberOfFilesAdded(Integer numberOfFilesAdded) {
		this.numberOfFilesAdded = numberOfFilesAdded;
	}

	/**
	 * @return the numberOfCodeLinesModified
	 */
	public Integer getNumberOfCodeLinesModified() {
		return numberOfCodeLinesModified;
	}

	/**
	 * @param numberOfCodeLinesModified
	 *            the numberOfCodeLinesModified to set
	 */
	public void setNumberOfCodeLinesModified(Integer numberOfCodeLinesModified) {
		this.numberOfCodeLinesModified = numberOfCodeLinesModified;
	}

	/**
	 * @return the numberOfFilesModified
	 */
	public Integer getNumberOfFilesModified() {
		return numberOfFilesModified;
	}

	/**
	 * @param numberOfFilesModified
	 *            the numberOfFilesModified to set
	 */
	public void setNumberOfFilesModified(Integer numberOfFilesModified) {
		this.numberOfFilesModified = numberOfFilesModified;
	}


    public Double getBackFiredFPAdded() {
        return backFiredFPAdded;
    }

    public void setBackFiredFPAdded(Double backFiredFPAdded) {
        this.backFiredFPAdded = backFiredFPAdded;
    }

    public Double getBackFiredFPModified() {
        return backFiredFPModified;
    }

    public void setBackFiredFPModified(Double backFiredFPModified) {
        this.backFiredFPModified = backFiredFPModified;
    }

    public Double getOpenSourceSafety() {
        return openSourceSafety;
    }

    public void setOpenSourceSafety(Double openSourceSafety) {
        this.openSourceSafety = openSourceSafety;
    }

    public Double getSoftwareHealth() {
        // All three components are required; if any one is null the health is null, not an average
        // of the remaining ones.
        if (getSoftwareResiliency() == null || getSoftwareAgility() == null || getSoftwareElegance() == null){
            return null;
        }
        else {
            // Plain mean, e.g. resiliency 3.0, agility 2.5 and elegance 3.5 give 9.0 / 3.0 = 3.0.
            return (getSoftwareResiliency() + getSoftwareAgility() + getSoftwareElegance()) / 3.0;
        }
    }

    public Double getSoftwareHealthAdded() {
        if (getSoftwareResiliencyAdded() == null || getSoftwareAgilityAdded() == null || getSoftwareEleganceAdded() == null){
            return null;
        }
        else {
            // The Float values are unboxed, summed as float and divided by 3.0F, and only the
            // float result is widened to double. The returned Double therefore carries float
            // rounding, not the precision a division in double would give.
            return (double) ((getSoftwareResiliencyAdded() + getSoftwareAgilityAdded() + getSoftwareEleganceAdded()) / 3.0F);
        }
    }

    public Double getSoftwareHealthModified() {
        if (getSoftwareResiliencyModified() == null || getSoftwareAgilityModified() == null || getSoftwareEleganceModified() == null){
            return null;
        }
        else {
            // Same float-precision average as getSoftwareHealthAdded, taken over the three
            // modified components, and null if any of them is null.
            return (double) ((getSoftwareResiliencyModified() + getSoftwareAgilityModified() + getSoftwareEleganceModified()) / 3.0F);
        }
    }

    public Integer getSoftwareHealthBenchQuartile() {
        return softwareHealthBenchQuartile;
    }

    public void setSoftwareHealthBenchQuartile(Integer softwareHealthBenchQuartile) {
        this.softwareHealthBenchQuartile = softwareHealthBenchQuartile;
    }

    public Integer getOpenSourceSafetyBenchQuartile() {
        return openSourceSafetyBenchQuartile;
    }

    public void setOpenSourceSafetyBenchQuartile(Integer openSourceSafetyBenchQuartile) {
        this.openSourceSafetyBenchQuartile = openSourceSafetyBenchQuartile;
    }

    public Integer getNumberOfCodeLinesBenchQuartile() {
        return numberOfCodeLinesBenchQuartile;
    }

    public void setNumberOfCodeLinesBenchQuartile(Integer numberOfCodeLinesBenchQuartile) {
        this.numberOfCodeLinesBenchQuartile = numberOfCodeLinesBenchQuartile;
    }

    public Integer getNumberOfFilesBenchQuartile() {
        return numberOfFilesBenchQuartile;
    }

    public void setNumberOfFilesBenchQuartile(Integer numberOfFilesBenchQuartile) {
        this.numberOfFilesBenchQuartile = numberOfFilesBenchQuartile;
    }

    public OpenSourceSafetyDetail getOpenSourceSafetyDetail() {
        // Creates an empty detail on first use, so this getter never returns null. The first read
        // therefore changes the object, and later reads return that same instance for callers to
        // fill in.
        if (this.openSourceSafetyDetail == null){
            this.openSourceSafetyDetail = new OpenSourceSafetyDetail();
        }

        return openSourceSafetyDetail;
    }

    public void setOpenSourceSafetyDetail(OpenSourceSafetyDetail openSourceSafetyDetail) {
        this.openSourceSafetyDetail = openSourceSafetyDetail;
    }
}
