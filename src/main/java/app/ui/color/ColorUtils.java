package app.ui.color;

/**
 * Arithmetic on RGB colours, channel by channel. Results are opaque and each channel stays within
 * 0..255.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int add(int first, int second) {
        return rgb(red(first) + red(second), green(first) + green(second), blue(first) + blue(second));
    }

    public static int subtract(int first, int second) {
        return rgb(red(first) - red(second), green(first) - green(second), blue(first) - blue(second));
    }

    /**
     * The colour halfway between the two.
     */
    public static int blend(int first, int second) {
        return rgb((red(first) + red(second)) / 2, (green(first) + green(second)) / 2, (blue(first) + blue(second)) / 2);
    }

    /**
     * How far apart the colours are, on the 0..255 scale of one channel.
     */
    public static int distance(int first, int second) {
        int r = red(first) - red(second);
        int g = green(first) - green(second);
        int b = blue(first) - blue(second);
        return (int) Math.round(Math.sqrt((r * r + g * g + b * b) / 3.0));
    }

    private static int red(int color) {
        return (color >> 16) & 0xff;
    }

    private static int green(int color) {
        return (color >> 8) & 0xff;
    }

    private static int blue(int color) {
        return color & 0xff;
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
