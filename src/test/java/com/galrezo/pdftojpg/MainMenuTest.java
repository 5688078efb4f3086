/*
 * Robolectric tests that drive the main screen through taps on its cards, its menu items and the
 * back key, then check the dialogs, toasts, started intents and stored preferences that follow.
 * Each test starts a fresh main activity with the rate flag cleared. The helpers click a view or
 * menu item and idle the main looper, so posted work and dialogs settle before the latest dialog
 * or next started intent is read. Screens reached by an intent, such as settings and the purchase
 * screen, are built from that intent so a shared preference can be checked from both sides.
 */
package com.galrezo.pdftojpg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.galrezo.pdftojpg.activities.AppPurchaseActivity;
import com.galrezo.pdftojpg.activities.DisclosureActivity;
import com.galrezo.pdftojpg.activities.MainActivity;
import com.galrezo.pdftojpg.activities.SettingActivity;
import com.galrezo.pdftojpg.activities.SplashActivity;
import com.galrezo.pdftojpg.utils.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's settings, rating, share, privacy/terms and Pro entries. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Preferences are read through this application context, so values written by any activity in
     * the test are seen here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void start() {
        // The flag is static and would otherwise carry over from an earlier test in the same run.
        SplashActivity.isRate = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the latest dialog shown so far, which is an older one if this click opened none.
     * Callers that use the result rely on the click opening a dialog.
     */
    private Dialog click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each call removes one recorded start and returns null when none is left, so tests read it
     * right after the action that started the activity.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first match in pre-order. Text is compared only when
     * given; the cast then assumes the requested type is a TextView or a subclass.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void formatChosenInSheetShowsInSettings() {
        // The sheet opens with JPG checked. Checking PNG unchecks JPG and stores the PNG choice at
        // once, with no save step.
        Dialog sheet = click(R.id.rlSetting);
        RadioButton jpg = sheet.findViewById(R.id.rbJPG), png = sheet.findViewById(R.id.rbPNG);
        assertTrue(jpg.isChecked());
        png.performClick();
        assertTrue(AppPref.getIsPNG(app));
        assertFalse(jpg.isChecked());

        // The settings menu item starts SettingActivity. Building it from that intent shows it
        // reads the stored PNG choice made in the sheet.
        menu(R.id.nav_settings);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next()).setup().get();
        RadioButton sJpg = settings.findViewById(R.id.rbJPG), sPng = settings.findViewById(R.id.rbPNG);
        assertTrue(sPng.isChecked());
        assertFalse(sJpg.isChecked());
        sJpg.performClick();
        assertFalse(AppPref.getIsPNG(app));
        assertFalse(sPng.isChecked());

        // Reopening the sheet builds a new dialog, which must reflect the JPG choice made in
        // settings.
        sheet = click(R.id.rlSetting);
        assertTrue(((RadioButton) sheet.findViewById(R.id.rbJPG)).isChecked());
        assertFalse(((RadioButton) sheet.findViewById(R.id.rbPNG)).isChecked());
    }

    @Test
    public void feedbackSendsEmailThenAlreadySubmitted() {
        // First back press ever: the rating dialog instead of leaving.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // After the dismiss, the user-guide card opens the rating dialog again. Its widgets are
        // found by type, and the button by its visible text.
        Dialog rating = click(R.id.rlUserGuide);
        assertTrue(rating instanceof RatingDialog);
        View root = rating.getWindow().getDecorView();
        find(root, RatingBar.class, null).setRating(1);
        // Idling after the rating lets the dialog react to it before the text box is filled.
        ShadowLooper.idleMainLooper();
        find(root, EditText.class, null).setText("Crashes on big files");
        find(root, TextView.class, "Submit").performClick();
        ShadowLooper.idleMainLooper();

        // Feedback goes out as a SENDTO intent with a mailto selector. The body is the typed text,
        // a blank line, then the device lines.
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getSelector().getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Crashes on big files\n\nDevice Manufacturer : " + Build.MANUFACTURER
                + "\nDevice Model : " + Build.MODEL + "\nAndroid Version : " + Build.VERSION.RELEASE));
        // Both flags are stored once feedback is sent. From then on the rating entries below show
        // a toast, and back press leaves instead of asking.
        assertTrue(AppPref.isNeverShowRatting(app));
        assertTrue(AppPref.isRateAction(app));

        // The menu item and the More dialog's rate link each show the same toast, so the count
        // reaches 2.
        menu(R.id.rateus);
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
        click(R.id.cardMore).findViewById(R.id.txtRateUS).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        // The same share is reached three ways: the More dialog, the share card and the menu. Each
        // started intent is taken right after its action and then checked the same way.
        Dialog more = click(R.id.cardMore);
        more.findViewById(R.id.txtShare).performClick();
        Intent fromMore = next();
        click(R.id.rlShare);
        Intent fromCard = next();
        menu(R.id.share);
        for (Intent chooser : Arrays.asList(fromMore, fromCard, next())) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real SEND intent in EXTRA_INTENT. Only the end of its text,
            // the store page address, is checked, so a leading message may vary.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.galrezo.pdftojpg"));
        }
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        // Privacy and terms are each reached from the More dialog and from the menu. The four VIEW
        // intents are checked against the addresses kept on DisclosureActivity.
        Dialog more = click(R.id.cardMore);
        more.findViewById(R.id.txtPrivacy).performClick();
        assertView(DisclosureActivity.strPrivacyUri, next());
        more.findViewById(R.id.txtTerms).performClick();
        assertView(DisclosureActivity.strTermsUri, next());
        menu(R.id.privarcypolicy);
        assertView(DisclosureActivity.strPrivacyUri, next());
        menu(R.id.termsofService);
        assertView(DisclosureActivity.strTermsUri, next());
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void proScreenReportsPurchaseUnavailable() {
        // The Pro card starts the purchase screen. With no billing service on the test device, the
        // status text must say so, the buy button stays disabled and ad-free stays off.
        click(R.id.cardPro);
        AppPurchaseActivity shop = Robolectric.buildActivity(AppPurchaseActivity.class, next()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase unavailable: Billing service unavailable on device.",
                ((TextView) shop.findViewById(R.id.txtStatus)).getText().toString());
        assertFalse(shop.findViewById(R.id.btnBuy).isEnabled());
        assertFalse(AppPref.getIsAdfree(app));
    }

    @Test
    public void onlyAPurchasedAcknowledgedItemRemovesAds() throws Exception {
        // onPurchasesUpdated is called directly with purchases built from JSON, so the result
        // handling is tested without a store connection.
        AppPurchaseActivity shop = Robolectric.buildActivity(AppPurchaseActivity.class).setup().get();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Pending (state 4), and purchased but not acknowledged while the store is not connected.
        shop.onPurchasesUpdated(ok, Arrays.asList(
                new Purchase("{\"productId\":\"ad_free\",\"purchaseState\":4,\"purchaseToken\":\"a\",\"acknowledged\":true}", "s"),
                new Purchase("{\"productId\":\"ad_free\",\"purchaseState\":0,\"purchaseToken\":\"b\",\"acknowledged\":false}", "s")));
        ShadowLooper.idleMainLooper();
        assertFalse(AppPref.getIsAdfree(app));
        // A cancelled result with a null list must leave ad-free off and must not enable buying.
        shop.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        ShadowLooper.idleMainLooper();
        assertFalse(AppPref.getIsAdfree(app));
        assertFalse(shop.findViewById(R.id.btnBuy).isEnabled());
    }
}
