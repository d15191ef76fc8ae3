package app.util.option;

/**
 * Tests a value of type {@code T}.
 *
 */
public interface Predicate<T> {
    /**
     * Tests {@code value}.
     *
     * @param value tested value
     * @return true if the value matches the predicate
     */
    boolean apply(T value);
}
