package tasty.ui.orderentry;

import com.dough.trade.model.OrderStatus;

import jsinterop.annotations.JsType;

/**
 * Chart marker of one fill: which order, the security's symbol, the side, the quantity, the
 * average fill price and when it filled (epoch ms).
 */
@JsType
public class ExecutedOrder {
  public final String orderNumber;
  public final String symbol;
  public final boolean buy;
  public final double quantity;
  public final double price;
  public final double time;

  private ExecutedOrder(OrderStatus orderStatus) {
    orderNumber = orderStatus.getOrderNumber();
    symbol = orderStatus.getSecurity().getSymbol();
    buy = orderStatus.isBuyActiveTrader();
    quantity = orderStatus.getFirstLeg().getQuantity().toDouble();
    price = null == orderStatus.getAverageFillCost() ? Double.NaN : orderStatus.getAverageFillCost().getValue();
    time = orderStatus.getFilledAt().getTime();
  }

  public static ExecutedOrder createDxExecutedOrderFromOrderStatus(OrderStatus orderStatus) {
    return new ExecutedOrder(orderStatus);
  }
}
