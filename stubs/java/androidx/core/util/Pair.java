// Stand-in for AndroidX Pair (not served as a jar): only the members this app uses.
package androidx.core.util;

public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
