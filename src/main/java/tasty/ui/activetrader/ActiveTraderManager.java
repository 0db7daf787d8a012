/*
 * Coordinates one active-trader pane around three observable values: the security selected
 * app-wide, the quote of its underlying, and the current account's position entry in that
 * security. A listener on the selected security feeds setSecurity, and a listener on the current
 * account feeds updatePositionEntry; both are registered for tear-down. A security change sets the
 * security, then the quote, then the position, and only then passes the old and new values to the
 * ladder manager. Tear-down handles this object first, then the ladder manager and zoom state it
 * created.
 */
package tasty.ui.activetrader;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.net.AppSession;
import com.dough.preference.PreferenceManager;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.Account;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.UnderlyingPositionEntries;
import com.dough.trade.service.ComplexOrderEntryService;
import com.dough.trade.service.OrderEntryService;
import com.dough.ui.manager.SelectedSecurityManager;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import javax.inject.Provider;

import tasty.runloop.RunLoop;
import tasty.ui.orderentry.TradingOnChartsManager;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

/**
 * Coordinator of one active-trader pane. It follows the selected security and keeps it with its
 * underlying quote and the current account's position in it; on each security change it updates
 * those first and then lets the ladder rebuild.
 */
public class ActiveTraderManager extends BouleObject {
  /**
   * Keys under which the three properties fire; they are package-private, so only this package can
   * match on them.
   */
  enum Property implements Key {
    security, underlyingQuote, positionEntry
  }

  private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security, null);
  private final BouleProperty<Quote> underlyingQuote = new BouleProperty<>(this, Property.underlyingQuote, null);
  private final BouleProperty<PositionEntry> positionEntry = new BouleProperty<>(this, Property.positionEntry, null);
  private final QuoteService quoteService;
  private final TradeSession tradeSession;
  private final ActiveTraderZoomState activeTraderZoomState;
  private final ActiveTraderLadderManager activeTraderLadderManager;

  /**
   * Assisted injection: the pane index comes from the caller and every other argument from the
   * injector. The constructor sets the fields the listeners read before it registers those
   * listeners, and it loads the initial security last.
   */
  @AssistedInject
  public ActiveTraderManager(@Assisted int pane,
                             QuoteService quoteService,
                             OrderEntryService orderEntryService,
                             TradeSession tradeSession,
                             ActiveTraderLadderManagerFactory activeTraderLadderManagerFactory,
                             ActiveTraderColumnsManager activeTraderColumnsManager,
                             ActiveTraderStateFactory activeTraderStateFactory,
                             ActiveTraderOrderEntryMutatorFactory activeTraderOrderEntryMutatorFactory,
                             UnderlyingPositionOrderViewHelper underlyingPositionOrderViewHelper,
                             AppSession appSession,
                             RunLoop runLoop,
                             Provider<TradingOnChartsManager> tradingOnChartsManagerProvider,
                             SelectedSecurityManager selectedSecurityManager,
                             StrategyPlayDetectionService strategyPlayDetectionService,
                             ComplexOrderEntryService complexOrderEntryService,
                             PreferenceManager preferenceManager,
                             ActiveTraderZoomStateFactory activeTraderZoomStateFactory) {
    this.quoteService = quoteService;
    this.tradeSession = tradeSession;
    // The zoom state comes first: the ladder manager is built around it.
    this.activeTraderZoomState = activeTraderZoomStateFactory.createActiveTraderZoomState(this);
    this.activeTraderLadderManager = activeTraderLadderManagerFactory.createActiveTraderLadderManager(this, activeTraderZoomState);
    // An account switch recomputes only the position, because the quote depends on the security
    // alone.
    registerForTearDown(
        tradeSession.currentAccountProperty().addSimpleListener(account -> updatePositionEntry()),
        selectedSecurityManager.selectedSecurityProperty().addSimpleListener(this::setSecurity));
    // Loads the security already selected at construction, since the listener reports only later
    // changes. With none selected, setSecurity sees null equal to null and returns early, so all
    // three values stay null.
    setSecurity(selectedSecurityManager.getSelectedSecurity());
  }

  /**
   * Switches the pane to the security: quote and position first, then the ladder.
   */
  private void setSecurity(Security newValue) {
    Security oldValue = getSecurity();
    // Null-safe equality: selecting the same security again, or null after null, changes nothing
    // and skips the ladder rebuild.
    if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
      return;
    }
    // Set first, because getUnderlyingSecurity and updatePositionEntry read it back through
    // getSecurity.
    security.set(newValue);
    // The quote belongs to the underlying, for example the stock behind one of its options;
    // clearing the security also clears the quote.
    underlyingQuote.set(newValue == null ? null : quoteService.getQuote(getUnderlyingSecurity()));
    updatePositionEntry();
    // Runs last, so the ladder manager already sees the new quote and position; it also gets the
    // previous security to compare with.
    activeTraderLadderManager.handleSecurityChange(oldValue, newValue);
  }

  /**
   * The current account's position in the security, if it holds one.
   */
  private void updatePositionEntry() {
    Account account = tradeSession.getCurrentAccount();
    // The position is looked up in two steps: first the account's entries grouped by underlying,
    // then the entry for this exact security within that group. No account or no security gives
    // null.
    UnderlyingPositionEntries entries = account == null || getSecurity() == null
        ? null : account.getUnderlyingPositionsMap().findByKey(getUnderlyingSecurity());
    // A missing group or entry yields null, so the property is null whenever the account holds
    // nothing in this security.
    positionEntry.set(entries == null ? null : entries.getFlattenedEntries().findByKey(getSecurity()));
  }

  public Quote getUnderlyingQuote() {
    return underlyingQuote.get();
  }

  public BouleProperty<Quote> underlyingQuoteProperty() {
    return underlyingQuote;
  }

  public Security getSecurity() {
    return security.get();
  }

  public BouleProperty<Security> securityProperty() {
    return security;
  }

  /**
   * The security's underlying (the security itself for a stock or futures contract).
   */
  public Security getUnderlyingSecurity() {
    return getSecurity() == null ? null : getSecurity().getUnderlyingSecurity();
  }

  public PositionEntry getPositionEntry() {
    return positionEntry.get();
  }

  public BouleProperty<PositionEntry> positionEntryProperty() {
    return positionEntry;
  }

  /**
   * Called after each rebuild of the working-order markers on the ladder; nothing further to do
   * in this pane.
   */
  public void onWorkingOrderChange(BouleArray<OrderStatus> orderStatusList) {
  }

  public ActiveTraderLadderManager getActiveTraderLadderManager() {
    return activeTraderLadderManager;
  }

  public ActiveTraderZoomState getActiveTraderZoomState() {
    return activeTraderZoomState;
  }

  @Override
  public void tearDown() {
    // Tears down what this object registered before the ladder manager and zoom state, so
    // selection and account changes no longer reach them while they are torn down.
    super.tearDown();
    activeTraderLadderManager.tearDown();
    activeTraderZoomState.tearDown();
  }
}
