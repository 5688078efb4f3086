/*
 * Lists the subfolders of the converted-image output directory, each with its image count,
 * last-modified time and total size. The list is built once from the file system in onCreate,
 * shown through FolderAdapter, and reordered in place by the sort sheet. Tapping a folder opens
 * ImagesActivity, and the count it returns updates or removes that folder's entry. A long press
 * starts a contextual action mode that toggles positions in multiselect_list, selects all, or
 * deletes after confirmation. dirList and multiselect_list are shared with the adapter by
 * reference, so refreshAdapter must run whenever either field is replaced with a new list.
 */
package com.galrezo.pdftojpg.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.FolderAdapter;
import com.galrezo.pdftojpg.models.AllDirc;
import com.galrezo.pdftojpg.models.DirectoryRowMoidel;
import com.galrezo.pdftojpg.utils.AdConstants;
import com.galrezo.pdftojpg.utils.BetterActivityResult;
import com.galrezo.pdftojpg.utils.FolderCreation;
import com.galrezo.pdftojpg.utils.RecyclerItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class GeneratedImagesActivity extends AppCompatActivity {

    Toolbar toolbar;
    DirectoryRowMoidel directoryRowMoidel;
    /**
     * Filled by get_directory and handed to the adapter as the same list object, so sorting or
     * removing here changes what the adapter shows once it is notified.
     */
    ArrayList<AllDirc> dirList;
    FolderAdapter folderAdapter;
    RecyclerView rvImageList;
    LinearLayout llNoFolder;
    ArrayList<DirectoryRowMoidel> directoryList;
    //ActionMode
    Menu context_menu;
    /**
     * Adapter positions currently selected. This field is replaced with a new list on long press
     * and when the action mode ends, which leaves the adapter holding the old list until
     * refreshAdapter re-links it.
     */
    ArrayList<Integer> multiselect_list = new ArrayList<>();
    ActionMode mActionMode;
    boolean isMultiSelect = false;
    /**
     * Static, so it keeps the last chosen output directory across instances. It is set again in
     * every onCreate.
     */
    static String targetPath;
    /**
     * Set to true whenever a folder entry is removed, either after returning from ImagesActivity
     * with no images left or during multi-delete.
     */
    boolean ischange = false;
    /**
     * Index of the last grouped entry matched in getDirectoryList.
     */
    int tempPos = -1;
    /**
     * Created as a field initializer, so the launcher exists before any click can launch through
     * it.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_images);

        AdConstants.loadBannerAd(this, findViewById(R.id.frmMainBannerView), findViewById(R.id.frmShimmer), findViewById(R.id.bannerView));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Above Q (API 30 and later) the alternate output path is used. API 29 and below use the
        // legacy path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            targetPath = FolderCreation.PATH_PDF_TO_IMAGE_29;
        } else {
            targetPath = FolderCreation.PATH_PDF_TO_IMAGE;
        }

        //ActionMode
        if (mActionMode != null) {
            mActionMode.finish();
        }
        rvImageList = findViewById(R.id.rvImageList);
        llNoFolder = findViewById(R.id.llNoFolder);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        // get_directory assigns dirList as a side effect, so it must run before listIsEmpty or any
        // click handler reads dirList.
        folderAdapter = new FolderAdapter(GeneratedImagesActivity.this, get_directory(targetPath), multiselect_list);
        rvImageList.setAdapter(folderAdapter);
        listIsEmpty();

        rvImageList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rvImageList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selecting, a tap toggles the item instead of opening it.
                if (isMultiSelect) {
                    multi_select(position);
                } else {
                    Intent homeIntent = new Intent(GeneratedImagesActivity.this, ImagesActivity.class);
                    homeIntent.putExtra("Folder_Path", dirList.get(position).getFolder_path());
                    homeIntent.putExtra("Folder_Name", dirList.get(position).getFolder_name());
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // On return, ImagesActivity may report the folder path and how many images
                    // remain. A missing listSize extra counts as 0, which removes the entry.
                    activityLauncher.launch(homeIntent, result -> {
                        Intent data = result.getData();
                        if (data != null) {
                            String folderPath = data.getStringExtra("FolderPath");
                            int listSize = data.getIntExtra("listSize", 0);
                            int pos = 0;
                            AllDirc allDirc = new AllDirc(folderPath);
                            // The lookup only succeeds if AllDirc's equality matches an instance
                            // built from the path alone. Otherwise the result is ignored.
                            if (dirList.contains(allDirc)) {
                                pos = dirList.indexOf(allDirc);
                                AllDirc mAllDirc = dirList.get(pos);
                                mAllDirc.setFolder_item(String.valueOf(listSize));
                                // With images left, only the count text changes. With none left,
                                // the folder row is dropped and the empty-state view is
                                // re-checked.
                                if (listSize > 0) {
                                    dirList.set(dirList.indexOf(mAllDirc), mAllDirc);
                                    folderAdapter.notifyDataSetChanged();
                                } else {
                                    ischange = true;
                                    dirList.remove(mAllDirc);
                                    folderAdapter.notifyDataSetChanged();
                                    listIsEmpty();
                                }
                            }
                        }
                    });
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only the first long press starts a fresh selection and action mode. Later long
                // presses during selection just toggle like a tap.
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<>();
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                // This is set before multi_select, which does nothing unless mActionMode is
                // non-null.
                isMultiSelect = true;
                multi_select(position);
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu event is still passed to the superclass after the sort dialog opens.
        if (id == R.id.sort) {
            openSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    //Dialog for sorting
    private void openSortDialog() {
        // Each sort option dismisses the sheet and then sorts dirList in place with one of
        // AllDirc's comparators. It notifies the adapter only when the list has entries.
        final BottomSheetDialog dialog = new BottomSheetDialog(GeneratedImagesActivity.this);
        dialog.setContentView(R.layout.dialog_sort);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.setCancelable(false);
        dialog.show();
        TextView txtNameAsc = dialog.findViewById(R.id.txtNameAsc);
        TextView txtNameDesc = dialog.findViewById(R.id.txtNameDesc);
        TextView txtDateAsc = dialog.findViewById(R.id.txtDateAsc);
        TextView txtDateDesc = dialog.findViewById(R.id.txtDateDesc);
        TextView txtSizeAsc = dialog.findViewById(R.id.txtSizeAsc);
        TextView txtSizeDesc = dialog.findViewById(R.id.txtSizeDesc);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtNameAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.NAMEAes);
                    folderAdapter.notifyDataSetChanged();
                }

            }
        });

        txtNameDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.NAMEDes);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        });

        txtDateAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.DATEAes);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        });

        txtDateDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.DATEDes);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        });

        txtSizeAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.SIZEAes);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        });

        txtSizeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (folderAdapter != null && dirList.size() > 0) {
                    Collections.sort(dirList, AllDirc.Comparators.SIZEDes);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        });
        // Cancelable is turned back on after show and listener setup, so touching outside or
        // pressing back dismisses the sheet.
        dialog.setCancelable(true);
    }

    //ActionMode Code Start
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            final MenuItem itemshare = menu.findItem(R.id.action_share);
            // The share action from the shared action menu is hidden on this screen.
            itemshare.setVisible(false);
            // Kept so the action menu can be reached outside the callback.
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on re-prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Delete does not remove anything directly. It only opens the confirmation
                    // dialog.
                    ShowAlertDialog();
                    return true;

                case R.id.action_selectall:
                    SelectAll();
                    return true;
                case R.id.action_cancle:
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            isMultiSelect = false;
            folderAdapter.notifyDataSetChanged();
            mActionMode = null;
            multiselect_list = new ArrayList<>();
            refreshAdapter();

        }
    };

    /**
     * Toggles a position in the selection and updates the action mode title. When the last item is
     * deselected, the action mode is finished, which resets selection through onDestroyActionMode.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(position)) {
                // The position is removed by its index in the list, because remove(int) on a list
                // of Integer removes by index, not by value. For example, in [4, 1], deselecting 1
                // removes index 1 rather than position 1.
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
     * An immutable holder for a media bucket's id, display name and item count.
     */
    public static final class Album {
        public final String buckedId;
        public final String bucketName;
        public final int count;

        Album(String buckedId, String bucketName, int count) {
            this.buckedId = buckedId;
            this.bucketName = bucketName;
            this.count = count;
        }
    }

    /**
     * Counts the rows at uri whose bucket_id equals bucketId by querying every column and reading
     * the cursor size. It returns 0 when the cursor is null or empty. The cursor is closed by
     * try-with-resources.
     */
    private static int getCount(Context context, Uri uri, String bucketId) {
        int count = 0;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, "bucket_id=?", new String[]{bucketId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }
        return count;
    }


    /**
     * Groups images under Downloads/PDFtoJPG in MediaStore into one DirectoryRowMoidel per bucket
     * display name. The grouping relies on DirectoryRowMoidel equality for contains and indexOf.
     * For example, three images in two buckets produce two entries. The RELATIVE_PATH column used
     * in the filter exists in MediaStore only from API 29.
     */
    private ArrayList<DirectoryRowMoidel> getDirectoryList() {
        directoryList = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.RELATIVE_PATH + " like ? ";
        // The LIKE pattern has wildcards on both sides, so any relative path containing
        // "Download/PDFtoJPG" matches, including nested folders and folders whose names start with
        // PDFtoJPG.
        String[] selectionArgs = new String[]{"%" + Environment.DIRECTORY_DOWNLOADS + "/PDFtoJPG%"};
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns._ID};
        try (Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int bucketnamecolumnindex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucektidcolumnindex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID);
                do {
                    String bucketid = cursor.getString(bucektidcolumnindex);
                    String bucketname = cursor.getString(bucketnamecolumnindex);

                    long size=cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    String id=cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    String bucket_name=cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    long date=cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                    // A content URI for this row under the external Files collection, built from
                    // its _ID.
                    Uri data = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                    DirectoryRowMoidel directoryRowMoidel = new DirectoryRowMoidel(bucket_name);
                    // When a matching bucket already exists, it is updated with this row's name,
                    // URI and size, and setCount is called on it. Otherwise a new entry is added
                    // with a count of 1 and this row's size, date and URI.
                    if (directoryList.contains(directoryRowMoidel)){
                        int pos = tempPos = directoryList.indexOf(directoryRowMoidel);
                        directoryList.get(pos).setFolderName(bucket_name);
                        directoryList.get(tempPos).setCount();
                        directoryList.get(tempPos).setUri(data);
                        directoryList.get(tempPos).setSize(size);

                    }else {
                        directoryRowMoidel.setFolderName(bucket_name);
                        directoryRowMoidel.setCount();
                        directoryRowMoidel.setDate(date);
                        directoryRowMoidel.setSize(size);
                        directoryRowMoidel.setUri(data);
                        directoryList.add(new DirectoryRowMoidel(bucket_name,size,date,1,data));
                    }
                }
                while (cursor.moveToNext());
            }
        }
        return directoryList;
    }


    /**
     * Builds the folder list from the direct children of filePath, newest first by lastModified.
     * Only non-empty directories are kept: plain files and empty folders return null or zero
     * entries from listFiles and are skipped. It returns dirList and replaces the field.
     */
    private ArrayList<AllDirc> get_directory(String filePath) {

        dirList = new ArrayList<>();
        File directory = new File(filePath);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList != null) {
            if (fList.length > 0) {
                // This sorts newest first. Ties return 0, so their order follows listFiles, which
                // has no guaranteed order.
                Arrays.sort(fList, new Comparator<File>() {
                    @Override
                    public int compare(File obj1, File obj2) {
                        if (obj1.lastModified() > obj2.lastModified()) {
                            return -1;
                        } else if (obj1.lastModified() < obj2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                for (File file : fList) {
                    // This is the recursive byte total of the folder's contents, used both for the
                    // size label and, cast to long, as the sort key value.
                    double bytes = getFolderSize(file.getAbsoluteFile());
                    double kilobyte = bytes / 1024;
                    double megabyte = kilobyte / 1024;
                    String size;
                    // Sizes over 1 MB are shown in MB, and anything else in KB, both with two
                    // decimals. For example, 1,572,864 bytes gives 1.5 MB, shown as "1.50 MB".
                    // 512,000 bytes gives 0.49 MB, so it is shown in KB as "500.00 KB".
                    if (megabyte > 1) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        size = df.format(megabyte).concat(" MB");
                    } else {
                        size = String.format("%.2f", kilobyte).concat(" KB");
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");

                    File list[] = new File(filePath + "/" + file.getName()).listFiles();
                    if (list != null && list.length != 0) {
                        // The count is only the number of direct children, including any
                        // subfolders. The entry also stores the path of the first child that
                        // listFiles returned.
                        int counter = list.length;
                        File firstFileInFolder = new File(filePath + "/" + file.getName() + "/" + list[0].getName());
                        dirList.add(new AllDirc(null, file.getName(), Integer.toString(counter), sdf.format(file.lastModified()), file.lastModified(), size, file.getAbsolutePath(), firstFileInFolder.getAbsolutePath(), (long) bytes));
                    }
                }
            }
        }
        return dirList;
    }

    /**
     * Sums file lengths under file and recurses into subdirectories. It returns 0 for a plain
     * file, a missing or unreadable directory, an empty directory, or when an exception is thrown
     * during traversal. For example, a folder holding a 100-byte file and a subfolder with a
     * 50-byte file gives 150.
     */
    private long getFolderSize(File file) {
        long size = 0;
        try {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) return 0;
            for (File f : files)
                size += f.isFile() ? f.length() : getFolderSize(f);
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Confirms deletion of the selected positions. Only OK acts: it removes each selected item
     * through the adapter, updates the empty-state view, and ends the action mode.
     */
    public void ShowAlertDialog() {
        final Dialog dialog = new Dialog(GeneratedImagesActivity.this);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        CardView cardOk = dialog.findViewById(R.id.cardOk);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cardOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                try {
                    // Positions are removed one at a time, and each removal shifts later items up
                    // by one, so every still-pending selected position greater than the one just
                    // handled is decremented first. For example, with a selection of [2, 5, 3]:
                    // removing 2 turns the rest into [4, 2]; then 4 (originally 5) is removed;
                    // then 2 (originally 3) is removed.
                    for (int i = 0; i < multiselect_list.size(); i++) {
                        ischange = true;
                        // shift the later positions that follow the removed one
                        for (int j = i + 1; j < multiselect_list.size(); j++) {
                            if (multiselect_list.get(i) < multiselect_list.get(j)) {
                                multiselect_list.set(j, (multiselect_list.get(j) - 1));
                            }
                        }
                        folderAdapter.remove(multiselect_list.get(i).intValue());
                    }

                    // listIsEmpty reads dirList, which is the same list object the adapter was
                    // given. Finishing the action mode then clears the selection through
                    // onDestroyActionMode.
                    folderAdapter.notifyDataSetChanged();
                    listIsEmpty();
                    mActionMode.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the "no folder" placeholder only when dirList has no entries.
     */
    public void listIsEmpty() {
        if (dirList.size() > 0) {
            llNoFolder.setVisibility(View.GONE);
        } else {
            llNoFolder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Re-links the adapter to the current list objects, because multiselect_list and dirList may
     * have been replaced since the adapter last saw them, and then redraws.
     */
    public void refreshAdapter() {
        folderAdapter.selected_usersList = multiselect_list;
        folderAdapter.dirList = dirList;
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every adapter position from 0 to getItemCount - 1. For example,
     * four folders give [0, 1, 2, 3] and the title "4 Selected". With no items, the action mode is
     * finished instead.
     */
    private void SelectAll() {
        multiselect_list.clear();
        for (int i = 0; i < folderAdapter.getItemCount(); i++) {
            if (mActionMode != null && !multiselect_list.contains(i)) {
                multiselect_list.add(i);
            }
        }
        if (multiselect_list.size() > 0)
            mActionMode.setTitle(multiselect_list.size() + " Selected");
        else
            mActionMode.finish();
        refreshAdapter();
    }

}
