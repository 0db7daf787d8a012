package com.dough.pricing;

import tasty.common.Percent;

/**
 * Market inputs for the theoretical value of one security: its implied volatility.
 */
public class TheoPricingInput {
  private final Percent impliedVolatility;

  public TheoPricingInput(Percent impliedVolatility) {
    this.impliedVolatility = impliedVolatility;
  }

  public Percent getImpliedVolatility() {
    return impliedVolatility;
  }
}
