package com.quanonia.wchathelper.bean;

/**
 * Holds the update server's reply: the version, its description and the download url. Each stays
 * null until its setter is called.
 */
public class ScanResult {

    private String version;
    private String description;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
