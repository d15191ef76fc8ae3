/*
 * Creates instances by invoking a stored Method on a stored target, with the requested Class as
 * the only argument. The base class's instantiability check runs first, and the result is cast to
 * T unchecked.
 */
package app.userx.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInstanceCreator extends InstanceAllocator {

    public final Method method;
    public final Object target;

    public MethodInstanceCreator(Method method, Object target) {
        this.method = method;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T allocate(Class<T> type) throws IllegalAccessException, InvocationTargetException {
        InstanceAllocator.checkInstantiable(type);
        return (T) method.invoke(target, type);
    }
}
