// Stand-in for PdfiumAndroid (com.shockwave.pdfium), whose AAR holds only native Android
// libraries this JVM cannot load; thrown for a missing or wrong PDF password.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    private static final long serialVersionUID = 1L;

    public PdfPasswordException(String message) {
        super(message);
    }
}
