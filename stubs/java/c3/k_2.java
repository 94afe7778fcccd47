// Stand-in for the Google Mobile Ads SDK's LoadAdError (minified c3.k_2); the real SDK cannot be had here.
package c3;

public class k_2 extends a_2 {
    public k_2(int code, String message) {
        super(code, message);
    }
}
