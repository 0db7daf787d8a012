/*
 * Supplies the base class's filter so each underlying's live list holds only orders filled on the
 * current day.
 */
package tasty.ui.orderstatus;

import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;

import java.time.LocalDate;
import java.time.ZoneId;

import javax.inject.Inject;

/**
 * Today's filled orders per underlying.
 */
public class UnderlyingFilledOrderStatusesManager extends UnderlyingOrderStatusesManager {
  @Inject
  public UnderlyingFilledOrderStatusesManager(TradeSession tradeSession, OrderEntryService orderEntryService) {
    super(tradeSession, orderEntryService);
  }

  @Override
  protected boolean accepts(OrderStatus orderStatus) {
    // The fill time is turned into a date in the system time zone before comparing. The
    // getFilledAt null check must come first, or toInstant would fail.
    return OrderState.FILLED == orderStatus.getState() && null != orderStatus.getFilledAt()
        && LocalDate.now().equals(orderStatus.getFilledAt().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
  }
}
