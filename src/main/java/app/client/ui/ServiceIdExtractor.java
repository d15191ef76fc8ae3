/*
 * Stateless mapper from a Service to its int id; the private constructor keeps INSTANCE as the
 * only instance.
 */
package app.client.ui;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.Service;

public final class ServiceIdExtractor implements ToIntMapper {
    public static final ServiceIdExtractor INSTANCE = new ServiceIdExtractor();

    @Override
    public final int map(Object o) {
        return ((Service) o).id;
    }

    private ServiceIdExtractor() {
    }
}
