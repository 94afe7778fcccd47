// Stand-in for the Google Mobile Ads SDK's AdError (minified c3.a_2); the real SDK cannot be had here.
package c3;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message;
    }
}
