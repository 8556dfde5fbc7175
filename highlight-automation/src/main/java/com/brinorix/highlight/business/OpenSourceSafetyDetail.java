package com.brinorix.highlight.business;

/**
 * Each value is boxed so it can be null when unavailable. The setters take parameters named
 * licenseSafety and obsolescenceSafety, but they fill openSourceLicense and
 * openSourceObsolescence.
 */
public class OpenSourceSafetyDetail
{
    private Double openSourceLicense;
    private Double openSourceObsolescence;
    private Double openSourceCVE;

    /**
     * @return the licenseSafety
     */
    public Double getOpenSourceLicense()
    {
        return openSourceLicense;
    }

    /**
     * @param licenseSafety the licenseSafety to set
     */
    public void setOpenSourceLicense(Double licenseSafety)
    {
        this.openSourceLicense = licenseSafety;
    }

    /**
     * @return the obsolescenceSafety
     */
    public Double getOpenSourceObsolescence()
    {
        return openSourceObsolescence;
    }

    /**
     * @param obsolescenceSafety the obsolescenceSafety to set
     */
    public void setOpenSourceObsolescence(Double obsolescenceSafety)
    {
        this.openSourceObsolescence = obsolescenceSafety;
    }

    /**
     * @return the openSourceCVE
     */
    public Double getOpenSourceCVE()
    {
        return openSourceCVE;
    }

    /**
     * @param openSourceCVE the openSourceCVE to set
     */
    public void setOpenSourceCVE(Double openSourceCVE)
    {
        this.openSourceCVE = openSourceCVE;
    }
}
