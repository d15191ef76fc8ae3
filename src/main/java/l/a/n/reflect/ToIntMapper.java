/*
 * Functional interface mapping a T value to an int.
 */
package l.a.n.reflect;

public interface ToIntMapper<T> {

    int map(T object);

}
