package com.dough.trade.model;

import java.util.Date;

import tasty.common.Quantity;

/**
 * Anything holding a quantity of a security: a position, an order leg or an order-status leg.
 */
public interface SecurityEntry {
  Security getSecurity();

  AssetType getAssetType();

  /** The unsigned quantity; the direction is the position type. */
  Quantity getQuantity();

  PositionType getPositionType();

  Security getUnderlyingSecurity();

  boolean isUnderlyingLike();

  /** The expiration day of an option at midnight UTC, null for anything else. */
  Date getExpirationDate();
}
