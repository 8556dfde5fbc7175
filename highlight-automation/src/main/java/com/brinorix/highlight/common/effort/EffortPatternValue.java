/*
 * Holds an effort amount as an integer count of a time unit, with a priority and an optional
 * domain id. The constructors chain so priority falls back to Low and domainId stays null unless
 * passed, and the static factories give one-hour and one-minute values.
 */
package com.brinorix.highlight.common.effort;

import com.brinorix.highlight.common.time.TimeUnit;

public class EffortPatternValue {

	/**
	 * Only the two domain-taking constructors and the setter fill this.
	 */
	protected Long domainId;
	
	protected Integer value;
	protected TimeUnit unit;
	protected EffortPriority priority;
	
	public EffortPatternValue(Integer value, TimeUnit unit, EffortPriority priority) {
		super();
		this.value = value;
		this.unit = unit;
		this.priority = priority;
	}

	public EffortPatternValue(Integer value, TimeUnit unit) {
		this(value, unit, EffortPriority.Low);
	}

	public EffortPatternValue(Long domainId, Integer value, TimeUnit unit) {
		this(value, unit);
		this.domainId = domainId;
	}
	
	public EffortPatternValue(Long domainId, Integer value, TimeUnit unit, EffortPriority priority) {
		this(value, unit, priority);
		this.domainId = domainId;
	}
	
	public Long getDomainId() {
		return domainId;
	}

	public void setDomainId(Long domainId) {
		this.domainId = domainId;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	public void setUnit(TimeUnit unit) {
		this.unit = unit;
	}

	public EffortPriority getPriority() {
		return priority;
	}

	public void setPriority(EffortPriority priority) {
		this.priority = priority;
	}

	public static EffortPatternValue defaultValueHour(){
		return new EffortPatternValue(1, TimeUnit.hour);
	}

	public static EffortPatternValue defaultValueMin(){
		return new EffortPatternValue(1, TimeUnit.min);
	}
	
	/**
	 * Returns the same Low the shorter constructors use, but they don't call it, so changing one
	 * leaves the other as it was.
	 */
	public static EffortPriority defaultCriticity(){
		return EffortPriority.Low;
	}
}
