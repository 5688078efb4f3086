/*
 * Ad unit ids (Google's public sample ids), interstitial counters and helpers that fill a native
 * ad view and load a banner.
 */
package com.galrezo.pdftojpg.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrezo.pdftojpg.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdConstants {
    public static boolean adImageShown;
    /**
     * Interstitials shown so far; no more are loaded once this reaches adLimit.
     */
    public static int adCount = 0;
    public static int adLimit = 3;

    public static String AD_Native = "ca-app-pub-3940256099942544/2247696110";
    public static String AD_Full = "ca-app-pub-3940256099942544/1033173712";
    public static String AD_Banner = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Fills an inflated ad_admob_native_medium layout from the ad and attaches the ad to it.
     */
    public static void populateMedium(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads a banner into bannerView, hiding the shimmer once it arrives. Ad-free users and failed
     * loads get the whole banner area hidden.
     */
    public static void loadBannerAd(Activity activity, FrameLayout frmMainBannerView, FrameLayout frmShimmer, FrameLayout bannerView) {
        if (AppPref.getIsAdfree(activity)) {
            frmMainBannerView.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_Banner);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frmShimmer.setVisibility(View.GONE);
                bannerView.removeAllViews();
                bannerView.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                frmMainBannerView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
