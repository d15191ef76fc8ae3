/*
 * ObjectConstructor that ignores its context and builds an empty TreeSet using natural ordering,
 * so elements must be mutually Comparable.
 */
package app.userx.core;

import java.util.TreeSet;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

/**
 * Default implementation for TreeSet.
 *
 */
public class TreeSetConstructor implements ObjectConstructor<TreeSet<?>> {

  public TreeSetConstructor(ConstructorConstructor constructorContext) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public TreeSet<?> construct() {
    return new TreeSet();
  }

}
