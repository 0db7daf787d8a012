package tasty.ui.orderentry.complex.bracket;

import com.dough.trade.BracketResult;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.Percent;

/**
 * Prices the two closing orders of a bracket from what the bracket starts from.
 */
public interface BracketProfitabilityCalculator {
  /**
   * Profit limit and stop prices from the percents; the returned percents are those of the prices
   * after rounding to ticks. Null when the starting price is unknown.
   */
  BracketResult calculateByPercent(List<? extends SecurityEntry> sourceEntries, OrderEntry closeAtProfitEntry,
      OrderEntry stopLossEntry, ComplexOrderEntry complexOrderEntry, Percent maxProfitPercent,
      Percent stopLossPercent);

  /**
   * Percents from the entered profit limit and stop trigger; a price not entered yet (NaN) is
   * taken from its percent. Null when the starting price is unknown.
   */
  BracketResult calculateWithPrice(List<? extends SecurityEntry> sourceEntries, OrderEntry closeAtProfitEntry,
      OrderEntry stopLossEntry, ComplexOrderEntry complexOrderEntry, Percent maxProfitPercent,
      Percent stopLossPercent);
}
