package common.callback;

/**
 * A callback that receives two values at once, e.g. a place and an address line.
 */
public interface BiCallback<A, B> {
    void onResult(A first, B second);
}
