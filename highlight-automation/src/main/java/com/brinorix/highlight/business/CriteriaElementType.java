/*
 * Declares the two element kinds fixedList and computedRange, with no other behaviour.
 */
package com.brinorix.highlight.business;

public enum CriteriaElementType {fixedList,computedRange}
