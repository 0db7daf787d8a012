/*
 * Holds a ticket's state as observable properties around one order entry that gets its single leg
 * at construction. Managers in this package write the order types and the pricing through
 * package-private setters, while views read the getters and the read-only properties. The entry
 * and the leg are final, so listeners attached to them stay valid while the ticket is cleared and
 * reloaded.
 */
package tasty.ui.orderentry;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.orderEntry.model.OrderEntryPricing;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.trade.model.Action;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.util.PriceFormatter;

import java.util.List;

/**
 * Observable state of a single-underlying ticket: its one-leg order entry, the chosen security and
 * its quote, tick rules and price formatter, the order types and time-in-force choices, whether
 * the user locked the price, the pricing, the preflight answer and what the ticket shows. Every
 * setter fires its Property key.
 */
public class SingleUnderlyingTradingState extends BouleObject {
  public enum Property implements Key {
    security, quote, priceStepConfig, priceFormatter, orderTypes, timeInForceOptions, priceLocked,
    orderEntryPricing, preflightResult, visualState
  }

  /**
   * Package-private so that managers in this package reach the entry directly; the same instance
   * lasts for the state's life.
   */
  final OrderEntry orderEntry = new OrderEntry();
  /**
   * Starts as a buy with no security and no quantity; pricing returns null until both are set.
   */
  private final OrderEntryLeg orderLeg = new OrderEntryLeg(null, Action.BUY, null);
  private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);
  private final BouleProperty<Quote> quote = new BouleProperty<>(this, Property.quote);
  private final BouleProperty<PriceStepConfig> priceStepConfig = new BouleProperty<>(this, Property.priceStepConfig);
  private final BouleProperty<PriceFormatter> priceFormatter = new BouleProperty<>(this, Property.priceFormatter);
  /**
   * Defaults to an empty list so that readers never see null before the first lookup.
   */
  private final BouleProperty<List<OrderType>> orderTypes = new BouleProperty<>(this, Property.orderTypes, List.of());
  private final BouleProperty<List<TimeInForce>> timeInForceOptions = new BouleProperty<>(this, Property.timeInForceOptions, List.of());
  /**
   * False means the market sets the prices; a typed limit price or a duplicated one sets it to
   * true.
   */
  private final BouleProperty<Boolean> priceLocked = new BouleProperty<>(this, Property.priceLocked, false);
  private final BouleProperty<OrderEntryPricing> orderEntryPricing = new BouleProperty<>(this, Property.orderEntryPricing);
  private final BouleProperty<PreflightResult> preflightResult = new BouleProperty<>(this, Property.preflightResult);
  /**
   * Every ticket opens on the editable entry.
   */
  private final BouleProperty<OrderEntryVisualState> visualState = new BouleProperty<>(this, Property.visualState, OrderEntryVisualState.EDIT);

  public SingleUnderlyingTradingState() {
    // The leg is added once here, so the entry is a one-leg order from the start.
    orderEntry.getLegs().add(orderLeg);
  }

  public OrderEntry getOrderEntry() {
    return orderEntry;
  }

  public OrderEntryLeg getOrderLeg() {
    return orderLeg;
  }

  public Security getSecurity() {
    return security.get();
  }

  /**
   * Chooses the security the ticket trades.
   */
  public void setSecurity(Security security) {
    this.security.set(security);
  }

  /**
   * Lets views observe the security without being able to set it.
   */
  public ReadOnlyProperty<Security> securityProperty() {
    return security;
  }

  public ReadOnlyProperty<List<OrderType>> orderTypesProperty() {
    return orderTypes;
  }

  /**
   * Package-private: only the managers publish the order types they looked up, and an empty list
   * means they are not known yet.
   */
  void setOrderTypes(List<OrderType> orderTypes) {
    this.orderTypes.set(orderTypes);
  }

  public List<TimeInForce> getTimeInForceOptions() {
    return timeInForceOptions.get();
  }

  public void setTimeInForceOptions(List<TimeInForce> timeInForces) {
    timeInForceOptions.set(timeInForces);
  }

  public boolean isPriceLocked() {
    return priceLocked.get();
  }

  /**
   * Locking stops the pricing pass from overwriting the limit and stop prices from the quote.
   */
  public void setPriceLocked(boolean priceLocked) {
    this.priceLocked.set(priceLocked);
  }

  /**
   * The manager moves its bid, ask and last observers from the old quote to this one.
   */
  public void setQuote(Quote quote) {
    this.quote.set(quote);
  }

  public Quote getQuote() {
    return quote.get();
  }

  public void setPriceStepConfig(PriceStepConfig priceStepConfig) {
    this.priceStepConfig.set(priceStepConfig);
  }

  public PriceStepConfig getPriceStepConfig() {
    return priceStepConfig.get();
  }

  public void setPriceFormatter(PriceFormatter priceFormatter) {
    this.priceFormatter.set(priceFormatter);
  }

  public OrderEntryPricing getOrderEntryPricing() {
    return orderEntryPricing.get();
  }

  /**
   * Null when there is no security or no leg quantity.
   */
  void setOrderEntryPricing(OrderEntryPricing orderEntryPricing) {
    this.orderEntryPricing.set(orderEntryPricing);
  }

  public PreflightResult getPreflightResult() {
    return preflightResult.get();
  }

  /**
   * Set to null when the ticket leaves the confirmation.
   */
  public void setPreflightResult(PreflightResult preflightResult) {
    this.preflightResult.set(preflightResult);
  }

  /**
   * True when the order type carries no limit price (market and stop-market orders).
   */
  public boolean isLimitPriceInputDisabled() {
    // Reads the entry's order type directly, so no key of this object fires when that type
    // changes; observe the entry instead.
    return !OrderType.isLimitLike(orderEntry.getOrderType());
  }

  public OrderEntryVisualState getVisualState() {
    return visualState.get();
  }

  /**
   * Shows the entry or the confirmation of the order.
   */
  public void setVisualState(OrderEntryVisualState visualState) {
    // Cancelling always returns the ticket to EDIT.
    this.visualState.set(visualState);
  }
}
