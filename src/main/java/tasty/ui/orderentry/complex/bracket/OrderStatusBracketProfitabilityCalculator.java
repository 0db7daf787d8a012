/*
 * Takes a bracket's starting price from the order status behind the first source entry, read as
 * that order's average fill cost.
 */
package tasty.ui.orderentry.complex.bracket;

import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderStatusLeg;
import com.dough.trade.model.SecurityEntry;

import java.util.List;

/**
 * A bracket closing a filled order: its average fill price.
 */
class OrderStatusBracketProfitabilityCalculator extends BaseBracketProfitabilityCalculator {
  @Override
  protected Cost basis(List<? extends SecurityEntry> sourceEntries, ComplexOrderEntry complexOrderEntry) {
    // Needs at least one source entry, as an empty list throws here; later entries are not read,
    // and a first entry of another type yields a null basis.
    SecurityEntry first = sourceEntries.get(0);
    return first instanceof OrderStatusLeg ? ((OrderStatusLeg) first).getOrderStatus().getAverageFillCost() : null;
  }
}
