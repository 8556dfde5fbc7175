package com.brinorix.highlight.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's view of the CLI: its current version, whether an update is needed ("mandatory"
 * stops a run) and a message for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientAnalyzerInfo {
    private String version;
    private String updateStatus;
    private String informationMessage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getInformationMessage() {
        return informationMessage;
    }

    public void setInformationMessage(String informationMessage) {
        this.informationMessage = informationMessage;
    }
}
