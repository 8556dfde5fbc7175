/*
 * Plain bean of six fields, each starting null and read or written only through its own getter and
 * setter, so Jackson treats each pair as one property named after the accessor.
 */
package com.brinorix.highlight.dto.license.queryrule;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Leaf fields of a query rule, written inline in its QueryBuilderRule. Null fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryBuilderRuleEntry {
    private String id = null;
    private String field = null;
    private QueryBuilderType type = null;
    private String input = null;
    private QueryBuilderOperator operator = null;
    /**
     * Declared as Object, so the value may be a string, number, list or anything else Jackson can
     * write. Nothing here checks it against the type or operator fields.
     */
    private Object value = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public QueryBuilderType getType() {
        return type;
    }

    public void setType(QueryBuilderType type) {
        this.type = type;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public QueryBuilderOperator getOperator() {
        return operator;
    }

    public void setOperator(QueryBuilderOperator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
