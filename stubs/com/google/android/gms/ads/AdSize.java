// Stand-in for Google Mobile Ads (play-services-ads) AdSize: only the banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
