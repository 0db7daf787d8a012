package tasty.ui.orderstatus;

import com.dough.trade.model.OrderState;

/**
 * The few states an order is shown in.
 */
public enum VisualOrderStatusState {
  WORKING("Working"),
  FILLED("Filled"),
  CANCELLED("Cancelled");

  private final String displayName;

  VisualOrderStatusState(final String displayName) {
    this.displayName = displayName;
  }

  /**
   * Received and live orders are WORKING; null for contingent orders and no state.
   */
  public static VisualOrderStatusState getFrom(final OrderState orderState) {
    if (null == orderState) {
      return null;
    }
    switch (orderState) {
    case RECEIVED:
    case LIVE:
      return WORKING;
    case FILLED:
      return FILLED;
    case CANCELLED:
      return CANCELLED;
    default:
      return null;
    }
  }

  public String getDisplayName() {
    return displayName;
  }
}
