// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (minified c3.e_2 / c3.e_2.a_2);
// the real SDK cannot be had here.
package c3;

public class e_2 {
    private final int httpTimeoutMillis;

    private e_2(int httpTimeoutMillis) {
        this.httpTimeoutMillis = httpTimeoutMillis;
    }

    public static class a_2 {
        private int httpTimeoutMillis = 60000;

        public a_2 d(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public e_2 c() {
            return new e_2(httpTimeoutMillis);
        }
    }
}
