/*
 * A plain holder with one getter and one setter per field and no checks. fileData stays as Base64
 * text, so whoever reads it must decode it and use mimeType to know the format. The id starts as
 * null until set.
 */
package com.server.client.model.image;

import java.sql.Timestamp;

/**
 * An image as the server stores it: id, MIME type, the file data as Base64 and its timestamp.
 */
public class CachedImage {

    private Long id;
    private String mimeType;
    private String fileData;
    private Timestamp timestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
