// Stand-in for the ad service (not rebuilt here): it keeps the app's ad calls running and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
