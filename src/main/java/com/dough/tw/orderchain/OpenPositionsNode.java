/*
 * Holds a chain's open positions as one node, kept in a map-like array whose key for each entry is
 * read from that entry's security. The constructor fills it from the given entries in argument
 * order.
 */
package com.dough.tw.orderchain;

import com.dough.trade.model.Security;
import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import java.util.Arrays;

/**
 * The node of a chain that lists the positions the chain still holds open, keyed by security.
 */
public class OpenPositionsNode extends OrderChainNode {
  private final ArrayProxyMap<Security, OpenPositionsEntry> positionsNodeEntries = new ArrayProxyMap<>(OpenPositionsEntry.class, new KeyAccessor<Security, OpenPositionsEntry>() {
    @Override
    public Security get(OpenPositionsEntry entry) {
      return entry.getSecurity();
    }

    // The key is read-only: a call that tries to rewrite an entry's security through the map
    // throws instead.
    @Override
    public void set(OpenPositionsEntry entry, Security security) {
      throw new UnsupportedOperationException();
    }
  }, ArrayProxyMap.noCreator());

  public OpenPositionsNode(OpenPositionsEntry... entries) {
    positionsNodeEntries.addAll(Arrays.asList(entries));
  }

  public ArrayProxyMap<Security, OpenPositionsEntry> getPositionsNodeEntries() {
    return positionsNodeEntries;
  }
}
