// Stand-in for the UserX SDK's ReflectionUtils (not in the tree, not served): the reflective look-ups its files use.
package app.userx.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionUtils {
    public static final Map<Integer, Method> methodCache = new ConcurrentHashMap<>();

    /**
     * Null when the class is not there.
     */
    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The value of the named field, declared on the target's class or a superclass; null when there
     * is none or it cannot be read.
     */
    public static Object getFieldValue(String name, Object target) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Calls the public no-argument method; null when there is none or it throws.
     */
    public static Object invokeMethod(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            return method.invoke(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
