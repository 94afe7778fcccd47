// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder; the real SDK cannot be had here.
package com.google.android.gms.ads;

public class AdRequest {
    private final int httpTimeoutMillis;

    private AdRequest(int httpTimeoutMillis) {
        this.httpTimeoutMillis = httpTimeoutMillis;
    }

    public static class Builder {
        private int httpTimeoutMillis = 60000;

        public Builder setHttpTimeoutMillis(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(httpTimeoutMillis);
        }
    }
}
