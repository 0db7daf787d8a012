package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.UnderlyingQuote;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;
import com.dough.util.QuotePriceFormatter;

/**
 * An underlying price the user edits: typed, or stepped by the underlying's tick. Its quote and
 * price are properties of the owner under the given keys. Every update answers the price's text.
 */
public class QuotePriceStepHelper {
  PriceStepConfig priceStepConfig;
  final BouleDoubleProperty lastPrice;
  private final BouleProperty<UnderlyingQuote> quote;

  public QuotePriceStepHelper(BouleObject owner, Key quoteKey, Key lastPriceKey) {
    this.quote = new BouleProperty<>(owner, quoteKey);
    this.lastPrice = new BouleDoubleProperty(owner, lastPriceKey, Double.NaN);
  }

  public void setQuote(UnderlyingQuote quote) {
    this.quote.set(quote);
    this.priceStepConfig = PriceStepConfigUtil.getPriceStepConfig(quote.getSecurity());
  }

  public UnderlyingQuote getQuote() {
    return quote.get();
  }

  /**
   * Takes a typed price such as "101.5" or "$1,010"; text that is no positive price leaves it.
   */
  public String updateLastPrice(String rawPrice) {
    if (null == rawPrice) return getLastPriceText();
    try {
      return updateLastPrice(Double.parseDouble(rawPrice.replace("$", "").replace(",", "").trim()));
    } catch (NumberFormatException e) {
      return getLastPriceText();
    }
  }

  /**
   * Takes a positive price; any other leaves the current one.
   */
  public String updateLastPrice(double price) {
    if (price > 0 && !Double.isInfinite(price)) lastPrice.setValue(price);
    return getLastPriceText();
  }

  public String incrementLastPrice() {
    return updateLastPrice(priceStepConfig.increment(getLastPrice(), false));
  }

  /**
   * One tick down; never to zero.
   */
  public String decrementLastPrice() {
    return updateLastPrice(priceStepConfig.decrement(getLastPrice(), false));
  }

  public double getLastPrice() {
    return lastPrice.getValue();
  }

  public String getLastPriceText() {
    return QuotePriceFormatter.format(getLastPrice(), getQuote().getSecurity());
  }
}
