/*
 * One output folder on disk: display strings for name, image count, date and size, plus the raw
 * modified time and byte size used for sorting, the folder path and a thumbnail file path.
 * Two rows are equal when their folder paths are, so a row can be found from a path alone.
 */
package com.galrezo.pdftojpg.models;

import java.util.Comparator;
import java.util.Objects;

public class AllDirc {
    String id;
    String folder_name;
    String folder_item;
    String folder_date;
    long lastModified;
    String folder_size;
    String folder_path;
    String absolutePath;
    long size;

    public AllDirc(String id, String folder_name, String folder_item, String folder_date, long lastModified,
                   String folder_size, String folder_path, String absolutePath, long size) {
        this.id = id;
        this.folder_name = folder_name;
        this.folder_item = folder_item;
        this.folder_date = folder_date;
        this.lastModified = lastModified;
        this.folder_size = folder_size;
        this.folder_path = folder_path;
        this.absolutePath = absolutePath;
        this.size = size;
    }

    /**
     * A lookup key only: compares equal to the row with the same folder path.
     */
    public AllDirc(String folder_path) {
        this.folder_path = folder_path;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getFolder_item() {
        return folder_item;
    }

    public void setFolder_item(String folder_item) {
        this.folder_item = folder_item;
    }

    public String getFolder_size() {
        return folder_size;
    }

    public String getFolder_date() {
        return folder_date;
    }

    /**
     * Path of the file shown as the folder's thumbnail.
     */
    public String getAbsolutePath() {
        return absolutePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AllDirc)) return false;
        return Objects.equals(folder_path, ((AllDirc) o).folder_path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folder_path);
    }

    /**
     * Sort orders: Aes is ascending, Des descending; names ignore case.
     */
    public static class Comparators {
        public static final Comparator<AllDirc> NAMEAes = (a, b) -> a.folder_name.compareToIgnoreCase(b.folder_name);
        public static final Comparator<AllDirc> NAMEDes = (a, b) -> b.folder_name.compareToIgnoreCase(a.folder_name);
        public static final Comparator<AllDirc> DATEAes = (a, b) -> Long.compare(a.lastModified, b.lastModified);
        public static final Comparator<AllDirc> DATEDes = (a, b) -> Long.compare(b.lastModified, a.lastModified);
        public static final Comparator<AllDirc> SIZEAes = (a, b) -> Long.compare(a.size, b.size);
        public static final Comparator<AllDirc> SIZEDes = (a, b) -> Long.compare(b.size, a.size);
    }
}
