package tasty.ui.portfolioanalysis;

import com.dough.boule.TearDownable;
import com.dough.pricing.TheoPricingInput;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Quote;

/**
 * Row of one leg of the order ticket, as if it were filled at the mark.
 */
public class OrderEntryLegRowEntry extends SecurityEntryRowEntry {
  private OrderEntryLeg orderEntryLeg;
  private TearDownable quantityListener;

  public OrderEntryLegRowEntry(PriceSliceGroup priceSliceGroup, Quote quote, OrderEntryLeg orderEntryLeg, TheoPricingInput theoPricingInput,
      OptionExpirationHeaderRowEntry expirationEntry) {
    super(priceSliceGroup, quote, theoPricingInput);
    updateOrderEntryLeg(orderEntryLeg);
    registerForTearDown(() -> quantityListener.tearDown());
  }

  @Override
  public OrderEntryLeg getSecurityEntry() {
    return orderEntryLeg;
  }

  /**
   * Shows another leg of the same security (the ticket replaced it); a quantity change of the
   * leg recalculates the group.
   */
  public void updateOrderEntryLeg(OrderEntryLeg orderEntryLeg) {
    if (null != quantityListener) quantityListener.tearDown();
    this.orderEntryLeg = orderEntryLeg;
    this.quantityListener = orderEntryLeg.quantityProperty().addSimpleListener(quantity -> getPriceSliceGroup().scheduleTheoNetLiqChange());
    getPriceSliceGroup().scheduleTheoNetLiqChange();
  }
}
