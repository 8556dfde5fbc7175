/*
 * Holds a point in time as epoch milliseconds, built from a Date, a LocalDateTime or a raw long,
 * and orders instances by that number so they sort chronologically.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class BusinessDate implements Comparable<BusinessDate> {
	private long time;
	
	public BusinessDate() {
		this.time = 0;
	}

	public BusinessDate(Date date) {
		this.time = date.getTime();
	}
	
	public BusinessDate(long time) {
		this.time = time;
	}
	
	public BusinessDate(LocalDateTime date) {
		// A null date leaves time at its default of zero; a non-null one is read in the JVM's
		// default time zone.
		if (date != null) 
			this.time = date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public long getTime() {
		return this.time;
	}
	
	@JsonIgnore
	public Date getDate() {
		return new Date(time);
	}

	public void setTimeFromDate(Date date) {
		this.time = date.getTime();
	}

	@Override
	public int compareTo(BusinessDate o) {
		return this.getTime() < o.getTime() ? -1 : this.getTime() == o.getTime() ? 0 : 1;
	}
}
