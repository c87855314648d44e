// Stand-in for Google Mobile Ads' AdRequest: an ad service is not rebuilt here; it only carries
// the Builder().build() calls that the app makes.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
