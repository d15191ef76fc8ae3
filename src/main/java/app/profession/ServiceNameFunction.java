package app.profession;

import m.i.n_2;

import ru.dalvetix.model.Service;

/**
 * Stateless function from a Service to its name, shared through INSTANCE.
 */
public final class ServiceNameFunction implements n_2 {
  public static final ServiceNameFunction INSTANCE = new ServiceNameFunction();
  private ServiceNameFunction() {}

  @Override public final Object call(Object x0) {
    return ((Service) x0).name;
  }
}
