/*
 * Converts each PDF page into an image file and shows progress. onCreate reads the PdftoImageModel
 * and the optional password from the intent and resolves the output folder. An RxJava Observable
 * then opens the PDF with Pdfium on an io thread, writes one image per page and emits {done,
 * total} pairs to the main thread. Completion opens ImagesActivity on the folder; an error goes to
 * onConvertError. Both paths finish this activity, and onDestroy drops the subscription.
 */
package com.galrezo.pdftojpg.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.models.PdftoImageModel;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.FolderCreation;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Renders every page of a PDF into one JPG (or PNG) file in the chosen folder, off the main
 * thread, then opens the folder's images.
 */
public class ConvertImageActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressBar progressBar;
    TextView txtProgress;
    PdftoImageModel pdftoImageModel;
    /**
     * Null when the intent carries no password; it is passed as-is to Pdfium when the document is
     * opened.
     */
    String pdfPassword;
    File folder;
    /**
     * Holds the conversion subscription so onDestroy can dispose it.
     */
    CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_image);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txtProgress);

        pdftoImageModel = (PdftoImageModel) getIntent().getSerializableExtra(AppConstants.PDF_TO_IMAGE_MODEL);
        pdfPassword = getIntent().getStringExtra("pdfPassword");
        // MainActivity sends the placeholder "test" as destination, so the folder is built from
        // the name the same way FileListActivity builds it.
        if ("test".equals(pdftoImageModel.getImgPath())) {
            // Only API levels above Q take PATH_PDF_TO_IMAGE_29; Q itself and older use
            // PATH_PDF_TO_IMAGE. The folder is the base path plus the chosen name.
            String base = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? FolderCreation.PATH_PDF_TO_IMAGE_29 : FolderCreation.PATH_PDF_TO_IMAGE;
            folder = new File(base + "/" + pdftoImageModel.getImgName());
        } else {
            folder = new File(pdftoImageModel.getImgPath());
        }
        txtProgress.setText("Opening PDF...");

        // Each emitted int[] is {pages written, page count}; for a 3-page PDF this is {1,3},
        // {2,3}, {3,3}. An exception thrown inside this lambda, such as a refused password,
        // reaches onConvertError instead.
        disposable.add(Observable.<int[]>create(emitter -> {
            PdfiumCore pdfiumCore = new PdfiumCore(this);
            // try-with-resources closes the file descriptor after the last page, or when any step
            // throws.
            try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(getPdfUri(), "r")) {
                PdfDocument pdfDocument = pdfiumCore.newDocument(fd, pdfPassword);
                // Created only once the PDF opened, so a refused password leaves no empty folder.
                folder.mkdirs();
                boolean isPNG = pdftoImageModel.getIsPNG();
                int pageCount = pdfiumCore.getPageCount(pdfDocument);
                for (int i = 0; i < pageCount; i++) {
                    pdfiumCore.openPage(pdfDocument, i);
                    // The bitmap is sized in page points, so a 612 by 792 point page becomes a 612
                    // by 792 pixel image.
                    int width = pdfiumCore.getPageWidthPoint(pdfDocument, i);
                    int height = pdfiumCore.getPageHeightPoint(pdfDocument, i);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, i, 0, 0, width, height);
                    // Files are named by the image name plus a page number starting at 1: name
                    // "report" and page index 0 give "report_1.jpg", or "report_1.png" for PNG.
                    File file = new File(folder, pdftoImageModel.getImgName() + "_" + (i + 1) + (isPNG ? ".png" : ".jpg"));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Quality 100 is the highest JPEG quality; PNG is lossless and ignores the
                        // value.
                        bitmap.compress(isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // Each page bitmap is freed right after it is saved, so only one page is held
                    // in memory at a time.
                    bitmap.recycle();
                    AppConstants.refreshFiles(this, file);
                    emitter.onNext(new int[]{i + 1, pageCount});
                }
                pdfiumCore.closeDocument(pdfDocument);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    // The max is set on each update because the page count is known only after the
                    // PDF opens.
                    progressBar.setMax(progress[1]);
                    progressBar.setProgress(progress[0]);
                    txtProgress.setText("Page " + progress[0] + " of " + progress[1]);
                }, this::onConvertError, () -> {
                    // Runs only after every page was written; the folder path and name tell
                    // ImagesActivity what to list.
                    Intent intent = new Intent(ConvertImageActivity.this, ImagesActivity.class);
                    intent.putExtra("Folder_Path", folder.getAbsolutePath());
                    intent.putExtra("Folder_Name", folder.getName());
                    startActivity(intent);
                    finish();
                }));
    }

    /**
     * FileListActivity sends a file path, MainActivity a Uri string.
     */
    private Uri getPdfUri() {
        String source = pdftoImageModel.getPdfPath();
        return source.startsWith("/") ? Uri.fromFile(new File(source)) : Uri.parse(source);
    }

    private void onConvertError(Throwable error) {
        // The password dialog is shown only if MainActivity's static context is a live
        // MainActivity; any other error, or no such context, gives the toast.
        if (error instanceof PdfPasswordException && MainActivity.mainContext instanceof MainActivity) {
            // The PDF needs a password: the main screen, the root of the task, asks for it.
            ((MainActivity) MainActivity.mainContext).openPasswordDialog(getPdfUri());
        } else {
            Toast.makeText(getApplicationContext(), "This file cannot be read", Toast.LENGTH_SHORT).show();
        }
        // Finishes on every error, so a retry with a password starts a new conversion screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposes the subscription so no progress or completion callback reaches a destroyed
        // activity.
        disposable.clear();
        super.onDestroy();
    }
}
