/*
 * Makes a reflected member accessible by switching off Java language access checks for it.
 */
package app.userx.core;

import java.lang.reflect.AccessibleObject;

public final class AccessibleEnabler extends AccessibleObjectHelper {

    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
