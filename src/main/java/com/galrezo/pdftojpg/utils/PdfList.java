/*
 * Keeps one shared PDF list in a static field for all callers.
 */
package com.galrezo.pdftojpg.utils;

import com.galrezo.pdftojpg.models.PdfFileModel;

import java.util.ArrayList;
import java.util.List;

public class PdfList {

    static List<PdfFileModel> pdffileList;

    /**
     * Creates an empty list lazily, so this never returns null, even after null was set.
     */
    public static List<PdfFileModel> getPdffileList() {
        if (pdffileList != null) {
            return pdffileList;
        } else {
            pdffileList = new ArrayList<>();
            return pdffileList;
        }
    }

    public static void setPdffileList(List<PdfFileModel> pdffileList) {
        PdfList.pdffileList = pdffileList;
    }
}
