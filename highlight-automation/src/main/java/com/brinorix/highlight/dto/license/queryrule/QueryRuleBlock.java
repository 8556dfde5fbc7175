/*
 * Declares an empty class with no fields or methods.
 */
package com.brinorix.highlight.dto.license.queryrule;

public class QueryRuleBlock  {
}
