package app.userx.core;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

/**
 * Creates an empty {@link LinkedTreeMap}.
 */
public class MapInstanceCreator implements ObjectConstructor {

    /**
     * The registry argument is ignored. Each call to construct returns a new, empty map.
     */
    public MapInstanceCreator(ConstructorConstructor constructorRegistry) {
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap<>();
    }
}
