/*
 * What to convert, passed to the conversion screen as an Intent extra: source PDF, output
 * location, image format and output folder name.
 */
package com.galrezo.pdftojpg.models;

import java.io.Serializable;

public class PdftoImageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    String pdfPath;
    String imgPath;
    boolean isPNG;
    String imgName;

    public PdftoImageModel(String pdfPath, String imgPath, boolean isPNG, String imgName) {
        this.pdfPath = pdfPath;
        this.imgPath = imgPath;
        this.isPNG = isPNG;
        this.imgName = imgName;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public boolean getIsPNG() {
        return isPNG;
    }

    public String getImgName() {
        return imgName;
    }
}
