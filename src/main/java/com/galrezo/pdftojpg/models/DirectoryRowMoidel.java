/*
 * One output folder from MediaStore: name, total size, date, image count and a preview URI.
 * Two rows are equal when their folder names are, so a list finds a folder by name.
 */
package com.galrezo.pdftojpg.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DirectoryRowMoidel implements Parcelable {
    String folderName;
    long size;
    long date;
    int count;
    Uri uri;

    public DirectoryRowMoidel(String folderName) {
        this.folderName = folderName;
    }

    public DirectoryRowMoidel(String folderName, long size, long date, int count, Uri uri) {
        this.folderName = folderName;
        this.size = size;
        this.date = date;
        this.count = count;
        this.uri = uri;
    }

    protected DirectoryRowMoidel(Parcel in) {
        folderName = in.readString();
        size = in.readLong();
        date = in.readLong();
        count = in.readInt();
        uri = Uri.CREATOR.createFromParcel(in);
    }

    public static final Creator<DirectoryRowMoidel> CREATOR = new Creator<DirectoryRowMoidel>() {
        @Override
        public DirectoryRowMoidel createFromParcel(Parcel in) {
            return new DirectoryRowMoidel(in);
        }

        @Override
        public DirectoryRowMoidel[] newArray(int size) {
            return new DirectoryRowMoidel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeInt(count);
        // Writes a marker for a null URI, which the CREATOR reads back as null.
        Uri.writeToParcel(dest, uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getCount() {
        return count;
    }

    /**
     * Adds one to the image count.
     */
    public void setCount() {
        count++;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DirectoryRowMoidel)) return false;
        return Objects.equals(folderName, ((DirectoryRowMoidel) o).folderName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folderName);
    }
}
