/*
 * Lists the two ways, AND or OR, to combine nested rules.
 */
package com.brinorix.highlight.dto.license.queryrule;

public enum QueryBuilderCondition {
    AND,
    OR
}
