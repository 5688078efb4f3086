// Stand-in for PdfiumAndroid (com.shockwave.pdfium), whose AAR holds only native Android
// libraries this JVM cannot load; an open document, here an Apache PDFBox one.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }
}
