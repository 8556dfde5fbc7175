/*
 * Maps each rule value type to lowercase JSON text in both directions, for example qb_integer to
 * "integer".
 */
package com.brinorix.highlight.dto.license.queryrule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum QueryBuilderType {

    qb_string("string"),
    qb_integer("integer"),
    qb_double("double"),
    qb_date("date"),
    qb_time("time"),
    qb_datetime("datetime"),
    qb_boolean("boolean")
    ;

    QueryBuilderType(String type) {
        this.type=type;
    }

    String type;

    /**
     * Scans the constants for an exact, case-sensitive match and returns null when none matches. A
     * null argument throws NullPointerException.
     */
    @JsonCreator
    public static QueryBuilderType forValue(String value) {
        for (QueryBuilderType self : QueryBuilderType.values()) {
            if (value.equals(self.type)) {
                return self;
            }
        }
        return null;
    }

    @JsonValue
    public String value() {
        return type;
    }
}
