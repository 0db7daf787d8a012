package tasty.ui.orderentry;

import com.dough.trade.model.OrderStatus;

import jsinterop.annotations.JsType;

/**
 * Chart marker of one working order: which order, the security's symbol, the side, quantity and
 * type, and its limit and stop prices (NaN when the type has none).
 */
@JsType
public class TradingOnChartsOrder {
  public final String orderNumber;
  public final String symbol;
  public final boolean buy;
  public final double quantity;
  public final String orderType;
  public final double limitPrice;
  public final double stopPrice;

  private TradingOnChartsOrder(OrderStatus orderStatus) {
    orderNumber = orderStatus.getOrderNumber();
    symbol = orderStatus.getSecurity().getSymbol();
    buy = orderStatus.isBuyActiveTrader();
    quantity = orderStatus.getFirstLeg().getQuantity().toDouble();
    orderType = orderStatus.getOrderType().name();
    limitPrice = orderStatus.getLimitPrice();
    stopPrice = orderStatus.getStopTriggerPrice();
  }

  public static TradingOnChartsOrder createDxWorkingOrderFromOrderStatus(OrderStatus orderStatus) {
    return new TradingOnChartsOrder(orderStatus);
  }
}
