package com.dough.tw.orderchain;

import com.dough.trade.model.Security;
import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import java.util.Arrays;

/**
 * The node of a chain for one of its orders, with the order's legs keyed by security.
 */
public class OrderNode extends OrderChainNode {
  private final ArrayProxyMap<Security, OrderNodeLeg> legs = new ArrayProxyMap<>(OrderNodeLeg.class, new KeyAccessor<Security, OrderNodeLeg>() {
    @Override
    public Security get(OrderNodeLeg leg) {
      return leg.getSecurity();
    }

    @Override
    public void set(OrderNodeLeg leg, Security security) {
      throw new UnsupportedOperationException();
    }
  }, ArrayProxyMap.noCreator());

  public OrderNode(OrderNodeLeg... legs) {
    this.legs.addAll(Arrays.asList(legs));
  }

  public ArrayProxyMap<Security, OrderNodeLeg> getLegs() {
    return legs;
  }
}
