/*
 * One image: display name, path (a file path or a content URI string), modified time and size.
 */
package com.galrezo.pdftojpg.models;

public class AllImage {
    String folder_name;
    String folder_path;
    long lastmodified;
    long size;

    public AllImage(String name, String path, long lastModified, long size) {
        this.folder_name = name;
        this.folder_path = path;
        this.lastmodified = lastModified;
        this.size = size;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public long getLastmodified() {
        return lastmodified;
    }

    public long getSize() {
        return size;
    }
}
