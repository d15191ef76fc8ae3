package app.util.option;

import rx.functions.Action1;

/**
 * Class that represents an optional value.
 * An Option can either be empty or hold some value.
 *
 */
public class Option<T> {

    /**
     * A shared empty instance. It holds null, so orElse returns the fallback and ifPresent does
     * nothing.
     */
    public static final EmptyOption<?> EMPTY = new EmptyOption<Object>(null);

    /** Option without value */
    public static class EmptyOption<T> extends Option<T> {
        public EmptyOption(Object dummy) {
            // The cast is unchecked, which is harmless here because the value passed is null.
            super((T) dummy);
        }
    }


    public T value;

    public Option(T value) {
        this.value = value;
    }

    /**
     * Gets the value of this Option if it has. If not, returns {@code other}.
     *
     * @param other value to return in case of empty Option
     * @return {@code other} if Option is empty; value otherwise
     */
    public T orElse(T other) {
        // Emptiness depends only on value being null. Any Option built with null behaves as empty,
        // not just EmptyOption.
        if (value != null) return value;
        return other;
    }

    /**
     * Invokes the {@code callback} with Option value as the argument.
     *
     * @param callback callback that consumes the Option's value
     */
    public void ifPresent(Action1<T> callback) {
        if (value != null) callback.call(value);
    }
}
