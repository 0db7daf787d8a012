package com.dough.trade.util;

import com.dough.boule.TearDownable;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;

import java.math.BigDecimal;

import javax.inject.Inject;

import tasty.common.util.NumberUtil;

/**
 * Keeps the limit of a stop-limit order at the same distance from its trigger: moving the trigger
 * from 9.50 to 9.40 moves a 9.45 limit to 9.35. A stop-limit order without a limit gets the trigger.
 */
public class StopLimitOrderHelper {
  private OrderEntry orderEntry;
  private TearDownable triggerListener;
  private TearDownable orderTypeListener;

  @Inject
  public StopLimitOrderHelper() {
  }

  /**
   * Follows the given entry from now on; null stops following.
   */
  public void setOrderEntry(OrderEntry orderEntry) {
    if (null != triggerListener) {
      triggerListener.tearDown();
      orderTypeListener.tearDown();
      triggerListener = null;
      orderTypeListener = null;
    }
    this.orderEntry = orderEntry;
    if (null == orderEntry) {
      return;
    }
    triggerListener = orderEntry.stopTriggerProperty().addListener((oldValue, newValue) -> follow(oldValue, newValue));
    orderTypeListener = orderEntry.orderTypeProperty().addSimpleListener(
        type -> follow(Double.NaN, orderEntry.getStopTriggerPrice()));
  }

  private void follow(Double oldTrigger, Double newTrigger) {
    if (orderEntry.getOrderType() != OrderType.STOP_LIMIT || null == newTrigger || !NumberUtil.isValid(newTrigger)) {
      return;
    }
    double limit = orderEntry.getLimitPrice();
    if (!NumberUtil.isValid(limit)) {
      orderEntry.setLimitPrice(newTrigger);
    } else if (null != oldTrigger && NumberUtil.isValid(oldTrigger)) {
      orderEntry.setLimitPrice(BigDecimal.valueOf(limit).add(BigDecimal.valueOf(newTrigger))
          .subtract(BigDecimal.valueOf(oldTrigger)).doubleValue());
    }
  }
}
