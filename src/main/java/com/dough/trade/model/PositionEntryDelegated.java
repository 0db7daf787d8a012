package com.dough.trade.model;

import com.dough.boule.BouleDoubleReadOnlyProperty;
import com.dough.boule.ReadOnlyProperty;

/**
 * A live account position as a member of a group. It follows the position's prices and marks but
 * holds its own quantity, the part of the position that belongs to the group; cost and current
 * value are per quantity times that quantity and the position's multiplier. The group is null for
 * ungrouped entries.
 */
public class PositionEntryDelegated extends PositionEntry {
  private final PositionEntry source;
  private final PositionGroup positionGroup;

  public PositionEntryDelegated(PositionEntry positionEntry, PositionGroup positionGroup) {
    super(positionEntry.getAccount(), positionEntry.getSecurity(), positionEntry.getPositionType(), positionEntry.getQuantity(), positionEntry.getAveragePrice(), positionEntry.getMultiplier());
    this.source = positionEntry;
    this.positionGroup = positionGroup;
    // Values the quantity at the position's mark, now that the source is known.
    setQuantity(getQuantity());
    // A new mark of the position gives this entry a new current value.
    registerForTearDown(positionEntry.currentValuePerQuantityProperty().addSimpleListener(value -> setQuantity(getQuantity())));
  }

  /**
   * The account position this entry stands for.
   */
  public PositionEntry getSource() {
    return source;
  }

  @Override
  public PositionGroup getPositionGroup() {
    return positionGroup;
  }

  @Override
  public double getAveragePrice() {
    return source.getAveragePrice();
  }

  @Override
  public BouleDoubleReadOnlyProperty averagePriceProperty() {
    return source.averagePriceProperty();
  }

  @Override
  public Cost getCostPerQuantity() {
    return source.getCostPerQuantity();
  }

  @Override
  public ReadOnlyProperty<Cost> currentValuePerQuantityProperty() {
    return source.currentValuePerQuantityProperty();
  }

  @Override
  public Cost getCurrentValuePerQuantity() {
    // The superclass constructor asks before the source is set.
    return null == source ? super.getCurrentValuePerQuantity() : source.getCurrentValuePerQuantity();
  }
}
