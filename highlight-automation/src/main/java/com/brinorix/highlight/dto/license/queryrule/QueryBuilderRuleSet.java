/*
 * Wraps a root rule with a valid flag. @JsonUnwrapped places the rule's fields beside valid at the
 * top level of the JSON.
 */
package com.brinorix.highlight.dto.license.queryrule;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class QueryBuilderRuleSet {
    private boolean valid;
    @JsonUnwrapped
    private QueryBuilderRule rules;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public QueryBuilderRule getRules() {
        return rules;
    }

    public void setRules(QueryBuilderRule rules) {
        this.rules = rules;
    }
}
