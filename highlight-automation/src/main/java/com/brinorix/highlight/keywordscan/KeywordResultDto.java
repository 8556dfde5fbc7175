/*
 * Per-application result of scanning for one keyword within a definition group, holding match and
 * file counts plus per-file details. Its id joins group, keyword and application id with dashes
 * through getKey, which callers can also use to build the same key without an instance.
 */
package com.brinorix.highlight.keywordscan;

import java.util.ArrayList;
import java.util.List;

public class KeywordResultDto {
    private long applicationId;
    private String keywordScanDefinitionGroup;


    private String keyword;
    private int matchCount;
    private int fileCount;
    private boolean applicationMatching = false;
    private List<KeywordResultDetailDto> fileDetail = null;


    public KeywordResultDto() {
    }

    /**
     * A null application id leaves the primitive field at 0, so getId then ends in -0.
     */
    public KeywordResultDto(String keywordScanDefinitionGroup, String keyword, Long applicationId) {
        this.keywordScanDefinitionGroup = keywordScanDefinitionGroup;
        this.keyword = keyword;
        if (applicationId != null) {
            this.applicationId = applicationId;
        }
        this.matchCount = 0;
    }

    public String getId() {
        return getKey(keywordScanDefinitionGroup, keyword, applicationId);
    }
    /**
     * Plain concatenation: group grp, keyword token and id 42 give grp-token-42; null parts appear
     * as the text null.
     */
    public static String getKey(String keywordScanDefinitionGroup, String keyword, Long applicationId) {
        return keywordScanDefinitionGroup + '-' + keyword + '-' + applicationId;
    }


    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    /**
     * Creates the list lazily on read, so callers can add details through the getter; after
     * setting null, the next read makes a fresh empty list.
     */
    public List<KeywordResultDetailDto> getFileDetail() {
        if ( this.fileDetail == null){
            fileDetail = new ArrayList<>();
        }
        return fileDetail;
    }

    public void setFileDetail(List<KeywordResultDetailDto> fileDetail) {
        this.fileDetail = fileDetail;
    }

    public long getApplicationId() {
        return applicationId;
    }


    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getKeywordScanDefinitionGroup() {
        return keywordScanDefinitionGroup;
    }


    public void setKeywordScanDefinitionGroup(String keywordScanDefinitionGroup) {
        this.keywordScanDefinitionGroup = keywordScanDefinitionGroup;
    }

    /**
     * Computed from matchCount, not the stored flag: true only when at least one match was
     * counted.
     */
    public boolean isApplicationMatching() {
        return matchCount > 0;
    }

    public void setApplicationMatching(boolean applicationMatching) {
        this.applicationMatching = applicationMatching;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
