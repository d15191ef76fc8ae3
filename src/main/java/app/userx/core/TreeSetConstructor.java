package app.userx.core;

import java.util.TreeSet;

/**
 * Default implementation for TreeSet.
 *
 */
public class TreeSetConstructor implements ObjectConstructor<TreeSet<?>> {

  public TreeSetConstructor(ConstructorContext constructorContext) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public TreeSet<?> construct() {
    // A raw TreeSet uses natural ordering, so the elements must be Comparable.
    return new TreeSet();
  }

}
