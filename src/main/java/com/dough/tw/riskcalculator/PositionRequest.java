package com.dough.tw.riskcalculator;

import com.dough.trade.model.Security;

import java.util.Date;

import tasty.common.Percent;

/**
 * One position sent to the risk calculator: signed quantity (negative when short), contract
 * multiplier, the price its profit or loss counts from, and, for options, the implied volatility
 * and the day to value them at.
 */
public class PositionRequest {
  private final Security security;
  private final double quantity;
  private final double multiplier;
  private final double price;
  private final Percent impliedVolatility;
  private final Date evaluateAt;

  public PositionRequest(Security security, double quantity, double multiplier, double price, Percent impliedVolatility, Date evaluateAt) {
    this.security = security;
    this.quantity = quantity;
    this.multiplier = multiplier;
    this.price = price;
    this.impliedVolatility = impliedVolatility;
    this.evaluateAt = evaluateAt;
  }

  public Security getSecurity() {
    return security;
  }

  public double getQuantity() {
    return quantity;
  }

  public double getMultiplier() {
    return multiplier;
  }

  public double getPrice() {
    return price;
  }

  public Percent getImpliedVolatility() {
    return impliedVolatility;
  }

  public Date getEvaluateAt() {
    return evaluateAt;
  }
}
