/*
 * Enumerates twenty comparison operators, from equal to is_not_null. With no custom mapping, JSON
 * text must match a constant name exactly.
 */
package com.brinorix.highlight.dto.license.queryrule;

public enum QueryBuilderOperator {
    equal,
    not_equal,
    in,
    not_in,
    less,
    less_or_equal,
    greater,
    greater_or_equal,
    between,
    not_between,
    begins_with,
    not_begins_with,
    contains,
    not_contains,
    ends_with,
    not_ends_with,
    is_empty,
    is_not_empty,
    is_null,
    is_not_null;
}
