/*
 * Robolectric tests for picking a PDF. A test content provider registered under the media
 * authority serves one PDF written into Robolectric's external storage directory. The file list
 * activity's two pages are checked against it: one lists PDFs from the media query, the other
 * browses folders and shows only PDFs. A row tap offers a view action whose content Uri must read
 * back the same bytes. A last test drives the all-files-access dialog on the main screen by
 * changing the app op mode between steps and feeding the settings result back. waitFor polls
 * background loading under a time limit, idling the main looper each round.
 */
package com.galrezo.pdftojpg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrezo.pdftojpg.activities.FileListActivity;
import com.galrezo.pdftojpg.activities.FileManagerFragment;
import com.galrezo.pdftojpg.activities.MainActivity;
import com.galrezo.pdftojpg.utils.AppPref;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PickPdfTest {

    /** The device's media store; it knows one PDF, or refuses every query when there is none. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can swap it before any activity queries. Null makes every query throw
         * SecurityException.
         */
        static File pdf;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            if (pdf == null) throw new SecurityException("storage permission denied");
            MatrixCursor c = new MatrixCursor(projection);
            // A row is returned only for the external files Uri with the PDF MIME type as the
            // first selection argument; other queries get an empty cursor with the caller's
            // columns. The row holds path then length, so the projection must have exactly two
            // columns; MatrixCursor rejects a row of another length.
            if (uri.equals(MediaStore.Files.getContentUri("external")) && args != null && "application/pdf".equals(args[0])) {
                c.addRow(new Object[]{pdf.getPath(), pdf.length()});
            }
            return c;
        }

        /**
         * Writes do nothing and report no change or no new Uri.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private File root, pdf;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // The file manager page starts at this static path, so it is pointed at the storage root
        // before any activity is built.
        FileManagerFragment.FILEPATH = root.getPath();
        File folder = new File(root, "Docs");
        folder.mkdirs();
        // A non-PDF sibling in the same folder shows that the folder view filters out other files.
        new File(folder, "note.txt").createNewFile();
        pdf = new File(folder, "report.pdf");
        // PDFBox writes a real one-page PDF, so the length and bytes compared later belong to a
        // valid file.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        MediaProvider.pdf = pdf;
        // Robolectric's MimeTypeMap knows no extensions until they are added, so the app could not
        // map .pdf to its MIME type without this.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Registers the provider under the media authority, so MediaStore Uris resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, idling the main looper each round so results
        // posted from background threads are delivered. The condition is checked before the
        // timeout assertion, so a condition already true passes at once.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static View row(RecyclerView rv, int i) {
        // Idling first lets the RecyclerView lay out so the view holder exists. A position not
        // laid out gives null, and .itemView then throws NullPointerException.
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String name(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.pathmain)).getText().toString();
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.pathmain)).getText() + "|" + ((TextView) row.findViewById(R.id.lastmodified)).getText()
                + "|" + ((TextView) row.findViewById(R.id.size)).getText();
    }

    private String pdfTexts() {
        // Builds the text a PDF row must show: name, date as dd/MM/yyyy HH:mm, and size in bytes
        // with a B suffix, e.g. a 1024-byte file gives 1024 B.
        return "report.pdf|" + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(pdf.lastModified()) + "|" + pdf.length() + " B";
    }

    private FileListActivity openFileList() {
        // visible() attaches the window so views are measured and laid out, which row lookup and
        // clicks need.
        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** All-PDF page: the media store's PDF is listed; tap, View gives a chooser over the provider Uri. */
    @Test
    public void allPdfRowViewsThroughFileProvider() throws Exception {
        FileListActivity a = openFileList();
        RecyclerView rv = a.findViewById(R.id.rvPdfList);
        // The adapter is set by background loading, so the test waits until it holds the one PDF.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.cardLoading).getVisibility());
        assertEquals(pdfTexts(), texts(row(rv, 0)));
        // A row tap opens an options dialog, and its View entry starts the chooser.
        row(rv, 0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.txtView).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The read grant lets the receiving app open the content Uri without storage access of its
        // own.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content://com.galrezo.pdftojpg.provider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading through the resolver checks that the provider maps the Uri back to the same
        // file.
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), in.readAllBytes());
        }
    }

    /** All-PDF page: a media store that refuses the query hides the loading card, and the list stays empty. */
    @Test
    public void allPdfRefusedQuery() throws Exception {
        // Null makes the provider throw on every query, and the activity must still hide the
        // loading card.
        MediaProvider.pdf = null;
        FileListActivity a = openFileList();
        waitFor(() -> a.findViewById(R.id.cardLoading).getVisibility() == View.GONE);
        RecyclerView rv = a.findViewById(R.id.rvPdfList);
        // Either no adapter was set or it is empty; both count as an empty list.
        assertTrue(rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0);
    }

    /** File list: tabs switch pages, the banner hides without an ad, page 1 browses into a folder and back. */
    @Test
    public void tabsBannerAndFileManagerBrowse() throws Exception {
        FileListActivity a = openFileList();
        // No ad loads under test, so the banner frame must be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.frmMainBannerView).getVisibility());
        ViewPager pager = a.findViewById(R.id.viewPager);
        TextView allPdf = a.findViewById(R.id.allPdf), fm = a.findViewById(R.id.filemanager);
        assertTrue(allPdf.isSelected());
        fm.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fm.isSelected() && !allPdf.isSelected());

        RecyclerView rv = a.findViewById(R.id.lview1);
        TextView path = a.findViewById(R.id.path);
        assertEquals(root.getPath(), name(rv, 0));
        View rootRow = row(rv, 0);
        rootRow.performClick();                          // the storage root, tapped twice
        rootRow.performClick();
        assertEquals(root.getPath(), path.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.backlayout).getVisibility());
        assertEquals("Docs", name(rv, 0));
        row(rv, 0).performClick();                       // the folder: its PDF, not its text file
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(pdfTexts(), texts(row(rv, 0)));

        // Back steps up one level. The first tap returns from Docs to the root listing; the second
        // returns to the top list, where the back bar hides.
        a.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), path.getText().toString());
        assertEquals("Docs", name(rv, 0));
        a.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.backlayout).getVisibility());
        assertEquals(root.getPath(), name(rv, 0));

        allPdf.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(allPdf.isSelected() && !fm.isSelected());
    }

    /** Select file: no all-files access → dialog; Save → settings; denied → dialog again; granted → file list; Cancel finishes. */
    @Test
    public void storageAccessDialogRoundTrip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPref.setIsTermsAccept(app, true);
        setAccess(app, AppOpsManager.MODE_DEFAULT);   // as installed: op deferred to the (ungranted) permission
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        m.findViewById(R.id.fabSelectFile).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView img = d.findViewById(R.id.imgPermission);
        // The permission image loads asynchronously, so the test waits for it before tapping.
        waitFor(() -> img.getDrawable() != null);

        // Two rounds: the first returns from settings still without access, the second after
        // access is granted. In both, Save closes the dialog and opens the all-files-access
        // settings page for this package.
        for (boolean grant : new boolean[]{false, true}) {
            d.findViewById(R.id.cardSave).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(d.isShowing());
            Intent settings = shadowOf(m).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            // The mode changes before the result is delivered, so the access check on return sees
            // the new state.
            if (grant) setAccess(app, AppOpsManager.MODE_ALLOWED);
            // The result code is CANCELED in both rounds, so the app's choice between dialog and
            // file list can only come from re-checking access.
            shadowOf(m).receiveResult(settings, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            if (!grant) {
                // A denied return shows a new dialog rather than reusing the old one, and starts
                // no activity.
                assertNotSame(d, ShadowDialog.getLatestDialog());
                d = ShadowDialog.getLatestDialog();
                assertTrue(d.isShowing());
                assertNull(shadowOf(m).getNextStartedActivity());
            }
        }
        // After the granted round, the pending start is the file list.
        assertEquals(FileListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // MODE_ERRORED denies access, so the generated-files card also shows the dialog. Cancel
        // there finishes the main activity.
        setAccess(app, AppOpsManager.MODE_ERRORED);
        m.findViewById(R.id.rlGenerated).performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.cardCancel).performClick();
        assertTrue(m.isFinishing());
    }

    /**
     * Sets the app op behind MANAGE_EXTERNAL_STORAGE for this app's uid and package, so the test
     * decides whether all-files access counts as granted.
     */
    private static void setAccess(Context app, int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }
}
