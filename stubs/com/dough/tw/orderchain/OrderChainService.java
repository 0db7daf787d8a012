// Stands in for the broker backend's order-chain endpoints: it holds the chains of every account
// and answers, on the run loop, with the open ones of some accounts or of one account and
// underlying.
package com.dough.tw.orderchain;

import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.trade.util.SecurityUtil;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import tasty.runloop.RunLoop;

/**
 * Backend boundary for order chains.
 */
@Singleton
public class OrderChainService {
  private final RunLoop runLoop;
  private final List<OrderChain> orderChains = new ArrayList<>();

  @Inject
  public OrderChainService(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * The chains the backend holds; the caller loads them here.
   */
  public List<OrderChain> getOrderChains() {
    return orderChains;
  }

  public WrappedRequestState<List<OrderChain>> fetchOpenOrderChains(List<Account> accounts) {
    List<String> accountNumbers = accounts.stream().map(Account::getAccountId).collect(Collectors.toList());
    return fetchOpen(chain -> accountNumbers.contains(chain.getAccountNumber()));
  }

  public WrappedRequestState<List<OrderChain>> fetchOpenOrderChains(Account account, Security underlyingSecurity) {
    return fetchOpen(chain -> chain.getAccountNumber().equals(account.getAccountId())
        && SecurityUtil.areEquivalentUnderlyings(chain.getUnderlyingSecurity(), underlyingSecurity));
  }

  private WrappedRequestState<List<OrderChain>> fetchOpen(Predicate<OrderChain> filter) {
    WrappedRequestState<List<OrderChain>> request = new WrappedRequestState<>();
    runLoop.later(0, () -> request.setLoaded(orderChains.stream()
        .filter(chain -> chain.getComputedData().isOpen() && filter.test(chain))
        .collect(Collectors.toList())));
    return request;
  }
}
