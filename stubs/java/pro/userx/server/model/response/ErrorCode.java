// Stand-in for the UserX SDK response model ErrorCode (not in the tree, not served).
package pro.userx.server.model.response;

public enum ErrorCode {
    ACCOUNT_INACTIVE,
    OTHER_ERROR
}
