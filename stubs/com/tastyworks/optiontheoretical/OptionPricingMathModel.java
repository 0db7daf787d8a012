// Stands in for the maker's option-pricing library: the pricing models it offers, by name only.
package com.tastyworks.optiontheoretical;

/**
 * Option pricing models of the pricing library.
 */
public enum OptionPricingMathModel {
  BLACK_SCHOLES
}
