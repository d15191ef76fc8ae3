// Stand-in for the UserX SDK's copy of Gson's reflection accessor (not in Gson 2.10.1): makes a member accessible.
package app.userx.core;

import java.lang.reflect.AccessibleObject;

public abstract class AccessibleObjectHelper {
    public abstract void makeAccessible(AccessibleObject ao);
}
