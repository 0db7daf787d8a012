// Stands in for the broker's position-closing desk (the backend that closes positions outright).
// The tickets build closing orders themselves and only hold on to it.
package com.dough.trade.service;

import javax.inject.Inject;

/**
 * Backend boundary for closing positions.
 */
public class PositionClosingService {
  @Inject
  public PositionClosingService() {
  }
}
