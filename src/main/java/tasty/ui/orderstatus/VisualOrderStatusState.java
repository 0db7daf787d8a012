package tasty.ui.orderstatus;

import com.dough.trade.model.OrderState;

/**
 * The few states an order is shown in.
 */
public enum VisualOrderStatusState {
  WORKING("Working"),
  PENDING("Pending"),
  FILLED("Filled"),
  CANCELLED("Cancelled"),
  REJECTED("Rejected");

  private final String displayName;

  VisualOrderStatusState(final String displayName) {
    this.displayName = displayName;
  }

  /**
   * Received, routed, in-flight and live orders are WORKING, requested cancels and replaces
   * PENDING, expired orders CANCELLED; null for contingent orders and no state.
   */
  public static VisualOrderStatusState getFrom(final OrderState orderState) {
    if (null == orderState) {
      return null;
    }
    switch (orderState) {
    case RECEIVED:
    case ROUTED:
    case IN_FLIGHT:
    case LIVE:
      return WORKING;
    case CANCEL_REQUESTED:
    case REPLACE_REQUESTED:
      return PENDING;
    case FILLED:
      return FILLED;
    case CANCELLED:
    case EXPIRED:
      return CANCELLED;
    case REJECTED:
      return REJECTED;
    default:
      return null;
    }
  }

  public String getDisplayName() {
    return displayName;
  }
}
