package tasty.ui.orderentry;

import com.dough.boule.BouleObject;
import com.dough.net.AppSession;
import com.dough.orderEntry.model.OrderEntryPricing;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.orderEntry.util.OrderEntryValidation;
import com.dough.permission.FeatureFlagManager;
import com.dough.preference.OrderEntryViewPreferences;
import com.dough.runloop.RunLoopUpdater;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.service.PositionClosingService;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.ui.orderEntry.activetrader.ActiveTraderPricingState;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.util.QuotePriceFormatter;
import com.dough.util.RequestState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

/**
 * Base of the tickets that trade one underlying (grid, chart). It owns the state, keeps the
 * allowed order types and the pricing current on the run loop, preflights and sends the order
 * (or the replacement of an order) through the order service, and loads closing and duplicated
 * orders. The entry and its leg are the same instances for the ticket's whole life.
 */
public abstract class SingleUnderlyingTradingManager<S extends SingleUnderlyingTradingState> extends BouleObject {
  protected final S entryState;
  protected final TradeSession tradeSession;
  protected final OrderEntryLegHelper orderEntryLegHelper;
  protected final RunLoopUpdater orderPricingUpdater;
  protected final RunLoopUpdater orderTypesUpdater;
  private final AppSession appSession;
  private final OrderEntryService orderEntryService;
  private final OrderTypesCalculator orderTypesCalculator;
  private final OrderEntryPreferenceHelper orderEntryPreferenceHelper;
  private OrderStatus originalOrderStatus;

  protected SingleUnderlyingTradingManager(RunLoop runLoop,
      AppSession appSession,
      TradeSession tradeSession,
      QuoteService quoteService,
      S entryState,
      UnderlyingPositionOrderViewHelper positionOrderHelper,
      OrderEntryLegHelper orderEntryLegHelper,
      OrderEntryService orderEntryService,
      OrderTypesCalculator orderTypesCalculator,
      OrderEntryPreferenceHelper orderEntryPreferenceHelper,
      PositionClosingService positionClosingService,
      StrategyPlayDetectionService strategyPlayDetectionService,
      FeatureFlagManager featureFlagManager) {
    this.appSession = appSession;
    this.tradeSession = tradeSession;
    this.entryState = entryState;
    this.orderEntryLegHelper = orderEntryLegHelper;
    this.orderEntryService = orderEntryService;
    this.orderTypesCalculator = orderTypesCalculator;
    this.orderEntryPreferenceHelper = orderEntryPreferenceHelper;
    entryState.orderEntry.setTimeInForce(orderEntryPreferenceHelper.getDefaultOrderTimeInForce(null));
    orderTypesUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::updateOrderTypes))
        .on(entryState, SingleUnderlyingTradingState.Property.security)
        .on(entryState.orderEntry, OrderEntry.Property.timeInForce);
    orderPricingUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::updatePricing))
        .on(entryState, SingleUnderlyingTradingState.Property.quote, SingleUnderlyingTradingState.Property.priceStepConfig,
            SingleUnderlyingTradingState.Property.priceLocked);
    // The price follows the market (bid, ask, last) of the current quote only.
    entryState.addObserver(SingleUnderlyingTradingState.Property.quote, event -> {
      if (null != event.getOldValue()) {
        orderPricingUpdater.off((Quote) event.getOldValue(), Quote.Property.bid, Quote.Property.ask, Quote.Property.last);
      }
      if (null != event.getNewValue()) {
        orderPricingUpdater.on((Quote) event.getNewValue(), Quote.Property.bid, Quote.Property.ask, Quote.Property.last);
      }
    });
    orderTypesUpdater.schedule();
  }

  /**
   * Resets the ticket to the defaults for its security, keeping the same entry and leg: a buy of
   * the default quantity with the default order type and time in force, no prices, unlocked, no
   * preflight, no order being replaced. The order types are dropped until they are looked up again
   * for the security, so their observers hear of each reset.
   */
  public void clear() {
    OrderEntry orderEntry = entryState.orderEntry;
    OrderEntryLeg orderLeg = entryState.getOrderLeg();
    Security security = entryState.getSecurity();
    originalOrderStatus = null;
    orderLeg.setSecurity(security);
    orderLeg.setAction(Action.BUY);
    orderLeg.setQuantity(orderEntryLegHelper.getDefaultLegQuantity(null == security ? AssetType.STOCK : security.getAssetType()));
    orderEntry.setOrderType(orderEntryPreferenceHelper.getDefaultOrderType());
    orderEntry.setTimeInForce(orderEntryPreferenceHelper.getDefaultOrderTimeInForce(security));
    orderEntry.setLimitPrice(Double.NaN);
    orderEntry.setStopTriggerPrice(Double.NaN);
    entryState.setPriceLocked(false);
    entryState.setOrderTypes(List.of());
    cancel();
    orderTypesUpdater.schedule();
    orderPricingUpdater.schedule();
  }

  /**
   * Places the ticket's order, or replaces the order it was loaded from; after success the ticket
   * handles the completion. An account is required and the entry must be valid.
   */
  protected RequestState sendOrder(boolean force) {
    Account account = tradeSession.getCurrentAccount();
    if (null == account) {
      return RequestState.error("No account selected");
    }
    List<OrderEntryValidation> problems = OrderEntryValidation.validate(entryState.orderEntry);
    if (!problems.isEmpty()) {
      return RequestState.error(problems.get(0).toString());
    }
    RequestState request = null != originalOrderStatus
        ? orderEntryService.edit(account, originalOrderStatus, entryState.orderEntry)
        : orderEntryService.place(account, entryState.orderEntry);
    return request.addCompleteListener(result -> {
      if (result.isLoaded()) {
        handleOrderComplete();
      }
    });
  }

  /**
   * The order types of the leg under the entry's time in force, as a list the caller may change.
   */
  protected List<OrderType> lookupOrderTypes(S entryState, OrderTypesCalculator orderTypesCalculator) {
    return new ArrayList<>(orderTypesCalculator.forEntry(entryState.getOrderLeg(), entryState.orderEntry.getTimeInForce()));
  }

  /**
   * Sets the prices from the market while the user has not locked them.
   */
  protected void resetPriceToUnlockedValue() {
    ActiveTraderPricingState.updatePrice(entryState.orderEntry, entryState.getQuote(), entryState.getPriceStepConfig(), 0);
  }

  protected boolean isValidOriginalOrderStatus(OrderStatus orderStatus) {
    return orderStatus.isSingleLeg();
  }

  protected boolean isValidOriginalOrderEntry(OrderEntry orderEntry) {
    return orderEntry.isSingleLeg();
  }

  /**
   * Asks the order service about the order (or its replacement) with the quote it is priced
   * against.
   */
  protected PreflightResult preflight() {
    Account account = tradeSession.getCurrentAccount();
    if (null == account) {
      return PreflightResult.simpleError("No account selected");
    }
    if (null != originalOrderStatus) {
      return orderEntryService.editOrderPreflight(account, entryState.orderEntry, originalOrderStatus);
    }
    Map<String, Object> quotes = new HashMap<>();
    if (null != entryState.getSecurity() && null != entryState.getQuote()) {
      quotes.put(entryState.getSecurity().getSymbol(), entryState.getQuote());
    }
    return orderEntryService.preflight(account, entryState.orderEntry, quotes);
  }

  public RequestState placeOrder(boolean force) {
    return sendOrder(force);
  }

  public S getEntryState() {
    return entryState;
  }

  /**
   * A limit price the user typed or picked; it locks the price against the market.
   */
  public void updateLimitPrice(double price) {
    if (!NumberUtil.isReal(price)) {
      return;
    }
    entryState.orderEntry.setLimitPrice(price);
    entryState.setPriceLocked(true);
  }

  /**
   * Parses typed text into a price in the instrument's decimals: the formatted text and the price,
   * or the text as typed and NaN when it is no price.
   */
  public Tuple<String, Double> formatPriceText(String text) {
    double price = null == text ? Double.NaN : QuotePriceFormatter.formatToDouble(text, entryState.orderEntry);
    if (!NumberUtil.isReal(price)) {
      return Tuple.of(text, Double.NaN);
    }
    return Tuple.of(formatPrice(price), price);
  }

  /**
   * The price with as many decimals as the tick has (at least two): 0.03 for a penny tick, "" for
   * NaN.
   */
  public String formatPrice(double price) {
    PriceStepConfig priceStepConfig = entryState.getPriceStepConfig();
    if (null == priceStepConfig || !NumberUtil.isReal(price)) {
      return QuotePriceFormatter.format(price, entryState.orderEntry);
    }
    int decimals = Math.max(2, BigDecimal.valueOf(priceStepConfig.getStep()).stripTrailingZeros().scale());
    return String.format(Locale.US, "%,." + decimals + "f", price);
  }

  /**
   * Leaves the confirmation: back to the entry, the preflight answer dropped.
   */
  public void cancel() {
    entryState.setPreflightResult(null);
    entryState.setVisualState(OrderEntryVisualState.EDIT);
  }

  /**
   * Loads the order that closes the position.
   */
  public void startClosing(PositionEntry positionEntry) {
    duplicate(OrderEntryUtil.createClosing(List.of(positionEntry)));
  }

  /**
   * Loads the order that replaces a working order; sending then replaces it.
   */
  public void startReplacing(OrderStatus orderStatus) {
    if (null == orderStatus || !isValidOriginalOrderStatus(orderStatus)) {
      return;
    }
    duplicate(OrderEntryUtil.createFromOrderStatus(orderStatus));
    originalOrderStatus = orderStatus;
  }

  /**
   * After a successful placement the ticket starts over.
   */
  protected void handleOrderComplete() {
    clear();
  }

  public OrderEntryViewPreferences getOrderEntryViewPreferences() {
    return appSession.getOrderEntryViewPreferences();
  }

  /**
   * Loads a copy of the entry's single leg, order type, prices and time in force into the ticket;
   * a given limit price stays locked. Entries this ticket cannot trade are ignored.
   */
  public void duplicate(OrderEntry orderEntry) {
    if (null == orderEntry || null == orderEntry.getFirstLeg() || !isValidOriginalOrderEntry(orderEntry)) {
      return;
    }
    OrderEntryLeg source = orderEntry.getFirstLeg();
    entryState.setSecurity(source.getSecurity());
    clear();
    OrderEntry target = entryState.orderEntry;
    entryState.getOrderLeg().setAction(source.getAction());
    entryState.getOrderLeg().setQuantity(source.getQuantity());
    target.setOrderType(orderEntry.getOrderType());
    target.setTimeInForce(orderEntry.getTimeInForce());
    target.setGoodTilCanceledAt(orderEntry.getGoodTilCanceledAt());
    target.setStopTriggerPrice(orderEntry.getStopTriggerPrice());
    target.setLimitPrice(orderEntry.getLimitPrice());
    entryState.setPriceLocked(NumberUtil.isReal(orderEntry.getLimitPrice()));
  }

  /**
   * Publishes the order types the leg allows; an order type no longer allowed gives way to the
   * user's default, or the first allowed one.
   */
  private void updateOrderTypes() {
    List<OrderType> orderTypes = lookupOrderTypes(entryState, orderTypesCalculator);
    entryState.setOrderTypes(orderTypes);
    OrderEntry orderEntry = entryState.orderEntry;
    if (!orderTypes.isEmpty() && !orderTypes.contains(orderEntry.getOrderType())) {
      OrderType preferred = orderEntryPreferenceHelper.getDefaultOrderType();
      orderEntry.setOrderType(orderTypes.contains(preferred) ? preferred : orderTypes.get(0));
    }
  }

  /**
   * Prices the ticket: the market sets the prices unless they are locked, then the total cost at
   * the ticket's prices and at the middle of the market are published.
   */
  private void updatePricing() {
    entryState.setOrderEntryPricing(createPricing());
    if (!entryState.isPriceLocked()) {
      resetPriceToUnlockedValue();
      entryState.setOrderEntryPricing(createPricing());
    }
  }

  private OrderEntryPricing createPricing() {
    OrderEntry orderEntry = entryState.orderEntry;
    if (null == entryState.getSecurity() || null == entryState.getOrderLeg().getQuantity()) {
      return null;
    }
    Quote quote = entryState.getQuote();
    double mid = null == quote ? Double.NaN : quote.getMidOrLast();
    Cost midCost = NumberUtil.isReal(mid)
        ? Cost.create(mid, orderEntry.getCostEffect()).multiply(entryState.getOrderLeg().getQuantity())
        : null;
    return new OrderEntryPricing(OrderEntryUtil.getTotalCost(orderEntry), midCost);
  }
}
