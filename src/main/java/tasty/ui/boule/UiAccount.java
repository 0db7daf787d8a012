/*
 * Maps account display columns to the property key each one depends on and to a formatter that
 * turns account statistics into display text. Some entries read the shared statistics type, whose
 * non-Account instances are labelled TOTALS. Others read Account-only values: these check the
 * runtime type and fall back to "--" or null for any other object. Static helpers build the common
 * currency formatters, which show "--" for zero or non-real values instead of an amount.
 */
package tasty.ui.boule;

import com.dough.boule.Key;
import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;
import com.dough.trade.position.MutableAccountStatistics;
import com.dough.trade.position.MutableBouleableAccountStatistics;
import com.dough.trade.position.PositionStatistics;
import com.dough.trade.util.CostFormatUtil;
import com.dough.trade.util.DataFormatUtil;
import com.dough.util.AccountFormatUtil;
import com.dough.util.NumberFormatUtil;

import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.common.util.NumberUtil;

@JsType
public enum UiAccount implements UiBouleField<MutableBouleableAccountStatistics> {
    DESCRIPTION_UPPER_CASE(MutableAccountStatistics.Property.displayName, account -> account.getDisplayName().toUpperCase()),
    /**
     * Pending cash is formatted through the two-decimal currency format of CostFormatUtil's mark
     * field, not through NumberFormatUtil.
     */
    PENDING_CASH(MutableAccountStatistics.Property.pendingCash,
            account -> CostFormatUtil.Field.mark.formatCurrency2Decimal(account.getPendingCash())),
    /**
     * This is the only entry built with toBalanceFormatter. Because it reads the shared statistics
     * type, it still shows a value for non-Account objects, unlike the Account-keyed rows below.
     */
    CASH_VALUE(MutableAccountStatistics.Property.cashValue, toBalanceFormatter(MutableAccountStatistics::getCashValue)),
    /**
     * These rows are keyed by Account properties. On any non-Account statistics object they show
     * "--" without calling the getter.
     */
    MAINTENANCE_EXCESS_VALUE(Account.Property.maintenanceExcessValue,
            toAccountFormatter(Account::getMaintenanceExcessValue)),
    MARGIN_VALUE(Account.Property.marginValue,
            toAccountFormatter(Account::getMarginValue)),
    MONEY_MARKET_VALUE(Account.Property.moneyMarketValue,
            toAccountFormatter(Account::getMoneyMarketValue)),
    MUTUAL_FUND_VALUE(Account.Property.mutualFundValue,
            toAccountFormatter(Account::getMutualFundValue)),
    BOND_VALUE(Account.Property.bondValue,
            toAccountFormatter(Account::getBondValue)),
    SHORT_VALUE(Account.Property.shortValue,
            toAccountFormatter(Account::getShortValue)),
    LONG_EQUITY_VALUE(Account.Property.longEquityValue,
            toAccountFormatter(Account::getLongEquityValue)),
    SHORT_EQUITY_VALUE(Account.Property.shortEquityValue,
            toAccountFormatter(Account::getShortEquityValue)),
    LONG_EQUITY_DERIVATIVE_VALUE(Account.Property.longEquityDerivativeValue,
            toAccountFormatter(Account::getLongEquityDerivativeValue)),
    SHORT_EQUITY_DERIVATIVE_VALUE(Account.Property.shortEquityDerivativeValue,
            toAccountFormatter(Account::getShortEquityDerivativeValue)),
    LONG_FUTURES_VALUE(Account.Property.longFuturesValue,
            toAccountFormatter(Account::getLongFuturesValue)),
    SHORT_FUTURES_VALUE(Account.Property.shortFuturesValue,
            toAccountFormatter(Account::getShortFuturesValue)),
    LONG_FUTURES_DERIVATIVE_VALUE(Account.Property.longFuturesDerivativeValue,
            toAccountFormatter(Account::getLongFuturesDerivativeValue)),
    SHORT_FUTURES_DERIVATIVE_VALUE(Account.Property.shortFuturesDerivativeValue,
            toAccountFormatter(Account::getShortFuturesDerivativeValue)),
    /**
     * For an Account this shows an ellipsis followed by the last digits from AccountFormatUtil.
     * Any other statistics object is labelled TOTALS.
     */
    SHORT_DISPLAY_NAME(MutableAccountStatistics.Property.displayName,
            account -> account instanceof Account ? "..." + AccountFormatUtil.getLastDigits(account) : "TOTALS"),
    /**
     * Zero and positive buying power use the plain double currency format. A negative value is
     * converted to BigDecimal and goes through the overload with extra arguments.
     * STOCK_BUYING_POWER, by contrast, formats every value the plain way.
     */
    SIGNED_STOCK_BUYING_POWER(MutableAccountStatistics.Property.stockBuyingPower, account -> {
        double stockBuyingPower = account.getStockBuyingPower();
        if (stockBuyingPower >= 0) {
            return NumberFormatUtil.currency(stockBuyingPower);
        }

        return NumberFormatUtil.currency(BigDecimal.valueOf(stockBuyingPower), 2, 2, true);
    }),
    STOCK_BUYING_POWER(MutableAccountStatistics.Property.stockBuyingPower, account -> NumberFormatUtil.currency(account.getStockBuyingPower())),
    OPTION_BUYING_POWER(MutableAccountStatistics.Property.optionBuyingPower, account -> NumberFormatUtil.currency(account.getOptionBuyingPower())),
    /**
     * These Account-only values are read through a cast. For non-Account objects they return null
     * rather than "--", unlike the toAccountFormatter rows.
     */
    BUYING_POWER_USAGE(Account.Property.buyingPowerUsage,
            account -> account instanceof Account ? CostFormatUtil.Field.buyingPower.formatCurrency2Decimal(((Account) account).getBuyingPowerUsage()) : null),
    BUYING_POWER_USAGE_PERCENT(Account.Property.buyingPowerUsagePercent,
            account -> account instanceof Account ? NumberFormatUtil.percentWithFraction(((Account) account).getBuyingPowerUsagePercent()) : null),
    /**
     * Greek totals come from the nested position statistics object, so their key is a
     * PositionStatistics property, not an account property.
     */
    NET_DELTA(PositionStatistics.Property.deltaNet, account -> DataFormatUtil.greekTotal(account.getPositionStatistics().getDeltaNet())),
    NET_THETA(PositionStatistics.Property.thetaNet, account -> DataFormatUtil.greekTotal(account.getPositionStatistics().getThetaNet())),
    NET_VEGA(PositionStatistics.Property.vegaNet, account -> DataFormatUtil.greekTotal(account.getPositionStatistics().getVegaNet())),
    NET_GAMMA(PositionStatistics.Property.gammaNet, account -> DataFormatUtil.greekTotal(account.getPositionStatistics().getGammaNet())),
    EXTRINSIC_VALUE(PositionStatistics.Property.extrinsicValue,
            account -> DataFormatUtil.extTotal(account.getPositionStatistics().getExtrinsicValue())),
    ROUND_TRIPS(Account.Property.roundTrips,
            account -> account instanceof Account ? Integer.toString(((Account) account).getRoundTrips()) : null),
    /**
     * Completed trades come from the shared statistics type, so unlike round trips they appear for
     * non-Account objects too. A count of zero prints as "0".
     */
    COMPLETED_TRADES(MutableAccountStatistics.Property.completedTradesCount,
            account -> Integer.toString(account.getCompletedTradesCount())),
    POP(PositionStatistics.Property.pop,
            account -> DataFormatUtil.pop(account.getPositionStatistics().getPop())),
    PENDING_MARGIN_INTEREST(Account.Property.pendingMarginInterest,
            toAccountFormatter(Account::getPendingMarginInterest)),
    EFFECTIVE_CRYPTO_BUYING_POWER(Account.Property.effectiveCryptocurrencyBuyingPower,
            toAccountFormatter(Account::getEffectiveCryptocurrencyBuyingPower)),
    SETTLED_CASH_BALANCE(Account.Property.settledCashBalance,
            toAccountFormatter(Account::getSettledCashBalance)),
    SMA(Account.Property.sma,
            toAccountFormatter(Account::getSma)),
    LIQUIDITY_POOL_REBATE(Account.Property.liquidityPoolRebate,
            toAccountFormatter(Account::getLiquidityPoolRebate)),
    ;

    /**
     * The property key this field is tied to. Several fields share a key, such as the two display
     * name entries and the two stock buying power entries.
     */
    private final Key key;
    private final UiFormatter<MutableBouleableAccountStatistics> formatter;

    /**
     * Wraps a getter on the shared statistics type. A value that NumberUtil reports as zero or not
     * real becomes "--"; anything else is formatted as currency. For example, 0 gives "--", while
     * 1500 goes to NumberFormatUtil.currency.
     */
    public static UiFormatter<MutableBouleableAccountStatistics> toBalanceFormatter(
            ToDoubleFunction<MutableBouleableAccountStatistics> getter) {
        return account -> {
            final double value = getter.applyAsDouble(account);
            if (!NumberUtil.isZero(value) && NumberUtil.isReal(value)) {
                return NumberFormatUtil.currency(value);
            }
            return "--";
        };
    }

    /**
     * The two overloads get distinct JavaScript names, since JavaScript cannot tell them apart by
     * parameter type. This one first returns "--" for non-Account objects, then applies the same
     * zero and real check as toBalanceFormatter.
     */
    @JsMethod(name = "toAccountFormatter")
    public static UiFormatter<MutableBouleableAccountStatistics> toAccountFormatter(
            ToDoubleFunction<Account> getter) {
        return account -> {
            if (!(account instanceof Account)) {
                return "--";
            }
            final double value = getter.applyAsDouble((Account) account);
            if (!NumberUtil.isZero(value) && NumberUtil.isReal(value)) {
                return NumberFormatUtil.currency(value);
            }
            return "--";
        };
    }

    /**
     * The Cost variant checks only the Account type. It passes the Cost, including a zero one,
     * straight to CostFormatUtil.currency2Decimal, so zero is not replaced with "--" here.
     */
    @JsMethod(name = "toAccountFormatterForCost")
    public static UiFormatter<MutableBouleableAccountStatistics> toAccountFormatter(
            Function<Account, Cost> getter) {
        return account -> {
            if (!(account instanceof Account)) {
                return "--";
            }

            final Cost cost = getter.apply((Account) account);

            return CostFormatUtil.currency2Decimal(cost, false);
        };
    }

    UiAccount(Key key, UiFormatter<MutableBouleableAccountStatistics> formatter) {
        this.key = key;
        this.formatter = formatter;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public UiFormatter<MutableBouleableAccountStatistics> getFormatter() {
        return formatter;
    }
}
