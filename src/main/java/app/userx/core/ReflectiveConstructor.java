/*
 * An ObjectConstructor that builds each object by calling a stored constructor with no arguments.
 * Any failure from that call is rethrown as an unchecked exception that names the constructor.
 */
package app.userx.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

public class ReflectiveConstructor implements ObjectConstructor {
    public final Constructor constructor;

    /**
     * The registry argument is unused. construct needs a constructor that takes no arguments.
     */
    public ReflectiveConstructor(ConstructorConstructor constructorRegistry, Constructor constructor) {
        super();
        this.constructor = constructor;
    }

    @Override
    public Object construct() {
        try {
            return constructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor
                    + " with no args", e);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the constructor is used as the cause, rather than the
            // reflective wrapper around it.
            throw new RuntimeException("Failed to invoke " + constructor
                    + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            // Access failures are treated as impossible here and surface as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
