/*
 * Lets the user pick a PDF from one of two ViewPager pages and then view it or convert it to
 * images. Two tab labels switch pages on tap, and the page listener keeps their selected state in
 * step with the pager. openDialog offers view or convert; convert asks for a new folder name,
 * packs the PDF path, target folder and PNG preference into a PdftoImageModel, starts
 * ConvertImageActivity and finishes this screen. openFile and openFileAbove29 send ACTION_VIEW
 * choosers for a PDF, given either a file path or a ready uri.
 */
package com.galrezo.pdftojpg.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.FragmentAdapter;
import com.galrezo.pdftojpg.models.PdftoImageModel;
import com.galrezo.pdftojpg.utils.AdConstants;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.AppPref;
import com.galrezo.pdftojpg.utils.FolderCreation;

import java.io.File;

public class FileListActivity extends AppCompatActivity {

    TextView allPdf, filemanager;
    Toolbar toolbar;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        toolbar = findViewById(R.id.toolbar);
        allPdf = findViewById(R.id.allPdf);
        filemanager = findViewById(R.id.filemanager);
        viewPager = findViewById(R.id.viewPager);
        AdConstants.loadBannerAd(FileListActivity.this, findViewById(R.id.frmMainBannerView), findViewById(R.id.frmShimmer), findViewById(R.id.bannerView));
        setSupportActionBar(toolbar);
        // Clears the title so the toolbar shows no activity label.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Matches the initial highlight to page 0, which the pager shows first.
        filemanager.setSelected(false);
        allPdf.setSelected(true);
        allPdf.setOnClickListener(view -> {
            filemanager.setSelected(false);
            allPdf.setSelected(true);
            viewPager.setCurrentItem(0);
        });

        filemanager.setOnClickListener(view -> {
            filemanager.setSelected(true);
            allPdf.setSelected(false);
            viewPager.setCurrentItem(1);
        });

        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), this));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    allPdf.setSelected(true);
                    filemanager.setSelected(false);
                } else {
                    allPdf.setSelected(false);
                    filemanager.setSelected(true);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Bottom sheet for a chosen PDF. "View" opens it externally and closes the sheet, and
     * "convert" closes the sheet before asking for a folder name.
     */
    public void openDialog(final String path) {
        final BottomSheetDialog dialog = new BottomSheetDialog(FileListActivity.this);
        dialog.setContentView(R.layout.dialog_selection);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        final TextView txtView = dialog.findViewById(R.id.txtView);
        final TextView txtConvert = dialog.findViewById(R.id.txtConvert);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);

        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(path);
                dialog.cancel();
            }
        });

        txtConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openFolderNameDialog(path);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks for a target folder name and starts conversion into it only if no folder with that name
     * exists yet. The folder itself is not created here; its path is handed to the converter.
     */
    private void openFolderNameDialog(String path) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_imagefolder);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        final EditText editFolderName = dialog.findViewById(R.id.foldername);
        final ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final LinearLayout save = dialog.findViewById(R.id.save);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is only whitespace is rejected, but an accepted name is used
                // untrimmed, so surrounding spaces stay in the path.
                if (!editFolderName.getText().toString().trim().isEmpty()) {
                    // Above API 29 the base is PATH_PDF_TO_IMAGE_29; API 29 and below use
                    // PATH_PDF_TO_IMAGE. The name "Scan" gives base + "/Scan".
                    String path_new = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? FolderCreation.PATH_PDF_TO_IMAGE_29 + "/" + editFolderName.getText().toString() : FolderCreation.PATH_PDF_TO_IMAGE + "/" + editFolderName.getText().toString();
                    final File createFile = new File(path_new);
                    if (!createFile.exists()) {
                        String pdfPath = path;
                        String imgPath = createFile.getPath();
                        boolean isPNG = AppPref.getIsPNG(getApplicationContext());
                        // The file name of the new path is the typed folder name, so imgName and
                        // the last segment of imgPath match.
                        String imgName = createFile.getName();
                        PdftoImageModel pdftoImageModel = new PdftoImageModel(pdfPath, imgPath, isPNG, imgName);
                        Intent intent = new Intent(FileListActivity.this, ConvertImageActivity.class);
                        intent.putExtra(AppConstants.PDF_TO_IMAGE_MODEL, pdftoImageModel);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialog.dismiss();
                        startActivity(intent);
                        // Finishes after starting the converter, so going back from it does not
                        // return to this picker.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Folder name is already exists", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Enter folder name", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.setCancelable(true);
        dialog.show();
    }

    public void openFile(final String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(FileListActivity.this, "com.galrezo.pdftojpg.provider", file);
            intent.setDataAndType(uri, "application/pdf");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        }
        Intent intent1 = Intent.createChooser(intent, "Open File");
        try {
            startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FileListActivity.this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same viewer launch, but for a content uri the caller already holds, so no FileProvider
     * wrapping is needed.
     */
    public void openFileAbove29(final Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/pdf");
        Intent intent1 = Intent.createChooser(intent, "Open File");
        try {
            startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FileListActivity.this, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
