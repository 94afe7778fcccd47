// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (minified c3.j_2); the real SDK
// cannot be had here. b = dismissed, c = failed to show, e = shown. No-ops to override.
package c3;

public abstract class j_2 {
    public void b() {
    }

    public void c(a_2 error) {
    }

    public void e() {
    }
}
