package tasty.ui.orderentry.complex;

/**
 * Where an advanced order starts from: the order ticket, positions, or a filled order.
 */
public enum BracketOrderSourceMode {
  ORDER_ENTRY,
  POSITION_ENTRY,
  ORDER_STATUS
}
