package app.userx.core;

import com.google.gson.JsonElement;

/**
 * This class is a singleton that represents <i>null</i> value
 */
public final class NullElement extends JsonElement {
    /**
     * a singleton null instance
     */
    public static final NullElement INSTANCE = new NullElement();

    /**
     * Create an instance.  All empty and null values are equal, so no need to create more than one
     * instance.
     *
     * @deprecated Use {@link #INSTANCE} instead.
     */
    @Deprecated
    public NullElement() {
    }

    /**
     * Returns the same instance, since it holds no state.
     */
    @Override
    public NullElement deepCopy() {
        return INSTANCE;
    }

    /**
     * Every NullElement equals every other one, so instances made with the deprecated constructor
     * still match INSTANCE. hashCode agrees because it uses the class hash.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof NullElement;
    }

    @Override
    public int hashCode() {
        return NullElement.class.hashCode();
    }
}
