package com.brinorix.highlight.common.cloud;

/**
 * Each constant's own comment says what it records. name() and valueOf use these exact spellings.
 */
public enum CloudExcludeReason {
    falsePositive, // Rule was judged as False Positive
    appModernisation // App was judged as a modernised app
}
