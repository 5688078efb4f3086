/*
 * Robolectric tests of the screens for converted output: GeneratedImagesActivity lists the folders
 * under PATH_PDF_TO_IMAGE_29, ImagesActivity shows one folder's images, ViewImageActivity pages
 * through single images, and DisplayImageActivity lists images read from the media store. setUp
 * empties and recreates the output root, and the helpers write small images with set modification
 * times, so sort orders and dates are known in advance. Child activities are started from their
 * captured intents, and their results are passed back by hand with receiveResult. Rows are touched
 * with real MotionEvents, and action-mode items are found in the window's view tree. Media answers
 * the "media" authority from an in-memory SQLite table.
 */
package com.galrezo.pdftojpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrezo.pdftojpg.activities.DisplayImageActivity;
import com.galrezo.pdftojpg.activities.GeneratedImagesActivity;
import com.galrezo.pdftojpg.activities.ImagesActivity;
import com.galrezo.pdftojpg.activities.ViewImageActivity;
import com.galrezo.pdftojpg.adapters.DirectoryAdapter;
import com.galrezo.pdftojpg.models.DirectoryRowMoidel;
import com.galrezo.pdftojpg.utils.AdConstants;
import com.galrezo.pdftojpg.utils.FolderCreation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The converted folders, a folder's images, one image, the media-store folder view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FoldersTest {
    /**
     * Output root, emptied and recreated before each test.
     */
    File root;

    @Before
    public void setUp() {
        FolderCreation.PATH_PDF_TO_IMAGE_29 = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + FolderCreation.FOLDER_NAME;
        root = new File(FolderCreation.PATH_PDF_TO_IMAGE_29);
        deleteTree(root);
        root.mkdirs();
        // This is a static field, so it keeps its value between tests unless it is set back here.
        AdConstants.adImageShown = false;
    }

    /** Generated images: non-empty folders newest first, the six sorts, a new count from ImagesActivity, select all, cancel, delete. */
    @Test
    public void generatedFolders() throws Exception {
        long t = 1_600_000_000_000L;
        // Folder times decrease Alpha (t), Gamma (t-1000), Beta (t-2000), and image counts are 1,
        // 3 and 2.
        File a = folder("Alpha", 1, t), b = folder("Beta", 3, t - 2000), g = folder("Gamma", 2, t - 1000);
        // A newer but empty folder and a plain file, neither of which may be listed.
        new File(root, "Empty").mkdir();
        new File(root, "Empty").setLastModified(t + 1000);
        new File(root, "note.txt").createNewFile();
        GeneratedImagesActivity act = start(GeneratedImagesActivity.class, null);
        RecyclerView rv = act.findViewById(R.id.rvImageList);
        assertEquals("[Alpha, Gamma, Beta]", texts(rv, R.id.txtName));
        assertEquals("[1, 2, 3]", texts(rv, R.id.txtCount));
        // The first row's date is Alpha's folder time, and its size is Alpha's one image in KB
        // with two decimals (for example, 2048 bytes gives " 2.00 KB").
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(t) + String.format(" %.2f KB", new File(a, "page0.jpg").length() / 1024.0),
                text(rv.getChildAt(0), R.id.txtDate, R.id.txtSize));
        assertEquals(View.GONE, act.findViewById(R.id.llNoFolder).getVisibility());
        int[] sorts = {R.id.txtNameAsc, R.id.txtNameDesc, R.id.txtDateAsc, R.id.txtDateDesc, R.id.txtSizeDesc, R.id.txtSizeAsc};
        // Every image is the same blank 20x10 JPEG, so a folder's size follows its image count.
        // That makes size-descending Beta, Gamma, Alpha, and date-ascending oldest first.
        String[] orders = {"[Alpha, Beta, Gamma]", "[Gamma, Beta, Alpha]", "[Beta, Gamma, Alpha]", "[Alpha, Gamma, Beta]", "[Beta, Gamma, Alpha]", "[Alpha, Gamma, Beta]"};
        for (int i = 0; i < sorts.length; i++) {
            // The sort dialog is reopened from the menu for each choice.
            shadowOf(act).clickMenuItem(R.id.sort);
            ShadowDialog.getLatestDialog().findViewById(sorts[i]).performClick();
            assertEquals(orders[i], texts(rv, R.id.txtName));
        }
        // The last sort left size-ascending order, so position 2 is Beta.
        touch(rv, 2, false); // Beta: delete one image there and come back
        // The tap starts ImagesActivity for a result. Its intent is kept so the result can be
        // replayed to the list.
        Intent sent = shadowOf(act).getNextStartedActivityForResult().intent;
        ImagesActivity images = start(ImagesActivity.class, sent);
        touch(images.findViewById(R.id.rvImageList), 0, true);
        action(images, R.id.action_delete);
        confirm();
        images.onBackPressed();
        // The result the back press left is handed to the folder list, which then refreshes Beta's
        // count from 3 to 2.
        shadowOf(act).receiveResult(sent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        assertEquals("[1, 2, 2]", texts(rv, R.id.txtCount));
        touch(rv, 0, true);
        assertEquals("1 Selected", modeTitle(act));
        action(act, R.id.action_selectall);
        assertEquals("3 Selected", modeTitle(act));
        action(act, R.id.action_cancle);
        assertNull(modeTitle(act));
        // While selection mode is on, a plain tap also toggles a row, so Gamma and Alpha end up
        // selected.
        touch(rv, 1, true);
        touch(rv, 0, false);
        assertEquals("2 Selected", modeTitle(act));
        action(act, R.id.action_delete);
        // Folder deletion is confirmed through the custom dialog's cardOk and not through an
        // AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardOk).performClick();
        assertEquals("[Beta]", texts(rv, R.id.txtName));
        assertFalse(a.exists() || g.exists());
        // Beta survives with the two images left after the single delete.
        assertEquals(2, b.list().length);
    }

    /** Folder images: a folder row opens its images oldest first; select all, share, delete all removes the folder and its row. */
    @Test
    public void folderImages() throws Exception {
        File dir = new File(root, "Pics");
        // The files are written out of order with times 2000, 1000 and 3000, and the list must
        // show them oldest first.
        File p2 = image(dir, "p2.png", 2000), p1 = image(dir, "p1.jpg", 1000), p3 = image(dir, "p3.jpeg", 3000);
        // This file is JPEG data, but its .txt name keeps it out of the list.
        image(dir, "notes.txt", 500);
        GeneratedImagesActivity gen = start(GeneratedImagesActivity.class, null);
        touch(gen.findViewById(R.id.rvImageList), 0, false);
        Intent sent = shadowOf(gen).getNextStartedActivityForResult().intent;
        ImagesActivity act = start(ImagesActivity.class, sent);
        RecyclerView rv = act.findViewById(R.id.rvImageList);
        assertEquals("[p1.jpg, p2.png, p3.jpeg]", texts(rv, R.id.txtName));
        touch(rv, 1, true);
        assertEquals("1 Selected", modeTitle(act));
        action(act, R.id.action_selectall);
        // The share is built as on API 25, where the URIs come from the app's
        // com.galrezo.pdftojpg.provider authority.
        onSdk(25, () -> action(act, R.id.action_share));
        // The started activity is a chooser, and its EXTRA_INTENT holds the actual send intent.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // The first URI is p1.jpg, in the same order as the list.
        assertTrue(uris.get(0).toString().matches("content://com\\.galrezo\\.pdftojpg\\.provider/.*/Pics/p1\\.jpg"));
        action(act, R.id.action_delete);
        confirm();
        assertFalse(p1.exists() || p2.exists() || p3.exists());
        assertTrue(act.isFinishing());
        // Deleting every image finishes the screen with result code 3. Passed to the folder list,
        // that code drops the row and shows llNoFolder.
        assertEquals(3, shadowOf(act).getResultCode());
        shadowOf(gen).receiveResult(sent, 3, shadowOf(act).getResultIntent());
        assertEquals("[]", texts(gen.findViewById(R.id.rvImageList), R.id.txtName));
        assertEquals(View.VISIBLE, gen.findViewById(R.id.llNoFolder).getVisibility());
    }

    /** Image viewer: the viewer opens at the tapped image; n/total, swipe, info, share, delete (Flag 2, then Flag 1 closes the folder). */
    @Test
    public void viewImage() throws Exception {
        File dir = new File(root, "Doc");
        // p1 is 100 seconds older, so it comes first.
        File p1 = image(dir, "p1.jpg", 1_600_000_000_000L), p2 = image(dir, "p2.png", 1_600_000_100_000L);
        // Started directly with the two extras that the folder list sends.
        ImagesActivity images = start(ImagesActivity.class, new Intent().putExtra("Folder_Path", dir.getPath()).putExtra("Folder_Name", "Doc"));
        RecyclerView rv = images.findViewById(R.id.rvImageList);
        // Tapping the second row opens the viewer at p2 ("2/2").
        touch(rv, 1, false);
        Intent sent = shadowOf(images).getNextStartedActivityForResult().intent;
        ViewImageActivity view = start(ViewImageActivity.class, sent);
        View win = view.getWindow().getDecorView();
        assertEquals("2/2 p2.png", text(win, R.id.txtPosition, R.id.txtName));
        // A rightward drag moves the pager back to the first image.
        swipeRight(view.findViewById(R.id.vpImage));
        assertEquals("1/2 p1.jpg", text(win, R.id.txtPosition, R.id.txtName));
        view.findViewById(R.id.imgInfo).performClick();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The info dialog shows the name, the full file path, the date without time, and the size
        // in KB.
        assertEquals("p1.jpg " + p1.getPath() + " " + new SimpleDateFormat("MM/dd/yyyy").format(p1.lastModified()) + String.format(" %.2f KB", p1.length() / 1024.0),
                text(info, R.id.txtName, R.id.txtPath, R.id.txtDate, R.id.txtSize));
        onSdk(25, view.findViewById(R.id.imgShare)::performClick);
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().matches("content://com\\.galrezo\\.pdftojpg\\.provider/.*/Doc/p1\\.jpg"));
        view.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardOk).performClick();
        // Lets the pager rebuild after the delete, so the counter reads 1/1 on p2.
        idle();
        assertFalse(p1.exists());
        assertEquals("1/1", text(win, R.id.txtPosition));
        view.onBackPressed();
        // Going back after a delete that left images reports Flag 2, and ImagesActivity reloads
        // its list to show only p2.png.
        assertEquals(2, shadowOf(view).getResultIntent().getIntExtra("Flag", 0));
        shadowOf(images).receiveResult(sent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals("[p2.png]", texts(rv, R.id.txtName));
        touch(rv, 0, false);
        sent = shadowOf(images).getNextStartedActivityForResult().intent;
        view = start(ViewImageActivity.class, sent);
        view.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardOk).performClick();
        // Deleting the last image finishes the viewer at once with Flag 1, and the emptied folder
        // is removed as well.
        assertTrue(view.isFinishing());
        assertEquals(1, shadowOf(view).getResultIntent().getIntExtra("Flag", 0));
        assertFalse(p2.exists() || dir.exists());
        shadowOf(images).receiveResult(sent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        // With Flag 1, ImagesActivity finishes as well with code 3, the same code as deleting
        // everything in folderImages.
        assertTrue(images.isFinishing());
        assertEquals(3, shadowOf(images).getResultCode());
    }

    /** Media-store folder view: the media store's images of one folder; the viewer's info, share and delete; long press, share, delete the last. */
    @Test
    public void displayImages() throws Exception {
        // The provider must exist before the activity queries the media store.
        Media media = media();
        long t = 1_600_000_000_000L;
        // b is one day newer than a.
        File a = image(new File(root, "Sc_n"), "a.jpg", t), b = image(new File(root, "Sc_n"), "b.png", t + 86_400_000L);
        // Rows 2 and 4 belong to other buckets: "Scan" differs from "Sc_n" only at the underscore.
        // Both must stay off this screen, which lists rows 1 and 3.
        media.add(1, "Sc_n", a);
        media.add(2, "Sc_n2", image(new File(root, "Sc_n2"), "c.jpg", t));
        media.add(3, "Sc_n", b);
        media.add(4, "Scan", image(new File(root, "Scan"), "d.jpg", t));
        // The model names bucket Sc_n with a count of 2, and its URI points at media row 3.
        DirectoryRowMoidel model = new DirectoryRowMoidel("Sc_n", 0, 0, 2, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 3));
        DisplayImageActivity act = start(DisplayImageActivity.class, new Intent().putExtra("Model", model));
        RecyclerView rv = act.findViewById(R.id.rvImageList);
        assertEquals("[a.jpg, b.png]", texts(rv, R.id.txtName));
        touch(rv, 1, false);
        Intent sent = shadowOf(act).getNextStartedActivityForResult().intent;
        ViewImageActivity view = start(ViewImageActivity.class, sent);
        View win = view.getWindow().getDecorView();
        assertEquals("2/2 b.png", text(win, R.id.txtPosition, R.id.txtName));
        view.findViewById(R.id.imgInfo).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // For media-store images, the info path is the content URI of row 3 and not a file path.
        Uri bUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3);
        assertEquals("b.png " + bUri + " " + new SimpleDateFormat("MM/dd/yyyy").format(b.lastModified()) + String.format(" %.2f KB", b.length() / 1024.0),
                text(sheet, R.id.txtName, R.id.txtPath, R.id.txtDate, R.id.txtSize));
        view.findViewById(R.id.imgShare).performClick();
        // Here the shared stream is that media URI itself.
        assertEquals(bUri, shadowOf(view).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        view.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardOk).performClick();
        // Deleting goes through Media.delete, which removes the file on disk.
        assertFalse(b.exists());
        view.onBackPressed();
        shadowOf(act).receiveResult(sent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals("[a.jpg]", texts(rv, R.id.txtName));
        touch(rv, 0, true);
        assertEquals("1 Selected", modeTitle(act));
        // At API 29 the share carries the media URI of row 1.
        onSdk(29, () -> action(act, R.id.action_share));
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        action(act, R.id.action_delete);
        confirm();
        assertFalse(a.exists());
        assertTrue(act.isFinishing());
        assertEquals(3, shadowOf(act).getResultCode());
        // Deleting the last image finishes the screen with code 3 and a count of 0.
        assertEquals(0, shadowOf(act).getResultIntent().getIntExtra("count", -1));
    }

    /** Deleting a media-store folder takes its own images only, though its name holds a LIKE wildcard. */
    @Test
    public void directoryDeleteKeepsOtherFolders() throws Exception {
        Media media = media();
        File a = image(new File(root, "Sc_n"), "a.jpg", 1000), d = image(new File(root, "Scan"), "d.jpg", 1000);
        media.add(1, "Sc_n", a);
        media.add(2, "Scan", d);
        // A single Sc_n row with a null URI. Deleting it should remove only row 1's file.
        ArrayList<DirectoryRowMoidel> list = new ArrayList<>(Arrays.asList(new DirectoryRowMoidel("Sc_n", 0, 0, 1, null)));
        // In a LIKE pattern "_" matches the "a" of "Scan". d surviving shows that folder d was not
        // matched.
        new DirectoryAdapter(RuntimeEnvironment.getApplication(), list, null, new ArrayList<>()).remove(0);
        assertFalse(a.exists());
        assertTrue(d.exists());
        // The adapter removes the row from the very list passed in.
        assertTrue(list.isEmpty());
    }

    /** A device's media store: an SQLite table of real image files, queried by SQL, deleted by id. */
    public static class Media extends ContentProvider {
        /**
         * An in-memory database created in onCreate, which runs when media() builds the provider.
         */
        SQLiteDatabase db;

        /**
         * date_modified is stored in seconds and relative_path is built from the bucket, while
         * _data holds the real path that delete() removes.
         */
        void add(long id, String bucket, File f) {
            ContentValues v = new ContentValues();
            v.put("_id", id);
            v.put("bucket_display_name", bucket);
            v.put("relative_path", "Download/PDFtoJPG/" + bucket + "/");
            v.put("_display_name", f.getName());
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("_data", f.getPath());
            db.insert("images", null, v);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, bucket_display_name text, relative_path text, _display_name text, _size integer, date_modified integer, _data text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored. Projection, selection and sort go straight to SQLite, so any
            // column the app asks for must exist in the table.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The URI's id is joined with the caller's selection. For example, id 3 with
            // "bucket_display_name = ?" and ["Sc_n"] gives "_id = ? and bucket_display_name = ?"
            // with ["3", "Sc_n"].
            List<String> all = new ArrayList<>(Arrays.asList(String.valueOf(ContentUris.parseId(uri))));
            if (args != null) all.addAll(Arrays.asList(args));
            String where = "_id = ?" + (selection == null ? "" : " and " + selection);
            String[] whereArgs = all.toArray(new String[0]);
            int deleted = 0;
            // Each matching file is deleted first, and only files actually removed are counted in
            // the return value.
            try (Cursor c = db.query("images", new String[]{"_data"}, where, whereArgs, null, null, null)) {
                while (c.moveToNext()) if (new File(c.getString(0)).delete()) deleted++;
            }
            // The rows are removed after their files, using the same where clause.
            db.delete("images", where, whereArgs);
            return deleted;
        }

        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Media media() {
        ProviderInfo info = new ProviderInfo();
        // "media" is the media store's authority, so MediaStore URIs resolve to this provider.
        info.authority = "media";
        return Robolectric.buildContentProvider(Media.class).create(info).get();
    }

    /** Runs the step as on a device of the given API level. */
    static void onSdk(int sdk, Runnable step) {
        int was = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", was);
        }
    }

    static File folder(String name, int files, long time) throws Exception {
        File dir = new File(FolderCreation.PATH_PDF_TO_IMAGE_29, name);
        // Image i gets time time-100+i, earlier than the folder's own time.
        for (int i = 0; i < files; i++) image(dir, "page" + i + ".jpg", time - 100 + i);
        // The folder time is set last, because writing files into a directory changes its
        // modification time.
        dir.setLastModified(time);
        return dir;
    }

    static File image(File dir, String name, long time) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 20x10 bitmap, saved as PNG when the name ends in "png" and otherwise as JPEG
            // at quality 90.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    static void deleteTree(File f) {
        File[] list = f.listFiles();
        // Children go first, because File.delete fails on a directory that is not empty.
        if (list != null) for (File c : list) deleteTree(c);
        f.delete();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // visible() attaches the window so rows are laid out and have positions to touch.
        T act = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return act;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void confirm() {
        // The positive button confirms an AlertDialog prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger on the row at position: a tap, or held past the long-press timeout. */
    static void touch(RecyclerView rv, int position, boolean hold) {
        idle();
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The row's centre in the RecyclerView's coordinates, which dispatchTouchEvent on the list
        // expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock past the long-press timeout, plus 200 ms, lets the posted
        // long-press fire before the finger lifts.
        if (hold) idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger dragged right across the pager by more than its width, back to the previous page. */
    static void swipeRight(ViewPager vp) {
        // The drag starts at 10% of the width and moves 15% per step over 10 steps. At 360 px that
        // runs from 36 to 576, past the full width.
        float y = vp.getHeight() / 2f, x = vp.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        vp.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Spacing the moves 10 ms apart gives each event a later time.
            idleFor(10);
            vp.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * vp.getWidth() * 0.15f, y, 0));
        }
        vp.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + vp.getWidth() * 1.5f, y, 0));
        idle();
    }

    /** The given text view of every row, in adapter order. */
    static String texts(RecyclerView rv, int id) {
        idle();
        List<String> out = new ArrayList<>();
        // findViewByPosition needs every row laid out, which the tall w360dp-h900dp screen allows.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(rv.getLayoutManager().findViewByPosition(i), id));
        return out.toString();
    }

    /** The texts of the given views under parent, joined by spaces. */
    static String text(View parent, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) out.append(out.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
        return out.toString();
    }

    static <V extends View> V find(View v, Class<V> cls) {
        // Depth-first, returning the first match that is shown. isShown skips hidden bars left
        // over from earlier action modes.
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Title of the action mode bar, or null when none shows. */
    static String modeTitle(Activity act) {
        // 500 ms lets the action-mode bar finish showing or hiding.
        idleFor(500);
        ActionBarContextView bar = find(act.getWindow().getDecorView(), ActionBarContextView.class);
        // A bar that is shown but has no children counts as no mode.
        return bar == null || bar.getChildCount() == 0 ? null : bar.getTitle().toString();
    }

    /** Picks an item of the action mode's menu (bar or overflow). */
    static void action(Activity act, int id) {
        ActionMenuView menu = find(find(act.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
        // performIdentifierAction returns false when no enabled item has this id, and the
        // assertion then fails the test.
        assertTrue(menu.getMenu().performIdentifierAction(id, 0));
        idle();
    }
}
