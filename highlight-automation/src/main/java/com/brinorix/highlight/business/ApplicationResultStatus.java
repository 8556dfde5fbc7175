/*
 * Status values stored on an ApplicationResult; fingerprintActivation is deprecated.
 */
package com.brinorix.highlight.business;

public enum ApplicationResultStatus {
    ongoing,
    complete,
    closing,
    finalyzing,
    @Deprecated
    fingerprintActivation,
    fail,
    exception,
    finalyzingForResultPropagation;
}
