/*
 * A file or folder row of the PDF browser: path, name, modified time and size in bytes.
 */
package com.galrezo.pdftojpg.models;

import com.galrezo.pdftojpg.utils.PdfFileUtils;

public class PdfFileModel {
    String filepath;
    String filename;
    long lastmodified;
    long size;

    public PdfFileModel(String filepath, String filename, long lastmodified) {
        this(filepath, filename, lastmodified, 0L);
    }

    public PdfFileModel(String filepath, String filename, long lastmodified, long size) {
        this.filepath = filepath;
        this.filename = filename;
        this.lastmodified = lastmodified;
        this.size = size;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public long getLastmodified() {
        return lastmodified;
    }

    /**
     * The size formatted for display, e.g. "1.5 MB"; "0" when unknown.
     */
    public String getSize() {
        return PdfFileUtils.getFileSize(size);
    }
}
