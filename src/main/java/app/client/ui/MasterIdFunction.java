package app.client.ui;

import m.i.n_2;

import ru.dalvetix.model.Master;

/**
 * Stateless singleton that maps a Master to its id. The input must be a Master.
 */
public final class MasterIdFunction
    implements n_2 {
  public static final MasterIdFunction INSTANCE = new MasterIdFunction();

  private MasterIdFunction() {
  }

  @Override
  public final Object call(Object object) {
    return ((Master)object).id;
  }
}
