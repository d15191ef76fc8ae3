// Stand-in for the UserX SDK response model Status (not in the tree, not served).
package pro.userx.server.model.response;

public enum Status {
    OK(0),
    ERROR(1);

    public final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
