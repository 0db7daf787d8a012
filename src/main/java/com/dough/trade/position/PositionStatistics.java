package com.dough.trade.position;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;

import java.util.EnumMap;
import java.util.Map;

/**
 * Net greeks, extrinsic value and probability of profit (POP, in percent) over a row's positions,
 * as the statistics calculation sets them; each change fires its Property key.
 */
public class PositionStatistics extends BouleObject {
  public enum Property implements Key {
    deltaNet, thetaNet, vegaNet, gammaNet, extrinsicValue, pop
  }

  private final Map<Property, BouleDoubleProperty> values = new EnumMap<>(Property.class);

  public PositionStatistics() {
    for (Property property : Property.values()) {
      values.put(property, new BouleDoubleProperty(this, property, 0));
    }
  }

  /** Stores one statistic. */
  public void setValue(Property property, double value) {
    values.get(property).setValue(value);
  }

  public double getDeltaNet() {
    return values.get(Property.deltaNet).getValue();
  }

  public double getThetaNet() {
    return values.get(Property.thetaNet).getValue();
  }

  public double getVegaNet() {
    return values.get(Property.vegaNet).getValue();
  }

  public double getGammaNet() {
    return values.get(Property.gammaNet).getValue();
  }

  public double getExtrinsicValue() {
    return values.get(Property.extrinsicValue).getValue();
  }

  public double getPop() {
    return values.get(Property.pop).getValue();
  }
}
