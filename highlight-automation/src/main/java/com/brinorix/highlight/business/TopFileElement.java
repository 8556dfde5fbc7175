/*
 * Holds one file ranked by TopRiskFiles: its path, weight, lines of code, base alarm level and the
 * alerts it triggered, with weight and path deciding its place in that ranking.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.AlarmLevel;

import java.util.Set;

public class TopFileElement {
	private String filePath;
	private float weight;
	private int lineOfCode;
	private AlarmLevel baseLevel;
	private String baseLevelHealth;
	private Set<TopRiskFiles.AlertValue> alertsTriggered;

	
	public TopFileElement( String filePath, float weight, int lineOfCode, AlarmLevel baseLevel, Set<TopRiskFiles.AlertValue> alertsTriggered) {
		this.filePath = filePath;
		this.weight = weight;
		this.lineOfCode = lineOfCode;
		setBaseLevel( baseLevel);
		this.alertsTriggered = alertsTriggered;
	}

	public String getFilePath() {
		return filePath;
	}

	public float getWeight() {
		return weight;
	}
	
	public int getLineOfCode() {
		return lineOfCode;
	}
	
	public AlarmLevel getBaseLevel() {
		return baseLevel;
	}

	public void setBaseLevel(AlarmLevel baseLevel) {
		this.baseLevel = baseLevel;
	}

	public Set<TopRiskFiles.AlertValue> getAlertsTriggered() {
		return alertsTriggered;
	}

	public void setAlertsTriggered(Set<TopRiskFiles.AlertValue> alertsTriggered) {
		this.alertsTriggered = alertsTriggered;
	}

	/**
	 * Turns the alarm level into a health label by inverting it: a High alarm gives Low health,
	 * Low gives High, and Medium stays Medium. Any other level yields an empty string, and a null
	 * level makes the switch throw NullPointerException.
	 */
	public String getBaseLevelHealth() {
		switch (baseLevel) {
			case High:
				return "Low";
			case Low:
				return "High";
			case Medium:
				return "Medium";
		}
		return "";
	}

}
