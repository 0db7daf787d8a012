package tasty.ui.orderentry.complex.bracket;

import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * A bracket around a ticket: the trigger's limit price (its stop trigger for a stop market order)
 * with the trigger's cost effect.
 */
class OrderEntryBracketProfitabilityCalculator extends BaseBracketProfitabilityCalculator {
  @Override
  protected Cost basis(List<? extends SecurityEntry> sourceEntries, ComplexOrderEntry complexOrderEntry) {
    if (null == complexOrderEntry || !complexOrderEntry.hasTriggerOrder()) {
      return null;
    }
    OrderEntry trigger = (OrderEntry) complexOrderEntry.getTriggerOrder();
    double price = trigger.getLimitPrice();
    if (!NumberUtil.isValid(price)) {
      price = trigger.getStopTriggerPrice();
    }
    return Cost.create(price, trigger.getCostEffect() == CostEffect.CREDIT ? CostEffect.CREDIT : CostEffect.DEBIT);
  }
}
