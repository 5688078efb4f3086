/*
 * Robolectric tests for app start. The splash activity finishes at once and hands off to the
 * disclosure screen until terms are accepted, then to the main screen. A second test checks the
 * main screen's native ad card: it shows only until the ad load reports no fill. Once a purchased,
 * acknowledged ad-free item has been stored through the purchase screen, the card is hidden from
 * the start.
 */
package com.galrezo.pdftojpg;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galrezo.pdftojpg.activities.AppPurchaseActivity;
import com.galrezo.pdftojpg.activities.DisclosureActivity;
import com.galrezo.pdftojpg.activities.MainActivity;
import com.galrezo.pdftojpg.activities.SplashActivity;
import com.galrezo.pdftojpg.utils.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The flag is static and outlives a test, so it is reset for each test.
        SplashActivity.isRate = false;
    }

    /**
     * setup() runs the splash through resume. It must already be finishing, and the intent it
     * started decides the next screen.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTermsThenMain() {
        Intent next = launch();
        assertEquals(DisclosureActivity.class.getName(), next.getComponent().getClassName());
        DisclosureActivity terms = Robolectric.buildActivity(DisclosureActivity.class, next).setup().get();
        terms.findViewById(R.id.txtPrivacy).performClick();
        Intent view = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DisclosureActivity.strPrivacyUri, view.getDataString());
        terms.findViewById(R.id.txtTerms).performClick();
        assertEquals(DisclosureActivity.strTermsUri, shadowOf(terms).getNextStartedActivity().getDataString());
        // Opening the policy links does not count as acceptance.
        assertFalse(AppPref.IsTermsAccept(app));

        terms.findViewById(R.id.btnAccept).performClick();
        assertTrue(AppPref.IsTermsAccept(app));
        assertTrue(terms.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());

        // A second launch after acceptance goes straight to main, because the stored flag persists
        // within the test.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void nativeCardHidesWithoutAdAndForAdFreeUser() throws Exception {
        // create() runs onCreate without idling, so the ad stand-in's "no fill" has not arrived yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        View card = main.findViewById(R.id.cardNative);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Idling after resume delivers the no-fill result, which hides the card while every main
        // entry stays shown.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, card.getVisibility());
        for (int id : new int[]{R.id.fabSelectFile, R.id.rlGenerated, R.id.rlSetting, R.id.rlUserGuide, R.id.rlShare, R.id.cardPro, R.id.cardMore}) {
            assertTrue(main.findViewById(id).isShown());
        }

        // Ad-free only through the purchase path: the store reports a purchased, acknowledged item.
        AppPurchaseActivity shop = Robolectric.buildActivity(AppPurchaseActivity.class).setup().get();
        shop.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"ad_free\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "s")));
        assertTrue(AppPref.getIsAdfree(app));
        // create() alone is enough here: with ad-free stored, the card is hidden during onCreate
        // without waiting for any ad result.
        MainActivity adFree = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, adFree.findViewById(R.id.cardNative).getVisibility());
    }
}
