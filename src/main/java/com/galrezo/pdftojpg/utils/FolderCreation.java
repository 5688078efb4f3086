/*
 * Holds external-storage paths for the app's output folder and creates the top-level one on
 * demand, keeping the result in makeFile.
 */
package com.galrezo.pdftojpg.utils;

import android.os.Environment;

import java.io.File;

public class FolderCreation {
    public static File makeFile;
    public static final String FOLDER_NAME = "PDFtoJPG";

    public static String PATH_PDF_TO_IMAGE = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME;
    public static String PATH_PDF_TO_IMAGE_29 = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS + "/" + FOLDER_NAME;

    public static void CreateDirectory() {
        makeFile = new File("" + PATH_PDF_TO_IMAGE);
        if (!makeFile.exists()) {
            // mkdir creates only this last folder, not any missing parents.
            makeFile.mkdir();
        }
    }

}
