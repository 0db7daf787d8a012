package com.dough.trade.model.orderbook;

import com.dough.boule.ChangeEvent;
import com.dough.boule.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * A ladder level that groups several order book levels (zoomed ladder): it carries the price of
 * its first member and keeps the sums of the members' sizes and volumes up to date.
 */
public class AggregatedDomOrder extends DomOrder {
  private final List<DomOrder> members = new ArrayList<>();
  private final Observer<ChangeEvent> memberObserver = e -> updateSums();

  AggregatedDomOrder(DomOrder first) {
    super(first.getPrice(), 0, 0, 0);
    add(first);
  }

  /**
   * Adds a level to the group and follows its changes.
   */
  public void add(DomOrder domOrder) {
    members.add(domOrder);
    domOrder.getBidSizeProperty().addObserver(memberObserver);
    domOrder.getAskSizeProperty().addObserver(memberObserver);
    domOrder.volumeProperty().addObserver(memberObserver);
    updateSums();
  }

  private void updateSums() {
    getBidSizeProperty().setValue(members.stream().mapToDouble(DomOrder::getBidSize).sum());
    getAskSizeProperty().setValue(members.stream().mapToDouble(DomOrder::getAskSize).sum());
    volumeProperty().setValue(members.stream().mapToLong(DomOrder::getVolume).sum());
  }

  /**
   * Stops following the members; the members themselves stay live in their order book.
   */
  @Override
  public void tearDown() {
    super.tearDown();
    for (DomOrder member : members) {
      member.getBidSizeProperty().removeObserver(memberObserver);
      member.getAskSizeProperty().removeObserver(memberObserver);
      member.volumeProperty().removeObserver(memberObserver);
    }
    members.clear();
  }
}
