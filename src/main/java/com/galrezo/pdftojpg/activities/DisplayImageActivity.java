/*
 * Shows the images stored in one PDFtoJPG download subfolder in a three-column grid, loaded from
 * MediaStore by relative path into imageArrayList. A tap opens ViewImageActivity through
 * activityLauncher; its result flag either refreshes the grid or, once the grid is empty, deletes
 * the folder's uri and leaves the screen. A long press starts a contextual action mode, and
 * multiselect_list then holds the selected grid positions for share, delete and select-all.
 * refreshAdapter pushes both lists into the adapter, and onBackPressed reports changes to the
 * caller with result code 3 only when dataChanged was set.
 */
package com.galrezo.pdftojpg.activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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
import com.galrezo.pdftojpg.adapters.ImagesAdapter;
import com.galrezo.pdftojpg.models.AllImage;
import com.galrezo.pdftojpg.models.DirectoryRowMoidel;
import com.galrezo.pdftojpg.utils.BetterActivityResult;
import com.galrezo.pdftojpg.utils.RecyclerItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DisplayImageActivity extends AppCompatActivity implements RecyclerItemClick {

    RecyclerView rvImageList;
    ImagesAdapter adapter;
    DirectoryRowMoidel model;
    Toolbar toolbar;
    TextView txtTitle, txtPath;
    /**
     * Static, so every instance of this activity shares it; getListFromUri replaces it, and the
     * positions in multiselect_list index into it.
     */
    static ArrayList<AllImage> imageArrayList;
    private ActionMode mActionMode;
    Menu context_menu;
    /**
     * Created as a field initializer, so it exists before onCreate runs and before any click can
     * launch through it.
     */
    protected  final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    /**
     * Set when a viewer result arrives or images are deleted; onBackPressed sends a result only
     * when it is true.
     */
    boolean dataChanged = false;
    int position;
    /**
     * Holds adapter positions, not ids. longCLick and onDestroyActionMode replace it with a new
     * list, which is why refreshAdapter hands the current list to the adapter again.
     */
    ArrayList<Integer> multiselect_list;
    boolean isMultiSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);
        toolbar = findViewById(R.id.toolbar);
        multiselect_list = new ArrayList<>();
        setSupportActionBar(toolbar);
        toolbar.setBackground(getResources().getDrawable(R.drawable.bg_toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The caller must supply the folder under "Model", because the lines below read its name
        // with no null check.
        model = getIntent().getParcelableExtra("Model");
        rvImageList = findViewById(R.id.rvImageList);
        txtTitle = findViewById(R.id.txtTitle);
        txtPath = findViewById(R.id.txtPath);
        txtTitle.setText(model.getFolderName());
        // Display text only; for folder "Scan" it reads "Download/PDFtoJPG/Scan".
        txtPath.setText(Environment.DIRECTORY_DOWNLOADS + "/PDFtoJPG" + File.separator + model.getFolderName());

        Log.d("Uri", "onCreate: " + model.getUri());

        // Must run before the adapter is built, because it assigns the imageArrayList the adapter
        // receives.
        getListFromUri();

        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        rvImageList.setHasFixedSize(true);
        adapter = new ImagesAdapter(this, imageArrayList, this,multiselect_list);
        rvImageList.setAdapter(adapter);
    }

    /**
     * Rebuilds imageArrayList from a MediaStore query for images whose relative path lies under
     * this folder, turning each row into an AllImage that carries a content uri, and returns the
     * same list.
     */
    private ArrayList<AllImage> getListFromUri() {
        imageArrayList = new ArrayList<>();
        // The Java literal '\\' gives SQL escape '\', so a backslash in the pattern marks the next
        // character as literal.
        String whereClause = MediaStore.MediaColumns.RELATIVE_PATH + " like ? escape '\\' ";
        // For folder "Scan" the pattern is "%Download/PDFtoJPG/Scan/%". The trailing slash keeps a
        // sibling such as "Scan2" from matching, while deeper subfolders still match. A "_" or "%"
        // in the folder name is escaped, so it matches only itself.
        String[] whereVal = {"%" + Environment.DIRECTORY_DOWNLOADS + "/PDFtoJPG/" + model.getFolderName().replaceAll("[\\\\%_]", "\\\\$0") + "/%"};
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME};
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereClause, whereVal, null);
        // An empty result makes moveToFirst return false, which leaves the list empty.
        if (imagecursor != null && imagecursor.moveToFirst()) {
            do {
                long length = imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String imageId = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
                String bucketName = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long datemodify = imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                String title = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                final Uri baseUri1 = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media._ID)));

                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds; for example, 1,000
                // becomes 1,000,000.
                imageArrayList.add(new AllImage(title, baseUri1.toString(), datemodify * 1000, length));
            } while (imagecursor.moveToNext());
        }
        if (imagecursor != null) {
            imagecursor.close();
        }
        return imageArrayList;
    }

    /**
     * In multi-select mode a tap toggles the item. Otherwise it remembers the position and opens
     * the viewer for that image.
     */
    @Override
    public void onClickPos(int position) {
        if (isMultiSelect)
        {
            multi_select(position);
        }
        else
        {
            this.position = position;
            Intent intent = new Intent(DisplayImageActivity.this, ViewImageActivity.class);
            intent.putExtra("Image_name", imageArrayList.get(position).getFolder_name());
            intent.putExtra("File_name", imageArrayList.get(position).getFolder_path());
            intent.putExtra("Folder_name", model.getFolderName());
            intent.putExtra("IS_29", true);
            intent.putExtra("Position", position);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A result without data changes nothing. Flag 2 only refreshes the grid. Flag 1
            // refreshes and, if the adapter reports no items, deletes the folder and returns to
            // the caller. Any other flag, including the default 0, only sets dataChanged.
            activityLauncher.launch(intent, result -> {
                Intent data = result.getData();
                if (data != null) {
                    dataChanged = true;
                    final int flag = data.getIntExtra("Flag", 0);
                    if (flag == 2) {
                        adapter.notifyDataSetChanged();
                    } else if (flag == 1) {
                        adapter.notifyDataSetChanged();
                        if (adapter.getItemCount() == 0) {
                            deleteDirectory();
                            onBackPressed();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void longCLick(int Position) {
        if (!isMultiSelect) {
            multiselect_list = new ArrayList<>();
            if (mActionMode == null) {
                mActionMode = startActionMode(mActionModeCallback);
            }
        }
        isMultiSelect = true;
        multi_select(Position);
    }

    /**
     * Result code 3 carries the folder model and the current image count. When nothing changed,
     * the activity finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("dataChanged", dataChanged);
            intent.putExtra("folderName", model);
            intent.putExtra("count", imageArrayList.size());
            setResult(3, intent);
        }
        finish();
    }

    /**
     * Deletes through the content resolver whatever the folder model's uri points to.
     */
    private void deleteDirectory() {
        getContentResolver().delete(model.getUri(), null, null);
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            context_menu = menu;
            mActionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    ArrayList<Uri> mListUri = new ArrayList<>();
                    for (int i = 0; i < multiselect_list.size(); i++) {
                        File fileWithinMyDir = new File(imageArrayList.get(multiselect_list.get(i)).getFolder_path());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            mListUri.add(Uri.parse(imageArrayList.get(multiselect_list.get(i)).getFolder_path()));
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            Uri uri = FileProvider.getUriForFile(DisplayImageActivity.this, "com.galrezo.pdftojpg.provider", fileWithinMyDir);
                            mListUri.add(uri);
                        } else {
                            mListUri.add(Uri.fromFile(fileWithinMyDir));
                        }
                    }

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        // Lets the chosen receiver read the shared content uris.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mListUri);
                        startActivity(Intent.createChooser(intent, "Share Images...."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_delete:
                    try {
                        ShowAlertDialog();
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

        // Confirms, then removes every selected position from the adapter. If nothing is left, it
        // deletes the folder and returns; otherwise it ends the action mode.
        public void ShowAlertDialog() {
            new AlertDialog.Builder(DisplayImageActivity.this)
                    .setTitle("Are you sure you want to delete this Image?")
                    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dataChanged = true;
                            // Positions are sorted and then removed from the highest down, so
                            // earlier removals don't shift later ones. With {1, 4}, removing 4
                            // first leaves index 1 in place; removing 1 first would move item 4 to
                            // index 3.
                            Collections.sort(multiselect_list);
                            for (int j = multiselect_list.size() - 1; j >= 0; j--)
                                adapter.remove(multiselect_list.get(j).intValue());
                            adapter.notifyDataSetChanged();
                            if (adapter.getItemCount() == 0) {
                                deleteDirectory();
                                onBackPressed();
                            }
                            adapter.notifyDataSetChanged();
                            // Finishing the mode calls onDestroyActionMode, which clears the
                            // selection and the multi-select flag.
                            mActionMode.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }

        // Selects positions 0 to size-1 only while an action mode is active. On an empty list the
        // selection stays empty and the mode is finished instead of titled.
        private void SelectAll() {
            multiselect_list.clear();
            for (int i = 0; i < imageArrayList.size(); i++) {
                if (mActionMode != null) {
                    if (!multiselect_list.contains(i)) {
                        multiselect_list.add(i);
                    }
                }
            }
            if (multiselect_list.size() > 0) {
                mActionMode.setTitle(multiselect_list.size() + " Selected");
            } else {
                mActionMode.finish();
            }
            refreshAdapter();
        }

        // Ends multi-select and hands a new empty selection list to the adapter so no item stays
        // highlighted.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.notifyDataSetChanged();
            mActionMode = null;
             isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            refreshAdapter();
        }
    };

    /**
     * Toggles a position, but only while an action mode is active. remove(indexOf(position))
     * removes by index, because remove(int) would take position as an index rather than the value.
     * When the last item is deselected, the mode is finished.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(position)) {
                multiselect_list.remove(multiselect_list.indexOf(position));
            } else {
                multiselect_list.add(position);
            }
            if (multiselect_list.size() > 0) {
                mActionMode.setTitle(multiselect_list.size() + " Selected");
            } else {
                mActionMode.finish();
            }
            refreshAdapter();
        }
    }

    /**
     * Both lists can be replaced objects, so the adapter's references are reassigned before the
     * redraw.
     */
    public void refreshAdapter() {
        adapter.selected_allImagesList = multiselect_list;
        adapter.list = imageArrayList;
        adapter.notifyDataSetChanged();
    }
}
