package tasty.ui.orderentry.complex.bracket;

import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.util.SecurityEntriesUtil;

import java.math.BigInteger;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A bracket closing positions. Several positions count as N units of one spread, N being the
 * greatest common divisor of their quantities: 2 long and 4 short are 2 units of 1 long, 2 short.
 */
public class PositionEntryBracketProfitabilityCalculator extends BaseBracketProfitabilityCalculator {

  /**
   * Cost and current value of positions in total, and per unit as the net price of one unit.
   */
  public static class GcdStats {
    public final Cost costPerQuantity;
    public final Cost cost;
    public final Cost currentValuePerQuantity;
    public final Cost currentValue;

    GcdStats(Cost costPerQuantity, Cost cost, Cost currentValuePerQuantity, Cost currentValue) {
      this.costPerQuantity = costPerQuantity;
      this.cost = cost;
      this.currentValuePerQuantity = currentValuePerQuantity;
      this.currentValue = currentValue;
    }
  }

  public static GcdStats calculateGcdStats(List<? extends SecurityEntry> entries) {
    List<PositionEntry> positions = positionsOf(entries);
    Cost cost = SecurityEntriesUtil.aggregateCost(positions, PositionEntry::getCost);
    Cost currentValue = SecurityEntriesUtil.aggregateCost(positions,
        p -> null == p.getCurrentValue() ? Cost.ZERO : p.getCurrentValue());
    return new GcdStats(perUnit(positions, PositionEntry::getCostPerQuantity), cost,
        perUnit(positions, PositionEntry::getCurrentValuePerQuantity), currentValue);
  }

  /**
   * The net average price of one unit, a debit when the long side weighs more.
   */
  @Override
  protected Cost basis(List<? extends SecurityEntry> sourceEntries, ComplexOrderEntry complexOrderEntry) {
    return perUnit(positionsOf(sourceEntries), PositionEntry::getCostPerQuantity);
  }

  private static List<PositionEntry> positionsOf(List<? extends SecurityEntry> entries) {
    return entries.stream()
        .filter(PositionEntry.class::isInstance)
        .map(PositionEntry.class::cast)
        .collect(Collectors.toList());
  }

  /**
   * The gcd of the quantities; 1 when a quantity is not a positive whole number.
   */
  private static long units(List<PositionEntry> positions) {
    BigInteger gcd = BigInteger.ZERO;
    for (PositionEntry position : positions) {
      double quantity = position.getQuantity().toDouble();
      if (quantity <= 0 || quantity != Math.rint(quantity)) {
        return 1;
      }
      gcd = gcd.gcd(BigInteger.valueOf((long) quantity));
    }
    return gcd.signum() == 0 ? 1 : gcd.longValue();
  }

  /**
   * The net price of one unit: each position's price (a debit or a credit; left out when null)
   * weighs by its quantity per unit and its multiplier over the largest one. Long 100 shares at
   * 50.00 and short 1 call at 2.00 (100 shares a contract) are one unit at 48.00, as their closing
   * order is priced.
   */
  private static Cost perUnit(List<PositionEntry> positions, Function<PositionEntry, Cost> price) {
    long units = units(positions);
    double multiplier = positions.stream().mapToDouble(PositionEntry::getMultiplier).max().orElse(1);
    return SecurityEntriesUtil.aggregateCost(positions, p -> {
      Cost perQuantity = price.apply(p);
      double weight = p.getQuantity().toDouble() / units * (p.getMultiplier() / multiplier);
      return null == perQuantity ? null : Cost.create(perQuantity.getValue() * weight, perQuantity.getEffect());
    });
  }
}
