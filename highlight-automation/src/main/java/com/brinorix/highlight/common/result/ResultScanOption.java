/*
 * Maps each result-scan option to the event-processor type it enables, and turns stored
 * option-name arrays into enum constants.
 */
package com.brinorix.highlight.common.result;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public enum ResultScanOption {

    fingerprint("extractFwkFromCSV"),
    excludeInferredCVE("computeOpenSourceSecurity")
    ;
    final String eventProcessorType;

    ResultScanOption(String eventProcessorType) {
        this.eventProcessorType=eventProcessorType;
    }

    public String getEventProcessorType() {
        return eventProcessorType;
    }

    /**
     * Names must match constants exactly, or valueOf throws IllegalArgumentException. For example,
     * {"fingerprint"} gives [fingerprint], and null gives an empty list.
     */
    public static List<ResultScanOption> fromJooq(String[] resultScanOptionString){
        return Optional.ofNullable(resultScanOptionString)
                .map(resultScanOption -> Arrays.stream(resultScanOption)
                    .map(e-> ResultScanOption.valueOf(e))
                    .collect(Collectors.toList())
                ).orElse(Arrays.asList());
    }
}
