/*
 * Models one node of a query tree. A group node uses condition and its nested rules, recursively.
 * A leaf uses entry, and @JsonUnwrapped reads and writes the entry's properties at this object's
 * own level.
 */
package com.brinorix.highlight.dto.license.queryrule;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.List;

/**
 * NON_NULL drops null condition, rules and entry, so a leaf serializes without the group fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryBuilderRule {
    private QueryBuilderCondition condition = null;
    private List<QueryBuilderRule> rules = null;
    @JsonUnwrapped
    private QueryBuilderRuleEntry entry = null;

    public QueryBuilderCondition getCondition() {
        return condition;
    }

    public void setCondition(QueryBuilderCondition condition) {
        this.condition = condition;
    }

    public List<QueryBuilderRule> getRules() {
        return rules;
    }

    public void setRules(List<QueryBuilderRule> rules) {
        this.rules = rules;
    }

    public QueryBuilderRuleEntry getEntry() {
        return entry;
    }

    public void setEntry(QueryBuilderRuleEntry entry) {
        this.entry = entry;
    }
}
