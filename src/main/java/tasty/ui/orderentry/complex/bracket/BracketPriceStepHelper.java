package tasty.ui.orderentry.complex.bracket;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.ReadOnlyProperty;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.util.pricestep.PriceStepConfig;

import java.util.function.Function;

import tasty.ui.orderentry.complex.AdvancedOrderPriceStepHelper;
import tasty.ui.orderentry.complex.BracketOrderEntryManager;

/**
 * Price input of one bracket order, stepped by the bracket's price step config.
 */
public class BracketPriceStepHelper extends AdvancedOrderPriceStepHelper {
  /**
   * Only kept here: the manager is still being built when its helpers are.
   */
  private final BracketOrderEntryManager bracketOrderEntryManager;

  public BracketPriceStepHelper(BracketOrderEntryManager bracketOrderEntryManager,
      ReadOnlyProperty<? extends OrderEntry> orderEntry, Function<OrderEntry, BouleDoubleProperty> priceSupplier) {
    super(orderEntry, priceSupplier);
    this.bracketOrderEntryManager = bracketOrderEntryManager;
  }

  @Override
  protected PriceStepConfig getPriceStepConfig() {
    return bracketOrderEntryManager.getPriceStepConfig();
  }
}
