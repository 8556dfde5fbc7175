package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out of the JSON, and unknown incoming properties are ignored. The primitive
 * id and position are always written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class MetricTag
{

    private long id;
    private String label;
    private String shortLabel;
    private String tagRef;
    /**
     * Boxed so that an absent value stays null and is omitted from the JSON instead of being
     * written as 0.
     */
    private Float cocomoValue;
    private int position;
    
 
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * @return the tagRef
     */
    public String getTagRef()
    {
        return tagRef;
    }

    /**
     * @param tagRef the tagRef to set
     */
    public void setTagRef(String tagRef)
    {
        this.tagRef = tagRef;
    }

    /**
     * @return the position
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * @return the shortLabel
     */
    public String getShortLabel()
    {
        return shortLabel;
    }

    /**
     * @param shortLabel the shortLabel to set
     */
    public void setShortLabel(String shortLabel)
    {
        this.shortLabel = shortLabel;
    }


	/**
	 * @return the cocomoValue
	 */
	public Float getCocomoValue() {
		return cocomoValue;
	}

	/**
	 * @param cocomoValue the cocomoValue to set
	 */
	public void setCocomoValue(Float cocomoValue) {
		this.cocomoValue = cocomoValue;
	}
    
    


}
