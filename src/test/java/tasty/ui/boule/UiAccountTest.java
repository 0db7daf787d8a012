/*
 * Checks the text each account column formats for a single margin account and for a totals row,
 * and that changes on an account fire the key of the column that shows them. The totals row has
 * only a display name and stock buying power set, so most money columns show "--" and the usage
 * and round-trip columns yield null.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;
import com.dough.trade.position.MutableBouleableAccountStatistics;
import com.dough.trade.position.PositionStatistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.ui.account.AccountFixture;

class UiAccountTest {
  /**
   * Formats the row through the column's own formatter, as a table cell would.
   */
  private static String text(UiAccount field, MutableBouleableAccountStatistics row) {
    return field.getFormatter().format(row);
  }

  @Test
  void formatsAccountAndTotalsRows() {
    final Account account = AccountFixture.marginAccount();
    final MutableBouleableAccountStatistics totals = new MutableBouleableAccountStatistics();
    // The totals row's display name is not what gets shown; its short name prints as "TOTALS".
    totals.setDisplayName("All accounts");
    totals.setStockBuyingPower(100);

    assertEquals("INDIVIDUAL", text(UiAccount.DESCRIPTION_UPPER_CASE, account));
    assertEquals("...1234", text(UiAccount.SHORT_DISPLAY_NAME, account));
    assertEquals("TOTALS", text(UiAccount.SHORT_DISPLAY_NAME, totals));
    assertEquals("$1,234.50", text(UiAccount.CASH_VALUE, account));
    assertEquals("--", text(UiAccount.CASH_VALUE, totals));
    assertEquals("-$12.00", text(UiAccount.PENDING_CASH, account));
    assertEquals("$800.00", text(UiAccount.MAINTENANCE_EXCESS_VALUE, account));
    // MARGIN_VALUE and LIQUIDITY_POOL_REBATE print "--" even for the margin account.
    assertEquals("--", text(UiAccount.MARGIN_VALUE, account));
    assertEquals("--", text(UiAccount.LIQUIDITY_POOL_REBATE, account));
    assertEquals("--", text(UiAccount.MAINTENANCE_EXCESS_VALUE, totals));
    // Signed buying power keeps the minus sign, here −$250.13.
    assertEquals("-$250.13", text(UiAccount.SIGNED_STOCK_BUYING_POWER, account));
    assertEquals("$100.00", text(UiAccount.SIGNED_STOCK_BUYING_POWER, totals));
    assertEquals("$900.00", text(UiAccount.OPTION_BUYING_POWER, account));
    assertEquals("$300.00", text(UiAccount.BUYING_POWER_USAGE, account));
    assertEquals("45.5%", text(UiAccount.BUYING_POWER_USAGE_PERCENT, account));
    assertEquals("2", text(UiAccount.ROUND_TRIPS, account));
    // For the totals row these columns yield null rather than "--".
    assertNull(text(UiAccount.BUYING_POWER_USAGE, totals));
    assertNull(text(UiAccount.BUYING_POWER_USAGE_PERCENT, totals));
    assertNull(text(UiAccount.ROUND_TRIPS, totals));
    assertEquals("$0.00", text(UiAccount.SETTLED_CASH_BALANCE, account));
    assertEquals("$500.00", text(UiAccount.SMA, account));
    assertEquals("--", text(UiAccount.SMA, totals));
    // Net delta prints as a plain signed number with two decimals and no dollar sign.
    assertEquals("-12.35", text(UiAccount.NET_DELTA, account));
    assertEquals("$150.00", text(UiAccount.EXTRINSIC_VALUE, account));
    assertEquals("65%", text(UiAccount.POP, account));
    assertEquals("3", text(UiAccount.COMPLETED_TRADES, account));

    // The UI re-renders a cell when the row fires the field's key, greeks included.
    final List<UiAccount> fired = new ArrayList<>();
    for (UiAccount field : List.of(UiAccount.SHORT_DISPLAY_NAME, UiAccount.SMA, UiAccount.NET_DELTA)) {
      account.addObserver(field.getKey(), event -> fired.add(field));
    }
    // Each of these three changes fires its column's key once, in this order.
    account.setDisplayName("Joint");
    account.setBalance(Account.Property.sma, Cost.ZERO);
    account.getPositionStatistics().setValue(PositionStatistics.Property.deltaNet, 1);
    assertEquals(List.of(UiAccount.SHORT_DISPLAY_NAME, UiAccount.SMA, UiAccount.NET_DELTA), fired);
  }
}
