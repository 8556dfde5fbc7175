package com.brinorix.highlight.common.cloud;

/**
 * Four criticality levels, declared from Critical down to Low.
 */
public enum Criticality {
    Critical,
    High,
    Medium,
    Low
}
