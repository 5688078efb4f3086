/*
 * Sells the ad-free product through Play Billing and records it with AppPref. onCreate disables
 * the buy button and connects; a successful setup queries the product details, and only a
 * non-empty OK result stores skuDetails and enables the button, so the purchase flow is never
 * launched without them. The purchase result arrives in onPurchasesUpdated, which acknowledges any
 * purchased item that isn't yet acknowledged and sets the ad-free flag. Every UI change goes
 * through runOnUiThread, whichever thread the billing callback arrives on. The connection opened
 * in onCreate is closed in onDestroy.
 */
package com.galrezo.pdftojpg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.utils.AppPref;

import java.util.Collections;
import java.util.List;

/**
 * Offers the one in-app product that removes the ads, through Play Billing. Only a purchase that
 * the store reports as purchased, and that is acknowledged, makes the app ad-free.
 */
public class AppPurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The product id queried from the store; it must match the in-app product set up for the app.
     */
    static final String PRODUCT_AD_FREE = "ad_free";
    Toolbar toolbar;
    TextView txtStatus;
    Button btnBuy;
    BillingClient billingClient;
    /**
     * Null until the product query succeeds, and the buy button stays disabled until then.
     */
    SkuDetails skuDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_purchase);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtStatus = findViewById(R.id.txtStatus);
        btnBuy = findViewById(R.id.btnBuy);
        // Disabled until product details are loaded, because the click handler builds the flow
        // from skuDetails.
        btnBuy.setEnabled(false);
        // An already-stored ad-free flag shows as done at once, but the store connection below
        // still starts.
        txtStatus.setText(AppPref.getIsAdfree(this) ? "Ads are removed." : "Connecting to the store...");
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingClient.launchBillingFlow(AppPurchaseActivity.this,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            }
        });

        // The activity itself is the purchase listener, so results of launchBillingFlow reach
        // onPurchasesUpdated; the library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    showUnavailable(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(() -> {
                    // A lost connection turns buying off again; nothing here reconnects, so the
                    // screen stays in this state until it is reopened.
                    btnBuy.setEnabled(false);
                    txtStatus.setText("Purchase unavailable: the store is not connected.");
                });
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(PRODUCT_AD_FREE))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            // A null or empty list counts as a failure, as with an unknown product id, and falls
            // through to showUnavailable.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                // Only one product is asked for, so the first entry is the ad-free item.
                skuDetails = list.get(0);
                runOnUiThread(() -> {
                    txtStatus.setText(skuDetails.getTitle() + ": " + skuDetails.getPrice());
                    btnBuy.setEnabled(true);
                });
            } else {
                showUnavailable(billingResult);
            }
        });
    }

    /**
     * Shows the store's debug message after the fixed prefix and disables buying.
     */
    private void showUnavailable(BillingResult billingResult) {
        runOnUiThread(() -> {
            btnBuy.setEnabled(false);
            txtStatus.setText("Purchase unavailable: " + billingResult.getDebugMessage());
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK result, including a flow the user cancelled, shows the unavailable message
        // and leaves the ad-free flag unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            showUnavailable(billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states are skipped, so they never grant ad-free.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Acknowledged purchases grant ad-free at once; unacknowledged ones do so only when
            // the acknowledgement returns OK.
            if (purchase.isAcknowledged()) {
                setAdFree();
            } else {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, result -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setAdFree();
                    }
                });
            }
        }
    }

    private void setAdFree() {
        // Stored before the UI update so the flag persists even if the activity is gone when
        // runOnUiThread runs.
        AppPref.setIsAdfree(this, true);
        runOnUiThread(() -> {
            btnBuy.setEnabled(false);
            txtStatus.setText("Ads are removed.");
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate.
        billingClient.endConnection();
        super.onDestroy();
    }
}
