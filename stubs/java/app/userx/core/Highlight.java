// Stand-in for the UserX SDK's Highlight (not in the tree, not served): a masked rectangle of a web page, in window pixels.
package app.userx.core;

import java.util.Arrays;

public class Highlight {
    public final int[] position;
    public final float radius;
    public final int width;
    public final int height;

    public Highlight(int[] position, float radius, int width, int height) {
        this.position = position;
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    /**
     * Rectangles at the same place with the same size are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Highlight)) {
            return false;
        }
        Highlight other = (Highlight) obj;
        return width == other.width && height == other.height && Arrays.equals(position, other.position);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Arrays.hashCode(position) + width) + height;
    }
}
