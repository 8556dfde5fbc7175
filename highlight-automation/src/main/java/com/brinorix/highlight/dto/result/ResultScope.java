/*
 * Kinds of scope a result can describe, from single application to other.
 */
package com.brinorix.highlight.dto.result;

public enum ResultScope {
    singleApplication,
    rootDomain,
    tags,
    other;
}
