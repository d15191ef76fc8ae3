package app.userx.core;

/**
 * This class is a singleton that represents <i>null</i> value
 */
public final class NullElement extends JsonElement2 {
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
