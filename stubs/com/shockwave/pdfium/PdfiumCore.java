// Stand-in for PdfiumAndroid (com.shockwave.pdfium), whose AAR holds only native Android
// libraries this JVM cannot load; this one opens and renders documents with Apache
// PDFBox instead.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {
    private static final String TAG = "PdfiumCore";

    public PdfiumCore(Context context) {
    }

    /**
     * Reads the whole file from fd, which stays open and owned by the caller.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        try {
            return new PdfDocument(PDDocument.load(bytes, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(pageSize(doc, index, true));
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(pageSize(doc, index, false));
    }

    /**
     * Paints the bitmap white, then draws the page scaled to drawSizeX points wide with its top left
     * corner at (startX, startY), clipped to the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        bitmap.eraseColor(Color.WHITE);
        BufferedImage image;
        try {
            image = doc.renderer.renderImage(pageIndex, drawSizeX / pageSize(doc, pageIndex, true), ImageType.RGB);
        } catch (IOException e) {
            Log.e(TAG, "Cannot render page " + pageIndex, e);
            return;
        }
        int x = Math.max(startX, 0);
        int y = Math.max(startY, 0);
        int w = Math.min(Math.min(image.getWidth(), drawSizeX) + startX, bitmap.getWidth()) - x;
        int h = Math.min(Math.min(image.getHeight(), drawSizeY) + startY, bitmap.getHeight()) - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = image.getRGB(x - startX, y - startY, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, x, y, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot close document", e);
        }
    }

    // Size in points as displayed: a page rotated by 90 or 270 degrees has its sides swapped.
    private static float pageSize(PdfDocument doc, int index, boolean width) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean swap = page.getRotation() % 180 != 0;
        return width != swap ? box.getWidth() : box.getHeight();
    }
}
