// Stands in for the broker's complex-order backend (OTOCO/OCO preflight, placement and replacement). It
// holds each complex order with its type and member orders, keeps the members in the same per-account
// order lists as OrderEntryService and numbers them from that desk; requests complete on the run loop.
package com.dough.trade.service;

import com.dough.orderEntry.model.PreflightResult;
import com.dough.trade.model.Account;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;

/**
 * Checks and places complex orders: the trigger works at once, the orders after it wait for the
 * trigger's fill (OTOCO) or work at once (OCO); all of them share one complex order id. A ticket that
 * replaces a complex order cancels that order's working members.
 */
public class ComplexOrderEntryService {
  private final RunLoop runLoop;
  private final OrderEntryService orderEntryService;
  private final List<ComplexOrderStatus> complexOrderStatuses = new ArrayList<>();
  private int complexOrderCount;

  @Inject
  public ComplexOrderEntryService(RunLoop runLoop, OrderEntryService orderEntryService) {
    this.runLoop = runLoop;
    this.orderEntryService = orderEntryService;
  }

  /**
   * The complex orders the desk holds, each with its type and member orders; the caller loads
   * existing ones here.
   */
  public List<ComplexOrderStatus> getComplexOrderStatuses() {
    return complexOrderStatuses;
  }

  /**
   * Checks every order of the complex order: legs with quantities, and the prices its type needs.
   */
  public PreflightResult preflight(Account account, ComplexOrderEntry complexOrderEntry) {
    PreflightResult result = new PreflightResult();
    runLoop.later(() -> {
      for (String error : check(account, complexOrderEntry)) {
        result.addError(null, error);
      }
      result.complete();
    }, 0);
    return result;
  }

  /**
   * Places the complex order when it passes the checks; the returned entry completes with the
   * placement.
   */
  public ComplexOrderEntry place(Account account, ComplexOrderEntry complexOrderEntry) {
    ComplexOrderEntry placed = new ComplexOrderEntry();
    placed.setType(complexOrderEntry.getType());
    placed.setTriggerOrder((OrderEntry) complexOrderEntry.getTriggerOrder());
    placed.getOrders().addAll(complexOrderEntry.getOrders());
    placed.setOriginalComplexOrderStatus(complexOrderEntry.getOriginalComplexOrderStatus());
    runLoop.later(() -> {
      List<String> errors = check(account, placed);
      if (!errors.isEmpty()) {
        placed.setError(errors.get(0));
        return;
      }
      List<OrderStatus> orders = orderEntryService.getOrderStatuses(account);
      if (null != placed.getOriginalComplexOrderStatus()) {
        placed.getOriginalComplexOrderStatus().getOrderStatuses().stream().filter(OrderStatus::isCancelable).forEach(member -> {
          member.setState(OrderState.CANCELLED);
          orders.remove(member);
        });
      }
      String complexOrderId = "C" + (++complexOrderCount);
      List<OrderStatus> members = new ArrayList<>();
      if (placed.hasTriggerOrder()) {
        members.add(add(orders, account, (OrderEntry) placed.getTriggerOrder(), complexOrderId, OrderState.LIVE));
      }
      OrderState childState = placed.getType() == ComplexOrderType.OTOCO ? OrderState.CONTINGENT : OrderState.LIVE;
      for (OrderEntry order : placed.getOrders()) {
        members.add(add(orders, account, order, complexOrderId, childState));
      }
      complexOrderStatuses.add(new ComplexOrderStatus(complexOrderId, placed.getType(), members));
      placed.setLoaded();
    }, 0);
    return placed;
  }

  private static List<String> check(Account account, ComplexOrderEntry complexOrderEntry) {
    List<String> errors = new ArrayList<>();
    if (null == account) {
      errors.add("No account");
    }
    if (null == complexOrderEntry.getType()) {
      errors.add("Unknown complex order type");
    }
    if (null != complexOrderEntry.getOriginalComplexOrderStatus() && !complexOrderEntry.getOriginalComplexOrderStatus().isCancelable()) {
      errors.add("The complex order can no longer be replaced");
    }
    List<OrderEntry> orders = new ArrayList<>(complexOrderEntry.getOrders());
    if (complexOrderEntry.hasTriggerOrder()) {
      orders.add(0, (OrderEntry) complexOrderEntry.getTriggerOrder());
    }
    if (orders.size() < 2) {
      errors.add("A complex order needs at least two orders");
    }
    for (OrderEntry order : orders) {
      if (order.getLegs().isEmpty() || order.getLegs().stream().anyMatch(l -> null == l.getQuantity() || l.getQuantity().isZero())) {
        errors.add("Every order needs legs with a quantity");
      } else if (OrderType.isLimitLike(order.getOrderType()) && !isPrice(order.getLimitPrice())) {
        errors.add("Limit price required");
      } else if (OrderType.isStopLike(order.getOrderType()) && !isPrice(order.getStopTriggerPrice())) {
        errors.add("Stop price required");
      }
    }
    return errors;
  }

  private static boolean isPrice(double price) {
    return NumberUtil.isValid(price) && price > 0;
  }

  /**
   * Adds the order under the order desk's next number, in the given state.
   */
  private OrderStatus add(List<OrderStatus> orders, Account account, OrderEntry orderEntry, String complexOrderId,
      OrderState state) {
    OrderStatus status = new OrderStatus(orderEntryService.nextOrderNumber(), account, orderEntry);
    status.setComplexOrderId(complexOrderId);
    status.setState(state);
    orders.add(status);
    return status;
  }
}
