// Stand-in for the market-depth (order book) stream of the market-data backend: it holds the
// levels the caller publishes per security and streams them, on the run loop, into the order
// books it has handed out until they are unsubscribed.
package com.dough.service;

import com.dough.trade.model.Security;
import com.dough.trade.model.orderbook.OrderBook;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import tasty.runloop.RunLoop;

/**
 * Live order books per security.
 */
@Singleton
public class OrderBookService {
  private final RunLoop runLoop;
  // The backend's book: per security, the latest {price, bid size, ask size, volume} per price.
  private final Map<Security, Map<Double, double[]>> levels = new HashMap<>();
  private final Map<OrderBook, Security> books = new HashMap<>();
  private final Set<OrderBook> subscribed = new HashSet<>();

  @Inject
  public OrderBookService(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * A new live book for the security; its levels arrive on the run loop.
   */
  public OrderBook getOrderBook(Security security) {
    OrderBook orderBook = new OrderBook();
    books.put(orderBook, security);
    resubscribe(orderBook);
    return orderBook;
  }

  /**
   * Stops streaming into the book and empties it: an unsubscribed book holds no levels.
   */
  public void unsubscribeOrderBook(OrderBook orderBook) {
    subscribed.remove(orderBook);
    orderBook.getOrdersArray().clear();
  }

  /**
   * Streams into the book again, starting with every level held now.
   */
  public void resubscribe(OrderBook orderBook) {
    Security security = books.get(orderBook);
    if (security == null) {
      return;
    }
    subscribed.add(orderBook);
    runLoop.later(0, () -> levels.getOrDefault(security, Map.of()).values().forEach(level -> apply(orderBook, level)));
  }

  /**
   * Publishes one price level of the security's book as the exchange reports it; subscribed
   * books receive it on the run loop.
   */
  public void publish(Security security, double price, double bidSize, double askSize, long volume) {
    double[] level = {price, bidSize, askSize, volume};
    levels.computeIfAbsent(security, s -> new LinkedHashMap<>()).put(price, level);
    books.forEach((orderBook, bookSecurity) -> {
      if (bookSecurity.equals(security)) {
        runLoop.later(0, () -> apply(orderBook, level));
      }
    });
  }

  private void apply(OrderBook orderBook, double[] level) {
    if (subscribed.contains(orderBook)) {
      orderBook.update(level[0], level[1], level[2], (long) level[3]);
    }
  }
}
