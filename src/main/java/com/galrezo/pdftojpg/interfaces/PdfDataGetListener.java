/*
 * Receives the PDF list once a background scan has finished.
 */
package com.galrezo.pdftojpg.interfaces;

import com.galrezo.pdftojpg.models.PdfFileModel;

import java.util.List;

public interface PdfDataGetListener {
    void onDataGetListener(List<PdfFileModel> list);
}
