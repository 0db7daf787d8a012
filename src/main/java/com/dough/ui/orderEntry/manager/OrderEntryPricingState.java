package com.dough.ui.orderEntry.manager;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.orderEntry.model.OrderEntryPricing;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.service.QuoteService;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tasty.common.util.NumberUtil;

/**
 * Pricing of the main ticket. Its cost at its own limit price and at the middle of the market are
 * kept up to date. While the limit price is unlocked it follows the mid price; the user locks it by
 * setting a price, and a new structure (another entry, legs added or removed) unlocks it again,
 * unless the manager was told to keep the price of the structure it loads.
 */
public class OrderEntryPricingState extends BouleObject {
  public enum Property implements Key {
    orderEntryPricing, limitPriceLocked
  }

  private final OrderEntryManager orderEntryManager;
  private final QuoteService quoteService;
  private final BouleProperty<OrderEntryPricing> orderEntryPricing = new BouleProperty<>(this,
      Property.orderEntryPricing, new OrderEntryPricing(Cost.ZERO, null));
  private final BouleProperty<Boolean> limitPriceLocked = new BouleProperty<>(this, Property.limitPriceLocked, false);
  private final List<TearDownable> entryListeners = new ArrayList<>();

  @Inject
  public OrderEntryPricingState(OrderEntryManager orderEntryManager, QuoteService quoteService) {
    this.orderEntryManager = orderEntryManager;
    this.quoteService = quoteService;
    orderEntryManager.orderEntryProperty().addSimpleListener(entry -> structureChanged());
    follow(orderEntryManager.getOrderEntry());
  }

  public void setLimitPriceLocked(boolean locked) {
    limitPriceLocked.set(locked);
  }

  public boolean isLimitPriceLocked() {
    return limitPriceLocked.get();
  }

  /**
   * The tick rules of the ticket; the equity option default while it is empty.
   */
  public PriceStepConfig getPriceStepConfig() {
    OrderEntry entry = orderEntryManager.getOrderEntry();
    return OrderEntryUtil.isEmpty(entry) ? PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT
        : PriceStepConfigUtil.determineConfig(entry);
  }

  public ReadOnlyProperty<OrderEntryPricing> orderEntryPricingProperty() {
    return orderEntryPricing;
  }

  /**
   * Never null; its mid cost is null while a leg has no quote.
   */
  public OrderEntryPricing getOrderEntryPricing() {
    return orderEntryPricing.get();
  }

  /**
   * Sets the entry's limit price as the user would.
   */
  public void setLimitPrice(OrderEntry orderEntry, double price) {
    orderEntry.setLimitPrice(price);
  }

  private void structureChanged() {
    setLimitPriceLocked(orderEntryManager.takeIgnoreStructureChangePriceUnlock());
    follow(orderEntryManager.getOrderEntry());
  }

  /**
   * Reprices whenever the entry's legs, quantities, price or type, or a leg's bid, ask or last change.
   */
  private void follow(OrderEntry entry) {
    entryListeners.forEach(TearDownable::tearDown);
    entryListeners.clear();
    if (null != entry) {
      entryListeners.add(entry.getLegs().addSimpleArrayListener(legs -> structureChanged()));
      entryListeners.add(entry.limitPriceProperty().addSimpleListener(price -> update()));
      entryListeners.add(entry.orderTypeProperty().addSimpleListener(type -> update()));
      for (OrderEntryLeg leg : entry.getLegs()) {
        entryListeners.add(leg.quantityProperty().addSimpleListener(quantity -> update()));
        Quote quote = quoteService.getQuote(leg.getSecurity());
        if (null != quote) {
          Observer<ChangeEvent> quoteObserver = change -> update();
          for (Quote.Property key : new Quote.Property[] {Quote.Property.bid, Quote.Property.ask, Quote.Property.last}) {
            quote.addObserver(key, quoteObserver);
            entryListeners.add(() -> quote.removeObserver(key, quoteObserver));
          }
        }
      }
    }
    update();
  }

  private void update() {
    OrderEntry entry = orderEntryManager.getOrderEntry();
    Cost mid = midCost(entry);
    orderEntryPricing.set(new OrderEntryPricing(null == entry ? Cost.ZERO : OrderEntryUtil.getTotalCost(entry), mid));
    if (null != mid && !isLimitPriceLocked() && OrderType.isLimitLike(entry.getOrderType())) {
      entry.setLimitPrice(mid.getValue());
    }
  }

  /**
   * The net mid price of one unit of the entry (legs divided by their common quantity), a debit
   * when buying outweighs selling; null without legs or while a leg has no valid quote.
   */
  private Cost midCost(OrderEntry entry) {
    if (OrderEntryUtil.isEmpty(entry)) {
      return null;
    }
    BigInteger units = BigInteger.ZERO;
    for (OrderEntryLeg leg : entry.getLegs()) {
      units = units.gcd(BigInteger.valueOf(Math.round(leg.getQuantity().toDouble())));
    }
    double debit = 0;
    for (OrderEntryLeg leg : entry.getLegs()) {
      Quote quote = quoteService.getQuote(leg.getSecurity());
      double mid = null == quote ? Double.NaN : quote.getMidOrLast();
      if (!NumberUtil.isValid(mid) || units.signum() == 0) {
        return null;
      }
      double ratio = leg.getQuantity().toDouble() / units.doubleValue();
      debit += (leg.getPositionType().isLong() ? 1 : -1) * mid * ratio;
    }
    return Cost.create(Math.abs(debit), debit < 0 ? CostEffect.CREDIT : CostEffect.DEBIT);
  }
}
