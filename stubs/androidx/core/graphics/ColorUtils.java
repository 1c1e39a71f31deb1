// Stand-in for androidx.core's ColorUtils (not served here): only the member this app calls.
package androidx.core.graphics;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The color with its alpha replaced by alpha (0 to 255). */
    public static int setAlphaComponent(int color, int alpha) {
        // Unlike androidx, no IllegalArgumentException for alpha outside 0 to 255.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
