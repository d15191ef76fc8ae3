// Stand-in for the UserX SDK's copy of Gson's UnsafeAllocator: Gson 2.10.1 keeps its instantiability check private.
package app.userx.core;

import java.lang.reflect.Modifier;

public abstract class InstanceAllocator {
    public abstract <T> T allocate(Class<T> type) throws Exception;

    /**
     * Interfaces and abstract classes cannot be allocated.
     */
    public static void checkInstantiable(Class<?> type) {
        int modifiers = type.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + type.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + type.getName());
        }
    }
}
