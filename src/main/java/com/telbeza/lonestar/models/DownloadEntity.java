/*
 * Pairs a download id and status with the Title being downloaded, and saves itself as the current
 * download in AppPreferences whenever the id or status changes.
 */
package com.telbeza.lonestar.models;

import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.repository.models.Title;

public class DownloadEntity {

    private Title title;
    private long downloadId;
    private int status;

    public DownloadEntity(long downloadId, Title title, int status) {
        this.title = title;
        this.status = status;
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getStatus() {
        return status;
    }

    public Title getTitle() {
        return title;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
        // The field is set before saving so the stored entity holds the new value; the constructor
        // and setTitle do not save.
        AppPreferences.setCurrentDownloadEntity(this);
    }

    public void setStatus(int status) {
        this.status = status;
        AppPreferences.setCurrentDownloadEntity(this);
    }

    public void setTitle(Title title) {
        this.title = title;
    }
}
