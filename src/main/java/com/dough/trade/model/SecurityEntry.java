package com.dough.trade.model;

import java.util.Date;

import tasty.common.Quantity;

/**
 * Anything holding a quantity of a security: a position, an order leg or an order-status leg.
 */
public interface SecurityEntry {
  Security getSecurity();

  default AssetType getAssetType() {
    return null == getSecurity() ? null : getSecurity().getAssetType();
  }

  /** The unsigned quantity; the direction is the position type. */
  Quantity getQuantity();

  PositionType getPositionType();

  default Security getUnderlyingSecurity() {
    return null == getSecurity() ? null : getSecurity().getUnderlyingSecurity();
  }

  default boolean isUnderlyingLike() {
    return null != getSecurity() && getSecurity().getAssetType().isUnderlyingLike();
  }

  /** The expiration day of an option at midnight UTC, null for anything else. */
  default Date getExpirationDate() {
    return null == getSecurity() ? null : getSecurity().getExpirationDate();
  }
}
