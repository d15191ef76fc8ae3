/*
 * Holds one shared, publicly assignable instance, which is null until it is set.
 */
package app.userx.core;

public abstract class InstanceHolder {

    public static InstanceHolder instance;
}
