/*
 * Lists every PDF the media store knows about and hands the list to a listener. The work starts in
 * the constructor: the given card is shown, and the query runs on an IO thread. Back on the main
 * thread, the card is hidden again and onDataGetListener receives the list. If the query fails,
 * the card is hidden and no list is handed on. Each entry carries the path, file name, on-disk
 * modified time and stored size.
 */
package com.galrezo.pdftojpg.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.cardview.widget.CardView;

import com.galrezo.pdftojpg.interfaces.PdfDataGetListener;
import com.galrezo.pdftojpg.models.PdfFileModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFAsyncTask {
    ProgressDialog progressDialog;
    Context context;
    PdfDataGetListener pdfDataGetListener;
    CompositeDisposable disposable = new CompositeDisposable();

    public PDFAsyncTask(Context ctx, CardView cv_premiumPdf, PdfDataGetListener pdfDataGetListener) {
        context = ctx;
        this.pdfDataGetListener = pdfDataGetListener;


        cv_premiumPdf.setVisibility(View.VISIBLE);

        // Query all PDF files known to the media store, newest first
        disposable.add(Observable.fromCallable(() -> {
            // Matches by the MIME type looked up for the pdf extension rather than by file name.
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension("pdf");
            List<PdfFileModel> pdfFileModels = new ArrayList<>();
            Uri collection = MediaStore.Files.getContentUri("external");
            // Column order fixes the indexes read below: 0 is the file path and 1 is the stored
            // size in bytes.
            String[] projection = new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE
            };
            // DATE_MODIFIED descending puts the most recently changed PDFs first, and the list
            // keeps that order.
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            String[] selectionMimeType = new String[]{mimeType};

            Cursor cursor = ctx.getContentResolver().query(collection, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", selectionMimeType, sortOrder);

            try {
                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        File file = new File(cursor.getString(0));

                        // Entries whose stored size is 0 are left out of the list.
                        if (cursor.getLong(1) > 0) {
                            PdfFileModel pdfFileModel = new PdfFileModel(cursor.getString(0), file.getName(), file.lastModified(), cursor.getLong(1));
                            pdfFileModels.add(pdfFileModel);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closed whether or not any rows were read; an empty result returns an empty list.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return pdfFileModels;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pdfFileModels ->

                {
                    cv_premiumPdf.setVisibility(View.GONE);
                    pdfDataGetListener.onDataGetListener(pdfFileModels);
                }, throwable -> {
                    cv_premiumPdf.setVisibility(View.GONE);
                    throwable.printStackTrace();
                })


        );

    }

}
