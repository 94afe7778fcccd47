// Stand-in for the Google Mobile Ads SDK's AdSize (minified c3.f_2); the real SDK cannot be had here.
// Width and height in dp; -1 is full width, -2 automatic height.
package c3;

public class f_2 {
    private final int width;
    private final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
