/*
 * Formats byte counts for display and supplies a thumbnail folder inside the app cache.
 */
package com.galrezo.pdftojpg.utils;

import android.content.Context;

import com.galrezo.pdftojpg.R;

import java.io.File;
import java.text.DecimalFormat;

public class PdfFileUtils {
    /**
     * Uses the same 1024-based scaling as AppConstants.getFileSize but labels kilobytes "kB".
     */
    public static String getFileSize(long l) {

        if (l <= 0) {
            return "0";
        } else {
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(l) / Math.log10(1024));

            return new DecimalFormat("#,##0.#").format(l / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

    /**
     * Returns the folder's absolute path, first creating it along with any missing parents; the
     * path is returned even if creation fails.
     */
    public static String getDirecotyofThumnail(Context context) {
        String path;

        //Initialize the thumbnail folder path in the cache directory
        File dir = new File(context.getCacheDir(), context.getResources().getString(R.string.app_name));
        if (!dir.exists()) {
            //If there is no such path, then create it
            dir.mkdirs();
        }
        path = dir.getAbsolutePath();
        return path;
    }
}
