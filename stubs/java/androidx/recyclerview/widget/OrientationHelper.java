// Stand-in for AndroidX OrientationHelper (not served as a jar): only the members this app uses.
package androidx.recyclerview.widget;

public abstract class OrientationHelper {

    public static final int VERTICAL = RecyclerView.VERTICAL;
}
