// Stand-in for the Google Mobile Ads SDK's AdListener (minified c3.b_2); the real SDK cannot be had here.
// g = failed to load, I = clicked, f = closed, l and p = the other two events. All are no-ops to override.
package c3;

public abstract class b_2 {
    public void g(k_2 error) {
    }

    public void I() {
    }

    public void f() {
    }

    public void l() {
    }

    public void p() {
    }
}
