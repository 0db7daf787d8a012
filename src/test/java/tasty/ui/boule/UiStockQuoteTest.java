/*
 * Checks the UiStockQuote column texts for a StockQuote's fundamentals, and the cases where a
 * column shows nothing. The March dates fall in 2099, so they stay in the future, and a date in
 * 2000 is used later to cover a past dividend.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dough.trade.model.Lendability;
import com.dough.trade.model.Quote;
import com.dough.trade.model.StockQuote;
import com.dough.trade.model.stock.Earnings;
import com.dough.trade.model.stock.MarketTiming;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;

class UiStockQuoteTest {
  private static String text(final UiStockQuote field, final Quote quote) {
    return field.getFormatter().format(quote);
  }

  @Test
  void fundamentals() {
    // GregorianCalendar counts months from zero, so 2 here is March.
    final Date march15 = new GregorianCalendar(2099, 2, 15).getTime();
    final StockQuote quote = new StockQuote(OrderFixture.AAPL);
    quote.setPeRatio(28.456);
    quote.setDividend(0.24, march15);
    quote.setMarketCap(2_950_000_000_000L);
    quote.setCorrSpy3Month(0.854);
    quote.setEarnings(new Earnings(march15, MarketTiming.AFTER, true));
    // An earnings per share of -99999.99 is shown as "--" rather than as a number.
    quote.setEarningsPerShare(-99999.99);
    quote.setLendability(Lendability.LOCATE_REQUIRED, null);

    assertEquals("28.46", text(UiStockQuote.PE_RATIO, quote));
    // The dividend shows four decimals, while PE (28.456 to 28.46) and the SPY correlation (0.854
    // to 0.85) show two.
    assertEquals("0.2400", text(UiStockQuote.DIVIDEND_AMOUNT, quote));
    assertEquals("3/15", text(UiStockQuote.DIVIDEND_DATE, quote));
    assertEquals("Mar 15", text(UiStockQuote.EARNINGS_DATE, quote));
    assertEquals("3/15", text(UiStockQuote.EARNINGS_DATE_NUMERIC, quote));
    assertEquals("After close", text(UiStockQuote.EARNINGS_TIME_OF_DAY, quote));
    // A market cap of 2.95 trillion shows here as "3T".
    assertEquals("3T", text(UiStockQuote.MARKET_CAP, quote));
    assertEquals("0.85", text(UiStockQuote.CORR_SPY_3_MONTH, quote));
    assertEquals("--", text(UiStockQuote.EARNINGS_PER_SHARE, quote));
    assertEquals(UiStockQuote.HARD_TO_BORROW, text(UiStockQuote.LENDABILITY, quote));

    // An invalid borrow rate hides a locate requirement; past dates and hidden earnings show nothing.
    quote.setLendability(Lendability.LOCATE_REQUIRED, Percent.fromPercent(Double.NaN));
    assertNull(text(UiStockQuote.LENDABILITY, quote));
    quote.setDividend(0.24, new GregorianCalendar(2000, 2, 15).getTime());
    assertNull(text(UiStockQuote.DIVIDEND_DATE, quote));
    quote.setEarnings(new Earnings(march15, MarketTiming.AFTER, false));
    assertNull(text(UiStockQuote.EARNINGS_DATE, quote));
    // A plain Quote, as opposed to a StockQuote, gives no PE text at all.
    assertNull(text(UiStockQuote.PE_RATIO, new Quote(OrderFixture.AAPL)));
  }
}
