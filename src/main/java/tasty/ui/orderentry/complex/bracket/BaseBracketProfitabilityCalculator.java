package tasty.ui.orderentry.complex.bracket;

import com.dough.trade.BracketResult;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

/**
 * The bracket arithmetic shared by every source mode. An opening paid as a debit (long) takes
 * profit above its price and stops below it; one received as a credit (short) the other way round.
 * Example: bought at 10.00, 10% profit and 5% stop give a 11.00 credit limit and a 9.50 stop.
 */
abstract class BaseBracketProfitabilityCalculator implements BracketProfitabilityCalculator {

  /**
   * The opening price per unit, as a debit or a credit; null when it is not known.
   */
  protected abstract Cost basis(List<? extends SecurityEntry> sourceEntries, ComplexOrderEntry complexOrderEntry);

  @Override
  public BracketResult calculateByPercent(List<? extends SecurityEntry> sourceEntries, OrderEntry closeAtProfitEntry,
      OrderEntry stopLossEntry, ComplexOrderEntry complexOrderEntry, Percent maxProfitPercent,
      Percent stopLossPercent) {
    Cost basis = validBasis(sourceEntries, complexOrderEntry);
    if (null == basis) {
      return null;
    }
    double profit = roundToTick(priceAt(basis, maxProfitPercent, true), closeAtProfitEntry);
    double stop = roundToTick(priceAt(basis, stopLossPercent, false), stopLossEntry);
    return result(basis, profit, stop, stopLossEntry);
  }

  @Override
  public BracketResult calculateWithPrice(List<? extends SecurityEntry> sourceEntries, OrderEntry closeAtProfitEntry,
      OrderEntry stopLossEntry, ComplexOrderEntry complexOrderEntry, Percent maxProfitPercent,
      Percent stopLossPercent) {
    Cost basis = validBasis(sourceEntries, complexOrderEntry);
    if (null == basis) {
      return null;
    }
    double profit = closeAtProfitEntry.getLimitPrice();
    if (!NumberUtil.isValid(profit)) {
      profit = roundToTick(priceAt(basis, maxProfitPercent, true), closeAtProfitEntry);
    }
    double stop = stopLossEntry.getStopTriggerPrice();
    if (!NumberUtil.isValid(stop)) {
      stop = roundToTick(priceAt(basis, stopLossPercent, false), stopLossEntry);
    }
    return result(basis, profit, stop, stopLossEntry);
  }

  private Cost validBasis(List<? extends SecurityEntry> sourceEntries, ComplexOrderEntry complexOrderEntry) {
    if (null == sourceEntries || sourceEntries.isEmpty()) {
      return null;
    }
    Cost basis = basis(sourceEntries, complexOrderEntry);
    return null == basis || !NumberUtil.isValid(basis.getValue()) || basis.getValue() <= 0 ? null : basis;
  }

  private static boolean isDebit(Cost basis) {
    return basis.getEffect() != CostEffect.CREDIT;
  }

  /**
   * The closing price that gains (profit) or loses (stop) the percent; never below zero.
   */
  private static double priceAt(Cost basis, Percent percent, boolean profit) {
    if (null == percent || !percent.isValid()) {
      return Double.NaN;
    }
    boolean above = profit == isDebit(basis);
    double factor = above ? 1 + percent.getDecimal() : 1 - percent.getDecimal();
    return Math.max(0, basis.getValue() * factor);
  }

  private static BracketResult result(Cost basis, double profit, double stop, OrderEntry stopLossEntry) {
    double price = basis.getValue();
    double profitMove = isDebit(basis) ? profit - price : price - profit;
    double stopMove = isDebit(basis) ? price - stop : stop - price;
    // The stop limit starts at the trigger; the stop-limit helper keeps it there as the trigger moves.
    double stopLimit = stopLossEntry.getOrderType() == OrderType.STOP_LIMIT ? stop : Double.NaN;
    return new BracketResult(
        Cost.create(profit, isDebit(basis) ? CostEffect.CREDIT : CostEffect.DEBIT),
        stop,
        stopLimit,
        toPercent(profitMove / price),
        toPercent(stopMove / price));
  }

  private static Percent toPercent(double decimal) {
    return NumberUtil.isValid(decimal) ? Percent.fromDecimal(round(decimal, 6)) : null;
  }

  private static double roundToTick(double price, OrderEntry orderEntry) {
    if (!NumberUtil.isValid(price)) {
      return price;
    }
    PriceStepConfig config = PriceStepConfigUtil.determineConfig(orderEntry);
    double step = config.stepUpSize(price, PriceStepConfig.isComplexOrder(orderEntry));
    if (!NumberUtil.isValid(step) || step <= 0) {
      return price;
    }
    return round(Math.round(price / step) * step, 8);
  }

  private static double round(double value, int scale) {
    return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
  }
}
