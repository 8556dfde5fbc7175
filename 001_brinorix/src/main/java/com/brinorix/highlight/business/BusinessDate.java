package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Serializable representation of date or instants to refer to an average time in the past or future.
 * 
 *
 */
public class BusinessDate {
	private long time;
	
	
	/**
	 * Zero is the epoch. It is also the value left when the LocalDateTime constructor receives
	 * null.
	 */
	public BusinessDate() {
		super();
		this.time = 0L;
	}
	
	/**
	 * date must not be null.
	 */
	public BusinessDate(Date date) {
		super();
		this.time = date.getTime();
	}
	
	public BusinessDate(long time) {
		super();
		this.time = time;
	}

	/**
	 * Read in the JVM's default time zone, so the same local time yields different instants on
	 * hosts in different zones.
	 */
	public BusinessDate(LocalDateTime date) {
		super();
		if (date != null) {
		    this.time = date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
	}
	
	/**
	 * @param time number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this Date object.
	 */
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this Date object.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Excluded from JSON so only time is serialized. Each call returns a new Date, so changing it
	 * leaves this object unchanged.
	 */
	@JsonIgnore
	public Date getDate() {
		return new Date(time);
	}

	public void setTimeFromDate(Date date) {
		this.time = date.getTime();
	}
}
