// Stands in for the broker's order desk (the backend order API): it holds each account's orders,
// preflights entries against the account's buying power and the order's own fields, and places,
// replaces and cancels orders in those lists. Every request completes on the run loop.
package com.dough.trade.service;

import com.dough.boule.BouleArray;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.orderEntry.util.OrderEntryValidation;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.TimeInForce;
import com.dough.util.ArrayProxy;
import com.dough.util.RequestState;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;

/**
 * Backend boundary for single orders. Placed and replacing orders go live at once; a limit price
 * more than 10 % away from the quoted market draws a warning.
 */
public class OrderEntryService {
  private static final double FAR_FROM_MARKET = 0.10;

  private final RunLoop runLoop;
  private final Map<String, BouleArray<OrderStatus>> orderStatuses = new HashMap<>();
  private long nextOrderNumber = 100001;

  @Inject
  public OrderEntryService(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * The account's orders, working and filled, as a live list.
   */
  public BouleArray<OrderStatus> getOrderStatuses(Account account) {
    return orderStatuses.computeIfAbsent(account.getAccountId(), id -> new ArrayProxy<>());
  }

  public PreflightResult preflight(Account account, OrderEntry orderEntry, Map<String, Object> quotes) {
    PreflightResult result = check(account, orderEntry, quotes);
    runLoop.later(0, result::complete);
    return result;
  }

  /**
   * Preflight of a replacement: the order must still be replaceable.
   */
  public PreflightResult editOrderPreflight(Account account, OrderEntry orderEntry, OrderStatus orderStatus) {
    PreflightResult result = check(account, orderEntry, Map.of());
    if (!orderStatus.isEditable()) {
      result.addError("order_not_editable", "The order can no longer be replaced.");
    }
    runLoop.later(0, result::complete);
    return result;
  }

  /**
   * Places the order: it joins the account's orders as a live order, or the request fails with
   * the first preflight error.
   */
  public RequestState place(Account account, OrderEntry orderEntry) {
    PreflightResult check = check(account, orderEntry, Map.of());
    OrderStatus orderStatus = null == account ? null : newOrderStatus(account, orderEntry);
    RequestState request = new RequestState();
    runLoop.later(0, () -> {
      check.complete();
      if (check.isError()) {
        request.setError(check.getErrorMessage());
        return;
      }
      getOrderStatuses(account).add(orderStatus);
      request.setLoaded();
    });
    return request;
  }

  /**
   * Replaces a working order: the replacement takes its place in the list under a new number and
   * the old one is cancelled.
   */
  public RequestState edit(Account account, OrderStatus orderStatus, OrderEntry orderEntry) {
    PreflightResult check = editOrderPreflight(account, orderEntry, orderStatus);
    OrderStatus replacement = null == account ? null : newOrderStatus(account, orderEntry);
    RequestState request = new RequestState();
    runLoop.later(0, () -> {
      if (check.isError()) {
        request.setError(check.getErrorMessage());
        return;
      }
      BouleArray<OrderStatus> orders = getOrderStatuses(account);
      orderStatus.setState(OrderState.CANCELLED);
      orders.set(orders.indexOf(orderStatus), replacement);
      request.setLoaded();
    });
    return request;
  }

  /**
   * Cancels a working order: it is cancelled and leaves the account's orders when the request
   * completes.
   */
  public RequestState cancel(OrderStatus orderStatus) {
    RequestState request = new RequestState();
    runLoop.later(0, () -> {
      if (!orderStatus.isCancelable()) {
        request.setError("The order can no longer be cancelled.");
        return;
      }
      orderStatus.setState(OrderState.CANCELLED);
      getOrderStatuses(orderStatus.getAccount()).remove(orderStatus);
      request.setLoaded();
    });
    return request;
  }

  /**
   * A number that no held order has and none placed here before had, for this desk and the
   * complex-order desk.
   */
  String nextOrderNumber() {
    nextOrderNumber = Math.max(nextOrderNumber, orderStatuses.values().stream().flatMap(List::stream).map(OrderStatus::getOrderNumber)
        .filter(number -> number.matches("\\d+")).mapToLong(Long::parseLong).max().orElse(0) + 1);
    return String.valueOf(nextOrderNumber++);
  }

  private OrderStatus newOrderStatus(Account account, OrderEntry orderEntry) {
    OrderStatus orderStatus = new OrderStatus(nextOrderNumber(), account, orderEntry);
    orderStatus.setState(OrderState.LIVE);
    return orderStatus;
  }

  /**
   * The backend's checks of an entry (not yet completed): an account, the entry's own fields, a
   * good-til date in the future, and a debit within the buying power for its asset type.
   */
  private static PreflightResult check(Account account, OrderEntry orderEntry, Map<String, Object> quotes) {
    PreflightResult result = new PreflightResult();
    if (null == account) {
      result.addError("account_required", "An account is required.");
      return result;
    }
    for (OrderEntryValidation validation : OrderEntryValidation.validate(orderEntry)) {
      result.addError("invalid_order", validation.toString());
    }
    if (!result.getErrorContainer().isEmpty()) {
      return result;
    }
    if (TimeInForce.GTD == orderEntry.getTimeInForce()
        && (null == orderEntry.getGoodTilCanceledAt() || !orderEntry.getGoodTilCanceledAt().after(new Date()))) {
      result.addError("invalid_gtd", "The good-til date must be in the future.");
    }
    Object quote = quotes.get(orderEntry.getFirstLeg().getSecurity().getSymbol());
    double market = quote instanceof Quote ? ((Quote) quote).getMidOrLast() : Double.NaN;
    double price = OrderType.isLimitLike(orderEntry.getOrderType()) ? orderEntry.getLimitPrice()
        : OrderType.isStopLike(orderEntry.getOrderType()) ? orderEntry.getStopTriggerPrice() : market;
    if (NumberUtil.isReal(market) && OrderType.isLimitLike(orderEntry.getOrderType())
        && Math.abs(price - market) > FAR_FROM_MARKET * market) {
      result.addWarning("price_far_from_market", "The limit price is more than 10% away from the market.");
    }
    if (NumberUtil.isReal(price)) {
      OrderEntry priced = OrderEntryUtil.clone(orderEntry);
      priced.setOrderType(OrderType.LIMIT);
      priced.setLimitPrice(price);
      Cost cost = OrderEntryUtil.getTotalCost(priced);
      double buyingPower = buyingPower(account, orderEntry.getFirstLeg().getAssetType());
      if (CostEffect.DEBIT == cost.getEffect() && cost.getValue() > buyingPower) {
        result.addError("insufficient_buying_power", String.format(Locale.US, "The order costs %.2f, more than the buying power of %.2f.", cost.getValue(), buyingPower));
      }
    }
    return result;
  }

  private static double buyingPower(Account account, AssetType assetType) {
    if (assetType.isCrypto()) {
      return account.getEffectiveCryptocurrencyBuyingPower();
    }
    return assetType.isOptionLike() ? account.getOptionBuyingPower() : account.getStockBuyingPower();
  }
}
