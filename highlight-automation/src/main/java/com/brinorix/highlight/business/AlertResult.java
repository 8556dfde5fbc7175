/*
 * Carries the scoring of one alert: its identifier, per-locale labels, usage, weight, the count of
 * bad occurrences and the files where they occurred, plus a score and a total weight. It is built
 * from an Alerts value or copied from another result, then filled through setters.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.Alerts;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlertResult {
	private String alert;
	private Map<Locale, String> alertLabels;
	private float usage;
	private long weight;
	private int badAlertCount;
	private List<String> filesTriggeredAlert;
	private double score;
	private int totalWeight;

	AlertResult() {
	}

	/**
	 * Copies only the alert, usage, weight, bad count and file list. Labels, score and total
	 * weight keep their defaults, and the file list object is shared with the source.
	 */
	public AlertResult(AlertResult copy) {
		this.alert = copy.alert;
		this.usage = copy.usage;
		this.weight = copy.weight;
		this.badAlertCount = copy.badAlertCount;
		this.filesTriggeredAlert = copy.filesTriggeredAlert;
	}

	/**
	 * The alert identifier is the enum's JSON value.
	 */
	public AlertResult(Alerts alert) {
		this.alert = alert.getJsonValue();
	}

	public String getAlert() {
		return alert;
	}

	public float getUsage() {
		return usage;
	}

	public void setUsage(float usage) {
		this.usage = usage;
	}

	public long getWeight() {
		return weight;
	}

	public void setWeight(long weight) {
		this.weight = weight;
	}

	public int getBadAlertCount() {
		return badAlertCount;
	}

	public void setBadAlertCount(int badAlertCount) {
		this.badAlertCount = badAlertCount;
	}

	public List<String> getFilesTriggeredAlert() {
		return filesTriggeredAlert;
	}

	public void setFilesTriggeredAlert(List<String> filesTriggeredAlert) {
		this.filesTriggeredAlert = filesTriggeredAlert;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public Map<Locale, String> getAlertLabels() {
		return alertLabels;
	}

	/**
	 * The map is created on first use, so getAlertLabels returns null until a label is added; a
	 * second label for the same locale replaces the first.
	 */
	public void addAlertLabels(Locale locale, String label) {

		if (this.alertLabels == null) {
			this.alertLabels = new HashMap<Locale, String>();
		}
		this.alertLabels.put(locale, label);
	}

}
