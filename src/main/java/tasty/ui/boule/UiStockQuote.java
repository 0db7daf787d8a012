/*
 * Each constant pairs one key with a formatter that renders a stock-quote statistic for display.
 * Formatters are declared against StockQuote but exposed as Quote formatters through wrap, so any
 * quote that is not a StockQuote renders as null. Price-like numbers go through the security's
 * quote price formatting. Zero and the sentinel value render as "--". Earnings columns are
 * re-evaluated against the current time on every call.
 */
package tasty.ui.boule;

import com.dough.boule.Key;
import com.dough.trade.model.Lendability;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.StockQuote;
import com.dough.trade.model.stock.Earnings;
import com.dough.trade.model.stock.MarketTiming;
import com.dough.trade.util.DataFormatUtil;
import com.dough.trade.util.StockUtil;
import com.dough.util.DateFormatter;
import com.dough.util.NumberFormatUtil;
import com.dough.util.QuotePriceFormatter;

import java.util.Date;
import java.util.function.ToDoubleFunction;

import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

/**
 * Enum containing all possible StockQuote fields available to the client side, and how to format them.
 */
@JsType
public enum UiStockQuote implements UiBouleField<Quote> {

    /**
     * Shows "--" for a zero ratio or for the sentinel value.
     */
    PE_RATIO(StockQuote.Property.peRatio,
            stockQuote -> formatWithoutZeroOrSentinel(
                    stockQuote.getSecurity(),
                    stockQuote.getPeRatio())),

    DIVIDEND_AMOUNT(
            StockQuote::getDividendAmount,
            StockQuote.Property.dividendAmount),

    /**
     * A dividend date is shown only when it is present and StockUtil reports upcoming dividends;
     * otherwise null.
     */
    DIVIDEND_DATE(
            StockQuote.Property.dividendDate,
            target -> {
                final Date divDate = target.getDividendDate();
                if (divDate != null && StockUtil.hasUpcomingDividends(target)) {
                    return DateFormatter.SHORT_MONTH_DAY.format(divDate);
                }
                return null;
            }),

    CORR_SPY_3_MONTH(
            StockQuote.Property.corrSpy3Month,
            quote -> DataFormatUtil.correlation(quote.getCorrSpy3Month())),

    /**
     * EARNINGS_DATE and EARNINGS_DATE_NUMERIC differ only in the date pattern passed to
     * formatEarningsDate.
     */
    EARNINGS_DATE(
            Earnings.Property.expectedReportDate,
            formatEarningsDate(DateFormatter.ABBREV_MONTH_DAY::format)),

    EARNINGS_DATE_NUMERIC(
            Earnings.Property.expectedReportDate,
            formatEarningsDate(DateFormatter.SHORT_MONTH_DAY::format)),

    /**
     * Uses the same visibility check as the earnings dates, evaluated at call time; a missing or
     * unlisted timing gives null.
     */
    EARNINGS_TIME_OF_DAY(
            Earnings.Property.timeOfDay,
            target -> {
                final Earnings earnings = target.getEarnings();
                if (null != earnings && earnings.areVisibleAndRelevant(new Date())) {
                    final MarketTiming timeOfDay = earnings.getTimeOfDay();
                    if (null == timeOfDay) {
                        return null;
                    }

                    switch (timeOfDay) {
                    case BEFORE:
                        return "Before opening";
                    case AFTER:
                        return "After close";
                    case DURING:
                        return "During market hours";
                    default:
                        return null;
                    }
                }
                return null;
            }),

    /**
     * Null for a null quote, an unknown lendability or EASY_TO_BORROW, and for LOCATE_REQUIRED
     * with a present but invalid borrow rate; everything else is "Hard to Borrow", e.g.
     * LOCATE_REQUIRED with a null borrow rate.
     */
    LENDABILITY(
            StockQuote.Property.lendability,
            target -> {
                if (target == null) {
                    return null;
                }

                final Lendability lendability = target.getLendability();
                if (null == lendability || lendability == Lendability.EASY_TO_BORROW) {
                    return null;
                } else {
                    final Percent borrowRate = target.getBorrowRate();

                    if (lendability == Lendability.LOCATE_REQUIRED &&
                            borrowRate != null &&
                            !borrowRate.isValid()) {
                        return null;
                    }
                    return UiStockQuote.HARD_TO_BORROW;
                }
            }),

    /**
     * Any value below 1, such as 0 or a negative number, shows "--"; otherwise magnitude
     * formatting is applied.
     */
    MARKET_CAP(
            StockQuote.Property.marketCap,
            stockQuote -> {
                final long marketCap = stockQuote.getMarketCap();
                if (marketCap < 1) {
                    return "--";
                }

                return NumberFormatUtil.magnitude(marketCap);
            }),

    DAYS_TO_DIVIDENDS(
            StockQuote.Property.dividendDate,
            DataFormatUtil::daysToDividends),

    /**
     * Keyed on the whole earnings property rather than a single date field.
     */
    DAYS_TO_EARNINGS(
            StockQuote.Property.earnings,
            DataFormatUtil::daysToEarnings),

    EARNINGS_PER_SHARE(
            StockQuote.Property.earningsPerShare,
            stockQuote -> formatWithoutZeroOrSentinel(
                    stockQuote.getSecurity(),
                    stockQuote.getEarningsPerShare())),
    ;

    /**
     * Compared by exact equality, so a value merely close to it is still formatted.
     */
    private static final double SENTINEL = -99999.99;
    public static final String HARD_TO_BORROW = "Hard to Borrow";

    /**
     * Zero is tested with NumberUtil.isZero and the sentinel by ==, e.g. -99999.99 gives "--"
     * while 12.5 goes to the price formatter with the security.
     */
    private static String formatWithoutZeroOrSentinel(final Security security, final double value) {
        if (NumberUtil.isZero(value) || value == SENTINEL) {
            return "--";
        }

        return QuotePriceFormatter.format(value, security);
    }

    // FIELDS
    private final Key key;
    private final UiFormatter<Quote> formatter;

    /**
     * The extracted double is formatted with the quote's own security, then wrapped so non-stock
     * quotes yield null.
     */
    UiStockQuote(final ToDoubleFunction<StockQuote> toDoubleFunction, final Key key) {
        this.key = key;
        formatter = wrap(quote -> QuotePriceFormatter.format(toDoubleFunction.applyAsDouble(quote), quote.getSecurity()));
    }

    UiStockQuote(final Key key, final UiFormatter<StockQuote> formatter) {
        this.key = key;
        this.formatter = wrap(formatter);
    }

    /**
     * A null quote fails the instanceof test too, so it returns null without calling the
     * formatter.
     */
    static UiFormatter<Quote> wrap(final UiFormatter<StockQuote> formatter) {
        return quote -> {
            if (quote instanceof StockQuote) {
                return formatter.format((StockQuote)quote);
            }

            return null;
        };
    }

    /**
     * Returns a closure, so the visibility check uses the time of each format call; the same quote
     * can switch from a date to null as time passes.
     */
    private static UiFormatter<StockQuote> formatEarningsDate(final UiFormatter<Date> formatter) {
        return quote -> {
            final Earnings earnings = quote.getEarnings();
            if (earnings == null) {
                return null;
            }

            if (!earnings.areVisibleAndRelevant(new Date())) {
                return null;
            }

            return formatter.format(earnings.getExpectedReportDate());
        };
    }

    @Override public Key getKey() {
        return key;
    }

    @Override public UiFormatter<Quote> getFormatter() {
        return formatter;
    }
}
