/*
 * Describes which result kinds are present (scan, survey, both or none) and combines them: merge
 * forms the union and intersect the common part, both treating null as None.
 */
package com.brinorix.highlight.common.result;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ResultType {
	Scan, Survey, ScanAndSurvey, None;

	public static ResultType merge(ResultType a, ResultType b)
	{
		a = (a == null) ? None : a;
		b = (b == null) ? None : b;

		// None is the identity and ScanAndSurvey absorbs anything, while Scan and Survey together
		// give ScanAndSurvey; merge(null, Survey) returns Survey.
		if ((a == None) || (a == b))
			return b;
		else if (b == None)
			return a;
		else if (a == ScanAndSurvey)
			return a;
		else if (b == ScanAndSurvey)
			return b;
		else if ((a == Scan && b == Survey) || (b == Scan && a == Survey))
			return ScanAndSurvey;
		else
			return null;
	}

	public static ResultType intersect(ResultType a, ResultType b) {
		// Keeps only what both sides share: ScanAndSurvey with Survey gives Survey, Scan with
		// Survey gives None.
		if (a == null || b == null || None.equals(a) || None.equals(b))
			return None;
		else if (a.equals(b))
			return a;
		else if (a.hasScan() && b.hasScan())
			return Scan;
		else if (a.hasSurvey() && b.hasSurvey())
			return Survey;
		else
			return None;
	}

	public static List<ResultType> from(String resultTypes) {
		// Names are split on commas without trimming, so "Scan, Survey" makes valueOf throw.
		return Arrays.stream(resultTypes.split(",")).map(e -> ResultType.fromString(e)).collect(Collectors.toList());
	}

	// for jooq
	public static ResultType fromJooq(Integer resultType) {
		// Maps a stored ordinal to a constant, so the declaration order must stay fixed; 2 gives
		// ScanAndSurvey.
		return resultType == null ? null : ResultType.values()[resultType];
	}

	public boolean hasScan() {
		return this == Scan || this == ScanAndSurvey;
	}

	public boolean hasSurvey() {
		return this == Survey || this == ScanAndSurvey;
	}

	public static ResultType fromString(String s) {
		return ResultType.valueOf(s);
	}
}
