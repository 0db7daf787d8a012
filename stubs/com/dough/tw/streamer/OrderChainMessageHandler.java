// Stands in for the order-chain channel of the broker's account streamer: it passes each chain
// message the caller publishes on to the registered delegates, as a new, updated or deleted
// chain.
package com.dough.tw.streamer;

import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.tw.orderchain.OrderChain;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import tasty.common.util.Tuple;

/**
 * Streamer boundary for order-chain messages.
 */
@Singleton
public class OrderChainMessageHandler {
  private final List<Delegate> delegates = new ArrayList<>();

  @Inject
  public OrderChainMessageHandler() {
  }

  public Delegate addDelegate(Delegate delegate) {
    delegates.add(delegate);
    return delegate;
  }

  public void removeDelegate(Delegate delegate) {
    delegates.remove(delegate);
  }

  /**
   * A chain message: a chain unknown to a delegate is new to it, a known one is updated in place.
   * Delegates that do not know the account ignore it.
   */
  public void publish(OrderChain message) {
    for (Delegate delegate : new ArrayList<>(delegates)) {
      Tuple<Boolean, OrderChain> existing = lookup(delegate, message);
      if (!existing.getFirst()) {
        continue;
      }
      if (null == existing.getSecond()) {
        delegate.acceptNewOrderChain(message);
      } else {
        existing.getSecond().update(message);
        delegate.updatedOrderChain(existing.getSecond());
      }
    }
  }

  /**
   * A deletion message, carrying the chain's last state; delegates that hold the chain drop it.
   */
  public void publishDeleted(OrderChain message) {
    for (Delegate delegate : new ArrayList<>(delegates)) {
      OrderChain existing = lookup(delegate, message).getSecond();
      if (null != existing) {
        existing.update(message);
        delegate.deletedOrderChain(existing);
      }
    }
  }

  private static Tuple<Boolean, OrderChain> lookup(Delegate delegate, OrderChain message) {
    return delegate.lookupExisting(message.getId(), message.getAccountNumber(), message.getUnderlyingSecurity());
  }

  /**
   * Receives the chain messages of the accounts it knows.
   */
  public interface Delegate {
    /**
     * First: whether the account is known; second: the chain instance held for the id, if any.
     */
    Tuple<Boolean, OrderChain> lookupExisting(String orderChainId, String accountNumber, Security underlyingSecurity);

    void acceptNewOrderChain(OrderChain orderChain);

    void updatedOrderChain(OrderChain orderChain);

    void deletedOrderChain(OrderChain orderChain);

    void refreshOrderChains(Account account, Security underlyingSecurity);
  }
}
