package app.userx.core;

/**
 * Creates an empty {@link LinkedTreeMap}.
 */
public class MapInstanceCreator implements ObjectConstructor {

    /**
     * The registry argument is ignored. Each call to create returns a new, empty map.
     */
    public MapInstanceCreator(ConstructorRegistry constructorRegistry) {
    }

    @Override
    public Object create() {
        return new LinkedTreeMap<>();
    }
}
