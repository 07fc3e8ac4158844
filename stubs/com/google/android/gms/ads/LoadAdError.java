// Stand-in for Google Mobile Ads' LoadAdError (not served by the registries used here).
package com.google.android.gms.ads;

public class LoadAdError {
}
