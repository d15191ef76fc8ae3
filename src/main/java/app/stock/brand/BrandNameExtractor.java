/*
 * Maps a StockBrand to its name as a raw Func1, through one shared stateless instance.
 */
package app.stock.brand;

import rx.functions.Func1;

import ru.dalvetix.model.stock.StockBrand;

public final class BrandNameExtractor implements Func1 {
  public static final BrandNameExtractor instance = new BrandNameExtractor();

  private BrandNameExtractor() {
  }

  @Override
  public final Object call(Object o) {
    return ((StockBrand) o).name;
  }
}
