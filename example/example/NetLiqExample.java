package example;

import com.dough.trade.model.Account;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;

import tasty.ui.account.NetLiqBalanceUtil;
import tasty.ui.boule.UiAccount;

/**
 * Builds an account with a few balances, as the backend would report them, and prints its
 * net-liq breakdown: each balance line NetLiqBalanceUtil picks, with the text UiAccount renders.
 */
public final class NetLiqExample {
  public static void main(String[] args) {
    final Account account = new Account("5WT01234", false, true);
    account.setDisplayName("Individual");
    account.setCashValue(12_450.75);
    account.setPendingCash(Cost.create(310, CostEffect.DEBIT));
    account.setBalance(Account.Property.settledCashBalance, Cost.create(12_140.75, CostEffect.CREDIT));
    account.setBalance(Account.Property.effectiveCryptocurrencyBuyingPower, 2_500);
    account.setBalance(Account.Property.maintenanceExcessValue, 8_020.4);
    account.setBalance(Account.Property.sma, Cost.create(4_000, CostEffect.CREDIT));

    System.out.println(UiAccount.DESCRIPTION_UPPER_CASE.getFormatter().format(account) + " "
        + UiAccount.SHORT_DISPLAY_NAME.getFormatter().format(account));
    for (UiAccount balance : NetLiqBalanceUtil.nonZeroBalances(account)) {
      System.out.printf("  %-30s %s%n", balance, balance.getFormatter().format(account));
    }
  }
}
