package com.brinorix.highlight.common.result;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public enum ResultScanOption {
	fingerprint("extractFwkFromCSV");

	final String eventProcessorType;

	ResultScanOption(final String eventProcessorType) {
		this.eventProcessorType = eventProcessorType;
	}

	public String getEventProcessorType() {
		return eventProcessorType;
	}

	// For JOOQ
	public static List<ResultScanOption> fromJooq(final String[] resultScanOptionString) {
		// A null array gives an empty, fixed-size list. An unknown name makes valueOf throw
		// IllegalArgumentException.
		return Optional.ofNullable(resultScanOptionString).map(resultScanOption -> Arrays.stream(resultScanOption)
				.map(e -> ResultScanOption.valueOf(e)).collect(Collectors.toList()))
				.orElse(Arrays.asList());
	}
}
