// Stand-in for the Google Mobile Ads SDK's NativeAdOptions and its Builder (minified r3.b_2 / r3.b_2.a_2);
// the real SDK cannot be had here.
package r3;

import c3.s_2;

public class b_2 {
    private final s_2 videoOptions;

    private b_2(s_2 videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a_2 {
        private s_2 videoOptions;

        public a_2 g(s_2 options) {
            videoOptions = options;
            return this;
        }

        public b_2 a() {
            return new b_2(videoOptions);
        }
    }
}
