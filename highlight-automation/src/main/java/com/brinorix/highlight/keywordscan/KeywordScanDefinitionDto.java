/*
 * Named group of keyword search configurations with its own id, from which
 * KeywordSearchConfiguration builds its ids. The list starts empty, so reading it gives null only
 * if a caller sets null.
 */
package com.brinorix.highlight.keywordscan;

import java.util.ArrayList;
import java.util.List;

public class KeywordScanDefinitionDto {

    private String id;
    private String keywordScanDefinitionGroup;
    private List<KeywordSearchConfiguration> keywordSearchDefinition = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeywordScanDefinitionGroup() {
        return keywordScanDefinitionGroup;
    }

    public void setKeywordScanDefinitionGroup(String keywordScanDefinitionGroup) {
        this.keywordScanDefinitionGroup = keywordScanDefinitionGroup;
    }

    public List<KeywordSearchConfiguration> getKeywordSearchDefinition() {
        return keywordSearchDefinition;
    }

    /**
     * Replaces the list by reference; later changes to the passed list show here.
     */
    public void setKeywordSearchDefinition(List<KeywordSearchConfiguration> keywordSearchDefinition) {
        this.keywordSearchDefinition = keywordSearchDefinition;
    }
}
