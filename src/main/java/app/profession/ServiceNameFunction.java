/*
 * Shared, stateless Rx function that maps a Service to its name; any other argument fails the
 * cast.
 */
package app.profession;

import rx.functions.Func1;

import ru.dalvetix.model.Service;

public final class ServiceNameFunction implements Func1 {
  public static final ServiceNameFunction INSTANCE = new ServiceNameFunction();
  private ServiceNameFunction() {}

  @Override public final Object call(Object service) {
    return ((Service) service).name;
  }
}
