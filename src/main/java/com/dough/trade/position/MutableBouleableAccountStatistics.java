package com.dough.trade.position;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.trade.model.Cost;

/**
 * Statistics row of an account, or of a totals row that sums several accounts: display name,
 * cash, pending cash, buying powers, position statistics and completed trades. Each setter fires
 * its MutableAccountStatistics.Property key on a change.
 */
public class MutableBouleableAccountStatistics extends BouleObject implements MutableAccountStatistics {
  private final BouleProperty<String> displayName = new BouleProperty<>(this, Property.displayName, "");
  private final BouleProperty<Cost> pendingCash = new BouleProperty<>(this, Property.pendingCash);
  private final BouleDoubleProperty cashValue = new BouleDoubleProperty(this, Property.cashValue, 0);
  private final BouleDoubleProperty stockBuyingPower = new BouleDoubleProperty(this, Property.stockBuyingPower, 0);
  private final BouleDoubleProperty optionBuyingPower = new BouleDoubleProperty(this, Property.optionBuyingPower, 0);
  private final BouleIntegerProperty completedTradesCount = new BouleIntegerProperty(this, Property.completedTradesCount);
  private final PositionStatistics positionStatistics = new PositionStatistics();

  public MutableBouleableAccountStatistics() {
    // The greek cells of a row are keyed by PositionStatistics keys, so the row relays them.
    for (PositionStatistics.Property key : PositionStatistics.Property.values()) {
      positionStatistics.addObserver(key, this::trigger);
    }
  }

  @Override
  public double getCashValue() {
    return cashValue.getValue();
  }

  public void setCashValue(double value) {
    cashValue.setValue(value);
  }

  public String getDisplayName() {
    return displayName.get();
  }

  public void setDisplayName(String name) {
    displayName.set(name);
  }

  public Cost getPendingCash() {
    return pendingCash.get();
  }

  public void setPendingCash(Cost cost) {
    pendingCash.set(cost);
  }

  public double getStockBuyingPower() {
    return stockBuyingPower.getValue();
  }

  public void setStockBuyingPower(double value) {
    stockBuyingPower.setValue(value);
  }

  public double getOptionBuyingPower() {
    return optionBuyingPower.getValue();
  }

  public void setOptionBuyingPower(double value) {
    optionBuyingPower.setValue(value);
  }

  /** Net greeks, extrinsic value and POP of the row's positions. */
  public PositionStatistics getPositionStatistics() {
    return positionStatistics;
  }

  public int getCompletedTradesCount() {
    return completedTradesCount.getValue();
  }

  public void setCompletedTradesCount(int count) {
    completedTradesCount.setValue(count);
  }
}
