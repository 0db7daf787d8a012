package com.dough.orderEntry.util;

import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.NumericDirection;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tasty.common.Quantity;

/**
 * Quantity changes of a ticket's legs.
 */
public class QuantityMutationUtil {
  /**
   * Sets the order quantity (the common factor of the legs), keeping the legs' ratio: legs of
   * 1 and 2 at quantity 3 become 3 and 6. False when there are no legs, the quantity is not
   * positive, or the ratio is not whole.
   */
  public static boolean adjustOrderEntryQuantities(OrderEntry orderEntry, Quantity quantity, OrderEntryLegHelper orderEntryLegHelper) {
    if (null == orderEntry || orderEntry.getLegs().isEmpty() || null == quantity || quantity.toDouble() <= 0) {
      return false;
    }
    BigDecimal[] legQuantities = new BigDecimal[orderEntry.getLegs().size()];
    BigDecimal common = null;
    for (int i = 0; i < legQuantities.length; i++) {
      OrderEntryLeg leg = orderEntry.getLegs().get(i);
      Quantity legQuantity = null != leg.getQuantity() && !leg.getQuantity().isZero() ? leg.getQuantity() : orderEntryLegHelper.getDefaultLegQuantity(leg.getAssetType());
      legQuantities[i] = decimal(legQuantity);
      if (1 == legQuantities.length) {
        common = legQuantities[i];
      } else if (legQuantities[i].stripTrailingZeros().scale() > 0) {
        return false;
      } else {
        BigDecimal whole = legQuantities[i].setScale(0, RoundingMode.UNNECESSARY);
        common = null == common ? whole : new BigDecimal(common.toBigInteger().gcd(whole.toBigInteger()));
      }
    }
    BigDecimal target = decimal(quantity);
    for (int i = 0; i < legQuantities.length; i++) {
      BigDecimal ratio = legQuantities[i].divide(common, 10, RoundingMode.HALF_UP);
      orderEntry.getLegs().get(i).setQuantity(quantity(ratio.multiply(target)));
    }
    return true;
  }

  /**
   * Moves the leg's quantity one step up or down to the next multiple of the step, the default
   * quantity of its asset type; it never goes below one step. A leg without quantity takes one
   * step. Without an account nothing can be traded, so nothing changes.
   */
  public static void adjustSingle(Account account, OrderEntryLeg orderEntryLeg, NumericDirection numericDirection, OrderEntryLegHelper orderEntryLegHelper) {
    if (null == account || null == orderEntryLeg) {
      return;
    }
    AssetType assetType = null == orderEntryLeg.getSecurity() ? AssetType.STOCK : orderEntryLeg.getAssetType();
    BigDecimal step = decimal(orderEntryLegHelper.getDefaultLegQuantity(assetType));
    BigDecimal current = null == orderEntryLeg.getQuantity() ? BigDecimal.ZERO : decimal(orderEntryLeg.getQuantity());
    BigDecimal index = current.divide(step, 0, NumericDirection.UP == numericDirection ? RoundingMode.FLOOR : RoundingMode.CEILING);
    BigDecimal next = index.add(BigDecimal.valueOf(NumericDirection.UP == numericDirection ? 1 : -1)).multiply(step);
    orderEntryLeg.setQuantity(quantity(next.max(step)));
  }

  private static BigDecimal decimal(Quantity quantity) {
    return BigDecimal.valueOf(quantity.toDouble());
  }

  /**
   * The quantity without trailing zeros: 200.0 gives 200.
   */
  private static Quantity quantity(BigDecimal value) {
    BigDecimal plain = value.stripTrailingZeros();
    return Quantity.from(plain.scale() < 0 ? plain.setScale(0) : plain);
  }
}
