/*
 * Gives the balance tests one account whose values cover zero, credit, debit, negative, fractional
 * and NaN cases, plus a few position statistics.
 */
package tasty.ui.account;

import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.position.PositionStatistics;

/**
 * A margin account (no portfolio margin, crypto enabled) as the backend reports it.
 */
public final class AccountFixture {
  public static Account marginAccount() {
    final Account account = new Account("5WT01234", false, true);
    account.setDisplayName("Individual");
    account.setCashValue(1234.5);
    account.setPendingCash(Cost.create(12, CostEffect.DEBIT));
    // Neither buying power set here appears in the balance test's list.
    account.setStockBuyingPower(-250.125);
    account.setOptionBuyingPower(900);
    account.setCompletedTradesCount(3);
    // Set but zero; the net-liquidity balance test still expects settled cash in its list.
    account.setBalance(Account.Property.settledCashBalance, Cost.ZERO);
    account.setBalance(Account.Property.sma, Cost.create(500, CostEffect.CREDIT));
    account.setBalance(Account.Property.buyingPowerUsage, Cost.create(300, CostEffect.DEBIT));
    account.setBalance(Account.Property.buyingPowerUsagePercent, 45.5);
    account.setBalance(Account.Property.roundTrips, 2);
    account.setBalance(Account.Property.maintenanceExcessValue, 800);
    // A negative interest still counts as non-zero and is listed.
    account.setBalance(Account.Property.pendingMarginInterest, -3.2);
    // The balance test expects no rebate entry for this NaN value.
    account.setBalance(Account.Property.liquidityPoolRebate, Double.NaN);
    // Position statistics are not balances, and none of them appears in the balance list.
    account.getPositionStatistics().setValue(PositionStatistics.Property.deltaNet, -12.345);
    account.getPositionStatistics().setValue(PositionStatistics.Property.extrinsicValue, 150);
    account.getPositionStatistics().setValue(PositionStatistics.Property.pop, 65.4);
    return account;
  }
}
