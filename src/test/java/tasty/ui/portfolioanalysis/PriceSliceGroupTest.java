/*
 * Exercises the portfolio-analysis price slice group for one account's SPY positions. Covered are
 * the ten price slices around the underlying, the theo net liquidity change per position and per
 * summary cell, the greeks, the switch to trade-price basis, implied volatility shifts, the
 * evaluation date and price, custom slice ranges, and the row list that collapsing rebuilds.
 * Positions go in through addSecurityEntry at 30% volatility. Valuations appear only after the run
 * loop advances, here by 1000, while row rebuilds need runPending. The constructor publishes SPY's
 * last at 100 and the put's bid and ask at 1.90 and 2.10, giving it a mark of 2.00.
 */
package tasty.ui.portfolioanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.pricing.TheoPricingInput;
import com.dough.service.QuoteService;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.tw.riskcalculator.PositionResult;
import com.dough.tw.riskcalculator.RiskCalculatorService;
import com.dough.tw.riskcalculator.ScenarioResult;
import com.dough.tw.riskcalculator.UnderlyingCalculationResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.runloop.RunLoop;

class PriceSliceGroupTest {
  private final RunLoop runLoop = new RunLoop();
  private final Account account = new Account("5WT01", false, false);
  private final Security spy = new Security(AssetType.STOCK, "SPY");
  private final Quote spyQuote = new Quote(spy);
  private final Date expiration = new Date(1705622400000L);
  private final Security put = new Security(AssetType.EQUITY_OPTION, "SPY   240119P00095000", "SPY", spy, OptionType.PUT, expiration);
  private final Quote putQuote = new Quote(put);
  private final QuoteService quoteService = new QuoteService(runLoop);
  private final PortfolioAnalysisManager manager = new PortfolioAnalysisManager(runLoop, quoteService, new RiskCalculatorService(runLoop));

  PriceSliceGroupTest() {
    spyQuote.setLast(100);
    putQuote.setBidAsk(1.9, 2.1);
    quoteService.publish(spyQuote);
    quoteService.publish(putQuote);
  }

  private PriceSliceGroup group() {
    // Groups are keyed by account and then by underlying, so the put lands in SPY's group as well.
    return manager.getAccountPriceSliceGroupMap().get(account).get(spy);
  }

  private String slices() {
    return group().getPriceSlices().stream().map(PriceSlice::getAdjustedPriceChangePercentText).collect(Collectors.joining(" "));
  }

  private PositionEntry add(Security security, PositionType type, String quantity, double price, double multiplier) {
    final PositionEntry position = new PositionEntry(account, security, type, Quantity.from(quantity), price, multiplier);
    manager.addSecurityEntry(account, position, new TheoPricingInput(Percent.fromPercent(30)));
    return position;
  }

  private static List<Double> values(List<? extends BasePriceCell> cells) {
    // Rounds each change to cents so that whole lists can be compared exactly.
    return cells.stream().map(cell -> Math.round(cell.getTheoNetLiqChange().getValue() * 100) / 100d).collect(Collectors.toList());
  }

  @Test
  void valuesPositionsInTenSlices() {
    // Long 100 SPY from the mark 100, short one 95 put from its mark 2.00 (100 shares a contract),
    // valued now, past the put's expiration.
    final PositionEntry stockPosition = add(spy, PositionType.LONG, "100", 90, 1);
    final PositionEntry putPosition = add(put, PositionType.SHORT, "1", 2.5, 100);
    final PriceSliceGroup group = group();
    // Without a custom range, ten slices span -20% to +20% in 4-point steps and skip 0; the lowest
    // slice is 100 × 0.8 = 80.
    assertEquals("-20% -16% -12% -8% -4% 4% 8% 12% 16% 20%", slices());
    assertEquals(80, group.getMinimumPriceSlice().getAdjustedPrice(), 1e-9);
    runLoop.advance(1000);

    // The stock moves 100 shares times the price change, so the 80 slice is 100 × (80 - 100) =
    // -2000.
    final List<Double> stock = List.of(-2000d, -1600d, -1200d, -800d, -400d, 400d, 800d, 1200d, 1600d, 2000d);
    // Past expiration the short put is worth its intrinsic value: at 80 it owes 15 × 100 = 1500
    // against the 200 taken in, giving -1300; at 96 and above it keeps the 200.
    final List<Double> shortPut = List.of(-1300d, -900d, -500d, -100d, 200d, 200d, 200d, 200d, 200d, 200d);
    final OptionExpirationHeaderRowEntry header = group.getExpirationEntries().iterator().next();
    final PositionEntryRowEntry putRow = header.getPositionEntryRowEntries().get(0);
    assertEquals(stock, values(new ArrayList<>(group.getUnderlyingPositionEntry().getPriceSliceCells())));
    assertEquals(shortPut, values(new ArrayList<>(putRow.getPriceSliceCells())));
    // The put's theo at the 80 slice is its intrinsic value, 95 - 80 = 15.
    assertEquals(15, ((PriceSliceCell) putRow.getPriceCell(0)).getTheoPrice());
    final List<SummarySliceCell> summaries = group.getSummarySliceCells();
    final List<SummarySliceCell> totals = manager.getCurrentTotalRow().getSummarySliceCells();
    for (int i = 0; i < summaries.size(); i++) {
      assertEquals(stock.get(i) + shortPut.get(i), summaries.get(i).getTheoNetLiqChange().getValue(), 1e-9);
      // Only the lowest slice is marked as max loss, and with a single group the account's total
      // row matches the group's summaries.
      assertEquals(i == 0, summaries.get(i).isMaxLoss());
      assertEquals(summaries.get(i).getTheoNetLiqChange(), totals.get(i).getTheoNetLiqChange());
    }
    // Delta: the stock's 100, plus the short put's 100 while it is in the money (below 95).
    assertEquals(200, summaries.get(3).getGreeksResult().getDelta());
    assertEquals(100, summaries.get(4).getGreeksResult().getDelta());
    assertEquals(1, group.getHeaderRow().getRiskRank());

    // From the open prices instead: the stock bought at 90, the put sold at 2.50.
    manager.getTableState().setRiskCalcBasisMode(RiskCalcBasisMode.TRADE_PRICE);
    runLoop.advance(1000);
    // From trade prices at 80: the stock is 100 × (80 - 90) = -1000, and the put is (2.50 - 15) ×
    // 100 = -1250.
    assertEquals(-1000, group.getUnderlyingPositionEntry().getPriceCell(0).getTheoNetLiqChange().getValue(), 1e-9);
    assertEquals(-1250, putRow.getPriceCell(0).getTheoNetLiqChange().getValue(), 1e-9);

    // Collapsing and expanding rebuild the manager's rows through the run loop.
    group.toggle();
    runLoop.runPending();
    // Collapsed, the manager shows three rows for this group.
    assertEquals(3, manager.getRows().size());
    group.toggle();
    runLoop.runPending();
    final List<BasePortfolioRiskAnalysisRowEntry> rows = manager.getRows();
    // Expanded, the rows return in this order; row 1 sits between the header and the stats row and
    // isn't checked here.
    assertEquals(List.of(group.getHeaderRow(), group.getStatsRow(), group.getUnderlyingPositionEntry(), header, putRow),
        List.of(rows.get(0), rows.get(2), rows.get(3), rows.get(4), rows.get(5)));
    assertTrue(putRow.isBelowSeparatorNeeded());

    // By default the shift adds points, so 30% becomes 35%; in PERCENT mode it scales, 30 × 1.05 =
    // 31.5; in either mode unShift undoes shift.
    manager.getTableState().setGlobalImpliedVolatilityShiftValue(Percent.fromPercent(5));
    assertEquals(Percent.fromPercent(35), putRow.getImpliedVolatility());
    assertEquals(Percent.fromPercent(30), group.unShiftImpliedVolatility(group.shiftImpliedVolatility(Percent.fromPercent(30))));
    manager.getTableState().setGlobalImpliedVolatilityShiftMode(GlobalImpliedVolatilityShiftMode.PERCENT);
    assertEquals(31.5, putRow.getImpliedVolatility().getPercent(), 1e-9);
    assertEquals(30, group.unShiftImpliedVolatility(group.shiftImpliedVolatility(Percent.fromPercent(30))).getPercent(), 1e-9);

    // The evaluation price moves the slices; the next run values them from there.
    assertEquals(101.5, Double.parseDouble(group.updateUnderlyingLastPrice("101.5")));
    assertEquals(81.2, group.getMinimumPriceSlice().getAdjustedPrice(), 1e-9);

    // Removing an expiration's last position drops its header, removing the group's last position
    // empties the account's map, and the rows clear on the next runPending.
    manager.removeSecurityEntry(account, putPosition);
    assertTrue(group.getExpirationEntries().isEmpty());
    manager.removeSecurityEntry(account, stockPosition);
    assertTrue(manager.getAccountPriceSliceGroupMap().get(account).isEmpty());
    runLoop.runPending();
    assertTrue(manager.getRows().isEmpty());
  }

  @Test
  void valuesOptionsAtTheShiftedVolatilityOnTheEvaluationDay() {
    add(put, PositionType.SHORT, "1", 2.5, 100);
    final PriceSliceGroup group = group();
    final BasePriceCell cell = group.getExpirationEntries().iterator().next().getPositionEntryRowEntries().get(0).getPriceCell(4);
    // 30 days to expiration at 30%, the underlying 4% down at 96: the put is worth 2.80.
    group.setEvaluateAt(new Date(expiration.getTime() - 30 * 86400000L));
    runLoop.advance(1000);
    assertEquals(2.8, ((PriceSliceCell) cell).getTheoPrice(), 1e-3);
    // For the short put, (2.00 - 2.80) × 100 = -80.
    assertEquals(-80, cell.getTheoNetLiqChange().getValue(), 0.1);
    final GreeksResult greeks = cell.getGreeksResult();
    assertEquals(43.46, greeks.getDelta(), 0.01);
    assertEquals(-4.77, greeks.getGamma(), 0.01);
    assertEquals(5.42, greeks.getTheta(), 0.01);
    assertEquals(-10.83, greeks.getVega(), 0.01);

    // The 5-point shift to 35% raises the put to about 3.342, and with only 10 days left it drops
    // to about 1.743.
    manager.getTableState().setGlobalImpliedVolatilityShiftValue(Percent.fromPercent(5));
    runLoop.advance(1000);
    assertEquals(3.342, ((PriceSliceCell) cell).getTheoPrice(), 1e-3);
    group.setEvaluateAt(new Date(expiration.getTime() - 10 * 86400000L));
    runLoop.advance(1000);
    assertEquals(1.743, ((PriceSliceCell) cell).getTheoPrice(), 1e-3);
  }

  @Test
  void respacesEachSideFromItsExtreme() {
    add(spy, PositionType.LONG, "100", 90, 1);
    final PriceSliceGroup group = group();
    // Text that doesn't parse leaves the range unchanged, and increment and decrement move an
    // extreme by 5 points.
    assertEquals("-30%", group.updateMinPriceSlicePercent("-30"));
    assertEquals("-30%", group.updateMinPriceSlicePercent("abc"));
    assertEquals("-25%", group.incrementMinPriceSlicePercent());
    assertEquals("25%", group.updateMaxPriceSlicePercent("25"));
    assertEquals("20%", group.decrementMaxPriceSlicePercent());
    // Each side splits its extreme into five equal steps: -25 gives steps of 5, while the default
    // 20 gives 4 and 30 gives 6.
    assertEquals("-25% -20% -15% -10% -5% 4% 8% 12% 16% 20%", slices());
    assertEquals("30%", group.updateMaxPriceSlicePercent("30%"));
    assertEquals("-25% -20% -15% -10% -5% 6% 12% 18% 24% 30%", slices());
  }

  @Test
  void matchesScenariosToSlicesWithinATenthOfAPoint() {
    add(spy, PositionType.LONG, "100", 90, 1);
    final PriceSliceGroup group = group();
    // A scenario at 92.05 is within a tenth of a point of the -8% slice at 92, so it fills slice
    // 3; the one at 150 matches no slice, so slice 9 stays null and isn't max loss.
    group.applyCalcResponseAndSummarize(new UnderlyingCalculationResponse(List.of(new PositionResult(AssetType.STOCK, List.of(
        new ScenarioResult(-0.0795, -795, 92.05, 100, 0, 0, 0),
        new ScenarioResult(0.5, 5000, 150, 100, 0, 0, 0))))));
    final List<? extends BasePriceCell> cells = new ArrayList<>(group.getUnderlyingPositionEntry().getPriceSliceCells());
    assertEquals(-795, cells.get(3).getTheoNetLiqChange().getValue());
    assertNull(cells.get(9).getTheoNetLiqChange());
    assertEquals(-795, group.getSummarySliceCells().get(3).getTheoNetLiqChange().getValue());
    assertFalse(group.getSummarySliceCells().get(9).isMaxLoss());
  }
}
