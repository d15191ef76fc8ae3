package ru.dalvetix.model;

public class DispatchTicket$4 {
  /**
   * Indexed by ordinal. marketing maps to 1, and every other constant stays 0.
   */
  public static final int[] $SwitchMap$ru$salon$model$DispatchTicket$Type = new int[DispatchTicket.Type.values().length];

  static {
    try {
      $SwitchMap$ru$salon$model$DispatchTicket$Type[DispatchTicket.Type.marketing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // the enum constant is absent at runtime
    }
  }
}
