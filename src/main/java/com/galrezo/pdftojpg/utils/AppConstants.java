/*
 * Static helpers shared across the app: date formatting, recursive size totals, readable byte
 * sizes, media-scanner refresh requests and storage-permission checks. Apart from constant date
 * patterns and formatters, no state is kept, so the methods can be called in any order. One
 * permission check reads the all-files access app-op, and the other reads the read and write
 * storage permissions.
 */
package com.galrezo.pdftojpg.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppConstants {

    public static final int REQUEST_CODE_PDF = 5201;

    public static String FORMAT_DATE = "dd/MM/yyyy HH:mm";
    public static final SimpleDateFormat DATE_FORMAT_DDMMYYHHMM = new SimpleDateFormat(FORMAT_DATE);
    public static final DateFormat df1 = new SimpleDateFormat(FORMAT_DATE);
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_DATE_TIME = new SimpleDateFormat("dd MM yyyy HH:mm:ss.SSS");

    /**
     * Formats with the caller's formatter through a Calendar set to the given epoch milliseconds.
     */
    public static String getFormattedDate(long time, DateFormat df) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return df.format(calendar.getTime());
    }

    /**
     * Sums byte lengths recursively: a directory adds every nested file, a plain file adds its own
     * length, and a path that is neither, such as one that does not exist, yields 0.
     */
    public static long getFileFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            // listFiles gives null for a folder that cannot be listed, which then adds nothing.
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0]) {
                if (file != null && file.isDirectory()) {
                    size += getFileFolderSize(file);
                } else if (file != null && file.isFile()) {
                    size += file.length();
                }
            }
        } else if (dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    /**
     * Asks the media scanner to index the given path so it appears in media queries; a null path
     * does nothing and any failure is only printed.
     */
    public static void refreshFiles(final Context context, File directory) {
        if (directory != null) {
            try {
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(directory));
                context.sendBroadcast(scanFileIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks a 1024-based unit from the base-1024 logarithm: for 1536 the log is 1.06, truncated to
     * 1, and 1536/1024 prints as "1.5 KB", while 500 gives "500 B"; zero or negative prints "0"
     * with no unit.
     */
    public static String getFileSize(long l) {

        if (l <= 0) {
            return "0";
        } else {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(l) / Math.log10(1024));

            return new DecimalFormat("#,##0.#").format(l / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

    public static String getFormattedDate(long millis, String format) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    public static final String PATH_IMAGES = "/PDFtoJPG";
    public static final String PDF_TO_IMAGE_MODEL = "pdfToImageModel";


    public static boolean checkStoragePermissionApi30(Context context) {
        boolean permissionApi30 = false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                context.getApplicationInfo().uid, context.getApplicationInfo().packageName);

        // MODE_DEFAULT means the app-op defers to the ordinary permission grant, so that grant is
        // checked instead; any other mode counts only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            permissionApi30 = (context.checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            permissionApi30 = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return permissionApi30;
    }

    public static boolean checkStoragePermissionApi19(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
