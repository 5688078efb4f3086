/*
 * The image on screen is the index held in the static pos, set from the "Position" extra and
 * updated as the pager scrolls; share, delete and info all read imageList at that index. Deleting
 * writes flag1, 1 when the list became empty and 2 otherwise, and onBackPressed copies it into the
 * "Flag" extra that ImagesActivity reads to refresh its grid or close. Menu items and the three
 * bottom buttons lead to the same actions.
 */
package com.galrezo.pdftojpg.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.ViewImageAdapter;
import com.galrezo.pdftojpg.models.AllImage;
import com.galrezo.pdftojpg.utils.AppConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Pages through images held in a static list of another screen:
 * DisplayImageActivity.imageArrayList when IS_29 is true, otherwise ImagesActivity.dirList, and
 * deletes, shares and describes the image shown from that same list. It
 * always finishes with result code 2 and its own launching intent as data.
 */
public class ViewImageActivity extends AppCompatActivity {
    ViewPager vpImage;
    Toolbar toolbar;
    ImageView imgDelete, imgInfo, imgShare;
    ViewImageAdapter viewImageAdapter;
    TextView txtName, txtPosition;
    /**
     * Index of the image on screen. Being static, it keeps its last value across instances, and
     * onCreate overwrites it only when the launching intent has extras.
     */
    static int pos;
    String folder_path, folder_name, image_name;
    /**
     * 0 when nothing was deleted, 1 when the last image was deleted and the folder removed, 2 when
     * an image was deleted and others remain.
     */
    int flag1 = 0;
    /**
     * Set only when a "File_name" extra arrives; used to remove the folder once its last image is
     * gone.
     */
    File directory;
    Boolean Is_29 = false;
    /**
     * The list paged through, chosen by IS_29; delete, share and info act on it.
     */
    ArrayList<AllImage> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        vpImage = findViewById(R.id.vpImage);
        txtName = findViewById(R.id.txtName);
        txtPosition = findViewById(R.id.txtPosition);
        imgDelete = findViewById(R.id.imgDelete);
        imgInfo = findViewById(R.id.imgInfo);
        imgShare = findViewById(R.id.imgShare);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                pos = intent.getExtras().getInt("Position");
                folder_path = intent.getStringExtra("File_name");
                // ImagesActivity sends no "Folder_name" extra, so from there folder_name stays
                // null, and "Image_name" holds the folder name shown until the first scroll.
                folder_name = intent.getStringExtra("Folder_name");
                image_name = intent.getStringExtra("Image_name");
                Is_29 = intent.getBooleanExtra("IS_29",false);
            }
        }
        txtName.setText(image_name);
        if (folder_path!=null){
            directory = new File(folder_path);
        }
        // The adapter below is given this same list object, so the pages and the actions refer to
        // one list.
        imageList = Is_29 ? DisplayImageActivity.imageArrayList : ImagesActivity.dirList;
        if (Is_29) {
            viewImageAdapter = new ViewImageAdapter(this, DisplayImageActivity.imageArrayList,Is_29);
        } else {
            viewImageAdapter = new ViewImageAdapter(this, ImagesActivity.dirList, Is_29);
        }
        vpImage.setAdapter(viewImageAdapter);
        // Jumps to the tapped image; "Position" is an index into the chosen list.
        vpImage.setCurrentItem(pos);
        vpImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // pos and the labels follow onPageScrolled, whose position is the page at the left
                // edge, so they settle on the shown page when scrolling stops; onPageSelected is
                // not used.
                pos=position;
                setActionBarTitle(pos);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialog();
            }
        });
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
    }

    /**
     * Shows a one-based counter over the adapter's count, for example index 0 of 5 pages gives
     * "1/5", and the name of the entry at that index.
     */
    private void setActionBarTitle(int position) {
        if (vpImage != null){
            int total_item = vpImage.getAdapter().getCount();
            txtPosition.setText(String.format("%d/%d", position + 1, total_item));
            if (Is_29){
                txtName.setText(DisplayImageActivity.imageArrayList.get(position).getFolder_name());
            } else {
                txtName.setText(ImagesActivity.dirList.get(position).getFolder_name());
            }
        }
    }

    /**
     * Custom confirmation dialog; the close icon only dismisses it and the OK card deletes the
     * image at pos.
     */
    public void ShowAlertDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        CardView cardOk = dialog.findViewById(R.id.cardOk);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cardOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String filePath = imageList.get(pos).getFolder_path();
                    File file = new File(filePath);
                    // The list entry is removed only after the file is actually deleted, which
                    // keeps the list and the disk in step. With IS_29 the path is a media-store
                    // content Uri, deleted through the ContentResolver.
                    boolean deleted = Is_29 ? getContentResolver().delete(Uri.parse(filePath), null, null) > 0 : file.delete();
                    if (deleted) {
                        AppConstants.refreshFiles(ViewImageActivity.this, file);
                        // After this removal the later entries shift down one, so pos points at
                        // the next image if there is one.
                        imageList.remove(pos);
                        if (viewImageAdapter.getCount() == 0){
                            // File.delete removes the folder only if it is empty; flag1 1 then
                            // tells the caller to leave too.
                            directory.delete();
                            AppConstants.refreshFiles(ViewImageActivity.this,directory);
                            flag1 = 1;
                            onBackPressed();
                        } else {
                            // A new adapter on the shortened list makes the pager rebuild its
                            // pages, and setCurrentItem(pos) shows the image that moved into the
                            // deleted one's index; flag1 2 tells the caller to refresh its grid.
                            viewImageAdapter = new ViewImageAdapter(ViewImageActivity.this, imageList, Is_29);
                            vpImage.setAdapter(viewImageAdapter);
                            vpImage.setCurrentItem(pos);
                            viewImageAdapter.notifyDataSetChanged();
                            flag1 = 2;
                        }
                    }
                    // If anything above throws, this is skipped, the dialog stays open and the
                    // trace is printed.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bottom sheet with the name, path, date and size of the image at pos.
     */
    private void openDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_info);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtName = dialog.findViewById(R.id.txtName);
        TextView txtPath = dialog.findViewById(R.id.txtPath);
        TextView txtDate = dialog.findViewById(R.id.txtDate);
        TextView txtSize = dialog.findViewById(R.id.txtSize);
        TextView txtOK = dialog.findViewById(R.id.txtOk);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        AllImage allImage = imageList.get(pos);
        txtName.setText(allImage.getFolder_name());
        txtPath.setText(allImage.getFolder_path());
        File file = new File(allImage.getFolder_path());
        // Example: 1,572,864 bytes gives 1536 KB and 1.5 MB, shown as "1.50MB". 512,000 bytes
        // gives 500 KB and about 0.49 MB, so it is shown as "500.00 KB".
        // A media-store entry (IS_29) is no file path, so its stored size and time are shown.
        double sizes = (Is_29 ? allImage.getSize() : file.length()) / 1024.0;
        double sized = sizes / 1024.0;
        String sized1;
        // Megabytes are used only above 1 MB: exactly 1,048,576 bytes gives sized 1.0, so it shows
        // "1024.00 KB".
        if (sized > 1) {
            sized1 = new DecimalFormat("0.00").format(sized);
            sized1 = sized1.concat("MB");
        } else {
            sized1 = String.format("%.2f", sizes);
            sized1 = sized1.concat(" KB");
        }
        // Date only, as month/day/year in the default time zone; DateFormat.format(Object) takes
        // the boxed millisecond value as epoch time.
        SimpleDateFormat sfd = new SimpleDateFormat("MM/dd/yyyy");
        String lastModDate = sfd.format(Is_29 ? allImage.getLastmodified() : file.lastModified());
        txtDate.setText(lastModDate);
        txtSize.setText(sized1);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.image_menu, menu);
        return true;
    }

    /**
     * Menu items run the same actions as the delete, share and info buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                ShowAlertDialog();
                return true;
            case R.id.action_share:
                shareImage();
                return true;
            case R.id.action_get_info:
                openDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the image at pos through a chooser. Under IS_29 the stored path is already a content
     * Uri string; otherwise API 24 and above use the app's FileProvider and older versions a file
     * Uri. Exceptions, such as getUriForFile rejecting a path outside the provider's roots, are
     * caught and printed.
     */
    private void shareImage() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File imagefile = new File(imageList.get(pos).getFolder_path());
            if (Is_29) {
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageList.get(pos).getFolder_path()));
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.galrezo.pdftojpg.provider", imagefile));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagefile));
            }
            startActivity(Intent.createChooser(share, "Share image using"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is returned as data, so its original extras such as "Position"
        // travel back too; "Flag" is added only after a deletion, and ImagesActivity reads it with
        // default 0.
        Intent mIntent = getIntent();
        if (flag1 == 2) {
            mIntent.putExtra("Flag", 2);
        } else if (flag1 == 1){
            mIntent.putExtra("Flag",1);
        }
        // ImagesActivity's callback checks only the returned data, not this result code.
        setResult(2, mIntent);
        finish();
    }

}
