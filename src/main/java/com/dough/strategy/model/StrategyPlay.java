package com.dough.strategy.model;

/**
 * The result of detecting the strategy of a set of positions or legs.
 */
public class StrategyPlay {
  private final Strategy strategy;

  public StrategyPlay(Strategy strategy) {
    this.strategy = strategy;
  }

  public Strategy getStrategy() {
    return strategy;
  }
}
