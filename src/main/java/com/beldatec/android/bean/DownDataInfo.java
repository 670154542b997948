/*
 * Carries one download job, the address to fetch and the file name to save under, plus an action
 * string. It is Serializable, so it can be put into an Intent or a Bundle.
 */
package com.beldatec.android.bean;

import java.io.Serializable;

/**
 * 下载信息：what the download service fetches (the update package) and the file it saves to.
 */
public class DownDataInfo implements Serializable {

    private String action;
    private String fileName;
    private String url;

    public void setAction(String action) {
        this.action = action;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
