/*
 * Stateless shared Func1 that maps a Master to its id; any other argument throws
 * ClassCastException.
 */
package app.client.ui;

import rx.functions.Func1;

import ru.dalvetix.model.Master;

public final class MasterIdFunction
    implements Func1 {
  public static final MasterIdFunction INSTANCE = new MasterIdFunction();

  private MasterIdFunction() {
  }

  @Override
  public final Object call(Object object) {
    return ((Master)object).id;
  }
}
