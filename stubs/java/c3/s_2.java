// Stand-in for the Google Mobile Ads SDK's VideoOptions and its Builder (minified c3.s_2 / c3.s_2.a_2);
// the real SDK cannot be had here.
package c3;

public class s_2 {
    private final boolean startMuted;

    private s_2(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a_2 {
        private boolean startMuted = true;

        public a_2 b(boolean muted) {
            startMuted = muted;
            return this;
        }

        public s_2 a() {
            return new s_2(startMuted);
        }
    }
}
