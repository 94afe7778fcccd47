// Stand-in for the Google Mobile Ads SDK's AdSize; the real SDK cannot be had here. Width and height
// in dp, or FULL_WIDTH and AUTO_HEIGHT.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
