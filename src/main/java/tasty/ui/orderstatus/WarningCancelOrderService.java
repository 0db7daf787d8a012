/*
 * Cancels a single order, or every member of a complex order, through the order service, and
 * returns an error state at once when nothing is cancelable. For a complex order it scans all
 * session accounts' order lists for members with its id. It then merges their requests into one
 * RequestState.
 */
package tasty.ui.orderstatus;

import com.dough.trade.model.Account;
import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.util.RequestState;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Cancels orders through the order service, refusing at once what can no longer be cancelled.
 */
public class WarningCancelOrderService {
  private static final String NOT_CANCELABLE = "The order can no longer be cancelled.";

  private final OrderEntryService orderEntryService;
  private final TradeSession tradeSession;

  @Inject
  public WarningCancelOrderService(OrderEntryService orderEntryService, TradeSession tradeSession) {
    this.orderEntryService = orderEntryService;
    this.tradeSession = tradeSession;
  }

  public RequestState cancel(OrderStatus orderStatus) {
    if (null == orderStatus || !orderStatus.isCancelable()) {
      return RequestState.error(NOT_CANCELABLE);
    }
    return orderEntryService.cancel(orderStatus);
  }

  /**
   * Cancels every cancelable order of the complex order; completes when all are done, with the
   * first error if one fails.
   */
  public RequestState cancel(ComplexOrderStatus complexOrderStatus) {
    if (null == complexOrderStatus || !complexOrderStatus.isCancelable()) {
      return RequestState.error(NOT_CANCELABLE);
    }
    List<RequestState> requests = new ArrayList<>();
    for (Account account : tradeSession.getAccounts()) {
      // Iterates a copy, so any change the cancel calls make to the service's list cannot disturb
      // the loop.
      for (OrderStatus orderStatus : new ArrayList<>(orderEntryService.getOrderStatuses(account))) {
        if (complexOrderStatus.getId().equals(orderStatus.getComplexOrderId()) && orderStatus.isCancelable()) {
          requests.add(orderEntryService.cancel(orderStatus));
        }
      }
    }
    // The complex order may report cancelable while none of its members found in the session's
    // accounts is; that still yields the error.
    if (requests.isEmpty()) {
      return RequestState.error(NOT_CANCELABLE);
    }
    RequestState all = new RequestState();
    for (RequestState request : requests) {
      // Each completion re-checks the state of the whole set. An error completes the combined
      // state with its message. Success needs every request loaded: with three requests, two
      // loaded and one pending, nothing completes until the third loads.
      request.addCompleteListener(done -> {
        if (done.isError()) {
          all.setError(done.getErrorMessage());
        } else if (requests.stream().allMatch(RequestState::isLoaded)) {
          all.setLoaded();
        }
      });
    }
    return all;
  }
}
