package com.dough.trade.position;

import com.dough.boule.Key;

/**
 * Balances and statistics of one account or of an aggregate of accounts.
 */
public interface MutableAccountStatistics {
  /** Keys fired when the matching statistic changes. */
  enum Property implements Key {
    displayName, pendingCash, cashValue, stockBuyingPower, optionBuyingPower, completedTradesCount
  }

  double getCashValue();
}
