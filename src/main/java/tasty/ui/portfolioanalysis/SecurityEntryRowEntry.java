package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.pricing.TheoPricingInput;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.Quote;
import com.dough.trade.model.SecurityEntry;
import com.dough.tw.riskcalculator.PositionRequest;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import tasty.common.Percent;

/**
 * Row of one order leg or position: its cell in every price slice, and its implied volatility
 * with the table's shift applied.
 */
public abstract class SecurityEntryRowEntry extends BasePortfolioRiskAnalysisRowEntry {
  public enum Property implements Key {
    impliedVolatility
  }

  private final Quote quote;
  private final TheoPricingInput theoPricingInput;
  private final List<PriceSliceCell> priceSliceCells;
  private final BouleProperty<Percent> impliedVolatility = new BouleProperty<>(this, Property.impliedVolatility);

  SecurityEntryRowEntry(PriceSliceGroup priceSliceGroup, Quote quote, TheoPricingInput theoPricingInput) {
    super(priceSliceGroup);
    this.quote = quote;
    this.theoPricingInput = theoPricingInput;
    this.priceSliceCells = priceSliceGroup.getPriceSlices().stream().map(slice -> new PriceSliceCell()).collect(Collectors.toList());
    refreshImpliedVolatility();
    registerForTearDown(
        priceSliceGroup.globalImpliedVolatilityShiftValueProperty().addSimpleListener(shift -> refreshImpliedVolatility()),
        priceSliceGroup.globalImpliedVolatilityShiftModeProperty().addSimpleListener(mode -> refreshImpliedVolatility()),
        priceSliceGroup.riskCalcBasisModeProperty().addSimpleListener(mode -> priceSliceGroup.scheduleTheoNetLiqChange()),
        impliedVolatility.addSimpleListener(volatility -> priceSliceGroup.scheduleTheoNetLiqChange()));
  }

  public abstract SecurityEntry getSecurityEntry();

  /**
   * The price the row's profit or loss counts from; the current mark unless a row knows better.
   */
  protected double getBasisPrice() {
    return quote.getMidOrLast();
  }

  /**
   * Money per 1.00 of the security's price: 100 shares a contract for equity options, unless a row
   * knows better.
   */
  protected double getMultiplier() {
    return AssetType.EQUITY_OPTION == getSecurityEntry().getAssetType() ? 100 : 1;
  }

  /**
   * The entry as the risk calculator takes it, valued now.
   */
  public PositionRequest buildPositionRequest() {
    return buildPositionRequest(new Date());
  }

  /**
   * The entry as the risk calculator takes it: quantity negative when short, at the shifted
   * implied volatility and valued on the given day.
   */
  public PositionRequest buildPositionRequest(Date evaluateAt) {
    final SecurityEntry entry = getSecurityEntry();
    final double quantity = entry.getQuantity().toDouble();
    return new PositionRequest(entry.getSecurity(), entry.getPositionType().isLong() ? quantity : -quantity, getMultiplier(), getBasisPrice(),
        getImpliedVolatility(), evaluateAt);
  }

  /**
   * The cell of the slice, null for an index without one.
   */
  public BasePriceCell getPriceCell(int sliceIndex) {
    return sliceIndex >= 0 && sliceIndex < priceSliceCells.size() ? priceSliceCells.get(sliceIndex) : null;
  }

  public Collection<? extends BasePriceCell> getPriceSliceCells() {
    return priceSliceCells;
  }

  /**
   * Adds each cell's change into the summary of its slice.
   */
  public void updateTheoNetLiqChangeSummaries(List<CostBuilder> summaries) {
    for (int i = 0; i < priceSliceCells.size(); i++) {
      summaries.get(i).adjust(priceSliceCells.get(i).getTheoNetLiqChange());
    }
  }

  public void updateGreeksResultsSummaries(List<GreeksResult> summaries) {
    for (int i = 0; i < priceSliceCells.size(); i++) {
      final GreeksResult greeksResult = priceSliceCells.get(i).getGreeksResult();
      if (null != greeksResult) summaries.get(i).add(greeksResult);
    }
  }

  public Percent getImpliedVolatility() {
    return impliedVolatility.get();
  }

  /**
   * Applies the table's current shift to the entry's implied volatility.
   */
  public void refreshImpliedVolatility() {
    impliedVolatility.set(getPriceSliceGroup().shiftImpliedVolatility(theoPricingInput.getImpliedVolatility()));
  }
}
