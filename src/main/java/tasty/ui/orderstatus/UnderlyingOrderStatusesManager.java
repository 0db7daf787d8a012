/*
 * Maintains one live list per underlying security, holding the session accounts' orders that pass
 * the subclass's accepts filter. Lists are created lazily by get. A single update pass recomputes
 * every list from all accounts' order lists. It runs on account changes, on order-list changes and
 * on any order's state change. Listeners are attached once per list or order object, tracked by
 * identity in followed.
 */
package tasty.ui.orderstatus;

import com.dough.boule.BouleArray;
import com.dough.trade.model.Account;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Live lists, one per underlying, of the orders of the session's accounts that the subclass
 * accepts. They follow the order service's lists and every order's state.
 */
abstract class UnderlyingOrderStatusesManager {
  private final TradeSession tradeSession;
  private final OrderEntryService orderEntryService;
  /**
   * Entries are only ever added, so a list, once handed out, stays and keeps being refreshed.
   */
  private final Map<Security, BouleArray<OrderStatus>> statusesByUnderlying = new HashMap<>();
  /**
   * Identity set of the order lists and orders that already carry a listener, so repeated update
   * passes never attach a second one to the same object even when two objects compare equal.
   */
  private final Set<Object> followed = Collections.newSetFromMap(new IdentityHashMap<>());

  UnderlyingOrderStatusesManager(TradeSession tradeSession, OrderEntryService orderEntryService) {
    this.tradeSession = tradeSession;
    this.orderEntryService = orderEntryService;
    tradeSession.getAccounts().addSimpleArrayListener(accounts -> update());
  }

  protected abstract boolean accepts(OrderStatus orderStatus);

  /**
   * The live list of the underlying; the same instance for the same security, never null.
   */
  public BouleArray<OrderStatus> get(Security security) {
    BouleArray<OrderStatus> statuses = statusesByUnderlying.get(security);
    if (null == statuses) {
      statuses = new ArrayProxy<>();
      statusesByUnderlying.put(security, statuses);
      // Fills the new list at once rather than leaving it empty until the next change.
      update();
    }
    return statuses;
  }

  private void update() {
    List<OrderStatus> all = new ArrayList<>();
    for (Account account : tradeSession.getAccounts()) {
      BouleArray<OrderStatus> orders = orderEntryService.getOrderStatuses(account);
      if (followed.add(orders)) {
        orders.addSimpleArrayListener(changed -> update());
      }
      for (OrderStatus order : orders) {
        if (followed.add(order)) {
          order.addObserver(OrderStatus.Property.state, event -> update());
        }
        all.add(order);
      }
    }
    statusesByUnderlying.forEach((security, statuses) -> {
      List<OrderStatus> matching = all.stream()
          .filter(order -> security.equals(order.getUnderlyingSecurity()) && accepts(order))
          .collect(Collectors.toList());
      // setAll runs only when the comparison finds a difference, so an update that changes nothing
      // sends no change to the list's listeners.
      if (!matching.equals(statuses)) {
        statuses.setAll(matching);
      }
    });
  }
}
