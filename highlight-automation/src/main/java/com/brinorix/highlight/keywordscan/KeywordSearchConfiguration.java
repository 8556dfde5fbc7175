/*
 * One keyword to search for, with an integer weight, case-sensitivity and whole-word flags, and a
 * group type.
 */
package com.brinorix.highlight.keywordscan;

import com.brinorix.highlight.common.keywordscan.KeywordScanGroupType;

public class KeywordSearchConfiguration{
    private String id;
    private String keyword;
    private KeywordScanGroupType type;
    private int weight;
    private boolean sensitive;
    private boolean fullWord;

    public KeywordSearchConfiguration() {
    }

    /**
     * The id is the owning definition's id, a dash and the keyword, so definition d1 with keyword
     * token gives d1-token. The definition must be non-null and should already carry its id, or
     * the prefix reads null. Type is not set here and stays null until setType is called.
     */
    public KeywordSearchConfiguration(KeywordScanDefinitionDto result, String keyword, int weight, boolean sensitive, boolean fullWord) {
        this.keyword = keyword;
        this.weight = weight;
        this.sensitive = sensitive;
        this.fullWord = fullWord;
        this.id = result.getId() + '-' + keyword;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public boolean isFullWord() {
        return fullWord;
    }

    public void setFullWord(boolean fullWord) {
        this.fullWord = fullWord;
    }

    public KeywordScanGroupType getType() {
        return type;
    }

    public void setType(KeywordScanGroupType type) {
        this.type = type;
    }
}
