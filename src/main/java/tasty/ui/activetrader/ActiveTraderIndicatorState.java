/*
 * Tracks the ladder's edge indicators: which rows are subscribed, how many working buy and sell
 * orders lie above the highest and below the lowest subscribed row, which way the current price
 * lies when its row is not subscribed, the rows marking the quote's high and low, and the average
 * price rows. A throttled updater recomputes the counts and the orientation whenever the
 * subscribed rows or the current price row change, and it is registered for tear-down with this
 * object. The quote indicators change only when handlePriceIndicatorLoop is called, and the
 * average price rows only through the package-level setters. resetState returns all of this to an
 * empty state.
 */
package tasty.ui.activetrader;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.BouleIntegerReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Action;
import com.dough.util.ArrayProxy;
import com.dough.util.ArrayProxyMap;
import com.dough.util.DoughLogger;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Supplier;

import jsinterop.annotations.JsMethod;

import tasty.runloop.RunLoop;

public class ActiveTraderIndicatorState extends BouleObject {

  private final ActiveTraderLadderManager activeTraderLadderManager;

  /**
   * Holds one row when a price matches a row exactly, or the closest rows when the price falls
   * between rows.
   */
  private final BouleArray<ActiveTraderLadderRow> averagePriceRows = new ArrayProxy<>();
  /**
   * Ladder rows shared with the ladder manager and keyed by order book price key.
   */
  private final ArrayProxyMap<String, ActiveTraderLadderRow> activeTraderLadderRows;
  private final RunLoopUpdater priceIndicatorsLoop;
  /**
   * Rows currently subscribed. The throttled updater observes this list and sorts it in place by
   * price.
   */
  private final BouleArray<ActiveTraderLadderRow> allSubscribedRows = new ArrayProxy<>();
  /**
   * 1 when the current price is above the highest subscribed row, -1 when it is below the lowest,
   * otherwise 0.
   */
  protected final BouleIntegerProperty lastPriceIndicatorOrientation =
      new BouleIntegerProperty(this, ActiveTraderLadderManager.Property.lastPriceIndicatorOrientation, 0);
  protected final BouleIntegerProperty buyOrderCountAboveFirst =
      new BouleIntegerProperty(this, ActiveTraderLadderManager.Property.buyOrderCountAboveFirst);
  protected final BouleIntegerProperty sellOrderCountAboveFirst =
      new BouleIntegerProperty(this, ActiveTraderLadderManager.Property.sellOrderCountAboveFirst);
  protected final BouleIntegerProperty buyOrderCountBelowLast =
      new BouleIntegerProperty(this, ActiveTraderLadderManager.Property.buyOrderCountBelowLast);
  protected final BouleIntegerProperty sellOrderCountBelowLast =
      new BouleIntegerProperty(this, ActiveTraderLadderManager.Property.sellOrderCountBelowLast);
  /**
   * Null until a quote high row is found; while it is null, the getter reports NaN.
   */
  private final BouleProperty<ActiveTraderLadderRow> quoteHighPriceIndicator =
      new BouleProperty<>(this, ActiveTraderLadderManager.Property.quoteHighPriceIndicator, null);
  private final BouleProperty<ActiveTraderLadderRow> quoteLowPriceIndicator =
      new BouleProperty<>(this, ActiveTraderLadderManager.Property.quoteLowPriceIndicator, null);
  private final ActiveTraderManager activeTraderManager;

  @AssistedInject
  public ActiveTraderIndicatorState(
      // internal state
      @Assisted ActiveTraderLadderManager activeTraderLadderManager,

      // shared state
      RunLoop runLoop) {
    this.activeTraderLadderManager = activeTraderLadderManager;
    this.activeTraderManager = activeTraderLadderManager.getActiveTraderManager();

    this.activeTraderLadderRows = activeTraderLadderManager.activeTraderLadderRows();

    this.priceIndicatorsLoop = RunLoopUpdater.wrap(
        runLoop.throttle(60, () -> {
              if (allSubscribedRows.isEmpty()) {
                return;
              }
              // sort rows by price, highest first
              allSubscribedRows.sort((a1, a2) -> Double.compare(a2.getPrice(), a1.getPrice()));

              // After the descending sort, the first row has the highest price and the last row
              // the lowest.
              var firstRow = allSubscribedRows.get(0);
              var lastRow = allSubscribedRows.get(allSubscribedRows.size() - 1);
              setBuyOrderCountAboveFirst(getWorkingOrderCount(firstRow, Action.BUY));
              setSellOrderCountAboveFirst(getWorkingOrderCount(firstRow, Action.SELL));
              // The third argument counts rows priced below the boundary row instead of above it.
              setBuyOrderCountBelowLast(getWorkingOrderCount(lastRow, Action.BUY, true));
              setSellOrderCountBelowLast(getWorkingOrderCount(lastRow, Action.SELL, true));

              // set orientation for last price indicator
              // only when the current price row is outside the subscribed rows
              var currentRow = activeTraderLadderManager.getCurrentPriceRow();
              // Example: with subscribed rows from 101 down to 99, a current price of 103 gives 1
              // and 97 gives -1. A subscribed or missing current row gives 0.
              if (currentRow != null && !currentRow.isSubscribed()) {
                if (firstRow.getPrice() < currentRow.getPrice()) {
                  setLastPriceIndicatorOrientation(1);
                } else if (lastRow.getPrice() > currentRow.getPrice()) {
                  setLastPriceIndicatorOrientation(-1);
                } else {
                  setLastPriceIndicatorOrientation(0);
                }
              } else {
                setLastPriceIndicatorOrientation(0);
              }
            })).on(allSubscribedRows)
        .on(activeTraderLadderManager.currentPriceRowProperty());

    registerForTearDown(priceIndicatorsLoop);
  }

  public void handlePriceIndicatorLoop(DoughLogger doughLogger) {
    var quote = activeTraderManager.getUnderlyingQuote();
    // The quote's high and low are first turned into order book keys so they can be matched
    // against the ladder's row keys.
    String high = activeTraderLadderManager.getOrderBookKeyForPrice(quote.getHigh());
    String low = activeTraderLadderManager.getOrderBookKeyForPrice(quote.getLow());

    // A failure is only logged by its message; if the high lookup throws, the low indicator is not
    // updated.
    try {
      setQuoteIndicatorHelper(high, () -> quoteHighPriceIndicator);
      setQuoteIndicatorHelper(low, () -> quoteLowPriceIndicator);
    } catch (Exception e) {
      doughLogger.error(e.getMessage());
    }
  }

  private void setQuoteIndicatorHelper(String price, Supplier<BouleProperty<ActiveTraderLadderRow>> indicatorProperty) {
    var quoteRows = ActiveTraderUtils.findClosestRows(activeTraderLadderRows, price);
    // When no row is near the price, the property keeps its previous value.
    if (ActiveTraderUtils.isEmpty(quoteRows)) {
      return;
    }
    // price lies between two rows: use a placeholder row at the first row's price
    if (quoteRows.length == 2) {
      var dummyRow = ActiveTraderLadderRow.createDummyActiveTraderLadderRow(activeTraderManager, quoteRows[0].getPrice());
      indicatorProperty.get().set(dummyRow);
    } else if (quoteRows.length == 1) {
      indicatorProperty.get().set(quoteRows[0]);
    }
  }

  public double getQuoteHighPriceIndicator() {
    // NaN means no row has been set since construction or the last reset.
    if (quoteHighPriceIndicator.get() == null) {
      return Double.NaN;
    }
    return quoteHighPriceIndicator.get().getPrice();
  }

  @JsMethod
  public BouleProperty<ActiveTraderLadderRow> quoteHighPriceIndicatorProperty() {
    return quoteHighPriceIndicator;
  }

  public double getQuoteLow() {
    if (quoteLowPriceIndicator.get() == null) {
      return Double.NaN;
    }
    return quoteLowPriceIndicator.get().getPrice();
  }

  @JsMethod
  public BouleProperty<ActiveTraderLadderRow> quoteLowPriceIndicatorProperty() {
    return quoteLowPriceIndicator;
  }

  public BouleArray<ActiveTraderLadderRow> getAllSubscribedRows() {
    return allSubscribedRows;
  }

  public int getLastPriceIndicatorOrientation() {
    return lastPriceIndicatorOrientation.getValue();
  }

  @JsMethod
  public BouleIntegerReadOnlyProperty lastPriceIndicatorOrientationProperty() {
    return lastPriceIndicatorOrientation.getReadOnlyProperty();
  }

  public void setLastPriceIndicatorOrientation(int value) {
    lastPriceIndicatorOrientation.setValue(value);
  }

  public BouleArray<ActiveTraderLadderRow> getAveragePriceRows() {
    return averagePriceRows;
  }

  void setAveragePriceRow(ActiveTraderLadderRow row) {
    // Replaces any previous rows with this single row.
    averagePriceRows.setAll(Collections.singleton(row));
  }

  void setAveragePriceRows(BouleArray<ActiveTraderLadderRow> rows) {
    averagePriceRows.setAll(rows);
  }

  void clearAveragePriceRows() {
    averagePriceRows.clear();
  }

  void setAveragePriceRowFromPriceKey(double price) {
    // Zero and NaN mean there is no average price, so the current rows are kept.
    if (price == 0 || Double.isNaN(price)) {
      return;
    }
    var averagePriceKey = activeTraderLadderManager.getOrderBookKeyForPrice(price);
    int averagePriceIndex = getIndexOfPriceKey(averagePriceKey);
    // When no row matches the key exactly, the one or two closest rows are used instead; if even
    // those are missing, the old rows stay.
    if (averagePriceIndex == -1) {
      var rows = ActiveTraderUtils.findClosestRows(activeTraderLadderRows, averagePriceKey);
      if (!ActiveTraderUtils.isEmpty(rows)) {
        averagePriceRows.setAll(Arrays.asList(rows));
      }
    } else {
      setAveragePriceRow(activeTraderLadderRows.get(averagePriceIndex));
    }
  }

  private int getIndexOfPriceKey(String priceKey) {
    // The caller treats -1 from the manager as meaning no row exists for this key.
    ActiveTraderLadderRow row = activeTraderLadderRows.getLookupUnmodifiable().get(priceKey);
    return activeTraderLadderManager.getCachedRowIndex(row);
  }

  public int getBuyOrderCountAboveFirst() {
    return buyOrderCountAboveFirst.getValue();
  }

  @JsMethod
  public BouleIntegerProperty buyOrderCountAboveFirst() {
    return buyOrderCountAboveFirst;
  }

  public void setBuyOrderCountAboveFirst(int value) {
    buyOrderCountAboveFirst.setValue(value);
  }

  public int getSellOrderCountAboveFirst() {
    return sellOrderCountAboveFirst.getValue();
  }

  @JsMethod
  public BouleIntegerProperty sellOrderCountAboveFirst() {
    return sellOrderCountAboveFirst;
  }

  public void setSellOrderCountAboveFirst(int value) {
    sellOrderCountAboveFirst.setValue(value);
  }

  public int getBuyOrderCountBelowLast() {
    return buyOrderCountBelowLast.getValue();
  }

  @JsMethod
  public BouleIntegerProperty buyOrderCountBelowLast() {
    return buyOrderCountBelowLast;
  }

  public void setBuyOrderCountBelowLast(int value) {
    buyOrderCountBelowLast.setValue(value);
  }

  public int getSellOrderCountBelowLast() {
    return sellOrderCountBelowLast.getValue();
  }

  @JsMethod
  public BouleIntegerProperty sellOrderCountBelowLast() {
    return sellOrderCountBelowLast;
  }

  public void setSellOrderCountBelowLast(int value) {
    sellOrderCountBelowLast.setValue(value);
  }

  private int getWorkingOrderCount(ActiveTraderLadderRow row, Action action) {
    return getWorkingOrderCount(row, action, false);
  }

  /**
   * Counts the working orders of the given side on all rows priced above the given row,
   * or below it when reverse is set.
   */
  private int getWorkingOrderCount(ActiveTraderLadderRow row, Action action, boolean reverse) {
    // With no boundary row, or no ladder rows at all, the count is 0.
    if (row == null || activeTraderLadderRows.isEmpty()) {
      return 0;
    }

    return activeTraderLadderRows.values().stream()
        .filter(r -> reverse ? r.getPrice() < row.getPrice() : r.getPrice() > row.getPrice())
        .map(next -> action == Action.BUY ? next.getBuyOrders().size() : next.getSellOrders().size())
        .reduce(0, Integer::sum);
  }

  public void resetState() {
    // Rows are unsubscribed (each removes itself from the list) before the list is cleared, so
    // none stays subscribed; a copy is iterated.
    Arrays.stream(allSubscribedRows.toArray(new ActiveTraderLadderRow[0])).forEach(ActiveTraderLadderRow::unsubscribe);
    allSubscribedRows.clear();
    // Counts and orientation drop to 0 and both quote indicators to null, so their getters report
    // NaN.
    setSellOrderCountBelowLast(0);
    setSellOrderCountAboveFirst(0);
    setBuyOrderCountBelowLast(0);
    setBuyOrderCountAboveFirst(0);
    setLastPriceIndicatorOrientation(0);
    quoteHighPriceIndicator.set(null);
    quoteLowPriceIndicator.set(null);
  }

  /**
   * Gives callers the throttled updater so they can schedule it.
   */
  public RunLoopUpdater getPriceIndicatorsLoop() {
    return priceIndicatorsLoop;
  }
}
