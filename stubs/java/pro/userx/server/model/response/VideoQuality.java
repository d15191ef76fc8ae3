// Stand-in for the UserX SDK response model VideoQuality (not in the tree, not served): how far screenshots are scaled down.
package pro.userx.server.model.response;

public enum VideoQuality {
    HIGH(2),
    MEDIUM(4),
    LOW(6);

    /**
     * The divisor applied to the screen size.
     */
    public final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
