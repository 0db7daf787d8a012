/*
 * Builds an order entry manager holding a three-leg option ticket, plus a curve visible state over
 * loading, option chain, distribution and analysis state, then marks the underlying loaded and
 * selects every expiration of the chain. The constructor ends with runLoop.runPending() so work
 * already queued by those setters has run before a test starts. The option helpers build option
 * securities on the stock from a symbol tail, an option type and an expiration whose date becomes
 * the option's expiration.
 */
package tasty.ui.orderentry.curve;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionChain;
import com.dough.trade.model.OptionChainType;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.UnderlyingQuote;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryLoadingState;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryOptionChainState;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;
import tasty.ui.orderentry.curve.analysis.CurveAnalysisState;

/**
 * A SPY ticket with a loaded chain of three expirations (Jan, Feb, Mar 2024) and three option
 * legs: sell Jan 440 put, buy Jan 460 call, buy Feb 450 call.
 */
public class CurveFixture {
  /**
   * The curve visible state is given this loop, so its deferred updates run only when the loop is
   * run or advanced.
   */
  public final RunLoop runLoop = new RunLoop();
  public final Security spy = new Security(AssetType.STOCK, "SPY");
  public final OptionChain chain = new OptionChain(OptionChainType.STANDARD);
  public final OptionExpiration jan = new OptionExpiration(chain, day("2024-01-19"), "SPY", 20240119);
  public final OptionExpiration feb = new OptionExpiration(chain, day("2024-02-16"), "SPY", 20240216);
  public final OptionExpiration mar = new OptionExpiration(chain, day("2024-03-15"), "SPY", 20240315);
  /**
   * Fields initialize in order, so the expirations above must exist before these legs use them.
   */
  public final OrderEntryLeg janPut = leg("240119P00440000", OptionType.PUT, jan, Action.SELL);
  public final OrderEntryLeg janCall = leg("240119C00460000", OptionType.CALL, jan, Action.BUY);
  public final OrderEntryLeg febCall = leg("240216C00450000", OptionType.CALL, feb, Action.BUY);
  public final OrderEntry orderEntry = new OrderEntry();
  public final OrderEntryLoadingState loadingState = new OrderEntryLoadingState();
  public final OrderEntryOptionChainState optionChainState = new OrderEntryOptionChainState();
  /**
   * The manager gets a fresh trade session with no accounts in it.
   */
  public final OrderEntryManager orderEntryManager = new OrderEntryManager(new TradeSession(), new OrderEntryLegHelper(), optionChainState);
  /**
   * The tracker watches this manager and is handed on to the curve visible state.
   */
  public final StructureChangedTracker tracker = new StructureChangedTracker(orderEntryManager);
  public final CurveAnalysisState analysisState = new CurveAnalysisState();
  public final CurveVisibleState curveVisibleState = new CurveVisibleState(loadingState, optionChainState, runLoop, tracker,
      new CurveDistributionState(), analysisState);

  public CurveFixture() {
    // All three legs go in before the entry is handed to the manager.
    orderEntry.getLegs().addAll(List.of(janPut, janCall, febCall));
    orderEntryManager.setOrderEntry(orderEntry);
    // The underlying quote wraps a quote with no prices set.
    loadingState.setUnderlying(spy, new UnderlyingQuote(new Quote(spy)));
    loadingState.setReady(true);
    optionChainState.setSelectedOptionChain(chain);
    // Every expiration of the chain is selected, not just the one or two the legs use.
    optionChainState.setSelectedExpirations(chain.getExpirations());
    // Runs only the work already queued by the setters above, without advancing time.
    runLoop.runPending();
  }

  public static Date day(String isoDate) {
    // Midnight UTC of the given day, so the result does not depend on the default time zone.
    return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant());
  }

  /**
   * A SPY option from its OCC symbol tail, e.g. "240119P00440000".
   */
  public Security option(String tail, OptionType type, OptionExpiration expiration) {
    // The tail follows the root padded with three spaces; the expiration date comes from the
    // expiration, not from the tail.
    return new Security(AssetType.EQUITY_OPTION, "SPY   " + tail, "SPY", spy, type, expiration.getDate());
  }

  public OrderEntryLeg leg(String tail, OptionType type, OptionExpiration expiration, Action action) {
    // Every leg is for quantity 1.
    return new OrderEntryLeg(option(tail, type, expiration), action, Quantity.from("1"));
  }
}
