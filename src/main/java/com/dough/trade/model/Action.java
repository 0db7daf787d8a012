package com.dough.trade.model;

/**
 * Action of an order leg. BUY and SELL trade without saying whether they open or close (stocks on
 * the ladder, futures); the other actions say it.
 */
public enum Action {
  BUY(PositionType.LONG, false),
  SELL(PositionType.SHORT, false),
  BUY_TO_OPEN(PositionType.LONG, false),
  SELL_TO_OPEN(PositionType.SHORT, false),
  BUY_TO_CLOSE(PositionType.LONG, true),
  SELL_TO_CLOSE(PositionType.SHORT, true);

  private final PositionType positionType;
  private final boolean closing;

  Action(final PositionType positionType, final boolean closing) {
    this.positionType = positionType;
    this.closing = closing;
  }

  /** LONG for buying actions, SHORT for selling ones. */
  public PositionType getPositionType() {
    return positionType;
  }

  /** True for actions that close a position. */
  public boolean isClosing() {
    return closing;
  }
}
