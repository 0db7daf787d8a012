/*
 * Supplies the base class's filter so each underlying's live list holds only orders not yet in an
 * end state.
 */
package tasty.ui.orderstatus;

import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;

import javax.inject.Inject;

/**
 * The working orders (not yet filled, cancelled, rejected or expired) per underlying.
 */
public class UnderlyingWorkingOrderStatusesManager extends UnderlyingOrderStatusesManager {
  @Inject
  public UnderlyingWorkingOrderStatusesManager(TradeSession tradeSession, OrderEntryService orderEntryService) {
    super(tradeSession, orderEntryService);
  }

  @Override
  protected boolean accepts(OrderStatus orderStatus) {
    // This is checked again on each state change, so an order drops out once it reaches an end
    // state.
    return !orderStatus.getState().isEndState();
  }
}
