/*
 * Checks which balances the net-liquidity list shows, and in what order, for the fixture's margin
 * account and for a bare portfolio-margin one.
 */
package tasty.ui.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.ui.boule.UiAccount;

class NetLiqBalanceUtilTest {
  @Test
  void listsTheNonZeroBalancesInOrder() {
    // The expected order is the list's own, not the order in which the fixture sets the balances.
    assertEquals(List.of(UiAccount.CASH_VALUE, UiAccount.SETTLED_CASH_BALANCE, UiAccount.PENDING_CASH,
        UiAccount.PENDING_MARGIN_INTEREST, UiAccount.EFFECTIVE_CRYPTO_BUYING_POWER, UiAccount.MAINTENANCE_EXCESS_VALUE,
        UiAccount.SMA), NetLiqBalanceUtil.nonZeroBalances(AccountFixture.marginAccount()));

    // Portfolio margin, no crypto: zero cash, no settled cash, zero pending cash and no SMA leave nothing.
    final Account portfolioMargin = new Account("5WT09999", true, false);
    portfolioMargin.setPendingCash(Cost.ZERO);
    // For this account a non-zero maintenance excess is still left out, though the margin account
    // lists it.
    portfolioMargin.setBalance(Account.Property.maintenanceExcessValue, 800);
    portfolioMargin.setBalance(Account.Property.pendingMarginInterest, Double.NaN);
    assertEquals(List.of(), NetLiqBalanceUtil.nonZeroBalances(portfolioMargin));
  }
}
