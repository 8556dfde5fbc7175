/*
 * Defines three alarm levels whose database value equals their ordinal. It offers lookups by
 * number or by JSON text, two ways to turn a score into a level against a threshold array, and
 * per-level counter arrays indexed by ordinal.
 */
package com.brinorix.highlight.common.scan;

import java.util.Arrays;

public enum AlarmLevel {
	//TODO fix alarm data with the alarm label
	Low("low", 0),
	Medium("medium", 1),
	High("high", 2);

	private final int level;
	private final String jsonValue;

	AlarmLevel(String jsonValue, int level) {
		this.level = level;
		this.jsonValue = jsonValue;
	}

	public String getJsonValue() {
		return jsonValue;
	}

	public int getDatabaseValue() {
		return level;
	}

	public static AlarmLevel getAlarmLevel(int value){
		for (AlarmLevel level: AlarmLevel.values()){
			if (level.level == value) return level;
		}
		return null;
	}

	public static AlarmLevel fromJsonValue(String value){
		for (AlarmLevel level: AlarmLevel.values()){
			if (level.jsonValue.equals(value)) return level;
		}
		return null;
	}

	/**
	 * error is the missing share of maxScore, floored at 0, and level counts the leading
	 * coefficients at or above it. For example, coeffs {0.5, 0.2}, maxScore 10 and score 6 give
	 * error 0.4, which passes 0.5 but not 0.2, so the result is Medium.
	 */
	public static AlarmLevel calcLevel(float[] coeffsQuartilsAlarmLevel, float maxScore, float score){
		// score compris entre 0 et maxScore
		Integer level = 0;
		float error = (maxScore - score) / maxScore;
		error = Math.max(error, 0);
		while (level < coeffsQuartilsAlarmLevel.length && error <= coeffsQuartilsAlarmLevel[level])
			++level;
		return AlarmLevel.getAlarmLevel(level);
	}

	/**
	 * Here the thresholds are raw scores in ascending order: with thresholds {3, 7}, score 5
	 * passes only 3 and gives Medium. A count with no matching constant comes back null from
	 * getAlarmLevel.
	 */
	public static AlarmLevel calcLevel_withDynamicThresholds(float[] coeffsQuartilsAlarmLevel, float maxScore, float score){
		Integer level = 0;
		while (level < coeffsQuartilsAlarmLevel.length && score > coeffsQuartilsAlarmLevel[level])
			++level;
		return AlarmLevel.getAlarmLevel(level);
	}

	public static int[] newCounters() {
		int[] counters = new int[AlarmLevel.values().length];
		Arrays.fill(counters, 0);
		return counters;
	}

	/**
	 * Adds value to this level's slot and returns the new total; counters must come from
	 * newCounters so that every ordinal has a slot.
	 */
	public int incrementCounter(int[] counters, int value) {
		return (counters[this.ordinal()] += value);
	}
}
