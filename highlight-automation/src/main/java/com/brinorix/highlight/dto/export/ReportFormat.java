/*
 * Lists export file formats with the extension of the produced file and the archive extension it
 * is packed into: zip for CSV and XML, null for the rest. It also carries an isBatch flag, which
 * every constant sets to true.
 */
package com.brinorix.highlight.dto.export;

public enum ReportFormat {
    CSV("csv", "zip",true),
    XML("xml", "zip",true),
    PPT("pptx",null,true),
    EXCEL("xlsx",null,true),
    CycloneDX("xml",null,true),
    JSON("json",null,true),
    WORD("docx",null,true);

    ReportFormat(String fileExt, String filePacked, boolean isBatch){
        this.fileExt =fileExt;
        this.filePacked = filePacked;
        this.isBatch = isBatch;
    }

    private String fileExt;
    private String filePacked;
    private boolean isBatch;

    public String getFileExt() {
        return fileExt;
    }

    public String getFilePacked() {
        return filePacked;
    }

    public boolean isBatch() {
        return isBatch;
    }
}
