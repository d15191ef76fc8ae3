/*
 * Shared, stateless mapper from a Service to its integer id; any other argument type throws
 * ClassCastException.
 */
package app.profile;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.Service;

public final class ServiceIdExtractor implements ToIntMapper {
  public static final ServiceIdExtractor INSTANCE = new ServiceIdExtractor();
  private ServiceIdExtractor() {}

  @Override public final int map(Object service) {
    return ((Service) service).id;
  }
}
