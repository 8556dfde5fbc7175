/*
 * Fixed pairing of a file path with its match count, set once in the constructor and read through
 * getters.
 */
package com.brinorix.highlight.keywordscan;

public class KeywordResultDetailDto {

    private String path;

    private int matchCount;


    public KeywordResultDetailDto(String path, int matchCount) {
        this.path = path;
        this.matchCount = matchCount;
    }

    public String getPath() {
        return path;
    }

    public int getMatchCount() {
        return matchCount;
    }
}
