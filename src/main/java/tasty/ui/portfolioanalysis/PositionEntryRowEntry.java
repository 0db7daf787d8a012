package tasty.ui.portfolioanalysis;

import com.dough.boule.Observer;
import com.dough.pricing.TheoPricingInput;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;

/**
 * Row of one account position. Its profit or loss counts from the mark, or from the open price
 * when the table's basis is the trade price.
 */
public class PositionEntryRowEntry extends SecurityEntryRowEntry {
  private final PositionEntry positionEntry;

  public PositionEntryRowEntry(PriceSliceGroup priceSliceGroup, Quote quote, PositionEntry positionEntry, TheoPricingInput theoPricingInput,
      OptionExpirationHeaderRowEntry expirationEntry) {
    super(priceSliceGroup, quote, theoPricingInput);
    this.positionEntry = positionEntry;
    // A fill that changes the size changes every slice.
    final Observer<Object> quantityObserver = event -> priceSliceGroup.scheduleTheoNetLiqChange();
    positionEntry.addObserver(PositionEntry.Property.quantity, quantityObserver);
    registerForTearDown(() -> positionEntry.removeObserver(PositionEntry.Property.quantity, quantityObserver));
  }

  @Override
  public PositionEntry getSecurityEntry() {
    return positionEntry;
  }

  @Override
  protected double getMultiplier() {
    return positionEntry.getMultiplier();
  }

  @Override
  protected double getBasisPrice() {
    return RiskCalcBasisMode.TRADE_PRICE == getPriceSliceGroup().getRiskCalcBasisMode() ? positionEntry.getAveragePrice() : super.getBasisPrice();
  }
}
