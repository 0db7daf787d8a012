/*
 * Keeps one underlying's risk-analysis section. It holds ten price slices that span a minimum to a
 * maximum percent move of the underlying, the underlying's own order-leg and position rows, and
 * option-like rows grouped under one header per expiration date. Adding or removing entries,
 * changing the evaluation date, or moving the last price or a slice bound schedules a throttled
 * recalculation. That recalculation refreshes each slice's target percent and sends one request to
 * the risk calculator service. The asynchronous response is mapped back onto row cells by result
 * order and scenario percent, then summed per slice into the summary cells, after which max loss,
 * risk ranks and the manager's total row are recomputed.
 */
package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleDoubleReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.pricing.TheoPricingInput;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.model.UnderlyingQuote;
import com.dough.trade.util.TwSymbolUtil;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.tw.riskcalculator.PositionRequest;
import com.dough.tw.riskcalculator.PositionResult;
import com.dough.tw.riskcalculator.RiskAnalysisCalculationRequest;
import com.dough.tw.riskcalculator.RiskCalculatorService;
import com.dough.tw.riskcalculator.ScenarioResult;
import com.dough.tw.riskcalculator.UnderlyingCalculationRequest;
import com.dough.tw.riskcalculator.UnderlyingCalculationResponse;
import com.dough.util.ArrayProxyMap;
import com.dough.util.ImmutableList;
import com.dough.util.KeyAccessor;
import com.dough.util.NumberFormatUtil;
import com.dough.util.PercentUtil;
import com.dough.util.QuotePriceFormatter;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.util.LambdaUtil;
import tasty.common.util.ListUtil;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;

/**
 * Owns the slices, expiration headers and row entries it creates; the registered tear-down actions
 * and tearDown release them.
 */
public class PriceSliceGroup extends BouleObject {

  /**
   * Keys under which this object's observable properties publish changes; underlyingQuote and
   * underlyingLastPrice are written by the price step helper.
   */
  public enum Property implements Key {
    underlyingQuote,
    underlyingLastPrice,
    expanded,
    daysToExpirationText;
  }

  public static final Percent DEFAULT_MIN_SLICE = Percent.fromPercent(-20);
  public static final Percent DEFAULT_MAX_SLICE = Percent.fromPercent(20);

  public static final List<Percent> DEFAULT_SLICES = ImmutableList.of(
      DEFAULT_MIN_SLICE,
      Percent.fromPercent(-16d),
      Percent.fromPercent(-12d),
      Percent.fromPercent(-8d),
      Percent.fromPercent(-4),
      Percent.fromPercent(4),
      Percent.fromPercent(8d),
      Percent.fromPercent(12d),
      Percent.fromPercent(16d),
      DEFAULT_MAX_SLICE
  );
  /**
   * With the ten defaults, SLICES_COUNT is 10 and the midpoint 5, so indexes 0–4 hold downward
   * moves and 5–9 upward moves; no slice sits at a zero move.
   */
  public static final int SLICES_COUNT = DEFAULT_SLICES.size();
  public static final int SLICES_COUNT_MIDPOINT = SLICES_COUNT / 2;

  /**
   * Holds the underlying quote and the editable last price, and publishes both under this object's
   * underlyingQuote and underlyingLastPrice keys.
   */
  private final QuotePriceStepHelper underlyingPriceStepHelper;

  /**
   * Starts expanded; appendRows only emits the entry rows while this is true.
   */
  protected final BouleBooleanProperty expanded = new BouleBooleanProperty(this, Property.expanded, true);

  public static final OptionPricingMathModel DEFAULT_PRICING_MODEL = OptionPricingMathModel.BLACK_SCHOLES;

  /**
   * After construction this holds exactly SLICES_COUNT slices in ascending percent order, with the
   * minimum at index 0 and the maximum at the last index. Index i is column i, scenario i in the
   * request and summary cell i. The getter returns this list itself, so callers must not add or
   * remove slices.
   */
  private final List<PriceSlice> priceSlices = new ArrayList<>(SLICES_COUNT);

  /**
   * Single row for an underlying-like position, or null when there is none.
   */
  private PositionEntryRowEntry underlyingPositionEntry;

  /**
   * Single row for an underlying-like order leg, or null when there is none.
   */
  private OrderEntryLegRowEntry underlyingOrderLegEntry;

  /**
   * Expiration headers keyed by the date read from each header. The key setter throws, so a
   * header's key only ever comes from its own date. findByKeyElseCreate builds missing headers
   * through createExpiration.
   */
  private final ArrayProxyMap<Date, OptionExpirationHeaderRowEntry> groupByExpiration = new ArrayProxyMap<>(
      OptionExpirationHeaderRowEntry.class, new KeyAccessor<Date, OptionExpirationHeaderRowEntry>() {
    @Override
    public Date get(OptionExpirationHeaderRowEntry object) {
      return object.getExpirationDate();
    }

    @Override
    public void set(OptionExpirationHeaderRowEntry object, Date value) {
      throw new UnsupportedOperationException();
    }
  }, this::createExpiration);
  private final UnderlyingHeaderRowEntry headerRow;
  private final UnderlyingStatsTotalRowEntry statsRow;
  private final UnderlyingEvaluationPriceRowEntry evalPriceRow;
  private final Account account;
  private final Security underlyingSecurity;
  private final String underlyingSymbol;

  private final List<SummarySliceCell> summarySliceCells;

  /**
   * Throttled trigger for updateTheoNetLiqChange; entry changes also schedule it directly.
   */
  final RunLoopUpdater theoNetLiqChangeUpdater;

  /**
   * The four inner slices between the minimum and zero, nearest-to-minimum first; only these are
   * re-spaced when the minimum changes.
   */
  private final List<PriceSlice> decreasingPriceSlicesToUpdate = new ArrayList<>(SLICES_COUNT_MIDPOINT - 1);
  /**
   * The four inner slices between zero and the maximum, in ascending order; only these are
   * re-spaced when the maximum changes.
   */
  private final List<PriceSlice> increasingPriceSlicesToUpdate = new ArrayList<>(SLICES_COUNT_MIDPOINT - 1);
  private final PriceSlice minimumPriceSlice;
  private final PriceSlice maximumPriceSlice;
  private final PortfolioAnalysisManager portfolioAnalysisManager;

  private final RiskCalculatorService riskCalculatorService;

  public PriceSliceGroup(PortfolioAnalysisManager portfolioAnalysisManager, RunLoop runLoop, Account account, Security underlyingSecurity,
      UnderlyingQuote underlyingQuote, RiskCalculatorService riskCalculatorService) {
    // Uses the default bounds of −20% and +20%.
    this(portfolioAnalysisManager, runLoop, account, underlyingSecurity, underlyingQuote, DEFAULT_MIN_SLICE, DEFAULT_MAX_SLICE, riskCalculatorService);
  }

  public PriceSliceGroup(PortfolioAnalysisManager portfolioAnalysisManager, RunLoop runLoop, Account account, Security underlyingSecurity,
      UnderlyingQuote underlyingQuote, Percent minSlicePercent, Percent maxSlicePercent, RiskCalculatorService riskCalculatorService) {
    this.account = account;
    this.underlyingSecurity = underlyingSecurity;
    // Must follow the underlyingSecurity assignment, because getUnderlyingSecurity reads that
    // field.
    this.underlyingSymbol = TwSymbolUtil.INSTANCE.translate(getUnderlyingSecurity());
    this.portfolioAnalysisManager = portfolioAnalysisManager;
    // The quote is set and the last price seeded from it before the updater exists, so this first
    // price does not schedule a recalculation.
    this.underlyingPriceStepHelper = new QuotePriceStepHelper(this, Property.underlyingQuote, Property.underlyingLastPrice);
    this.underlyingPriceStepHelper.setQuote(underlyingQuote);
    updateUnderlyingLastPriceFromQuote();
    // The minimum slice must exist before initializeDecreasingPriceSlices, which reads its percent
    // and puts it at index 0. The decreasing pass must run before the increasing pass, because the
    // increasing pass appends after it and then inserts the maximum at the last index.
    this.minimumPriceSlice = new PriceSlice(this, PriceChangePercentUtil.toValidMinimumPercent(minSlicePercent), true, 1);
    initializeDecreasingPriceSlices();
    this.maximumPriceSlice = new PriceSlice(this, PriceChangePercentUtil.toValidMaximumPercent(maxSlicePercent), true, 1);
    initializeIncreasingPriceSlices();
    // recalculate up to once per half second. Filter duplicate calls
    this.theoNetLiqChangeUpdater = RunLoopUpdater.wrap(
        runLoop.throttle(500, this::updateTheoNetLiqChange))
        .on(this, Property.underlyingLastPrice)
        .on(minimumPriceSlice, PriceSlice.Property.adjustedPrice)
        .on(minimumPriceSlice, PriceSlice.Property.adjustedPriceChangePercent)
        .on(maximumPriceSlice, PriceSlice.Property.adjustedPrice)
        .on(maximumPriceSlice, PriceSlice.Property.adjustedPriceChangePercent)
        ;
    // Stops the throttled updater when the group is torn down.
    registerForTearDown(theoNetLiqChangeUpdater);
    this.headerRow = new UnderlyingHeaderRowEntry(this, underlyingQuote);
    this.statsRow = new UnderlyingStatsTotalRowEntry(this, underlyingQuote);
    this.evalPriceRow = new UnderlyingEvaluationPriceRowEntry(this, underlyingQuote);
    // Built after all ten slices exist, so summary cell i belongs to slice i.
    this.summarySliceCells = priceSlices.stream().map(PriceSlice::getSummarySliceCell).collect(Collectors.toList());
    // Sets the initial max-loss state on the still-empty summary cells.
    BasePriceCell.calculateAndSetMaxLoss(summarySliceCells);
    // Expanding or collapsing makes the manager re-sort and re-filter its rows; the tear-down
    // action below unsubscribes.
    portfolioAnalysisManager.sortAndFilterRowsUpdater.on(expanded);
    registerForTearDown(() -> {
      portfolioAnalysisManager.sortAndFilterRowsUpdater.off(expanded);
      for (PriceSlice priceSlice : priceSlices) {
        priceSlice.tearDown();
      }
    });
    this.riskCalculatorService = riskCalculatorService;
  }

  RiskCalculatorService getRiskCalculatorService() {
    return riskCalculatorService;
  }

  /**
   * Fills indexes 0–4 with evenly spaced steps from the minimum toward zero. With a −20% minimum:
   * step 0.04, giving slices −0.16, −0.12, −0.08 and −0.04 with factors 4/5, 3/5, 2/5 and 1/5, so
   * the factor shrinks toward zero.
   */
  private void initializeDecreasingPriceSlices() {
    final double minPercentDecimal = minimumPriceSlice.getAdjustedPriceChangePercent().getDecimal();
    // Uses abs so the step is positive and walks up from the negative minimum; the fifth step
    // would reach 0, which the loop stops short of.
    final double stepSize = Math.abs(minPercentDecimal / SLICES_COUNT_MIDPOINT);
    priceSlices.add(0, minimumPriceSlice);
    double prevSlicePercent = minPercentDecimal;
    double factorNumerator = 4;
    for (int i = 1; i < SLICES_COUNT_MIDPOINT; i++) {
      prevSlicePercent += stepSize;
      decreasingPriceSlicesToUpdate.add(
          new PriceSlice(this, Percent.fromDecimal(prevSlicePercent), false, factorNumerator / SLICES_COUNT_MIDPOINT)
      );

      factorNumerator -= 1;
    }

    priceSlices.addAll(decreasingPriceSlicesToUpdate);
  }

  /**
   * Fills indexes 5–8 stepping up from zero, then places the maximum last. With +20%: step 0.04,
   * giving 0.04, 0.08, 0.12 and 0.16 with factors 1/5 through 4/5.
   */
  private void initializeIncreasingPriceSlices() {
    final double maxPercentDecimal = maximumPriceSlice.getAdjustedPriceChangePercent().getDecimal();
    final double stepSize = Math.abs((maxPercentDecimal) / SLICES_COUNT_MIDPOINT);
    double prevSlicePercent = 0;
    double factorNumerator = 1;
    // Runs SLICES_COUNT_MIDPOINT − 1 = 4 times, leaving the last index for the maximum slice.
    for (int i = SLICES_COUNT_MIDPOINT; i < (SLICES_COUNT - 1); i++) {
      prevSlicePercent += stepSize;
      increasingPriceSlicesToUpdate.add(
          new PriceSlice(this, Percent.fromDecimal(prevSlicePercent), false, factorNumerator / SLICES_COUNT_MIDPOINT)
      );

      factorNumerator += 1;
    }

    priceSlices.addAll(increasingPriceSlicesToUpdate);
    // The list already has nine elements here, so this insertion is an append at index 9.
    priceSlices.add(SLICES_COUNT - 1, maximumPriceSlice);

  }

  private OptionExpirationHeaderRowEntry createExpiration(Date date) {
    return new OptionExpirationHeaderRowEntry(this, date);
  }

  void scheduleTheoNetLiqChange() {
    theoNetLiqChangeUpdater.schedule();
  }

  /**
   * With no rows there is nothing to price; returning early sends no request and leaves the cells
   * at their previous values.
   */
  private void updateTheoNetLiqChange() {
    if (isEmpty()) {
      return;
    }

    updateTheoNetLiqChangeRemotely();
  }

  @SuppressWarnings("Duplicates")
  private void updatePriceSliceTargetPercents() {
    PortfolioAnalysisTableState tableState = portfolioAnalysisManager.getTableState();
    PriceSliceOverrideMode priceSliceOverrideMode = tableState.getPriceSliceOverrideMode();
    for (PriceSlice priceSlice : priceSlices) {

      priceSlice.setTargetPercent(priceSliceOverrideMode.computeTargetPercent(
          portfolioAnalysisManager,
          priceSlice,
          priceSlice.getPriceSliceGroup().getUnderlyingQuote()
      ));

    }
  }

  @SuppressWarnings("Duplicates")
  void updateTheoNetLiqChangeRemotely() {

    updatePriceSliceTargetPercents();

    RiskAnalysisCalculationRequest request = portfolioAnalysisManager.buildRiskAnalysisCalculationRequestForOnePriceSliceGroup(this);

    riskCalculatorService.calculateRiskAnalysis(request).thenAccept(response -> {
      // A missing or empty reply leaves every cell unchanged.
      if (null == response || response.getUnderlyings().isEmpty()) {
        return;
      }
      // The request covers only this group, so only its first underlying result is used.
      applyCalcResponseAndSummarize(response.getUnderlyings().get(0));
    });
  }

  @SuppressWarnings("Duplicates")
  void applyCalcResponseAndSummarize(UnderlyingCalculationResponse response) {
    // Apply response
    applyUnderlyingCalculationResponse(response);

    // Summarize
    List<CostBuilder> summaries = priceSlices.stream().map(priceSlice -> new CostBuilder()).collect(LambdaUtil.toArrayList(priceSlices));

    List<GreeksResult> priceSliceGreekSummaries = priceSlices.stream().map(priceSlice -> new GreeksResult()).collect(LambdaUtil.toArrayList(priceSlices));

    // Underlying security entries at the top
    if (null != underlyingOrderLegEntry) {
      // Each row source adds its own cell values into the accumulator at the same slice index.
      underlyingOrderLegEntry.updateTheoNetLiqChangeSummaries(summaries);
      underlyingOrderLegEntry.updateGreeksResultsSummaries(priceSliceGreekSummaries);
    }

    if (null != underlyingPositionEntry) {
      underlyingPositionEntry.updateTheoNetLiqChangeSummaries(summaries);
      underlyingPositionEntry.updateGreeksResultsSummaries(priceSliceGreekSummaries);
    }

    // Positions and order legs grouped by date
    for (OptionExpirationHeaderRowEntry expirationEntry : groupByExpiration) {
      expirationEntry.updateTheoNetLiqChangeSummaries(summaries);
      expirationEntry.updateGreeksSummaries(priceSliceGreekSummaries);
    }

    // Update the underlying summary cells.
    ListIterator<PriceSlice> iter = priceSlices.listIterator();
    while (iter.hasNext()) {
      int index = iter.nextIndex();
      PriceSlice slice = iter.next();
      final SummarySliceCell summarySliceCell = slice.getSummarySliceCell();
      // Index i of the accumulators matches slice i, so each summary cell receives the total for
      // its own column.
      summarySliceCell.setTheoNetLiqChange(summaries.get(index).toCost());
      summarySliceCell.setGreeksResult(priceSliceGreekSummaries.get(index));
    }

    // Max loss is recomputed after every summary cell has its new value.
    BasePriceCell.calculateAndSetMaxLoss(summarySliceCells);
    // Risk ranks are compared across all groups of the same account, so the whole account's set is
    // re-ranked; a missing map skips this step.
    Map<Security, PriceSliceGroup> securityToGroupMap = portfolioAnalysisManager.getAccountPriceSliceGroupMap().get(account);
    if (null != securityToGroupMap) {
      RiskRankUtil.updateRiskRanks(securityToGroupMap.values());
    }
    // The manager's total row sums across groups and is refreshed last.
    portfolioAnalysisManager.getCurrentTotalRow().updateTotals();
  }

  @JsProperty
  public List<PriceSlice> getPriceSlices() {
    return priceSlices;
  }

  @SuppressWarnings("Duplicates")
  protected void appendPriceSliceCells(Collection<BasePriceCell> acc) {
    acc.addAll(summarySliceCells);
    if (null != underlyingOrderLegEntry) {
      acc.addAll(underlyingOrderLegEntry.getPriceSliceCells());
    }
    if (null != underlyingPositionEntry) {
      acc.addAll(underlyingPositionEntry.getPriceSliceCells());
    }
    for (OptionExpirationHeaderRowEntry expirationEntry : groupByExpiration) {
      expirationEntry.appendPriceSliceCells(acc);
    }
  }

  @JsMethod
  public String updateMinPriceSlicePercent(String rawTargetPercent) {
    final Percent targetPercent = PercentUtil.parse(rawTargetPercent);
    final Percent valid = updateMinPriceSlicePercent(targetPercent);
    return PriceChangePercentUtil.formatPriceSlicePercent(valid);
  }

  /**
   * Validates the new minimum, then re-spaces the inner lower slices evenly between it and zero.
   * For −30%: step 6, giving −24, −18, −12 and −6. The updater listens to the minimum slice's
   * percent, so the change schedules a recalculation.
   */
  public Percent updateMinPriceSlicePercent(Percent targetPercent) {
    final Percent currMinPercent = minimumPriceSlice.getAdjustedPriceChangePercent();
    final Percent validMinPercent = PriceChangePercentUtil.toValidMinimumPercent(targetPercent);
    // A rejected (null) or unchanged value returns early, so no slice property changes and no
    // recalculation is triggered.
    if (null == validMinPercent || currMinPercent.equals(validMinPercent)) {
      return currMinPercent;
    }

    minimumPriceSlice.setAdjustedPriceChangePercent(validMinPercent);
    final double minPercent = validMinPercent.getPercent();
    // Uses percent units here, while the constructor used decimals; the spacing is the same
    // because each slice is built with Percent.fromPercent.
    final double stepSize = Math.abs(minPercent / SLICES_COUNT_MIDPOINT);
    double prevSlicePercent = minPercent;
    for (PriceSlice slice : decreasingPriceSlicesToUpdate) {
      prevSlicePercent += stepSize;
      final Percent targetSlicePercent = Percent.fromPercent(prevSlicePercent);
      slice.setAdjustedPriceChangePercent(targetSlicePercent);
    }
    return validMinPercent;
  }

  @JsMethod
  public String incrementMinPriceSlicePercent() {
    final Percent currMinPercent = minimumPriceSlice.getAdjustedPriceChangePercent();
    final Percent nextMinPercent = Percent.add(currMinPercent, PriceChangePercentUtil.DEFAULT_PERCENT_STEP_SIZE_PERCENT);
    return PriceChangePercentUtil.formatPriceSlicePercent(updateMinPriceSlicePercent(nextMinPercent));
  }

  @JsMethod
  public String decrementMinPriceSlicePercent() {
    final Percent currMinPercent = minimumPriceSlice.getAdjustedPriceChangePercent();
    final Percent nextMinPercent = Percent.subtract(currMinPercent, PriceChangePercentUtil.DEFAULT_PERCENT_STEP_SIZE_PERCENT);
    return PriceChangePercentUtil.formatPriceSlicePercent(updateMinPriceSlicePercent(nextMinPercent));
  }

  public String getMinPriceSlicePercentText() {
    return minimumPriceSlice.getAdjustedPriceChangePercentText();
  }

  @JsMethod
  public String updateMaxPriceSlicePercent(String rawTargetPercent) {
    final Percent targetPercent = PercentUtil.parse(rawTargetPercent);
    final Percent valid = updateMaxPriceSlicePercent(targetPercent);
    return PriceChangePercentUtil.formatPriceSlicePercent(valid);
  }

  /**
   * Validates the new maximum, then re-spaces the inner upper slices from zero. For +25%: step 5,
   * giving 5, 10, 15 and 20.
   */
  public Percent updateMaxPriceSlicePercent(Percent targetPercent) {
    final Percent currMaxPercent = maximumPriceSlice.getAdjustedPriceChangePercent();
    final Percent validMaxPercent = PriceChangePercentUtil.toValidMaximumPercent(targetPercent);
    if (null == validMaxPercent || currMaxPercent.equals(validMaxPercent)) {
      return currMaxPercent;
    }

    maximumPriceSlice.setAdjustedPriceChangePercent(validMaxPercent);
    final double maxPercent = validMaxPercent.getPercent();
    final double stepSize = Math.abs((maxPercent) / SLICES_COUNT_MIDPOINT);
    // Starts from zero, not from the bound, because these slices lie between zero and the maximum.
    double prevSlicePercent = 0;
    for (PriceSlice slice : increasingPriceSlicesToUpdate) {
      prevSlicePercent += stepSize;
      final Percent targetSlicePercent = Percent.fromPercent(prevSlicePercent);
      slice.setAdjustedPriceChangePercent(targetSlicePercent);
    }

    return validMaxPercent;

  }

  @JsMethod
  public String incrementMaxPriceSlicePercent() {
    final Percent currMaxPercent = maximumPriceSlice.getAdjustedPriceChangePercent();
    final Percent nextMaxPercent = Percent.add(currMaxPercent, PriceChangePercentUtil.DEFAULT_PERCENT_STEP_SIZE_PERCENT);
    return PriceChangePercentUtil.formatPriceSlicePercent(updateMaxPriceSlicePercent(nextMaxPercent));
  }

  @JsMethod
  public String decrementMaxPriceSlicePercent() {
    final Percent currMaxPercent = maximumPriceSlice.getAdjustedPriceChangePercent();
    final Percent nextMaxPercent = Percent.subtract(currMaxPercent, PriceChangePercentUtil.DEFAULT_PERCENT_STEP_SIZE_PERCENT);
    return PriceChangePercentUtil.formatPriceSlicePercent(updateMaxPriceSlicePercent(nextMaxPercent));
  }

  public String getMaxPriceSlicePercentText() {
    return maximumPriceSlice.getAdjustedPriceChangePercentText();
  }

  String updateUnderlyingLastPriceFromQuote() {
    // Resets the evaluation price to the quote's last price, or its mid when that is used instead,
    // and discards any value the user typed.
    final double lastOrMid = underlyingPriceStepHelper.getQuote().getLastOrMid();
    return updateUnderlyingLastPrice(lastOrMid);
  }


  @JsMethod
  public String updateUnderlyingLastPrice(String rawPrice) {
    return underlyingPriceStepHelper.updateLastPrice(rawPrice);
  }

  String updateUnderlyingLastPrice(double underlyingLastPrice) {
    return underlyingPriceStepHelper.updateLastPrice(underlyingLastPrice);
  }

  @JsMethod
  public String incrementUnderlyingLastPrice() {
    return underlyingPriceStepHelper.incrementLastPrice();
  }

  @JsMethod
  public String decrementUnderlyingLastPrice() {
    return underlyingPriceStepHelper.decrementLastPrice();
  }

  public PriceStepConfig getUnderlyingPriceStepConfig() {
    return underlyingPriceStepHelper.priceStepConfig;
  }

  public double getUnderlyingLastPrice() {
    return underlyingPriceStepHelper.getLastPrice();
  }

  @JsMethod
  public BouleDoubleReadOnlyProperty underlyingLastPriceProperty() {
    return underlyingPriceStepHelper.lastPrice.getReadOnlyProperty();
  }

  public String getUnderlyingLastPriceText() {
    return underlyingPriceStepHelper.getLastPriceText();
  }


  /**
   * columnIndex is a slice index from 0 to SLICES_COUNT − 1; any other value makes the list throw
   * IndexOutOfBoundsException.
   */
  public String getHeaderCellText(int columnIndex) {
    return NumberFormatUtil.percent(priceSlices.get(columnIndex).getAdjustedPriceChangePercent());
  }

  public String getPriceCellText(int columnIndex, Security security) {
    return QuotePriceFormatter.format(priceSlices.get(columnIndex).getAdjustedPrice(), security);
  }

  /**
   * Matches on the entry's underlying security, so an option and its stock both match this group.
   */
  public boolean matchesUnderlying(SecurityEntry securityEntry) {
    if (null == securityEntry) {
      return false;
    }
    return Objects.equals(underlyingSecurity, securityEntry.getUnderlyingSecurity());
  }

  public UnderlyingHeaderRowEntry getHeaderRow() {
    return headerRow;
  }

  public UnderlyingStatsTotalRowEntry getStatsRow() {
    return statsRow;
  }

  public Account getAccount() {
    return account;
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  public UnderlyingQuote getUnderlyingQuote() {
    return underlyingPriceStepHelper.getQuote();
  }

  public String getUnderlyingSymbol() {
    return underlyingSymbol;
  }

  @JsProperty
  public PriceSlice getMinimumPriceSlice() {
    return minimumPriceSlice;
  }

  @JsProperty
  public PriceSlice getMaximumPriceSlice() {
    return maximumPriceSlice;
  }

  final PortfolioAnalysisManager getPortfolioAnalysisManager() {
    return portfolioAnalysisManager;
  }

  public List<SummarySliceCell> getSummarySliceCells() {
    return summarySliceCells;
  }

  @Override
  public void tearDown() {
    theoNetLiqChangeUpdater.tearDown();
    priceSlices.forEach(BouleObject::tearDown);
    summarySliceCells.forEach(BouleObject::tearDown);
    groupByExpiration.forEach(BouleObject::tearDown);
    portfolioAnalysisManager.sortAndFilterRowsUpdater.off(expandedProperty());
  }

  /**
   * Always emits the header, evaluation price and stats rows. When expanded it also emits the
   * underlying order leg, the underlying position, and each expiration header followed by its
   * order legs and then its positions.
   */
  public void appendRows(List<BasePortfolioRiskAnalysisRowEntry> sorted) {
    headerRow.setBelowSeparatorNeeded(false);
    statsRow.setBelowSeparatorNeeded(false);
    sorted.add(headerRow);
    sorted.add(evalPriceRow);
    sorted.add(statsRow);
    if (isExpanded()) {


      if (null != underlyingOrderLegEntry) {
        appendRow(sorted, underlyingOrderLegEntry);
      }
      if (null != underlyingPositionEntry) {
        appendRow(sorted, underlyingPositionEntry);
      }
      for (OptionExpirationHeaderRowEntry expiration : groupByExpiration) {
        sorted.add(expiration);
        appendRows(sorted, expiration.getOrderEntryLegRowEntries());
        appendRows(sorted, expiration.getPositionEntryRowEntries());
      }
    }

    // Only the last row of this group gets a separator below it, marking where the group ends.
    ListUtil.getLast(sorted).setBelowSeparatorNeeded(true);
  }

  private void appendRows(List<BasePortfolioRiskAnalysisRowEntry> sorted, List<? extends SecurityEntryRowEntry> entries) {
    for (SecurityEntryRowEntry entry : entries) {
      appendRow(sorted, entry);
    }
  }

  /**
   * Clears any separator flag left from an earlier layout, in which this row may have been last.
   */
  private void appendRow(List<BasePortfolioRiskAnalysisRowEntry> sorted, SecurityEntryRowEntry entry) {
    entry.setBelowSeparatorNeeded(false);
    sorted.add(entry);
  }

  /**
   * Pushes the date to each expiration header and schedules a recalculation, since theoretical
   * values depend on it.
   */
  public void setEvaluateAt(Date date) {
    for (OptionExpirationHeaderRowEntry expiration : groupByExpiration) {
      expiration.setEvaluateAt(date);
    }
    scheduleTheoNetLiqChange();
  }

  /**
   * Re-reads the last price from the quote, which fires a last-price change and so schedules the
   * updater when the value differs, then refreshes implied volatility on each row source.
   */
  void refreshMarket() {
    updateUnderlyingLastPriceFromQuote();
    if (null != underlyingOrderLegEntry) {
      underlyingOrderLegEntry.refreshImpliedVolatility();
    }
    if (null != underlyingPositionEntry) {
      underlyingPositionEntry.refreshImpliedVolatility();
    }

    for (OptionExpirationHeaderRowEntry expiration : groupByExpiration) {
      expiration.refreshImpliedVolatility();
    }
  }

  /**
   * Schedules a recalculation even when nothing is found. An underlying-like entry only clears the
   * slot that matches its type. Otherwise the row is removed from its expiration, and an
   * expiration left empty is dropped and torn down.
   */
  Optional<SecurityEntryRowEntry> removeSecurityEntry(SecurityEntry entry) {
    theoNetLiqChangeUpdater.schedule();
    if (entry.isUnderlyingLike()) {
      if (entry instanceof OrderEntryLeg && null != underlyingOrderLegEntry) {
        Optional<SecurityEntryRowEntry> opt = Optional.of(underlyingOrderLegEntry);
        underlyingOrderLegEntry = null;
        return opt;
      }
      if (entry instanceof PositionEntry && null != underlyingPositionEntry) {
        Optional<SecurityEntryRowEntry> opt = Optional.of(underlyingPositionEntry);
        underlyingPositionEntry = null;
        return opt;
      }

      return Optional.empty();
    }

    final Date expirationDate = entry.getExpirationDate();
    OptionExpirationHeaderRowEntry expiration = groupByExpiration.findByKey(expirationDate);
    if (null == expiration) {
      return Optional.empty();
    }
    Optional<SecurityEntryRowEntry> rowOpt = expiration.remove(entry);
    if (expiration.isEmpty()) {
      removeExpirationEntry(expiration);
    }
    return rowOpt;
  }

  /**
   * Precondition: the header must hold no rows, otherwise IllegalStateException is thrown. It is
   * torn down only if the map actually held it, so a second call does not tear it down twice.
   */
  void removeExpirationEntry(OptionExpirationHeaderRowEntry expirationEntry) {
    if (!expirationEntry.isEmpty()) {
      throw new IllegalStateException();
    }
    if (groupByExpiration.removeByKey(expirationEntry.getExpirationDate())) {
      expirationEntry.tearDown();
    }
  }

  /**
   * Returns the row that was created, or empty when an existing row absorbed the entry or the
   * entry was ignored. New rows, and a newly created expiration header, are appended to
   * sourceRows.
   */
  Optional<SecurityEntryRowEntry> addSecurityEntry(Quote quote, SecurityEntry entry, TheoPricingInput input,
      List<BasePortfolioRiskAnalysisRowEntry> sourceRows) {
    theoNetLiqChangeUpdater.schedule();
    if (entry.isUnderlyingLike()) {
      if (entry instanceof OrderEntryLeg) {
        OrderEntryLeg entryLeg = (OrderEntryLeg) entry;
        if (null == underlyingOrderLegEntry) {
          underlyingOrderLegEntry = new OrderEntryLegRowEntry(this, quote, entryLeg, input, null);
          sourceRows.add(underlyingOrderLegEntry);
          return Optional.of(underlyingOrderLegEntry);
        }
        // A second underlying order leg replaces the leg on the existing row; no new row is
        // created, so the result is empty.
        underlyingOrderLegEntry.updateOrderEntryLeg(entryLeg);
        return Optional.empty();
      }
      if (entry instanceof PositionEntry) {
        if (null == underlyingPositionEntry) {
          underlyingPositionEntry = new PositionEntryRowEntry(this, quote, (PositionEntry) entry, input, null);
          sourceRows.add(underlyingPositionEntry);
          return Optional.of(underlyingPositionEntry);
        }
        // A second underlying position is ignored and the existing row is kept as is.
        return Optional.empty();
      }
      return Optional.empty();
    }

    final Date expirationDate = entry.getExpirationDate();
    boolean expirationExists = groupByExpiration.containsKey(expirationDate);

    boolean isValidSecurityEntry = entry instanceof PositionEntry || entry instanceof OrderEntryLeg;
    // An unknown entry type never creates a header, but it is still passed on to a header that
    // already exists.
    if (!expirationExists && !isValidSecurityEntry) {
      return Optional.empty();
    }

    // A new header is appended to sourceRows before expiration.add can append its first row, so
    // the header comes first.
    OptionExpirationHeaderRowEntry expiration = groupByExpiration.findByKeyElseCreate(expirationDate);
    if (!expirationExists) {
      sourceRows.add(expiration);
    }
    return expiration.add(quote, entry, input, sourceRows);
  }


  @JsMethod
  public void toggle() {
    setExpanded(!isExpanded());
  }

  @JsMethod
  public BouleBooleanProperty expandedProperty() {
    return expanded;
  }

  public boolean isExpanded() {
    return expanded.getValue();
  }

  public void setExpanded(boolean expanded) {
    this.expanded.setValue(expanded);
  }

  /**
   * True only when there is no underlying row and no expiration header; updateTheoNetLiqChange
   * skips its request in that case.
   */
  public boolean isEmpty() {
    return null == underlyingOrderLegEntry
        && null == underlyingPositionEntry
        && groupByExpiration.isEmpty()
        ;
  }

  public Collection<OptionExpirationHeaderRowEntry> getExpirationEntries() {
    return groupByExpiration;
  }

  /**
   * Collects every order-leg row, clears them from the underlying slot and from each expiration,
   * and returns them to the caller.
   */
  public List<OrderEntryLegRowEntry> removeAllOrderEntryLegs() {
    theoNetLiqChangeUpdater.schedule();
    List<OrderEntryLegRowEntry> removed = new ArrayList<>();
    if (null != underlyingOrderLegEntry) {
      removed.add(underlyingOrderLegEntry);
      underlyingOrderLegEntry = null;
    }
    for (OptionExpirationHeaderRowEntry expirationEntry : groupByExpiration) {
      removed.addAll(expirationEntry.getOrderEntryLegRowEntries());
      expirationEntry.getOrderEntryLegRowEntries().clear();
    }
    return removed;
  }

  /**
   * An underlying-like leg clears the underlying order-leg slot. Otherwise the leg is removed from
   * its expiration header, if one exists for its date.
   */
  public Optional<SecurityEntryRowEntry> removeOrderEntryLeg(OrderEntryLeg leg) {
    theoNetLiqChangeUpdater.schedule();
    if (leg.isUnderlyingLike()) {
      if (null != underlyingOrderLegEntry) {
        final Optional<SecurityEntryRowEntry> opt = Optional.of(underlyingOrderLegEntry);
        underlyingOrderLegEntry = null;
        return opt;
      }

      return Optional.empty();
    }
    final OptionExpirationHeaderRowEntry expirationEntry = groupByExpiration.findByKey(leg.getExpirationDate());
    if (null == expirationEntry) {
      return Optional.empty();
    }
    return expirationEntry.remove(leg);
  }

  /**
   * Lists the order leg before the position, the same order appendRows uses for display.
   */
  List<SecurityEntryRowEntry> getUnderlyingEntries() {
    List<SecurityEntryRowEntry> acc = new ArrayList<>(2);
    if (null != underlyingOrderLegEntry) {
      acc.add(underlyingOrderLegEntry);
    }
    if (null != underlyingPositionEntry) {
      acc.add(underlyingPositionEntry);
    }

    return acc;
  }

  PositionEntryRowEntry getUnderlyingPositionEntry() {
    return underlyingPositionEntry;
  }

  OrderEntryLegRowEntry getUnderlyingOrderLegEntry() {
    return underlyingOrderLegEntry;
  }

  /**
   * Counts entry rows only; the header, stats and expiration header rows are not included.
   */
  int size() {
    int size = 0;
    if (null != underlyingOrderLegEntry) {
      size++;
    }
    if (null != underlyingPositionEntry) {
      size++;
    }

    for (OptionExpirationHeaderRowEntry expirationEntry : groupByExpiration) {
      size += expirationEntry.size();
    }
    return size;
  }

  @SuppressWarnings("Duplicates")
  PositionEntryRowEntry find(PositionEntry entry) {
    if (entry.isUnderlyingLike()) {
      return underlyingPositionEntry;
    }
    final Date expirationDate = entry.getExpirationDate();
    final OptionExpirationHeaderRowEntry expirationEntry = groupByExpiration.findByKey(expirationDate);
    if (null == expirationEntry) {
      return null;
    }
    return expirationEntry.getPositionEntryRowEntries().stream()
        .filter(rowEntry -> rowEntry.getSecurityEntry().equals(entry))
        .findFirst()
        .orElse(null);
  }

  OrderEntryLegRowEntry find(OrderEntryLeg entry) {
    if (entry.isUnderlyingLike()) {
      return underlyingOrderLegEntry;
    }
    final Date expirationDate = entry.getExpirationDate();
    final OptionExpirationHeaderRowEntry expirationEntry = groupByExpiration.findByKey(expirationDate);
    if (null == expirationEntry) {
      return null;
    }
    return expirationEntry.getOrderEntryLegRowEntries().stream()
        .filter(rowEntry -> rowEntry.getSecurityEntry().equals(entry))
        .findFirst()
        .orElse(null);
  }

  /**
   * Underlying-like entries resolve to the single order-leg row; others delegate to the header for
   * their expiration date.
   */
  Optional<OrderEntryLegRowEntry> findMatchingOrderLeg(SecurityEntry securityEntry) {
    if (securityEntry.isUnderlyingLike()) {
      return Optional.ofNullable(underlyingOrderLegEntry);
    }
    final OptionExpirationHeaderRowEntry expirationEntry = groupByExpiration.findByKey(securityEntry.getExpirationDate());
    if (null == expirationEntry) {
      return Optional.empty();
    }
    return expirationEntry.findMatchingOrderLeg(securityEntry);
  }

  /**
   * The IV shift state lives in the manager's table state and is shared by every group.
   */
  public Percent getGlobalImpliedVolatilityShiftValue() {
    return portfolioAnalysisManager.getTableState().getGlobalImpliedVolatilityShiftValue();
  }
  
  public Percent shiftImpliedVolatility(Percent unShiftedImpliedVolatility) {
    return portfolioAnalysisManager.getTableState().shiftImpliedVolatility(unShiftedImpliedVolatility);
  }

  public Percent unShiftImpliedVolatility(Percent shiftedImpliedVolatility) {
    return portfolioAnalysisManager.getTableState().unShiftImpliedVolatility(shiftedImpliedVolatility);
  }

  ReadOnlyProperty<Percent> globalImpliedVolatilityShiftValueProperty() {
    return portfolioAnalysisManager.getTableState().globalImpliedVolatilityShiftValueProperty();
  }

  ReadOnlyProperty<GlobalImpliedVolatilityShiftMode> globalImpliedVolatilityShiftModeProperty() {
    return portfolioAnalysisManager.getTableState().globalImpliedVolatilityShiftModeProperty();
  }

  RiskCalcBasisMode getRiskCalcBasisMode() {
    return portfolioAnalysisManager.getTableState().getRiskCalcBasisMode();
  }

  ReadOnlyProperty<RiskCalcBasisMode> riskCalcBasisModeProperty() {
    return portfolioAnalysisManager.getTableState().riskCalcBasisModeProperty();
  }

  /**
   * Scenarios are the slices' target percents in slice order, so scenario i corresponds to column
   * i.
   */
  UnderlyingCalculationRequest buildUnderlyingCalculationRequest() {
    AssetType assetType = getUnderlyingSecurity().getAssetType();

    double underlyingPrice = getUnderlyingLastPrice();

    List<Double> scenarios = buildCalculationPriceSlices();

    List<PositionRequest> positionRequests = buildCalculationPositionRequests();

    return new UnderlyingCalculationRequest(
        getUnderlyingSecurity(), assetType, underlyingPrice, scenarios, positionRequests);
  }

  private List<Double> buildCalculationPriceSlices() {
    return getPriceSlices().stream()
        .map(it -> it.getTargetPercent().getDecimal())
        .collect(Collectors.toList());
  }

  /**
   * Option-like requests come first, expiration by expiration, then underlying requests in
   * buildUnderlyingEntries order. applyUnderlyingCalculationResponse relies on that same order.
   */
  private List<PositionRequest> buildCalculationPositionRequests() {

    List<PositionRequest> allPositionRequests = new ArrayList<>();

    // Build up entries for option-likes.
    for (OptionExpirationHeaderRowEntry expirationEntry : getExpirationEntries()) {
      List<PositionRequest> positionRequestList = expirationEntry.buildPositionRequests();
      allPositionRequests.addAll(positionRequestList);
    }

    // PositionRequests for underlyings.
    for (SecurityEntryRowEntry entry : buildUnderlyingEntries()) {
      allPositionRequests.add(entry.buildPositionRequest());
    }

    return allPositionRequests;
  }

  /**
   * Matches results to rows by position: option-like results in rowEntryStream order, other
   * results in buildUnderlyingEntries order. These orders must match the request. Extra results
   * beyond the known rows are dropped.
   */
  void applyUnderlyingCalculationResponse(UnderlyingCalculationResponse response) {
    List<SecurityEntryRowEntry> optionLikeEntries = buildOptionLikeSecurityEntryRowEntries();
    List<SecurityEntryRowEntry> underlyingEntries = buildUnderlyingEntries();

    int optionLikeIndex = 0;
    int underlyingIndex = 0;

    for (PositionResult positionResult : response.getPositionResults()) {
      if (positionResult.getInstrumentType().isOptionLike()) {
        if (optionLikeIndex < optionLikeEntries.size()) {
          SecurityEntryRowEntry entry = optionLikeEntries.get(optionLikeIndex);
          applyOptionLikePositionResultToEntry(entry, positionResult);
          optionLikeIndex++;
        }
      } else {
        if (underlyingIndex < underlyingEntries.size()) {
          applyUnderlyingPositionResult(underlyingEntries.get(underlyingIndex), positionResult);
          underlyingIndex++;
        }
      }
    }
  }

  /**
   * Lists the position before the order leg. This order must stay the same as the order the
   * requests were built in, and it differs from getUnderlyingEntries.
   */
  private List<SecurityEntryRowEntry> buildUnderlyingEntries() {
    List<SecurityEntryRowEntry> entries = new ArrayList<>();

    if (underlyingPositionEntry != null) {
      entries.add(underlyingPositionEntry);
    }

    if (underlyingOrderLegEntry != null) {
      entries.add(underlyingOrderLegEntry);
    }

    return entries;
  }

  /**
   * Each scenario is mapped to its slice by target percent; a scenario that matches no slice is
   * skipped.
   */
  private void applyUnderlyingPositionResult(SecurityEntryRowEntry underlyingEntry, PositionResult positionResult) {
    for (ScenarioResult scenarioResult : positionResult.getScenarios()) {
      double percent = scenarioResult.getScenarioPercent();
      Tuple<Percent, Integer> sliceTargetPct = getSliceTargetPercent(percent);

      if (sliceTargetPct != null) {
        PriceSliceCell cell = (PriceSliceCell) underlyingEntry.getPriceCell(sliceTargetPct.getSecond());
        applyScenarioResult(cell, scenarioResult);
      }
    }
  }

  /**
   * Stores the profit/loss as a GAIN cost, plus the theoretical price and four greeks, on one
   * cell.
   */
  private void applyScenarioResult(PriceSliceCell cell, ScenarioResult scenarioResult) {
    cell.setTheoNetLiqChange(Cost.create(scenarioResult.getProfitLoss(), CostEffect.GAIN));
    cell.setTheoPrice(scenarioResult.getTheoPrice());
    cell.setGreeksResult(new GreeksResult(
        scenarioResult.getDelta(),
        scenarioResult.getGamma(),
        scenarioResult.getTheta(),
        scenarioResult.getVega()));
  }

  /**
   * Like the underlying case, except that a slice index with no cell on this row is skipped.
   */
  private void applyOptionLikePositionResultToEntry(SecurityEntryRowEntry entry, PositionResult positionResult) {
    for (ScenarioResult scenarioResult : positionResult.getScenarios()) {
      final Tuple<Percent, Integer> sliceTargetPercent = getSliceTargetPercent(scenarioResult.getScenarioPercent());

      if (sliceTargetPercent == null) {
        continue;
      }

      int sliceIndex = sliceTargetPercent.getSecond();
      final PriceSliceCell cell = (PriceSliceCell) entry.getPriceCell(sliceIndex);
      if (cell != null) {
        applyScenarioResult(cell, scenarioResult);
      }
    }
  }

  /**
   * Linear search that returns the first slice whose target lies within 0.001 (0.1 percentage
   * point) of the scenario. For example, 0.0399 matches a 0.04 slice at index 5. It returns null
   * when none is close enough.
   */
  private Tuple<Percent, Integer> getSliceTargetPercent(double percent) {
    // find entry that is within a tolerance of the scenario percent and return that
    final int sliceCount = priceSlices.size();
    for (int i = 0; i < sliceCount; i++) {
      final Percent targetPercent = priceSlices.get(i).getTargetPercent();
      if (Math.abs(targetPercent.getDecimal() - percent) <= 0.001) {
        return new Tuple<>(targetPercent, i);
      }
    }
    return null;
  }

  /**
   * Flattens every expiration's rows in header order; this order must match buildPositionRequests.
   */
  private List<SecurityEntryRowEntry> buildOptionLikeSecurityEntryRowEntries() {
    List<SecurityEntryRowEntry> entries = new ArrayList<>();

    for (OptionExpirationHeaderRowEntry expirationEntry : getExpirationEntries()) {
      expirationEntry.rowEntryStream()
          .forEach(entries::add);
    }

    return entries;
  }
}
