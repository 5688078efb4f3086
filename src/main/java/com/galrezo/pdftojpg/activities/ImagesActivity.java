/*
 * Shows the jpg, jpeg and png files of one folder, given by the "Folder_Path" and "Folder_Name"
 * extras, in a three-column grid ordered oldest first. A tap opens ViewImageActivity, which pages
 * through the static dirList filled here, and the "Flag" it returns makes this screen refresh or
 * leave. A long press starts an action mode where taps toggle positions in multiselect_list, to be
 * shared, deleted or all selected. Going back returns result code 3 with the list size and folder
 * path, but only when dataChanged is set.
 */
package com.galrezo.pdftojpg.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.ImageAdapter;
import com.galrezo.pdftojpg.interfaces.ItemClickListener;
import com.galrezo.pdftojpg.models.AllImage;
import com.galrezo.pdftojpg.utils.AdConstants;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.BetterActivityResult;
import com.galrezo.pdftojpg.utils.RecyclerItemClickListener;
import com.galrezo.pdftojpg.utils.adBackScreenListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ImagesActivity extends AppCompatActivity implements ItemClickListener {

    TextView txtTitle, txtPath;
    String folder_Path, folder_Name;
    /**
     * Set when the viewer returns data or after a confirmed delete; onBackPressed puts a result
     * only when it is true.
     */
    boolean dataChanged = false;

    RecyclerView rvImageList;
    /**
     * Static so that ViewImageActivity can page through the same entries; onCreate replaces it
     * with an empty list and get_directory fills it.
     */
    static ArrayList<AllImage> dirList;
    Toolbar toolbar;


    /**
     * Adapter positions currently selected. It is swapped for a new list when a selection starts
     * and when the action mode ends, so refreshAdapter has to hand the adapter the current
     * reference each time.
     */
    ArrayList<Integer> multiselect_list;
    boolean isMultiSelect = false;
    private ActionMode mActionMode;
    Menu context_menu;
    ImageAdapter imageAdapter;

    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        AdConstants.loadBannerAd(this, findViewById(R.id.frmMainBannerView), findViewById(R.id.frmShimmer), findViewById(R.id.bannerView));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SplashActivity.isRate = true;
        rvImageList = findViewById(R.id.rvImageList);
        txtTitle = findViewById(R.id.txtTitle);
        txtPath = findViewById(R.id.txtPath);
        Intent intent = getIntent();
        folder_Path = intent.getStringExtra("Folder_Path");
        folder_Name = intent.getStringExtra("Folder_Name");
        txtTitle.setText(folder_Name);
        txtPath.setText(folder_Path);
        multiselect_list = new ArrayList<>();
        // Reset before get_directory runs because get_directory only appends; since the list is
        // static, entries from an earlier instance would otherwise show up twice.
        dirList = new ArrayList<>();
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        // get_directory may call finish() when the folder cannot be listed or is empty; finish()
        // only marks the activity to close, so the rest of onCreate still runs.
        imageAdapter = new ImageAdapter(this, get_directory(folder_Path), multiselect_list, this);
        rvImageList.setAdapter(imageAdapter);
        rvImageList.addOnItemTouchListener(new RecyclerItemClickListener(this, rvImageList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect)
                    multi_select(position);
                else {
                    // "Image_name" carries the folder name and "File_name" the folder path; with
                    // no "IS_29" extra the viewer pages through dirList, so position indexes that
                    // list.
                    Intent intent = new Intent(ImagesActivity.this, ViewImageActivity.class);
                    intent.putExtra("Image_name", folder_Name);
                    intent.putExtra("File_name", folder_Path);
                    intent.putExtra("Position", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityLauncher.launch(intent, result -> {
                        Intent data = result.getData();
                        // The viewer returns its launching intent whenever it leaves through its
                        // onBackPressed, so data is non-null and dataChanged becomes true after
                        // any visit, even when Flag reads 0.
                        if (data != null) {
                            dataChanged = true;
                            int flag = data.getExtras().getInt("Flag",0);
                            // Flag 2 means the viewer deleted some images but not all; the grid is
                            // redrawn, and if the adapter now counts no items the screen is left.
                            if (flag == 2){
                                imageAdapter.notifyDataSetChanged();
                                if (imageAdapter.getItemCount() == 0){
                                    onBackPressed();
                                }
                            } else if (flag == 1){
                                File dirPath = new File(folder_Path);
                                if (dirPath.exists()) {
                                    dirPath.delete();
                                    AppConstants.refreshFiles(ImagesActivity.this, dirPath);
                                }
                                onBackPressed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // On the first long press a fresh selection list is made and the action mode
                // started; the adapter still holds the old list until multi_select calls
                // refreshAdapter.
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<>();
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                // Set before multi_select so later taps toggle selection; multi_select does
                // nothing unless mActionMode is already non-null.
                isMultiSelect = true;
                multi_select(position);
            }
        }));
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    try {
                        ShowAlertDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_share:
                    ArrayList<Uri> uris = new ArrayList<>();
                    // Selected positions are used directly as indexes into dirList, so the grid
                    // order has to match that list's order.
                    for (int i = 0; i < multiselect_list.size(); i++) {
                        File file = new File(dirList.get(multiselect_list.get(i)).getFolder_path());
                        // On API 24 and above a content URI from the app's FileProvider is used.
                        // The authority must match the declared provider, or getUriForFile throws.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uris.add(FileProvider.getUriForFile(ImagesActivity.this,"com.galrezo.pdftojpg.provider",file));
                        } else {
                            uris.add(Uri.fromFile(file));
                        }
                    }
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(Intent.createChooser(shareIntent, "Share Images...."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_cancle:
                    mode.finish();
                    return true;
                case R.id.action_selectall:
                    SelectAll();
                    return true;
                default:
                    return false;
            }
        }

        // Clears all selection state and passes the new empty list to the adapter, so no item
        // stays marked.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            imageAdapter.notifyDataSetChanged();
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            refreshAdapter();
        }
    };

    /**
     * Confirmation for deleting every selected position; the negative button only closes the
     * dialog.
     */
    public void ShowAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure you want to delete this Image?")
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataChanged = true;
                        try {
                            // Sorting ascending then reversing removes the highest positions
                            // first, so lower indexes still point at the same items. Example: [1,
                            // 4, 2] becomes [4, 2, 1]; removing 1 first would shift the item at 4
                            // to 3.
                            Collections.sort(multiselect_list);
                            Collections.reverse(multiselect_list);
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                imageAdapter.remove(multiselect_list.get(i));
                            }
                            imageAdapter.notifyDataSetChanged();
                            // With nothing left the folder is deleted, which File.delete does only
                            // for an empty directory, and the screen is left.
                            if (imageAdapter.getItemCount() == 0){
                                File dir = new File(folder_Path);
                                dir.delete();
                                onBackPressed();
                            }
                            imageAdapter.notifyDataSetChanged();
                            mActionMode.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Toggles one position, keeps the action mode title as the count, for example "3 Selected",
     * and ends the mode when the count drops to zero.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(position))
                multiselect_list.remove(multiselect_list.indexOf(position));
            else
                multiselect_list.add(position);
            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size() + " Selected");
            else {
                mActionMode.finish();
            }
            refreshAdapter();
        }
    }

    @Override
    public void onClick(View v, int position) {

    }


    /**
     * Replaces the selection with every position from 0 to the adapter's item count minus one, for
     * example 0, 1, 2 for three images, and ends the mode if that leaves nothing selected.
     */
    private void SelectAll() {
        multiselect_list.clear();
        for (int i = 0; i < imageAdapter.getItemCount(); i++) {
            if (mActionMode != null) {
                if (!multiselect_list.contains(i)) {
                    multiselect_list.add(i);
                }
            }
        }
        if (multiselect_list.size() > 0)
            mActionMode.setTitle("" + multiselect_list.size() + " Selected");
        else {
            mActionMode.finish();
        }
        refreshAdapter();
    }

    /**
     * The adapter gets the current list reference because multiselect_list is replaced by new
     * lists during the screen's life, not only cleared.
     */
    public void refreshAdapter() {
        imageAdapter.selected_allImagesList = multiselect_list;
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Appends each supported image to dirList, sorts it and returns dirList itself. listFiles
     * returns null when the path is not a listable directory; that case and an empty folder call
     * finish(), while a folder holding only other files yields an empty list without finishing.
     */
    private ArrayList<AllImage> get_directory(String path) {
        try {
            File dir = new File(path);
            File[] filenames = dir.listFiles();
            if (filenames != null) {
                if (filenames.length > 0) {
                    for (int i = 0; i < filenames.length; i++) {
                        File file = filenames[i];
                        if (IsSupportedFile(file.getAbsolutePath())) {
                            dirList.add(new AllImage(file.getName(), file.getAbsolutePath(), file.lastModified(), 0L));
                        }
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(dirList, new Comparator<AllImage>() {
            @Override
            public int compare(AllImage allImage, AllImage t1) {
                if (allImage.getLastmodified() > t1.getLastmodified()) {
                    return 1;
                } else if (allImage.getLastmodified() < t1.getLastmodified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return dirList;
    }

    private boolean IsSupportedFile(String filePath) {
        // The extension is the text after the last dot: "Page1.JPG" gives "JPG", lowercased to
        // "jpg" and accepted. With no dot lastIndexOf returns -1, so the whole path is compared
        // and the file is rejected.
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1));
        String[] supportedTypes = new String[]{"jpg", "jpeg","png"};
        return Arrays.asList(supportedTypes).contains(ext.toLowerCase(Locale.getDefault()));
    }

    /**
     * The back ad is shown only while AdConstants.adImageShown is false; both branches then set
     * the same result, code 3 with "listSize" and "FolderPath", when dataChanged is true, and
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (AdConstants.adImageShown) {
            if (dataChanged) {
                Intent intent = new Intent();
                intent.putExtra("listSize",dirList.size());
                intent.putExtra("FolderPath",folder_Path);
                setResult(3, intent);
            }
            finish();
        } else {
           MainActivity.BackPressedAd(this, new adBackScreenListener() {
               @Override
               public void BackScreen() {
                   // Set inside the callback so that, while the flag stays true, later back
                   // presses skip the ad.
                   AdConstants.adImageShown = true;
                   if (dataChanged) {
                       Intent intent = new Intent();
                       intent.putExtra("listSize",dirList.size());
                       intent.putExtra("FolderPath",folder_Path);
                       setResult(3, intent);
                   }
                   finish();
               }
           });
        }
    }
}
