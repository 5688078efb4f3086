/*
 * Robolectric tests that drive a PDF conversion end to end and check the image files it leaves in
 * the output folder. setUp points FolderCreation's output paths at the emulated external storage
 * and resets the preferences, so every test starts with JPG output. pdf() writes a small two-page
 * PDF with PDFBox. convertFromList and saveFolder click through the dialogs and return the
 * ConvertImageActivity intent. runConversion starts that activity and pumps the main looper until
 * it finishes, and assertConverted checks the files and the ImagesActivity intent. The password
 * tests take the same path, then expect MainActivity to ask for the password before conversion can
 * go on.
 */
package com.galrezo.pdftojpg;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.galrezo.pdftojpg.activities.ConvertImageActivity;
import com.galrezo.pdftojpg.activities.FileListActivity;
import com.galrezo.pdftojpg.activities.ImagesActivity;
import com.galrezo.pdftojpg.activities.MainActivity;
import com.galrezo.pdftojpg.utils.AppPref;
import com.galrezo.pdftojpg.utils.FolderCreation;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Converting a PDF from FileListActivity, and a PDF with a password, asked on MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertTest {
    @Before
    public void setUp() {
        // Both output paths are rebuilt from the emulated storage root, and the assertions below
        // read only PATH_PDF_TO_IMAGE_29.
        String ext = Environment.getExternalStorageDirectory().getPath();
        FolderCreation.PATH_PDF_TO_IMAGE = ext + "/" + FolderCreation.FOLDER_NAME;
        FolderCreation.PATH_PDF_TO_IMAGE_29 = ext + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + FolderCreation.FOLDER_NAME;
        // JPG is the format each test expects at its start. The first test switches to PNG halfway
        // through.
        AppPref.setIsPNG(RuntimeEnvironment.getApplication(), false);
        AppPref.setIsTermsAccept(RuntimeEnvironment.getApplication(), true);
    }

    /** Page 1: 200x300 pt, black; page 2: 300x200 pt, blank. */
    private static File pdf(String name, String userPassword) throws Exception {
        // The PDF is written at the storage root, outside the output folder, so listing a result
        // folder finds only the converted images.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (PDDocument doc = new PDDocument()) {
            // The page is 200x300 points, and assertConverted expects a 200x300 pixel bitmap, so
            // the conversion must render one pixel per point.
            PDPage page = new PDPage(new PDRectangle(200, 300));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // A rectangle covering the whole page, filled with the content stream's default
                // black, so the centre pixel of page 1 has a red value below 40.
                cs.addRect(0, 0, 200, 300);
                cs.fill();
            }
            // The second page is landscape and has no content. Its centre reads near white (red
            // above 215), and its swapped size shows the pages were kept in order.
            doc.addPage(new PDPage(new PDRectangle(300, 200)));
            if (userPassword != null) {
                // The owner password differs from the user password. Opening the file then needs
                // the user password, which makes MainActivity ask for it.
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so clicks, dialogs and activity starts take
        // effect before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** A row tap, Convert, the folder name, Save; returns the started intent (or null). */
    private static Intent convertFromList(File pdf, String folder) {
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // The dialog is opened directly by path rather than by tapping a row.
        list.openDialog(pdf.getPath());
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConvert).performClick();
        idle();
        return saveFolder(list, folder);
    }

    private static Intent saveFolder(Activity activity, String folder) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.foldername)).setText(folder);
        dialog.findViewById(R.id.save).performClick();
        idle();
        Intent started;
        // The loop body is empty: it drains started activities until it reaches
        // ConvertImageActivity. It returns null if none was started, which is how refused folder
        // names show up.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                && !ConvertImageActivity.class.getName().equals(started.getComponent().getClassName())) {
        }
        return started;
    }

    private static ConvertImageActivity runConversion(Intent intent) throws InterruptedException {
        ConvertImageActivity convert = Robolectric.buildActivity(ConvertImageActivity.class, intent).setup().get();
        // Polls for up to 20 seconds, idling the main looper on each round so posted completion
        // work can run. The assertion below fails the test on timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!convert.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(convert.isFinishing());
        return convert;
    }

    /** Runs the conversion; checks two images (magic bytes, page sizes, pixels) and ImagesActivity on the folder. */
    private static void assertConverted(Intent intent, String name, String ext, byte[] magic) throws Exception {
        ConvertImageActivity convert = runConversion(intent);
        // The images go into a folder under PATH_PDF_TO_IMAGE_29, named with the name typed in the
        // dialog.
        File folder = new File(FolderCreation.PATH_PDF_TO_IMAGE_29 + "/" + name);
        File[] files = folder.listFiles();
        assertNotNull(files);
        // listFiles has no set order, so the files are sorted by name, and the checks below take
        // that order as page order.
        Arrays.sort(files);
        assertEquals(2, files.length);
        Bitmap[] pages = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            assertTrue(files[i].getName(), files[i].getName().endsWith(ext));
            byte[] bytes = Files.readAllBytes(files[i].toPath());
            // Only the leading bytes are compared: FF D8 starts a JPEG, and 89 'P' 'N' 'G' starts
            // a PNG.
            assertArrayEquals(magic, Arrays.copyOf(bytes, magic.length));
            pages[i] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        assertEquals(200, pages[0].getWidth());
        assertEquals(300, pages[0].getHeight());
        assertEquals(300, pages[1].getWidth());
        assertEquals(200, pages[1].getHeight());
        // Centre pixels: (100,150) on the black page 1 and (150,100) on the blank page 2.
        assertTrue(Color.red(pages[0].getPixel(100, 150)) < 40);
        assertTrue(Color.red(pages[1].getPixel(150, 100)) > 215);
        // Once conversion finishes, ConvertImageActivity must have started ImagesActivity with the
        // new folder's absolute path and its name.
        Intent images = shadowOf(convert).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), images.getStringExtra("Folder_Path"));
        assertEquals(name, images.getStringExtra("Folder_Name"));
    }

    @Test
    public void convertsEveryPageToJpgThenPngAndShowsImages() throws Exception {
        File pdf = pdf("two.pdf", null);
        assertConverted(convertFromList(pdf, "Scan"), "Scan", ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        AppPref.setIsPNG(RuntimeEnvironment.getApplication(), true);
        // A new folder name is needed because an existing name is refused, as the next test shows.
        assertConverted(convertFromList(pdf, "ScanPng"), "ScanPng", ".png", new byte[]{(byte) 0x89, 0x50, 0x4E, 0x47});
    }

    @Test
    public void refusesEmptyOrExistingFolderName() throws Exception {
        File pdf = pdf("two.pdf", null);
        // A name of only spaces counts as empty, so no ConvertImageActivity starts and a toast
        // explains why.
        assertNull(convertFromList(pdf, "  "));
        assertEquals("Enter folder name", ShadowToast.getTextOfLatestToast());
        // Creates the folder ahead of time so that the name "Old" is taken.
        assertTrue(new File(FolderCreation.PATH_PDF_TO_IMAGE_29 + "/Old").mkdirs());
        assertNull(convertFromList(pdf, "Old"));
        assertEquals("Folder name is already exists", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Converting a protected PDF stops and MainActivity asks for the password. */
    private static Dialog askedForPassword(MainActivity main, File pdf, String folder) throws Exception {
        // The protected PDF makes the conversion activity finish without creating the output
        // folder.
        runConversion(convertFromList(pdf, folder));
        assertFalse(new File(FolderCreation.PATH_PDF_TO_IMAGE_29 + "/" + folder).exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The password dialog's context wraps MainActivity, so the prompt appears there and not on
        // the finished conversion screen.
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertNotNull(dialog.findViewById(R.id.password));
        return dialog;
    }

    private static Dialog enterPassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.llOk).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void protectedPdfAsksForPasswordUntilRightThenConverts() throws Exception {
        MainActivity main = startMain();
        File pdf = pdf("locked.pdf", "secret");
        Dialog dialog = askedForPassword(main, pdf, "Locked");
        // A wrong password keeps the dialog open and clears the field for another try.
        dialog = enterPassword(dialog, "wrong");
        assertTrue(dialog.isShowing());
        EditText again = dialog.findViewById(R.id.password);
        assertEquals("", again.getText().toString());
        // The right password leads to a dialog with the Convert option. The folder-name dialog
        // then opens on MainActivity, and the intent it starts carries the password as
        // "pdfPassword".
        dialog = enterPassword(dialog, "secret");
        dialog.findViewById(R.id.txtConvert).performClick();
        idle();
        Intent intent = saveFolder(main, "Locked");
        assertEquals("secret", intent.getStringExtra("pdfPassword"));
        assertConverted(intent, "Locked", ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8});
    }

    @Test
    public void unreadableFileEndsInMessageNotCrash() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.pdf");
        // Plain text under a .pdf name, so reading it fails.
        Files.write(bad.toPath(), "not a pdf".getBytes());
        ConvertImageActivity convert = runConversion(convertFromList(bad, "Bad"));
        assertEquals("This file cannot be read", ShadowToast.getTextOfLatestToast());
        // A failed read starts no ImagesActivity.
        assertNull(shadowOf(convert).getNextStartedActivity());
        // The protected PDF vanishes while its password is asked: error_dialog.
        MainActivity main = startMain();
        File pdf = pdf("gone.pdf", "secret");
        Dialog dialog = askedForPassword(main, pdf, "Gone");
        // The file is deleted after the prompt shows and before the password is entered.
        assertTrue(pdf.delete());
        dialog = enterPassword(dialog, "secret");
        assertTrue(dialog.isShowing());
        // The dialog now showing has no password field, only an OK button.
        assertNull(dialog.findViewById(R.id.password));
        assertNotNull(dialog.findViewById(R.id.llOk));
    }
}
